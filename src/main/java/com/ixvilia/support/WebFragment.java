/*
 * Hosts a WebView page whose URL and title come from the fragment arguments, with a JavaScript
 * bridge and a client that routes dial, chat, payment and package links to other apps. Before the
 * first load it makes sure a session cookie exists: if ApiConfig.sessionCookie is empty it logs in
 * with the stored token and copies the resulting cookies into the WebView cookie store, then loads
 * the page. The flag atEntryPage is shared state, written when a page finishes or a plain link is
 * followed and read by the back button. If it is true, back closes the fragment; otherwise it
 * steps back through WebView history.
 */
package com.ixvilia.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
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
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpClient;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppInfoUtils;
import com.ixvilia.widget.CommonUtils;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class WebFragment extends BaseHeadFragment {

    private WebView webView;
    private String pageTitle = "";
    /**
     * True when the last finished or followed URL is exactly currentUrl; starts true so back
     * closes the fragment before any navigation.
     */
    private Boolean atEntryPage = true;
    private String currentUrl;
    private String authUrl;


    /**
     * Exposed to page scripts under the name "web" (see initData), so a page can call web.back()
     * to close this fragment; the context argument is ignored.
     */
    public class JsBridge {
        JsBridge(Context c) {
        }

        /**
         * The annotation is required for the method to be callable from JavaScript on API 17 and
         * later.
         */
        @JavascriptInterface
        public void back() {
            goBack();
        }
    }

    private void setupWebViewClient() {
        // The loading indicator is shown before any load starts and is dismissed in
        // onPageFinished, or in the token login's onError if the page never loads.
        HttpClient.showLoading(true, getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                HttpClient.dismissLoading();
                atEntryPage = url.equals(currentUrl);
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
                // Starts as the whole URL and is replaced by the query parameter only for package
                // links.
                String packageName = "";
                // set when the link points to an app that should be launched
                boolean launchApp = false;
                try {
                    packageName = "" + url;

                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                    // Sent with data only and no action, so the system resolves it from the URI
                    // scheme alone.
                    if (url.startsWith("mqqwpa:")) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                    // If no app handles the scheme, startActivity throws and the catch shows a
                    // toast for the weixin case only. Control then falls past the chain with
                    // launchApp still false, so the WebView is given the URL to load.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            if (url.startsWith("weixin://wap/pay?")) {
                                SdkManager.sendToast("无法打开微信");
                            }
                        }
                    }else if(CommonUtils.isApkUrl(url)){
                        packageName = CommonUtils.getQueryParam(url,"packageName");
                        launchApp = true;
                    } else {
                        // Plain links update the flag before loading, so back already reflects the
                        // new page while it loads.
                        atEntryPage = url.equals(currentUrl);
                    }
                } catch (Exception e) {
                    // Failures here, such as a dial or chat link no app can handle, leave
                    // launchApp false, so the URL falls back to the WebView.
                    e.printStackTrace();
                }

                // Returning the super result lets the WebView load the URL itself; every path past
                // this point returns true, so a package link is never loaded as a page.
                if (!launchApp) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                try {
                    try{
                        // Pointing at the host app's own package shows a toast instead of
                        // relaunching it.
                        if (packageName.equals(AppInfoUtils.getPackageName(getActivity()))) {
                            SdkManager.sendToast("您已在游戏中");
                        } else {
                            // Any exception from looking up or starting the launch intent goes to
                            // the inner catch, which opens the original URL with ACTION_VIEW.
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                            startActivity(intent);
                        }
                        return true;
                    }catch (Exception e){
                        // app not installed: open the link itself
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                        return true;
                    }
                } catch (Throwable e) {
                    // nothing can handle the link; ignore it
                }
                // Reached only when even the ACTION_VIEW fallback fails; the link is still
                // reported as handled.
                return true;
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return AccountStore.getResourceId("zz_webview_fragment", "layout", getActivity());
    }

    @Override
    protected void onContentReady(View rootView) {
        webView = (WebView) rootView.findViewById(AccountStore.getResourceId("zz_wv_pop", "id", getActivity()));

    }

    @Override
    protected void initData() {
        // JavaScript must be on for the bridge added below and for the pages' own scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The method exists only from Lollipop (API 21), hence the version check; on newer
            // systems HTTPS pages cannot load HTTP sub-resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String userAgent = webView.getSettings().getUserAgentString();
        // Every request from this WebView carries the extra "; 2217h5client" suffix in its
        // User-Agent, which pages and servers can check.
        webView.getSettings().setUserAgentString(userAgent + "; 2217h5client");
        webView.addJavascriptInterface(new JsBridge(getActivity()), "web");

        // The client must be installed before any loadUrl, or the first load would skip
        // onPageFinished and the link routing.
        setupWebViewClient();



        // The fragment must be created with arguments; a missing "url" gives an empty string,
        // which never matches the special URLs below.
        pageTitle = getArguments().getString("title", "");
        currentUrl = getArguments().getString("url", "");
        if (currentUrl.equals(ApiConfig.realnameAuthUrl)) {

        }
        // A dark background is used only when the URL exactly equals one of these three; the gift
        // URL is compared with the game id appended.
        if (currentUrl.equals(ApiConfig.moreGameUrl) || currentUrl.equals(ApiConfig.ucServiceUrl) || currentUrl.equals(ApiConfig.giftH5Url+ApiConfig.gameId)) {
            webView.setBackgroundColor(Color.rgb(6, 6, 6));
        }

        String token = SystemUtil.getSharedString("token", "");
        authUrl = ApiConfig.autoLoginUrl + token;
        // Empty title hides the header. A title equal to either back key gets the web header. Any
        // other title is set as the heading and sized to fit panelWidth minus 100.
        if (CommonUtils.isEmpty(pageTitle)) {

            setHeadVisible(false);
        } else if (pageTitle.equals(ApiConfig.activityBackKey) || pageTitle.equals(ApiConfig.webBackKey)) {
            showWebHeader(pageTitle);
        } else {
            setTitle(pageTitle);
            CommonUtils.fitTextSize(getTitleView(), ApiConfig.panelWidth - 100, pageTitle);
        }

        // ApiConfig.sessionCookie is read through the class, so once set the login is skipped and
        // the page loads at once.
        if (TextUtils.isEmpty(ApiConfig.sessionCookie)) {
            RequestParams params = new RequestParams(ApiConfig.tokenLoginUrl);
            params.addQueryStringParameter("token", AccountStore.getToken());
            // The token travels as a query parameter; the login's response cookies are read back
            // from xUtils' DbCookieStore on success.
            x.http().request(HttpMethod.GET, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                CookieSyncManager.createInstance(getActivity());
                                CookieManager cookieManager = CookieManager.getInstance();
                                CookieSyncManager.getInstance().startSync();
                                List<HttpCookie> myCookies = DbCookieStore.INSTANCE.getCookies();
                                // Each cookie is set on currentUrl, but sessionCookie is
                                // overwritten each pass. With cookies a and b both reach
                                // CookieManager, yet only b is kept and saved as "myCookie"; with
                                // none it stays empty and the next open logs in again.
                                for (HttpCookie cookie : myCookies) {
                                    ApiConfig.sessionCookie = cookie.getName() + "=" + cookie.getValue()
                                            + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
                                    cookieManager.setCookie(currentUrl, ApiConfig.sessionCookie);

                                }
                                SystemUtil.setSharedString("myCookie", ApiConfig.sessionCookie);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // In finally, the page loads even if copying cookies throws.
                                webView.loadUrl(currentUrl);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // On failure the page is never loaded; the spinner is cleared and a
                            // token-expired toast is shown before polling starts.
                            HttpClient.dismissLoading();
                            SdkManager.sendToast("token 已过期，请重新登录！");
                            SdkManager.getInstance().startStatusPolling();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    }
            );
        } else {
            webView.loadUrl(currentUrl);
        }


    }


    @Override
    protected void initListeners() {
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the entry page back closes the fragment; elsewhere it steps back in the
                // WebView's own history.
                if (atEntryPage) {
                    goBack();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    protected void initLayoutExtras() {
    }

    @Override
    public void onPause() {
        // Only delegates; the WebView is neither paused nor cleared here.
        super.onPause();
    }
}
