/*
 * Checks the trimmed name and id number locally, stopping with a toast at the first failing check,
 * and only then posts them as a JSON body. The id number format comes from IdCardValidator, and
 * both the saved values and the callback happen only in the success branch of the HTTP callback.
 */
package com.ixvilia.widget;

import android.app.Activity;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.zalmezo.utils.SystemUtil;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证提交：校验姓名与身份证号码（{@link IdCardValidator}），通过后提交到服务器，
 * 成功时在本地保存姓名与身份证号码并回调 {@link RealNameCallback#onSuccess()}。
 * 调用方：实名认证页面（RealNameAuthFragment）与强制实名弹窗（AuthDialog）。
 */
public class RealNameAuth {

    /**
     * 实名认证成功回调
     */
    public interface RealNameCallback {
        void onSuccess();
    }

    /**
     * 校验并提交实名信息
     * @param activity 当前Activity（用于加载框）
     * @param name 真实姓名
     * @param idCard 身份证号码
     * @param callback 认证成功回调
     */
    public static void verifyRealName(Activity activity, String name, String idCard,
                                      final RealNameCallback callback) {
        // Null arguments become empty strings, so they fail the emptiness checks below rather than
        // throwing.
        final String realName = CommonUtils.toSafeString(name).trim();
        final String idNumber = CommonUtils.toSafeString(idCard).trim();
        if (CommonUtils.isEmpty(realName)) {
            SdkManager.sendToast("请输入真实姓名");
            return;
        }
        if (CommonUtils.isEmpty(idNumber)) {
            SdkManager.sendToast("请输入身份证号码");
            return;
        }
        if (!IdCardValidator.isValidIdCard(idNumber)) {
            SdkManager.sendToast("身份证号码格式不正确，请重新输入");
            return;
        }

        Map<String, String> body = new HashMap<>();
        body.put("real_name", realName);
        body.put("id_card", idNumber);
        RequestParams params = new RequestParams(ApiConfig.realNameVerifyUrl);
        params.setBodyContent(JsonUtil.mapToJsonString(body));

        HttpClient.request(HttpMethod.POST, activity, params, true, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                // 保存实名信息，实名认证页面据此回显
                SystemUtil.setSharedString(ApiConfig.realNameKey, realName);
                // The trimmed values are saved, not the raw input, and under the same key names
                // the request body uses.
                SystemUtil.setSharedString(ApiConfig.idCardKey, idNumber);
                SdkManager.sendToast("实名认证成功");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            // No local state is written here, so any real-name values saved earlier stay as they
            // were and the callback is not called.
            @Override
            public void onError2(String error, int code) {
                // 服务器返回的错误信息已由HttpClient提示
            }
        });
    }
}
