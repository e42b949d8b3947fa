/*
 * Shows a full-screen dialog with a WebView that loads the payment page for one order, but only
 * after the stored login token has been swapped for session cookies. Links using the two external
 * payment schemes, and intent: URIs, are handed to other apps. Either the page's JavaScript
 * callback or a return from an external app starts a timer that asks the status endpoint up to
 * three times, one second apart, and dismisses the dialog. The order, callback, timer, task and
 * counter are static, so every instance shares them, and nothing in dismissal cancels the timer. A
 * confirmed payment is reported through the UI handler and the callback, and otherwise the order
 * is handed to PayStatusChecker.queryOrderStatus.
 */
package com.ixvilia.order;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zalmezo.utils.SystemUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.Order;
import com.ixvilia.login.AccountStore;
import com.ixvilia.login.WeChatLogin;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkRequests;

import java.net.HttpCookie;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class PayDialog extends DialogFragment {

  WebView webView;
  /**
   * Static and written by the two-argument constructor, so the most recently built dialog decides
   * which callback every running poll task calls.
   */
  static BaseCallBack callback;
  static Order order;

  /**
   * The framework re-creates fragments through this constructor, and such an instance simply uses
   * whatever static order and callback were last set.
   */
  public PayDialog() {
  }

  /**
   * Constructing a second dialog replaces the static order and callback for any poll task that is
   * still scheduled.
   */
  public PayDialog(Order order, BaseCallBack callback) {
    this.callback = callback;
    this.order = order;
  }

  /**
   * The message carries the shared static order as its object, whatever argument is passed, and
   * uses what code 288 for the UI handler.
   */
  public void notifyPayResult(Order order) {
    Message message = new Message();
    message.obj = this.order;
    message.what = 288;
    SdkManager.uiHandler.sendMessage(message);
  }


  /**
   * Ensures the progress dialog is created only on the first page start, so redirects inside the
   * payment flow do not stack more dialogs.
   */
  boolean loadingShown = false;
  boolean alipayLaunched = false;
  /**
   * Set by the poll task on the first paid answer, and it stops overlapping responses from
   * reporting success twice.
   */
  boolean paid = false;

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    DisplayMetrics dm = new DisplayMetrics(); //获取屏幕信息
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    Window window = this.getDialog().getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.setGravity(Gravity.CENTER);
    // The window content view is passed only so the inflated root gets layout params; with
    // attachToRoot false the view is returned and the dialog attaches it.
    View retView = inflater.inflate(AccountStore.getResourceId("zz_layout_pop_pay", "layout", getActivity()), (ViewGroup) window.findViewById(android.R.id.content), false);
    retView.setBackgroundColor(Color.TRANSPARENT);
    ImageView closeView = (ImageView) retView.findViewById(AccountStore.getResourceId("zz_iv_pay_dialog_close", "id", getActivity()));
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    //设置窗口大小
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    // Together with the MATCH_PARENT layout above, this makes the dialog cover the whole screen
    // with the status bar hidden.
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);


    webView = (WebView) retView.findViewById(AccountStore.getResourceId("zz_wv_pay", "id", getActivity()));



    //WebView加载web资源

    //启用支持JavaScript
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setUseWideViewPort(true);

    webView.getSettings().setLoadWithOverviewMode(true);
    WebSettings ws = webView.getSettings();
    ws.setAllowFileAccess(true);
    // Every payment page is fetched from the network rather than from a cache.
    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    ws.setAllowFileAccess(true);
    ws.setDomStorageEnabled(true);


    String ua = webView.getSettings().getUserAgentString();
    // Appends a marker to the default user agent, so the server can tell requests from this
    // embedded client.
    webView.getSettings().setUserAgentString(ua + "; 2217h5client");

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The null and isShowing checks are needed because creating the dialog in onPageStarted
        // can fail and leave it null.
        if(progressDialog!=null&&progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!loadingShown) {
          try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("支付加载中....");
            progressDialog.setCancelable(true);
            progressDialog.show();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Set even when show() threw, so a failed attempt is not retried on the next page.
          loadingShown = true;
        }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error stops the load instead of proceeding.
        handler.cancel();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logError("url", url);
        try {
          // On return, onResume reads externalPayLaunched and starts polling. Returning true keeps
          // the WebView from trying to load a scheme it cannot handle.
          if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
            externalPayLaunched = true;
            if (url.startsWith("alipays://")) {
              getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
              alipayLaunched = true;
            }
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
          } else if (url.startsWith("intent")) {
            // Clearing component and selector and adding BROWSABLE means the parsed URI can only
            // reach activities that accept browsable links, not a named component. The dialog then
            // closes.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            dismiss();
            return true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Ordinary http(s) links reach this point and load inside the WebView.
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    // The page reaches the PayJsBridge methods as web.callback() and web.ylwxPay(...).
    webView.addJavascriptInterface(new PayJsBridge(getActivity()), "web");
    String url = ApiConfig.buildPayUrl(order, ApiConfig.gameId, AppInfoUtils.getMetaData(getActivity(), "PAYKEY"));

    Logger.logInfo("payUrl", url);
    final String payUrl = url;

    // The token login runs first so its session cookies are in place before the payment page
    // loads. On error the page is never loaded; the user gets a toast and status polling starts.
    RequestParams params = new RequestParams(ApiConfig.tokenLoginUrl);
    params.addQueryStringParameter("token", AccountStore.getToken());
    x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

      @Override
      public void onSuccess(String result) {
        try {
          CookieSyncManager.createInstance(getActivity());
          CookieManager cookieManager = CookieManager.getInstance();
          CookieSyncManager.getInstance().startSync();
          List<HttpCookie> myCookie = DbCookieStore.INSTANCE.getCookies();
          for (HttpCookie c : myCookie) {
            // Each cookie is copied to the WebView for payUrl, but the field is overwritten each
            // pass. With cookies A and B, both reach the WebView and only B is saved under
            // myCookie.
            ApiConfig.sessionCookie = c.getName() + "=" + c.getValue() + "; path=" + c.getPath() + "; domain=" + c.getDomain();
            cookieManager.setCookie(payUrl, ApiConfig.sessionCookie);
          }
          SystemUtil.setSharedString("myCookie", ApiConfig.sessionCookie);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Placed in finally, so the page still loads if the cookie copy throws partway.
          webView.loadUrl(payUrl);
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        SdkManager.sendToast("token 已过期，请重新登录！");
        SdkManager.getInstance().startStatusPolling();
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {

      }

      @Override
      public void onFinished() {

      }
    });

    TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
    mShowAction.setDuration(400);
    mShowAction.setFillAfter(false);
    retView.startAnimation(mShowAction);
    // Touching outside does nothing; the dialog closes only through the close button, the back key
    // or dismiss() in code.
    this.getDialog().setCanceledOnTouchOutside(false);
    return retView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (alipayLaunched) {
      alipayLaunched = false;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Every dismissal path, including the close button, the JS callback and onResume, ends here
    // and resumes the overlay.
    OverlayManager.getInstance().resume();
    super.onDismiss(dialog);
  }

  ProgressDialog progressDialog;
  /**
   * True between onPause and onResume. While it is set, the page's JS callback is ignored.
   */
  boolean paused = false;

  public class PayJsBridge {

    PayJsBridge(Context c) {

    }

    @JavascriptInterface
    public void callback() {
      // Polling starts at once with a fresh counter and repeats each second, then the dialog
      // closes while the timer keeps running.
      if (!paused) {
        timer = new Timer();
        pollTask = new OrderPollTask();
        pollCount = 0;
        timer.schedule(pollTask, 0, 1000);
        dismiss();
      }
    }

    @JavascriptInterface
    public void ylwxPay(String gameOriId, String path) {
      // Both flags are set so that the next onResume, after the mini program returns, starts
      // polling and closes the dialog.
      externalPayLaunched = true;
      alipayLaunched = true;
      WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
      req.userName = gameOriId; // 填小程序原始id
      req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
      req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
      WeChatLogin.wxApi.sendReq(req);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;

  }

  boolean externalPayLaunched = false;

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // Covers a payment already confirmed by a poll while no external app was opened: success is
    // reported here and the dialog closes.
    if (paid & !externalPayLaunched) {
      callback.successPay(order);
      dismiss();
    }
    if (alipayLaunched) {
      alipayLaunched = false;
    }
    // A resume after an external payment app or mini program starts the one-second poll and closes
    // the dialog.
    if (externalPayLaunched) {
      timer = new Timer();
      pollTask = new OrderPollTask();
      pollCount = 0;
      timer.schedule(pollTask, 0, 1000);
      dismiss();
    }
  }

  static Timer timer;
  static OrderPollTask pollTask;
  static int pollCount = 0;

  class OrderPollTask extends TimerTask {

    public void run() {
      // Runs at 0, 1 and 2 seconds and sends one query each time. The fourth run, at 3 seconds,
      // stops the timer. Answers are asynchronous, so one can still arrive after that.
      if (pollCount < 3) {  //轮询
        pollCount++;
        PayStatusChecker.checkPaidStatus(order.getOrderNo(), new PayStatusChecker.PayResultCallback() {
          @Override
          public void onResult(boolean orderPaid) {
            // Checking paid first means two overlapping positive answers trigger only one report,
            // one notify and one callback.
            if (orderPaid && !paid) {
              paid = true;
              // Passing true makes queryOrderStatus send the reporter events straight away,
              // without starting minute polling.
              PayStatusChecker.queryOrderStatus(order, true);  //进行上报
              notifyPayResult(order);
              callback.successPay(order);
              SdkRequests.loadSetUpInfo(getActivity(), null);
              timer.cancel();
              cancel();
            }
          }
        });
      } else {  //确认订单状态
        timer.cancel();
        cancel();
        // Without a confirmed payment, the order goes to queryOrderStatus with false when tracking
        // is on or the configured app id in ApiConfig is not "1". If the server says it is paid,
        // minute polling then starts.
        if (ApiConfig.trackingReportEnabled || !CommonUtils.toSafeString(ApiConfig.toutiaoAppId).equals("1")) {
          PayStatusChecker.queryOrderStatus(order, false);
        }
      }

    }
  }


}
