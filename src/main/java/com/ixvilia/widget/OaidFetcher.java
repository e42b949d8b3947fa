/*
 * Loads a cached OAID from shared storage into ApiConfig.oaid, then starts MdidSdkHelper with this
 * object as the listener; the OnSupport callback decides whether to replace and persist that
 * value. Constructing an instance resets the static retry counter and begins initialization at
 * once. A start result other than the code compared in initOaid is sent to the remote log together
 * with the device fingerprint.
 */
package com.ixvilia.widget;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.zalmezo.utils.SystemUtil;

public class OaidFetcher implements IIdentifierListener {
    private static int retryCount = 0;
    private Context context;

    public OaidFetcher(Context context) {
        this.context = context;
        retryCount = 0;
        initOaid();
    }

    private void initOaid() {
        try {
            ApiConfig.oaid = SystemUtil.getSharedString("oaid");
            Logger.logInfo("oaid", "ApiUrl.oaid=" + CommonUtils.toSafeString(ApiConfig.oaid));
            int initResult = MdidSdkHelper.InitSdk(context, true, this);
            if (initResult != 1008614) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("fingerprint=");
                buffer.append(DeviceInfo.getFingerprint());
                buffer.append("&");
                buffer.append("oaidnres=");
                buffer.append(initResult);
                SdkRequests.logRemote(buffer.toString());
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null || !isSupport) {
            ApiConfig.oaid = "";
            return;
        }
        if ((!CommonUtils.isEmpty(ApiConfig.oaid) && !ApiConfig.oaid.equals(supplier.getOAID()))
                || CommonUtils.isEmpty(ApiConfig.oaid)) {
            // 个别手机接口获取不到返回一个固定值，需要对其屏蔽
            if (CommonUtils.isEmpty(ApiConfig.oaid)
                    && supplier.getOAID().equals("00000000-0000-0000-0000-000000000000")) {
                // Up to three retries re-run initOaid, which also reloads the cached value; after
                // that the fixed value is ignored and ApiConfig.oaid stays empty.
                if (retryCount < 3) {
                    retryCount++;
                    initOaid();
                }
                return;
            }
            // 在这里保存oaid 保存到取值类
            ApiConfig.oaid = supplier.getOAID();
            SystemUtil.setSharedString("oaid", ApiConfig.oaid);
        }
    }
}
