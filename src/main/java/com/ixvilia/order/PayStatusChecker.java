/*
 * Checks whether an order has been paid and forwards confirmed payments to the reporter classes.
 * checkPaidStatus asks one endpoint, whose body is "1" when the order is paid. queryOrderStatus
 * asks a second endpoint for status and pay_company_id: it reports at once when the caller already
 * knows the payment succeeded, and otherwise creates a checker that polls once a minute, up to ten
 * times, and reports on the first paid answer. loadTrackingConfig reads the flag that gates one
 * reporter; each of the others runs only when its app id is not "1".
 */
package com.ixvilia.order;

import android.text.TextUtils;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.Order;
import com.ixvilia.core.KuaishouReporter;
import com.ixvilia.core.ToutiaoReporter;
import com.ixvilia.core.TrackingReporter;
import com.ixvilia.http.HttpClient;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.Task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class PayStatusChecker {

  /**
   * Each checker owns its timer, and the constructor schedules on it at once.
   */
  Timer timer = new Timer();
  PayStatusTask pollTask;

  class PayStatusTask extends TimerTask {
    Order order;
    int attempts = 0;
    String payCompanyId;

    public PayStatusTask(Order order, String payCompanyId) {
      this.order = order;
      this.payCompanyId = payCompanyId;
    }

    public void run() {
      // Queries run at minutes 0 through 9. The eleventh run, at minute 10, cancels the timer
      // without querying.
      if (attempts < 10) {
        attempts++;
        Logger.logInfo("payresult", "orderId=" + order.getOrderNo() + "；isOverTime=" + attempts);
        checkPaidStatus(order.getOrderNo(), new PayResultCallback() {
          @Override
          public void onResult(boolean paid) {
            if (paid) {
              // Cancelled before reporting, so later ticks cannot report the same payment again.
              cancelTimers();
              if (ApiConfig.trackingReportEnabled) {
                TrackingReporter.reportPay(order, payCompanyId);
              }
              if (!CommonUtils.toSafeString(ApiConfig.toutiaoAppId).equals("1")) {
                ToutiaoReporter.reportPay(order, payCompanyId);
              }
              if (!CommonUtils.toSafeString(ApiConfig.kuaishouAppId).equals("1")){
                // The amount is amount times price divided by 100, rounded half-up to two places.
                // For example, amount 2 and price 650 give 1300 / 100 = 13.00.
                KuaishouReporter.reportPay(new BigDecimal(order.getAmount() * order.getPrice()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue());
              }
            }
          }
        });
      } else {
        cancelTimers();
      }
    }
  }

  /**
   * Callers need not keep a reference, because the Timer's own thread holds the scheduled task
   * until it is cancelled.
   */
  public PayStatusChecker(Order order, String payCompanyId) {
    pollTask = new PayStatusTask(order, payCompanyId);
    timer.schedule(pollTask, 0, 60000);
  }


  /**
   * Nothing happens unless status is 1. Then paid=true reports now using the response's
   * pay_company_id, and paid=false starts a minute-polling checker. Parse and HTTP errors are
   * ignored.
   */
  public static void queryOrderStatus(final Order order, final boolean paid) {
    RequestParams params = new RequestParams(ApiConfig.paymentReportStatusUrl);
    params.addQueryStringParameter("order_id", order.getOrderNo());
    HttpClient.request(HttpMethod.GET, SdkManager.currentActivity, params, false, new HttpClient.HttpCallback() {
      @Override
      public void onSuccess2(String result) {
        try {
          JSONObject object = new JSONObject(result);
          if (object.getInt("status") == 1) { //已支付
            if (paid) {
              if (ApiConfig.trackingReportEnabled) {
                TrackingReporter.reportPay(order, object.getString("pay_company_id"));
              }
              if (!CommonUtils.toSafeString(ApiConfig.toutiaoAppId).equals("1")) {
                ToutiaoReporter.reportPay(order, object.getString("pay_company_id"));
              }
              if (!CommonUtils.toSafeString(ApiConfig.kuaishouAppId).equals("1")) {
                //快手数据上报
                KuaishouReporter.reportPay(new BigDecimal(order.getAmount() * order.getPrice()).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).doubleValue());
              }
            } else {
              new PayStatusChecker(order, object.getString("pay_company_id"));
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }

      @Override
      public void onError2(String msg, int errorId) {

      }
    });
  }

  /**
   * The callback runs only after the config parses; on HTTP or JSON failure the flag keeps its
   * previous value and the callback is never called.
   */
  public static void loadTrackingConfig(final Task callback) {
    RequestParams params = new RequestParams(ApiConfig.channelReportConfigStatusUrl);
    HttpClient.request(HttpMethod.GET, SdkManager.appContext, params, false, new HttpClient.HttpCallback() {
      @Override
      public void onSuccess2(String result) {
        try {
          JSONObject object = new JSONObject(result);
          ApiConfig.trackingReportEnabled = object.getBoolean("config_trackingio_report");
          if (callback != null) {
            callback.execute();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onError2(String msg, int errorId) {

      }
    });
  }


  /**
   * A body of "1" gives true, any other non-empty body gives false, and an empty body never calls
   * back. An HTTP error also gives false.
   */
  public static void checkPaidStatus(String orderNo, final PayResultCallback callback) {
    RequestParams params = new RequestParams(ApiConfig.paymentOrderStatusUrl);
    params.addQueryStringParameter("order_id", orderNo);
    HttpClient.request(HttpMethod.GET, SdkManager.currentActivity, params, false, new HttpClient.HttpCallback() {
      @Override
      public void onSuccess2(String result) {
        try {
          if (!TextUtils.isEmpty(result)) {
            if (result.equals("1")) { //已支付
              callback.onResult(true);
            } else {
              callback.onResult(false);
            }
          }
        } catch (Exception e) {
        }
      }

      @Override
      public void onError2(String msg, int errorId) {
        callback.onResult(false);
      }
    });
  }

  /**
   * The fields are nulled so repeated calls, such as a paid answer followed by the final tick, do
   * nothing more.
   */
  void cancelTimers() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (pollTask != null) {
      pollTask.cancel();
      pollTask = null;
    }
  }


  /**
   * Package-private, so it is implemented only by the pollers in this package: PayDialog,
   * WebPayFragment and the checker itself.
   */
  interface PayResultCallback {
    void onResult(boolean paid);
  }
}
