/*
 * Runs a runtime permission request for phone-state and storage access and reports back through
 * AuthCallback. requestAuth reads the persisted auth flag into the static authorized field,
 * finishes at once below API 23, and otherwise counts the attempt and hands off to
 * checkAndRequest. Both listener outcomes lead to the same onComplete, so callers learn only that
 * the step finished, not which permissions are held. The singleton keeps requestCount and
 * legacyChecked across calls.
 */
package com.ixvilia.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalmezo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static PermissionManager instance;
    public static boolean authorized = true;
    int requestCount = 0;
    boolean legacyChecked = false;
    public interface AuthCallback {
        void onComplete();
    }
    /**
     * Lazily creates the shared instance on the first call.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestAuth(Activity activity, final AuthCallback callback) {
        authorized = SystemUtil.getSharedBoolean("auth", false);
        // On devices below API 23 the first call sets this flag. Later calls then complete at once
        // as well.
        if (legacyChecked) {
            callback.onComplete();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低于Android 6.0无需运行时申请权限
            legacyChecked = true;
            callback.onComplete();
            return;
        }
        requestCount++;
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        checkAndRequest(activity, permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                callback.onComplete();
            }

            @Override
            public void onDenied() {
                callback.onComplete();
            }
        });
    }

    /**
     * 检测和请求权限
     */
    public void checkAndRequest(Activity activity, String[] permissions, PermissionListener listener) {
        // Below API 23 the listener receives onDenied without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onDenied();
            return;
        }
        List<String> permissionList = new ArrayList<>();
        PackageManager pkm = activity.getPackageManager();
        // Collects only the permissions the package does not yet hold.
        for (int i = 0; i < permissions.length; i++) {
            if (pkm.checkPermission(permissions[i]
                    , activity.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        if (permissionList.size() > 0) {
            // When the stored auth flag is false and more than three requests have been counted,
            // missing permissions no longer trigger a request and the listener gets onGranted; the
            // fourth requestAuth call raises requestCount to 4 and takes this branch.
            if (!authorized && requestCount > 3) {
                // 放行
                listener.onGranted();
            } else {
                // The whole array is requested with request code 100, not only the missing
                // entries, and the listener is not called on this path; the outcome arrives
                // through the activity's own permission result callback.
                activity.requestPermissions(permissions, 100);
            }
        } else {
            // With every permission already granted the listener gets onDenied, which requestAuth
            // handles the same way as onGranted.
            listener.onDenied();
        }
    }

    public interface PermissionListener {
        void onGranted();
        void onDenied();
    }
}
