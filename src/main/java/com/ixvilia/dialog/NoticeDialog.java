/*
 * Shows a full-screen WebView announcement after a chain of network calls that the constructor
 * starts: a status query, a fetch of the page address, and a cookie sync. Only a status of true
 * leads to the address fetch. Only a non-empty address that is not the text "null" leads to
 * showDialog, which builds and shows the dialog before configuring the WebView. The cookie sync
 * copies the HTTP library's stored cookies into the WebView cookie manager for the page address
 * and then loads it. The page can close the dialog through the JavaScript bridge named Notice.
 * Errors in the first two requests are ignored and show nothing.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmezo.utils.SystemUtil;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * SDK公告弹窗，以WebView为容器展示H5公告信息
 * 根据服务端配置决定是否展示，H5页面可通过JS桥接关闭弹窗
 */
public class NoticeDialog {

    /**
     * Used for the dialog, the inflater, the window manager, cookie sync initialisation and
     * resource lookups.
     */
    private Activity activity;
    /**
     * Stays null until showDialog runs, which is why the bridge checks it before dismissing.
     */
    private Dialog dialog;
    /**
     * Assigned only in showDialog. setUpWebView and the cookie callback dereference it, so they
     * must run after it is set.
     */
    private WebView webView;
    /** 屏幕宽度 **/
    private int screenWidth;
    /** 屏幕高度 **/
    private int screenHeight;
    /** 公告页面地址，由服务端动态更新 **/
    private String url = "http://h5.sdk.example/information/information/sdk-pop";

    /**
     * 构造方法，初始化时检查公告弹窗开启状态，开启时展示全屏公告页面
     * @param activity 宿主Activity实例
     */
    public NoticeDialog(Activity activity) {
        // 持有Activity引用，用于WebView初始化及资源获取
        this.activity = activity;
        // 构造公告状态查询请求参数，携带游戏ID与渠道标识
        RequestParams requestParams = new RequestParams(ApiConfig.sdkPopStatusUrl + AccountStore.getToken());
        // These query parameters are added to a URL that already ends with the session token.
        requestParams.addQueryStringParameter("game_id", ApiConfig.gameId);
        requestParams.addQueryStringParameter("cid", ApiConfig.appKey);
        requestParams.addQueryStringParameter("ccid", ApiConfig.channelId);
        // 发起公告状态查询请求，响应status为true时展示全屏公告
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (!CommonUtils.isEmpty(result)) {
                        // For {"status":true} loadNoticeUrl runs, and for {"status":false} nothing
                        // happens. If the field is missing or not a boolean, getBoolean throws,
                        // the exception is caught below, and no dialog appears.
                        if (new JSONObject(result).getBoolean("status")) {
                            loadNoticeUrl();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 远程拉取最新的公告页面地址后加载展示
     */
    private void loadNoticeUrl() {
        // 查询公告地址请求
        final RequestParams requestParams = new RequestParams(ApiConfig.noticeUrlApi);
        // The raw response body is used directly as the page address; it is not parsed as JSON.
        HttpClient.request(HttpMethod.GET, activity, requestParams, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess2(String result) {
                try {
                    // 校验响应有效性，排除空值与字符串null
                    if (!CommonUtils.isEmpty(result)) {
                        // 排除内容为"null"的响应
                        if (!CommonUtils.toSafeString(result).equals("null")) {
                            // The address must be assigned before showDialog, because the
                            // setUpWebView and syncCookieAndLoad chain loads url.
                            url = result;
                            showDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError2(String msg, int errorCode) {
            }
        });
    }

    /**
     * 初始化WebView容器，配置JavaScript支持、缩放、JS桥接与H5页面加载
     */
    private void setUpWebView() {
        // 启用JavaScript，使H5页面交互能力可用
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置默认缩放级别
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // 启用缩放功能
        webView.getSettings().setSupportZoom(true);
        // 设置WebView是否开启DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        // 允许访问文件(包括assets和资源文件)
        webView.getSettings().setAllowFileAccess(true);
        // 开启Application Caches功能
        webView.getSettings().setAppCacheEnabled(true);
        // 允许JavaScript自动打开新窗口（window.open()方法）
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许访问内容提供者
        webView.getSettings().setAllowContentAccess(true);
        // 禁用内置缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        // 设置页面布局方式为单列
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from API level 21, so the call is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= 21) {
            // 不允许HTTPS页面加载HTTP混合内容
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }
        // 请求WebView获取焦点，确保可接收用户输入事件
        webView.requestFocus();
        // 设置页面是否使用宽视图端口加载
        webView.getSettings().setUseWideViewPort(true);
        // 设置页面是否以概览模式加载，true表示优先缩小内容展示全景
        webView.getSettings().setLoadWithOverviewMode(true);
        // 启用缩放功能，支持用户手动调整页面显示比例
        webView.getSettings().setSupportZoom(true);
        // 设置缓存模式为默认模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 在原有UA基础上追加SDK标识，便于服务端识别来源
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends a fixed suffix to the device's default user agent, so every request from this
        // WebView carries it.
        webView.getSettings().setUserAgentString(userAgent + "; 2217h5client");
        // 注册JS桥接对象，名称为Notice，暴露关闭弹窗接口给H5调用
        webView.addJavascriptInterface(new NoticeJsBridge(), "Notice");
        // 设置WebView背景色透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        // 设置WebView背景透明度
        webView.getBackground().setAlpha(0);
        // 设置WebView客户端，拦截URL加载与页面生命周期回调
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            // Returning true after loading the URL in the same view keeps every navigation inside
            // this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // 在当前WebView中加载内部URL，不跳转外部浏览器
                    view.loadUrl(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return true;
            }
        });
        // 同步登录Cookie后加载公告页面
        syncCookieAndLoad();
    }

    /**
     * 请求服务端同步登录Cookie，写入WebView后加载公告页面
     */
    private void syncCookieAndLoad() {
        // 创建设置Cookie请求，携带会话令牌参数以完成登录态同步
        RequestParams requestParams = new RequestParams(ApiConfig.cookieSyncUrl);
        // The token is sent as a query parameter so the server can issue session cookies for the
        // HTTP library's cookie store.
        requestParams.addQueryStringParameter("token", AccountStore.getToken());
        x.http().request(HttpMethod.GET, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 初始化Cookie同步管理器
                    CookieSyncManager.createInstance(activity);

                    // 获取WebView的Cookie管理器
                    CookieManager cookieManager = CookieManager.getInstance();

                    CookieSyncManager.getInstance().startSync();
                    // Reads every cookie the HTTP library has stored, not only those from this
                    // response.
                    List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                    //将所有cookie 保存到 cookieManager中
                    for (HttpCookie cookie : cookies) {
                        // Each cookie is rebuilt as "name=value; path=...; domain=..." and set for
                        // the page address. ApiConfig.webCookie is overwritten on each pass, so
                        // after the loop it holds the last cookie's string, or its earlier value
                        // if the list is empty.
                        ApiConfig.webCookie = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
                        cookieManager.setCookie(url, ApiConfig.webCookie);
                    }
                    // Persists only the single string left in ApiConfig.webCookie after the loop.
                    SystemUtil.setSharedString("myCookie", ApiConfig.webCookie);
                } catch (Exception e) {
                    e.printStackTrace();

                }finally {
                    // 加载公告页面
                    webView.loadUrl(url);

                }



            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure is reported as an expired token. The page is never loaded,
                // while the dialog shown earlier stays open.
                SdkManager.sendToast("token 已过期，请重新登录！");
                SdkManager.getInstance().startStatusPolling();
            }

            @Override

            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });

    }

