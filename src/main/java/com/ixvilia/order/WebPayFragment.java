/*
 * Hosts the coin top-up web page in a WebView. As with the payment dialog, the token is first
 * exchanged for session cookies and the page is loaded afterwards. The page reports its order
 * number through a JavaScript bridge. External payment schemes and intent: links open other apps.
 * When the fragment resumes after any pause, it polls the status endpoint three times, one second
 * apart, for the last reported order, shows a success or failure toast, and goes back. The base
 * class hooks must run onContentReady before initData, because initData uses the WebView found
 * there.
 */
package com.ixvilia.order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.BaseHeadFragment;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.SdkRequests;
import com.ixvilia.SdkManager;

import java.net.HttpCookie;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class WebPayFragment extends BaseHeadFragment {
  private Timer timer;
  private WebPollTask pollTask;
  /**
   * Counts queries sent by the current WebPollTask and is reset each time polling starts.
   */
  private int pollCount = 0;
  private boolean paused = false;
  /**
   * Written by the page's report() call and read by the poll task. It stays null if the page never
   * reported.
   */
  String orderNo;
  private String url;

  private WebView webView;
  /**
   * When true, onResume or onDestroy switches the activity back to landscape and clears the flag.
   */
  boolean orientationLocked = false;


  private void setupPayWebClient() {
    webView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
          if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
            // The header, whose back button calls goBack, is made visible before control passes to
            // the payment app.
            setHeadVisible(true);
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
          } else if (url.startsWith("intent")) {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            // Unlike the dialog, the fragment stays open after handing off an intent: link.
            return true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Ordinary links keep loading inside the WebView.
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
  }

  @Override
  protected void onContentReady(View view) {
    webView = (WebView) view.findViewById(AccountStore.getResourceId("zz_wv_pop", "id", getActivity()));
  }

  @Override
  protected void initData() {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAppCacheEnabled(true);

    //支持页面跳转
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    //允许内容接入
    webView.getSettings().setAllowContentAccess(true);
    //设置不显示缩放按钮
    webView.getSettings().setBuiltInZoomControls(false);
    //设置自适应屏幕
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


    // setMixedContentMode exists only from API 21, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    //打开页面获取焦点
    webView.requestFocus();


    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setSupportZoom(true);
    // Uses normal caching here, unlike the dialog, which disables the cache.
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    String ua = webView.getSettings().getUserAgentString();
    webView.getSettings().setUserAgentString(ua + "; 2217h5client");

    // The page calls PayInfo.report(orderNo, payMethod, amount) to register the order to poll for.
    webView.addJavascriptInterface(new ReportJsBridge(getActivity()), "PayInfo");
    setupPayWebClient();

    url = ApiConfig.coinTopupUrl;
    // The top-up page loads only after the token login succeeds. On error the page stays blank, a
    // toast appears and status polling starts.
    RequestParams params = new RequestParams(ApiConfig.tokenLoginUrl);
    params.addBodyParameter("token", AccountStore.getToken());
    x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {

      @Override
      public void onSuccess(String result) {
        try {
          CookieSyncManager.createInstance(getActivity());
          CookieManager cookieManager = CookieManager.getInstance();
          CookieSyncManager.getInstance().startSync();
          List<HttpCookie> myCookie = DbCookieStore.INSTANCE.getCookies();
          for (HttpCookie c : myCookie) {
            // Each cookie is set on the WebView for the top-up URL, but only the last one ends up
            // saved under myCookie.
            ApiConfig.sessionCookie = c.getName() + "=" + c.getValue() + "; path=" + c.getPath() + "; domain=" + c.getDomain();
            cookieManager.setCookie(url, ApiConfig.sessionCookie);
          }
          SystemUtil.setSharedString("myCookie", ApiConfig.sessionCookie);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // In finally, so the page loads even if copying the cookies throws.
          webView.loadUrl(url);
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

  }

  @Override
  protected void initListeners() {
    getBackButton().setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        goBack();
      }
    });
  }

  @Override
  protected void initLayoutExtras() {
    // The header starts hidden and appears only once an external payment link is opened.
    setHeadVisible(false);
    setTitle(CommonUtils.getStringByName(getActivity(), "zz_recharge_coin"));
  }

  @Override
  protected int getLayoutId() {
    return AccountStore.getResourceId("zz_webview_fragment", "layout", getActivity());
  }

  public class ReportJsBridge {

    ReportJsBridge(Context c) {

    }

    @JavascriptInterface
    public void report(String reportedOrderNo, String payMethod, String amountYuan) {
      Logger.logInfo("report", "orderNo=" + reportedOrderNo + "; paymethod=" + payMethod + "; money=" + amountYuan);
      // A non-empty number replaces any earlier one, so polling uses the latest order. An empty
      // one leaves the page.
      if (!CommonUtils.isEmpty(reportedOrderNo)) {
        orderNo = reportedOrderNo;
      } else {
        goBack();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.logInfo("recharge", "destory");
    if (orientationLocked) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
      orientationLocked = false;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Logger.logInfo("rechargeFragment", "onDismiss调用onDestroyView方法！");
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;

  }


  @Override
  public void onResume() {
    super.onResume();
    if (orientationLocked) {
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //强制为横屏
      orientationLocked = false;
    }
    // Any pause counts, so leaving and returning without paying also starts polling with whatever
    // orderNo holds, and then goes back.
    if (paused) {
      paused = false;
      timer = new Timer();
      pollTask = new WebPollTask();
      pollCount = 0;
      timer.schedule(pollTask, 0, 1000);
      goBack();
    }
  }


  class WebPollTask extends TimerTask {

    public void run() {
      // Queries are sent at 0, 1 and 2 seconds. Answers are asynchronous, so pollCount is read
      // when each answer arrives.
      if (pollCount < 3) {  //轮询
        pollCount++;
        PayStatusChecker.checkPaidStatus(orderNo, new PayStatusChecker.PayResultCallback() {
          @Override
          public void onResult(boolean paid) {
            // A paid answer stops the timer, reloads setup info and shows a success toast.
            if (paid) {
              String msg = "支付成功";
              timer.cancel();
              cancel();
              SdkRequests.loadSetUpInfo(getActivity(), null);
              SdkManager.sendToast(msg);
            } else {
              // Any not-paid answer that arrives after the count has reached 3 shows the failure
              // toast.
              if (pollCount == 3) {
                String msg = "支付失败";
                SdkManager.sendToast(msg);
              }
            }
          }
        });
      } else {  //确认订单状态
        // The fourth run, at 3 seconds, only stops the timer; unlike the dialog, no final
        // order-status query follows.
        timer.cancel();
        cancel();
      }
    }
  }
}
