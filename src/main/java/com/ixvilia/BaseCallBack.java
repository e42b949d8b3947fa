/*
 * Abstract receiver for login, account-switch and payment results, with int code constants for
 * login and pay outcomes. Subclasses must handle the three success calls and failed(type, arg);
 * the no-argument failed, success and progress hooks do nothing unless overridden.
 */
package com.ixvilia;

import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

public abstract class BaseCallBack {

	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int LOGIN_CANCEL = 3;
	public static final int LOGIN_SWITCH = 4;

	public abstract void successLogin(User user);

	public abstract void successSwitch(User user);

	public abstract void successPay(Order order);

	public static final int PAY_SUCCESS = 6;
	public static final int PAY_FAIL = 7;
	public static final int PAY_CANCEL = 8;

	/**
	 * The type and arg values are whatever the caller passes; the class itself only defines the
	 * codes.
	 */
	public abstract void failed(int type, Object arg);

	public void failed() {

	}

	public void success() {

	}

	public void progress(long all, long start, Object obj) {

	}
}
