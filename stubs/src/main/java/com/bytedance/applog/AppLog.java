/*
 * Stand-in for the ByteDance AppLog SDK's AppLog (ad/analytics SDK, not served by any registry).
 * Nothing is sent: every ByteDance call (AppLog and GameReportHelper) is kept as one line in
 * AppLog.events, so a run can read what was reported.
 */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, InitConfig config) {
        events.add("init appId=" + config.appId + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " enablePlay=" + config.enablePlay + " abEnable=" + config.abEnable + " autoStart=" + config.autoStart);
    }
}
