package com.ixvilia.widget;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Default handler for uncaught exceptions: writes the stack trace to the app's files folder
 * (crash/), then hands the exception on to the handler that was there before. Errors are kept on
 * the device only, so a failing network cannot loop through a remote log.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler previous;
    private File folder;

    /**
     * Created lazily; synchronized so two threads get the same instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Application application) {
        folder = new File(application.getFilesDir(), "crash");
        // If init runs twice, this check stops previous from pointing at this handler, which would
        // make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Only writes to logcat; nothing reaches the crash folder.
     */
    public static void logError(Throwable throwable) {
        Log.e(TAG, "request error", throwable);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (folder.exists() || folder.mkdirs()) {
                PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + System.currentTimeMillis() + ".txt")));
                writer.println(thread.getName());
                throwable.printStackTrace(writer);
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot save the crash", e);
        }
        // With no earlier handler, nothing runs after the file is written.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
