/*
 * Public static entry points for the host app. Each method forwards its arguments and return value
 * unchanged to the ZzDelegate method of the same name. ZzDelegate does all the routing and
 * deferral.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

public class ZzManager {
	public static void exit() {
		ZzDelegate.exit();
	}
	
	public static void setOaid(String oaid) {
		ZzDelegate.setOaid(oaid);
	}
	
	public static void hideFloat() {
		ZzDelegate.hideFloat();
	}
	
	public static int getRealAge() {
		return ZzDelegate.getRealAge();
	}
	
	public static void report(GUserinfo userinfo) {
		ZzDelegate.report(userinfo);
	}
	
	public static void accountSwitch() {
		ZzDelegate.accountSwitch();
	}
	
	public static void pay(Order order) {
		ZzDelegate.pay(order);
	}
	
	public static void showFloat() {
		ZzDelegate.showFloat();
	}
	
	public static void onResume(Activity activity) {
		ZzDelegate.onResume(activity);
	}
	
	/**
	 * Passes the Application to ZzDelegate.init, which selects the implementation and stores the
	 * application.
	 */
	public static void init(Application application) {
		ZzDelegate.init(application);
	}
	
	public static void onPause(Activity activity) {
		ZzDelegate.onPause(activity);
	}
	
	/**
	 * Before loading ends this only records a pending login flag in ZzDelegate.
	 */
	public static void login() {
		ZzDelegate.login();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZzDelegate.onActivityResult(requestCode, resultCode, data);
	}
	
	public static User getUser() {
		return ZzDelegate.getUser();
	}
	
	public static void onDestroy(Activity activity) {
		ZzDelegate.onDestroy(activity);
	}
	
	/**
	 * Before loading ends, the activity and callback are stored for deferred use instead of
	 * starting login.
	 */
	public static void initActivity(Activity activity, BaseCallBack callBack) {
		ZzDelegate.initActivity(activity, callBack);
	}
}
