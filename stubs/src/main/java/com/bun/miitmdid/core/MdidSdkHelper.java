/*
 * Stand-in for the MSA device id SDK's MdidSdkHelper (China's Mobile Security Alliance OAID SDK,
 * old 1.0.x layout, not served by any registry). InitSdk returns 1008614 ("the answer comes
 * later") and posts the answer to the main looper: supported, with an OAID derived from the
 * device, UUID.nameUUIDFromBytes(Settings.Secure.ANDROID_ID), stable per device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    private static final int RESULT_DELAYED = 1008614;

    /**
     * isLogOn is ignored here, while the MSA SDK uses it to switch its logging on.
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = UUID.nameUUIDFromBytes((androidId == null ? "" : androidId).getBytes(StandardCharsets.UTF_8)).toString();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.OnSupport(true, new IdSupplier() {
                        @Override
                        public String getOAID() {
                            return oaid;
                        }
                    });
                }
            });
        }
        return RESULT_DELAYED;
    }
}
