/*
 * Gathers device and system identifiers: static Build fields, screen metrics, locale, Android ID,
 * subscriber ID, IMEI, MAC address and a derived UUID. Lookups that can fail catch their
 * exceptions and return an empty or placeholder string rather than throwing. getUuid combines
 * getImei, getMacAddress and Build.MODEL, so each call repeats those system queries.
 * getMacAddress, getAndroidId and getUuid pass their results to Logger.logInfo before returning.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
   
    public static String getOsVersion()  
    {
    	return Build.VERSION.RELEASE;
    }
  
    /**
     * Below API 23 the MAC comes from WifiManager's current connection info, with null mapped to
     * an empty string; from API 23 on it is read from the wlan0 network interface by
     * getWlanMacAddress.
     */
    public static String getMacAddress(Context context)
    {
    	String mac;
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            if (info.getMacAddress() != null)
            	mac = info.getMacAddress();
            else
            	mac = "";
    	} else
    		mac = getWlanMacAddress();
    	Logger.logInfo("mac", mac);
    	return mac;
    }
  
    public static String getBoard()  
    {
    	return Build.BOARD;
    }
    
    public static String getAndroidId(Context context)
    {
    	String androidId = "";
    	try {
    		// Any exception or empty result leaves androidId as an empty string.
    		androidId= Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if (TextUtils.isEmpty(androidId))
        	androidId = ""; 
        Logger.logInfo("androidId", androidId);
        return androidId;
    }
  
    public static int getScreenHeight(Context context) {
    	return context.getResources().getDisplayMetrics().heightPixels;
    }
    
    public static String getBrand()  
    {
    	return Build.BRAND;
    }
    
    public static int getScreenWidth(Context context) {
    	return context.getResources().getDisplayMetrics().widthPixels;
    }
    
    public static String getLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }
   
    public static String getDevice()  
    {
    	return Build.DEVICE;
    }
    
    /**
     * Formats width then height in pixels, for example 1080/2340; any exception yields an empty
     * string.
     */
    public static String getScreenSize(Context context)
    {
        String size = "";
        try {
        	final DisplayMetrics dm =  context.getResources().getDisplayMetrics();
            final int h = dm.heightPixels;
            final int w = dm.widthPixels;
            size = String.valueOf(w) + "/" + String.valueOf(h);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    
    public static String getFingerprint()  
    {
    	return Build.FINGERPRINT;
    }
    
    /**
     * Calls getImei(int) by reflection for slots 0 and 1 and prefers slot 0, then slot 1, then
     * getDeviceId when both are empty. If either reflective call throws, for instance because the
     * method is absent, getDeviceId is used directly; if that throws as well, the outer catch
     * returns CommonUtils.toSafeString(null).
     */
    public static String getImei(Context context)
    {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = null;
			try {
				Class<TelephonyManager> clazz = (Class<TelephonyManager>) tm.getClass();
	            Method getImei = clazz.getMethod("getImei", new Class[] { int.class });
	            imei = (String) getImei.invoke(tm, new Object[] { 0 });
	            String imei2 = (String) getImei.invoke(tm, new Object[] { 1 });
	            if (CommonUtils.isEmpty(imei)) {
	                if (!CommonUtils.isEmpty(imei2)) {
	                    imei = imei2;
	                } else {
	                    imei = tm.getDeviceId();
	                }
	            }
			} catch (Exception e) {
				e.printStackTrace();
				imei = tm.getDeviceId();
			}
            return CommonUtils.toSafeString(imei);
        } catch (Throwable e) {
        	return CommonUtils.toSafeString(null);
        }
    }
  
    public static String getHost()  
    {
    	return Build.HOST;
    }
    
    public static String getSubscriberId(Context context)
    {
    	// Any exception, null or empty ID is returned as an empty string.
    	String subscriberID = null;
    	try {
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		subscriberID = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (TextUtils.isEmpty(subscriberID))
    		subscriberID = ""; 
    	return subscriberID;
    }
    
    public static String getManufacturer()  
    {
    	return Build.MANUFACTURER;
    }
    
    /**
     * The high 64 bits are the IMEI hash sign-extended to a long. The low 64 bits are the MAC hash
     * shifted left by 32 and ORed with the model hash, taken as an unsigned 32-bit value so that
     * it fills only the lower word. uniqueId is built but not used in the UUID.
     */
    public static String getUuid(Context context)
    {
    	String uuid = "";
      try {
    	  String uniqueId = getImei(context) + getMacAddress(context) + Build.MODEL;
          uuid = new UUID(getImei(context).hashCode(), ((long) getMacAddress(context).hashCode() << 32) | (Build.MODEL.hashCode() & 0xffffffffL)).toString();
      } catch (Exception e) {
          e.printStackTrace();
          uuid = "";
      } finally {
    	  // Because the return sits in finally, the method returns uuid even after an exception,
    	  // by which point the catch has set it to an empty string.
    	  Logger.logInfo("uuid", uuid);
    	  return uuid;
      }
    }
    
    public static String getModel()  
    {
    	return Build.MODEL;
    }
    
    public static String getProduct()  
    {
    	return Build.PRODUCT;
    }
    
    public static int getSdkInt()  
    {
    	return Build.VERSION.SDK_INT;
    }
    
    public static String getSerial()  
    {
    	return Build.SERIAL;
    }
    
    /**
     * Return the MAC address of the wlan0 interface
     * @return MAC address
     */
    
	private static String getWlanMacAddress() {
		try {
			// Collections.list():将枚举转换为列表
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				// Only the interface named wlan0, compared without regard to case, is used; all
				// others are skipped.
				if (!nif.getName().equalsIgnoreCase("wlan0")) {
					continue;
				}

				byte[] macBytes = nif.getHardwareAddress();
				// An interface without a hardware address yields an empty string, not the fixed
				// default below.
				if (macBytes == null) {
					return "";
				}

				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes) {
					// Each byte becomes two uppercase hex digits and a colon; a negative byte such
					// as -1 prints as FF, and bytes 0A 1B give "0A:1B:" before the trailing colon
					// is removed.
					mac.append(String.format("%02X:", b));
				}

				if (mac.length() > 0) {
					mac.deleteCharAt(mac.length() - 1);
				}
				return mac.toString();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached when no wlan0 interface exists or the enumeration throws.
		return "02:00:00:00:00:00";
	}
	
}
