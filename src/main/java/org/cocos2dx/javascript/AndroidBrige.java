/*
 * Static bridge between the Cocos2d-x JavaScript layer and Android. Script-facing methods forward
 * login, payment and reporting to ZzManager, share through the WeChat SDK, or open URLs. Results
 * travel back as JavaScript call strings that jsCallback evaluates on the GL thread. A Handler
 * turns payment and authorization result messages into those callbacks. init must supply the
 * Activity before OpenLocalUrl is used.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixvilia.ZzManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.login.WeChatLogin;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AndroidBrige {
    private static Activity _activity;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.d("js", "alipay result：" + payResult.toString());
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        paySuccess(true);
                    } else {
                        paySuccess(false);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        jsCallback(String.format("cc.fy.userMgr.aliAuthorizationCallback(\"%s\")", authResult.getAuthCode()));
                    } else {
                        // 其他状态值则为授权失败
                        jsCallback("cc.fy.userMgr.aliAuthorizationCallback(0)");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    public static void init(Activity activity){
        // Stored statically and read only by OpenLocalUrl, so it must be called before that
        // method.
        _activity =activity;

    }

    /**
     * @description 用户登录
     * @param: void
     * @return: void
     */
    public static void login() {
        ZzManager.login();
    }

    /**
     * @description 支付
     * @param: householdId 	 商品ID
     * @param: productId	 商品名称
     * @param: userId		 用户标识（可以是游戏角色名，用户ID等）
     * @param: orderId       游戏订单
     * @param: cp_orderId	 游戏订单号
     * @param: custom  	     游戏订单自定义参数（透传参数）
     * @param: productCount	 购买数量
     * @param: productType	 类型
     * @param: productPrice	 商品价格，乘以100后传入订单
     * @return: void
     */
    public static void pay(String householdId, String productId, String userId, String productName, String orderId, String cp_orderId, String custom, String productCount, String productType, String productPrice) {
        // The price string must be a whole number and is scaled by 100, so "6" becomes 600; a
        // non-integer such as "6.5" throws NumberFormatException.
        int _productPrice = Integer.valueOf(productPrice).intValue() * 100;

        Log.d("Zzpay", "OpenLocalUrl：" + householdId + "  productPrice : " + _productPrice + " productCount : " + productCount + " productId price :" + productPrice+"cp_orrderid : "+cp_orderId);
        // productType and productCount are parsed the same way, while userId, cp_orderId,
        // householdId and productId pass through unchanged.
        ZzManager.pay(new Order(userId, _productPrice, Integer.valueOf(productType).intValue(), Integer.valueOf(productCount).intValue(), cp_orderId, householdId, productId));
    }

    /**
     * @description 上报数据
     * @param:  point 占位
     * @return: void
     */
    public static void report(String point) {
        // Only point varies; every other GUserinfo constructor argument is a fixed constant.
        ZzManager.report(new GUserinfo("1", "1", 1, 1, "1", 1, 0, point));
    }


    /**
     * 登录成功回调
     */
    public static void loginSuccess(boolean isSuccess, String userinfo) {
        // JSONObject.quote turns userinfo into a quoted, escaped string literal, e.g. a"b becomes
        // "a\"b", so its contents cannot break the generated call; %b writes true or false.
        jsCallback(String.format("cc.fy.userMgr.loginSuccess(%b,%s)", isSuccess, JSONObject.quote(userinfo)));
    }

    /**
     * 支付成功回调
     */
    public static void paySuccess(boolean isSuccess) {
        jsCallback(String.format("cc.fy.userMgr.paySuccess(%b)", isSuccess));
    }

    public static void OpenLocalUrl(String urlString) {
        Log.d("jsCallback", "OpenLocalUrl：" + urlString);

        // Requires init to have run. If no app can handle the URI, startActivity throws
        // ActivityNotFoundException.
        Uri url = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        _activity.startActivity(intent);
    }

    /**
     * js回调接口
     *
     * @param jsscript js脚本
     */
    public static void jsCallback(final String jsscript) {
        Log.d("jsCallback", "PPSdk：" + jsscript);
        // Assumes the app context is a Cocos2dxActivity. The script is queued with runOnGLThread
        // instead of being evaluated on the calling thread, so callers on other threads, such as
        // the Handler above, can use it.
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsscript);
            }
        });
    }

    /****************-------微信分享-------*****************/
    static public boolean isWeixinInstalled() {
        return WeChatLogin.wxApi.isWXAppInstalled();
    }

    static public void shareWeb(String url, String scene, String title, boolean iftimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        // The scene argument becomes the message description, not the share target; iftimeline
        // chooses the target.
        message.description = scene;
        sendToWeixin(message, iftimeline);
    }


    static public void shareImage(String imagepath, boolean iftimeline) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagepath);
        sendToWeixin(new WXMediaMessage(image), iftimeline);
    }

    /**
     * 发送到微信：朋友圈或会话
     */
    private static void sendToWeixin(WXMediaMessage message, boolean iftimeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction identifier for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // true posts to the timeline, false to a chat session.
        req.scene = iftimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WeChatLogin.wxApi.sendReq(req);
    }

    /**
     * 分享结果回调
     */
    static public void shareSuccess(boolean isSuccess) {
        jsCallback(String.format("cc.fy.userMgr.shareSuccess(%b)", isSuccess));
    }
}
