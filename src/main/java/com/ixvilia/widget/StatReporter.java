/*
 * Sends a signed status report for the current game and user to ApiConfig.logoutUrl, gated by
 * comma-separated game ID lists. verifyOrExit reports with type 0 when the game ID is allowed and
 * otherwise ends the process; reportIfListed reports with type 1 only for IDs in its own list.
 */
package com.ixvilia.widget;

import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient;

public class StatReporter {
    private static String reportGids = "1098";
    private static String allowedGids = "1080,1098";

    public static void verifyOrExit() {
        // String.contains is a substring test, so an ID such as 108 matches as well as the full
        // entries.
        if (allowedGids.contains(ApiConfig.gameId)) {
            reportStatus(0);
        } else {
            System.exit(0);
        }
    }

    public static void reportStatus(int buffType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("bt=");
        buffer.append(buffType);
        buffer.append("&");
        buffer.append("gid=");
        buffer.append(ApiConfig.gameId);
        buffer.append("&");
        buffer.append("ot=");
        buffer.append(System.currentTimeMillis() / 1000);
        buffer.append("&");
        buffer.append("uid=");
        buffer.append(ApiConfig.userId);

        // The sign is the MD5 of the query string bt=..&gid=..&ot=..&uid=.. (ot in Unix seconds)
        // with the INFOKEY meta-data appended directly, and it is then added as the last
        // parameter.
        String sign = MD5.md5(buffer.toString() + AppInfoUtils.getMetaData(SdkManager.appContext, "INFOKEY"));
        buffer.append("&");
        buffer.append("sign=");
        buffer.append(sign);

        RequestParams params = new RequestParams(ApiConfig.logoutUrl + "?" + buffer.toString());
        // Both callbacks are empty, so the response and any error are discarded.
        HttpClient.requestWithLoading(HttpMethod.GET, SdkManager.appContext, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
            }

            @Override
            public void onError2(String error, int code) {
            }
        });
    }

    public static void reportIfListed() {
        if (reportGids.contains(ApiConfig.gameId)) {
            reportStatus(1);
        }
    }
}
