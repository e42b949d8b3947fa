/*
 * Reads facts about the host app from PackageManager and from its own APK: label, package name,
 * version, icon, manifest meta-data and a channel encoded in an APK entry name. Most getters catch
 * failures and return a fallback such as an empty string, zero or null instead of throwing.
 * getMetaData feeds getInfoKey and getPid, which treat its "1" fallback as unset and substitute
 * ApiConfig.signKey or a fixed default. readChannelFromApk writes the static ApiConfig.packageName
 * and ApiConfig.appKey, so those fields keep their earlier values until it has run.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.ixvilia.core.ToutiaoReporter;

public class AppInfoUtils {
	
	/**
	 * Returns the label PackageManager resolves for this app's own ApplicationInfo, or an empty
	 * string if any Throwable occurs during the lookup.
	 */
	public static String getAppName(Context cxt) {
		String appName = "";
		try {
      	  PackageManager pm = cxt.getPackageManager();  
		   ApplicationInfo info;  
      	
			info = cxt.getApplicationInfo();
			appName = String.valueOf(pm.getApplicationLabel(info));
		} catch (Throwable e1) {
		}  
		if (appName == null)
			appName = "";
		return appName;
	}	
	
	public static String getMetaData(Context context,String key) {
		ApplicationInfo info;
		// "1" is the fallback for a missing package or meta-data, and also for an absent or empty
		// key.
		String value = "1";
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				// A key that is present is turned into the string form of its value, whatever its
				// type, so an integer meta-data value 123 yields "123". A missing key gives an
				// empty string, which the final check then turns into "1".
				value = info.metaData.get(key) != null ? String.valueOf(info.metaData.get(key)) : "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "1";
		}
		return TextUtils.isEmpty(value) ? "1" : value;
	}
	
	/**
	 * Opens the installed APK at sourceDir as a zip and keeps the full name of the first entry
	 * that starts with META-INF/channel; the zip is closed in the finally block whether or not the
	 * scan succeeds.
	 */
	public static void readChannelFromApk(Context context) {
		try {
			String dir = context.getApplicationInfo().sourceDir;
			String channel = "";

			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(dir);
				Enumeration<?> enumeration = zipFile.entries();
				while (enumeration.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();

					String entryName = zipEntry.getName();
					if (entryName.startsWith("META-INF/channel")) {
						channel = entryName;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The entry name is split on underscores, so META-INF/channel_abc_k1 gives
			// [META-INF/channel, abc, k1], making packageName abc and appKey k1. A name with fewer
			// than three parts, including the empty string left when no entry matched (which
			// splits to one part), goes to the reporter's loadChannel instead.
			String[] res = channel.split("_");
			if (res != null && res.length > 2) {
				ApiConfig.packageName = res[1];
				ApiConfig.appKey = res[2];

			} else {
				// 未能从APK中读取渠道信息
				ToutiaoReporter.loadChannel(context);
			}
		} catch (final Exception ex) {
			// Exceptions outside the zip handling are sent to the remote log instead of being
			// thrown to the caller.
			SdkRequests.logRemote("initEx=" + ex.toString());
			SdkRequests.logRemote("initEx=" + ex);
			SdkRequests.logRemote("initEx=" + ex.getMessage());
		}
	}

    /**
     * Returns the app icon as a Bitmap; a BitmapDrawable hands back its own bitmap, while any
     * other drawable is rendered as described below.
     */
    public static synchronized Bitmap getAppIcon(Context context) {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {}

        // If the lookup failed, applicationInfo is null when passed on. An icon that is not a
        // BitmapDrawable, such as an adaptive or vector icon, is drawn into a new bitmap.
        Drawable icon = pm.getApplicationIcon(applicationInfo);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // The new ARGB_8888 bitmap takes the drawable's intrinsic width and height, and setBounds
        // stretches the drawable over that whole canvas before it is drawn.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
	
	/**
	 * Uses the INFOKEY meta-data value, falling back to ApiConfig.signKey when getMetaData returns
	 * "1"; a manifest value of exactly "1" also maps to signKey, since the two cases look the same
	 * here.
	 */
	public static String getInfoKey(Context context){
    	String keyValue = getMetaData(context, "INFOKEY");
    	return keyValue != null && keyValue.equals("1") ? ApiConfig.signKey : keyValue;
    }
	
    /**
     * Returns the package name from this context's own PackageInfo, or null if the lookup throws.
     */
    public static synchronized String getPackageName(Context cxt) {

        try {
            PackageManager manager = cxt.getPackageManager();
            PackageInfo info = manager.getPackageInfo(cxt.getPackageName(), 0);
            return info.packageName;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the PID meta-data value, with "1" (missing, empty or lookup failure) mapped to the
     * fixed default wcyx.
     */
    public static String getPid(Context context) {
        String pid = getMetaData(context, "PID");
        return pid != null && pid.equals("1")?"wcyx":pid;
    }

	/**
	 * 获取应用的versionCode码
	 */
    public static int getVersionCode(Context cxt) {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = cxt.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(cxt.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
	/**
	 * 获取应用的versionName
	 */
	public static String getVersionName(Context cxt) {
		String versionName ="";
		try {
			// ---get the package info---
			PackageManager pm = cxt.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(cxt.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The manifest may leave versionName unset, in which case an empty string is returned
		// instead of null.
		if (versionName == null)
			versionName = "";
		return versionName;
	}
}
