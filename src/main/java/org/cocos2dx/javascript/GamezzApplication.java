/*
 * Application startup hook: attachBaseContext calls JLibrary.InitEntry before onCreate runs,
 * printing and swallowing any exception so startup continues, then onCreate initializes ZzManager
 * with this Application.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.ixvilia.ZzManager;

public class GamezzApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            JLibrary.InitEntry(base);
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZzManager.init(this);
    }
}