    /**
     * 初始化弹窗展示，设置全屏大小并将WebView添加到弹窗布局中
     */
    private void showDialog() {
        // 创建全屏样式的弹窗实例
        dialog = new Dialog(activity, AccountStore
                .getResourceId("zz_WebDialogStyle", "style", activity));
        // 加载公告弹窗布局XML
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(AccountStore.getResourceId("zz_dialog_notice", "layout", activity), null);
        // 获取WebView容器实例
        webView = (WebView) view.findViewById(AccountStore.getResourceId("zz_web_notice", "id", activity));
        // 获取窗口管理器与屏幕度量信息，用于计算全屏尺寸
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Width and height come from the default display's pixel metrics. For example, 1080 by
        // 2340 gives the WebView exactly 1080 by 2340.
        wm.getDefaultDisplay().getMetrics(dm);
        // 获取屏幕宽度与高度，作为弹窗尺寸依据
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 设置WebView宽度与屏幕一致
        ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
        webViewParams.width = screenWidth;
        // 更新WebView高度为全屏高度以完全覆盖弹窗
        webViewParams.height = screenHeight;
        webView.setLayoutParams(webViewParams);
        // 将WebView布局添加到弹窗内容区域
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 校验弹窗当前状态，非展示状态时显示弹窗
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // 配置WebView详细参数并加载公告页面
        setUpWebView();
    }


    /**
     * H5页面JS桥接对象，提供关闭弹窗接口供JavaScript调用
     */
    public class NoticeJsBridge {
        /**
         * Without this annotation the method is not callable from page script on API 17 and later.
         */
        @JavascriptInterface
        public void dismissDialog() {
            // Guards the case where the bridge is invoked before showDialog has created the
            // dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
