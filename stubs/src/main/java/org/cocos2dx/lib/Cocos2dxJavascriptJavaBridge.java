/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (Java-to-JavaScript bridge,
 * not served by any registry). There is no JavaScript engine here: each script the game is told
 * is kept in order and printed, so a run can read what the game was told.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> SCRIPTS = new ArrayList<>();

    public static int evalString(String script) {
        // Any thread may call this; Cocos2d-x requires its GL thread.
        synchronized (SCRIPTS) {
            SCRIPTS.add(script);
        }
        System.out.println("[JS] " + script);
        return 0;
    }

    /** A copy of every script passed to evalString so far, oldest first. */
    public static List<String> scripts() {
        synchronized (SCRIPTS) {
            return new ArrayList<>(SCRIPTS);
        }
    }
}
