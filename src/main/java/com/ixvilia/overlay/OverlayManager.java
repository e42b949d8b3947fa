package com.ixvilia.overlay;

import android.app.Activity;

import com.ixvilia.login.AccountStore;
import com.ixvilia.overlay.view.OverlayView;

/**
 * Keeps the single floating overlay shown above the game activity.
 * <p>
 * Use<br/>
 * 1、{@link OverlayManager#getInstance()}<br/>
 * <p>
 * 2、{@link OverlayManager#attach(Activity)}<br/>
 * <p>
 * 3、{@link OverlayManager#hide()}<br/>
 * <p>
 * 4、{@link OverlayManager#resume()}<br/>
 * <p>
 * 5、{@link OverlayManager#release()}<br/>
 */
public class OverlayManager {

    private Activity activity;
    private static OverlayView overlay;


    /**
     * Builds the view only on first use and reuses it for later activities. The activity is kept
     * so that hide and resume can check whether it is finishing.
     */
    private void show(Activity context){
        this.activity = context;
        if(overlay == null){
            overlay = new OverlayView.Builder(context)
                    .setAnimBackground(AccountStore.getResourceId("zz_yw_anim_background","drawable",context))
                    .setIcon(AccountStore.getResourceId("zz_piao","mipmap",context))
                    .setMenuBackground(AccountStore.getResourceId("zz_yw_menu_bg","drawable",context))
                    .build();
        }
        overlay.show();
    }

    /**
     * The holder class loads on the first call, so the JVM creates exactly one instance, lazily
     * and without locking.
     */
    public static OverlayManager getInstance(){
        return InstanceHolder.instance;
    }

    private static class InstanceHolder{
        private static final OverlayManager instance = new OverlayManager();
    }

    private OverlayManager(){

    }

    public void release(){
        // Does nothing until attach has run once, because activity stays null before that.
        // Clearing overlay afterwards makes the next show build a fresh view.
        if(overlay != null
                && activity != null){
            overlay.hide();
            overlay.destroy();

            /*
             * Dropping the reference makes the next attach create a new one
             */
            overlay = null;
        }
    }

    /**
     * Show the overlay on top of the requesting activity
     */
    public void attach(Activity activity){
        show(activity);
    }

    /**
     * Hide the overlay from the top of the current activity
     */
    public void hide(){
        // Skipped while the overlay is off screen or the activity is finishing.
        if(overlay != null
                && overlay.isShown()
                && activity != null
                && !activity.isFinishing()){

            overlay.hide();

        }
    }

    /**
     * Bring back the hidden overlay
     */
    public void resume(){
        if(overlay != null
                && activity != null
                && !activity.isFinishing()){

            overlay.show();
        }
    }

}
