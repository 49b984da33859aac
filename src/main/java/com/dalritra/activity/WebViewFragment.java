/*
 * Hosts a single web page inside a fragment, with an optional title bar, pull-to-refresh, a
 * loading/error placeholder and fullscreen playback of HTML5 video. The page address and display
 * options arrive in the argument bundle, and the address is rewritten by fixedUrl before it is
 * loaded. Three flags, mLoading, mError and mReloadPending, are shared by the page callbacks, the
 * retry and refresh handlers and the lifecycle methods, and updateView turns them into which views
 * are visible. The first load is deferred until the fragment is both resumed and visible to the
 * user. Link clicks are all routed through MyWebViewClient, which opens downloads externally,
 * sends matching video links to a native player and loads every other link in place or in a new
 * window.
 */
package com.dalritra.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import cn.pedant.SafeWebViewBridge.JsCallback;

import com.duowan.bbs.activity.ShareActivity;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.login.LoginUserChangedEvent;
import com.duowan.vhuya.FullscreenPlayerActivity;
import com.dalritra.HostJsScope;
import com.dalritra.R;
import com.dalritra.WotApplication;
import com.dalritra.api.WotApi;
import com.dalritra.view.LoadDataStateView;
import com.dalritra.view.RefreshHeaderView;
import com.dalritra.view.ScrollWebView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewFragment extends BaseFragment {

    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String OPEN_IN_NEW_WINDOW = "open_in_new_window";
    public static final String SHOW_TOOLBAR = "show_toolbar";
    public static final String SHOW_MORE_MENU = "show_more_menu";
    public static final String NO_REFRESH = "no_refresh";
    public static final String NO_REQUEST = "no_request";
    /**
     * Page-load timeout of 20,000 ms, armed in onPageStarted and cancelled by onPageFinished, an
     * error, a retry, a refresh, a deferred reload or onPause.
     */
    private static final long TIMEOUT = 20 * 1000;

    /**
     * The container, view and callback below hold the fullscreen view that the web page hands over
     * through onShowCustomView; mCustomView being non-null is what marks fullscreen mode.
     */
    private FrameLayout mCustomViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;

    private ScrollWebView mWebView;
    private MyWebViewClient mMyWebViewClient;
    private MyWebChromeClient mWebChromeClient;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadDataStateView mLoadDataStateView;
    private String mUrl, mTitle;
    private View mToolBar;
    private TextView mTitleView;
    private ImageView mBackView, mMoreView;
    private boolean mOpenInNewWindow;
    private boolean mShowToolbar;
    private boolean mShowMoreMenu;
    private boolean mNoRefresh;
    private boolean mNoRequest;
    /**
     * Set when the page must be reloaded the next time reloadOnDemand finds the fragment resumed
     * and visible.
     */
    private boolean mReloadPending;
    /**
     * mError takes priority over mLoading in updateView, so a failed load shows the error state
     * even while mLoading is still true.
     */
    private boolean mLoading;
    private boolean mError;
    /**
     * JavaScript callbacks keyed by event name, filled through registerEvent and emptied on every
     * onPageStarted, so callbacks from a previous page never fire on the next one.
     */
    private HashMap<String, JsCallback> mCallbackMap = new HashMap<String, JsCallback>();

    //设置超时
    private Runnable mTimeoutChecker = new Runnable() {
        @Override
        public void run() {
            // Stops the load and reports it through the same onReceivedError path as a real
            // failure, so a page that hangs past the timeout ends in the error view with its retry
            // action.
            mWebView.stopLoading();
            mMyWebViewClient.onReceivedError(mWebView, WebViewClient.ERROR_CONNECT, "The connection to the server was unsuccessful.", mWebView.getUrl());
        }
    };

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty or null title is left out of the bundle, so the title stays null and
     * onReceivedTitle can later fill it from the page.
     */
    public static WebViewFragment newInstance(String url, String title, boolean showToolbar, boolean showMore, boolean openInNewWindow, boolean noRefresh, boolean noRequest) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString(URL_EXTRA, url);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(TITLE_EXTRA, title);
        }

        bundle.putBoolean(SHOW_TOOLBAR, showToolbar);
        bundle.putBoolean(SHOW_MORE_MENU, showMore);
        bundle.putBoolean(OPEN_IN_NEW_WINDOW, openInNewWindow);
        bundle.putBoolean(NO_REFRESH, noRefresh);
        bundle.putBoolean(NO_REQUEST, noRequest);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments, wires the retry, pull-to-refresh, scroll and key listeners, and
     * configures the WebView; no page is loaded here, because the first load waits for
     * reloadOnDemand.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        mLoadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        mLoadDataStateView.setOnRetryListener(new LoadDataStateView.OnRetryListener() {
            @Override
            public void retryLoadData() {
                // With no address, a retry goes straight to the error state instead of loading.
                if (!TextUtils.isEmpty(mUrl)) {
                    mLoading = true;
                    mError = false;
                    mWebView.removeCallbacks(mTimeoutChecker);
                    updateView();
                    // When NO_REQUEST is set and a user is logged in, the user's info and config
                    // are requested through WotApi before the page is reloaded.
                    if (mNoRequest && LoginStatus.getLoginUser().isLogin()) {
                        WotApi.getMyInfo();
                        WotApi.getUserCfg();
                    }
                    reloadUrl();
                } else { // 直接走 show error
                    mError = true;
                    updateView();
                }
            }
        });

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        final RefreshHeaderView headerView = new RefreshHeaderView(getActivity());
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mPtrFrameLayout.setHeaderView(headerView);
        mPtrFrameLayout.addPtrUIHandler(headerView);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mLoading = true;
                mError = false;
                mWebView.removeCallbacks(mTimeoutChecker);
                updateView();
                if (mNoRequest && LoginStatus.getLoginUser().isLogin()) {
                    WotApi.getMyInfo();
                    WotApi.getUserCfg();
                }
                reloadUrl();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }
        });

        mWebView = (ScrollWebView) view.findViewById(R.id.web_view);
        mWebView.setTag(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the web contents is switched on only when the app is built
            // debuggable, and only on KitKat and later, where the call exists.
            ScrollWebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                // Pull-to-refresh is re-enabled only when the page is back at its top and
                // refreshing is not turned off; any other scroll disables it, so a downward swipe
                // inside the page scrolls the page instead.
                if (!mNoRefresh) {
                    mPtrFrameLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                mPtrFrameLayout.setEnabled(false);
            }
        });


        mCustomViewContainer = (FrameLayout) view.findViewById(R.id.web_custom);
        mToolBar = view.findViewById(R.id.ll_toolbar);
        mTitleView = (TextView) view.findViewById(R.id.tv_title);
        mBackView = (ImageView) view.findViewById(R.id.iv_back);
        mMoreView = (ImageView) view.findViewById(R.id.iv_more);
        mOpenInNewWindow = getArguments().getBoolean(OPEN_IN_NEW_WINDOW);
        mNoRefresh = getArguments().getBoolean(NO_REFRESH, false);
        mNoRequest = getArguments().getBoolean(NO_REQUEST, false);
        mPtrFrameLayout.setEnabled(!mNoRefresh);

        // Toolbar and more-button default to shown when the bundle lacks the keys, which can
        // happen through newInstance(Bundle); the more-button is made INVISIBLE rather than GONE,
        // so the title keeps its place.
        mShowToolbar = getArguments().getBoolean(SHOW_TOOLBAR, true);

        mShowMoreMenu = getArguments().getBoolean(SHOW_MORE_MENU, true);
        if (mShowToolbar) {
            mToolBar.setVisibility(View.VISIBLE);
            mBackView.setOnClickListener(this);
            if (mShowMoreMenu) {
                mMoreView.setVisibility(View.VISIBLE);
                mMoreView.setOnClickListener(this);
            } else {
                mMoreView.setVisibility(View.INVISIBLE);
            }
        } else {
            mToolBar.setVisibility(View.GONE);
        }

        mUrl = getArguments().getString(URL_EXTRA);
        mTitle = getArguments().getString(TITLE_EXTRA);
        setTitle(mTitle);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Lets the page set and read third-party cookies; the call exists only on Lollipop and
            // later.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        fixCVE2014_1939();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The marker is appended directly to the system user agent with no separator, so pages can
        // detect the app from the agent string.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "dalritra");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mMyWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(mMyWebViewClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebChromeClient = new MyWebChromeClient("HostApp", HostJsScope.class);
        mWebView.setWebChromeClient(mWebChromeClient);

        // Wide viewport and overview mode apply only to pages whose address contains neither of
        // the two video-host substrings that fixedUrl also checks; a null address skips this.
        if (mUrl != null && mUrl.indexOf("huya")<0&&mUrl.indexOf("video.duowan.cn")<0){
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            // mUrl holds the rewritten address from here on, and later code compares against this
            // rewritten form (updateView, shouldOverrideUrlLoading).
            mUrl = fixedUrl(mUrl);
        }

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning onBackPressed's result consumes the back key only while a fullscreen
                // view is being closed; otherwise it goes on to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return onBackPressed();
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with unregistering in onDestroyView, so events are received
        // only while the view exists.
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(mUrl)) {
            mError = true;
        } else {
            // The first load is only marked as pending; onResume or setUserVisibleHint calls
            // reloadOnDemand, which calls loadUrl once the fragment is resumed and visible.
            mReloadPending = true;
            mLoading = true;
            mError = false;
        }
        updateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A login change can alter the page, so a reload is marked and run at once if the fragment is
     * showing, or else the next time it becomes visible.
     */
    public void onEventMainThread(LoginUserChangedEvent event) {
        mReloadPending = true;
        reloadOnDemand();
    }

    public void onEventMainThread(HostJsScope.SignEvent event) {
        // The event's type selects the callback a page registered; types without a callback are
        // ignored.
        if (mCallbackMap.containsKey(event.type)) {
            mCallbackMap.get(event.type).apply();
        }
    }

    /**
     * A second registration with the same name replaces the first callback.
     */
    public void registerEvent(String eventName, JsCallback callback) {
        mCallbackMap.put(eventName, callback);
    }

    /**
     * Runs only when all three conditions hold, and clears mReloadPending first so a single
     * request yields one reload. While the WebView has no URL yet, as on the first load, it loads
     * mUrl; otherwise it reloads whatever page the view shows now.
     */
    private void reloadOnDemand() {
        if (isResumed() && getUserVisibleHint() && mReloadPending) {
            Log.v("WebViewFragment", "reloadOnDemand " + mWebView.getUrl());
            mReloadPending = false;
            mLoading = true;
            mError = false;
            mWebView.removeCallbacks(mTimeoutChecker);

            updateView();
            if (mWebView.getUrl() == null) {
                mWebView.loadUrl(mUrl);
            } else {
                reloadUrl();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Paging a hidden fragment into view runs any deferred reload.
        super.setUserVisibleHint(isVisibleToUser);
        reloadOnDemand();
    }

    //修复CVE-2014-1939漏洞
    private void fixCVE2014_1939() {
        // removeJavascriptInterface exists only from Honeycomb onward, so earlier versions skip
        // it; the three named interfaces are removed before the app's own bridge is added through
        // the chrome client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // WebView.onResume and onPause are looked up by reflection and any failure is ignored,
            // so the lifecycle forwarding never crashes the fragment.
            Class.forName("android.webkit.WebView").getMethod("onResume").invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
        }

        reloadOnDemand();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause").invoke(mWebView, (Object[]) null);
        } catch (Exception e) {
        }

        // Cancelling the timeout keeps a load that was cut short by pausing from being reported as
        // a connection failure while the fragment is hidden.
        mWebView.removeCallbacks(mTimeoutChecker);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving fullscreen on stop puts the window flags and orientation back before another
        // screen takes over.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window fullscreen follows the requested orientation: it is cleared for portrait and set
        // for anything else.
        if (getActivity().getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                // Any exception from the activity's back handling is swallowed.
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {

                }
                break;
            case R.id.iv_more:
                doMore();
                break;
        }
    }

    public void doMore() {
        // Sharing needs a title, which comes from the arguments or from the page once loaded;
        // until then only a short notice is shown. The share link always gets "&toshare=1"
        // appended, even when mUrl has no '?'.
        if (mTitle != null) {
            ShareActivity.start(getActivity(), mTitle, "", mUrl+"&toshare=1", null);
        } else {
            Toast.makeText(getContext(), "内容加载中，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when it closed a fullscreen view, so callers know the back press was
     * consumed.
     */
    public boolean onBackPressed() {
        if (inCustomView()) {
            hideCustomView();
            return true;
        }
        return false;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Maps the flags to one of three displays. Error hides the page and ends any refresh
     * animation. While loading, the full-screen loading placeholder appears only when the WebView
     * already shows mUrl and no pull-refresh runs: a reload of the start page hides it, while a
     * pull-refresh or a move to another page keeps the old page visible. Here mUrl must be
     * non-null when mLoading is true and mError is false.
     */
    private void updateView() {
        if (mError) {
            mLoadDataStateView.updateView(LoadDataStateView.STATE_ERROR);
            mPtrFrameLayout.setVisibility(View.GONE);
            mPtrFrameLayout.refreshComplete();
            mWebView.setVisibility(View.INVISIBLE);
        } else if (mLoading) {
            if (mUrl.equals(mWebView.getUrl()) && !mPtrFrameLayout.isRefreshing()) {
                mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADING);
                mPtrFrameLayout.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.INVISIBLE);
            } else {
                mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADED);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.VISIBLE);
            }
        } else {
            mLoadDataStateView.updateView(LoadDataStateView.STATE_LOADED);
            mPtrFrameLayout.setVisibility(View.VISIBLE);
            mPtrFrameLayout.refreshComplete();
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A URL containing "wotapp", or neither video-host substring, gets one host switched from .com
     * to .cn if it matches, is left alone if it contains ".apk", and otherwise gets the
     * wotapp_device parameter. Any other URL gets the vfrom, sdkplayer and wotapp_device
     * parameters. The separator is '?' when the URL has none and '&' otherwise; for example "page"
     * becomes "page?wotapp_device=D" and "page?a=1" becomes "page?a=1&wotapp_device=D", with D
     * being WotApplication.wotapp_device.
     */
    private String fixedUrl(String url) {
        return url.indexOf("huya") < 0&&url.indexOf("video.duowan.cn") < 0 || url.contains("wotapp") ?
                ((url).contains("tu.duowan.com") ?
                        url.replace("tu.duowan.com","tu.duowan.cn" ):
                        (url).indexOf(".apk") != -1?
                                url:
                                (url).indexOf("?") < 0 ? url + "?wotapp_device=" + WotApplication.wotapp_device : url + "&wotapp_device=" + WotApplication.wotapp_device
                )
                :
                ((url).indexOf("?") < 0 ? (url + "?vfrom=wotapp&sdkplayer=1&wotapp_device=" + WotApplication.wotapp_device) : (url + "&vfrom=wotapp&sdkplayer=1&wotapp_device=" + WotApplication.wotapp_device));
    }

    /**
     * Reloads the page the WebView shows now, which may be a page reached by a link, and falls
     * back to mUrl before anything was loaded.
     */
    private void reloadUrl() {
        if (mWebView.getUrl() != null) {
            mWebView.loadUrl(mWebView.getUrl());
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    private boolean inCustomView() {
        return (mCustomView != null);
    }

    /**
     * Ending fullscreen goes through the chrome client, so the view container, flags and page
     * callback are all reset in one place.
     */
    private void hideCustomView() {
        if (mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
        }
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never follows a link by itself and every navigation
         * goes through the branches below; an empty URL does nothing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf(".apk") != -1) {
                    Uri download_Uri = null;
                    try {
                        // A link containing ".apk" is handed to whatever app handles ACTION_VIEW,
                        // and a failure such as no matching app is ignored.
                        download_Uri = Uri.parse(url);
                        Intent download_Intent = new Intent(Intent.ACTION_VIEW, download_Uri);
                        startActivity(download_Intent);
                    } catch (Exception e) {
                    }
                } else {
                    // A link to either sdkplay path followed by digits opens the native fullscreen
                    // player with those digits as the video id, instead of the page.
                    Pattern p = Pattern.compile("m\\.v\\.huya\\.com/sdkplay/([0-9]+)");
                    Matcher m = p.matcher(url);
                    Pattern duowanPattern = Pattern.compile("video\\.duowan\\.cn/sdkplay/([0-9]+)");
                    Matcher duowanMatIcher = duowanPattern.matcher(url);
                    boolean huyaFound = m.find();
                    if (huyaFound || duowanMatIcher.find()) {
                        String vid = huyaFound ? m.group(1) : duowanMatIcher.group(1);
                        FullscreenPlayerActivity.start(getActivity(), "wotboxandroidapp", vid);
                    } else {
                        url = fixedUrl(url);
                        // A link other than the start page is handled once within the short window
                        // that clearOverrideUrls keeps; repeats inside that window are ignored,
                        // while a link back to mUrl always loads.
                        if (!mUrl.equals(url)&&!overrideUrls.contains(url)) {
                            overrideUrls.add(url);
                            // OPEN_IN_NEW_WINDOW sends the link to a new WebViewActivity that
                            // passes on mNoRefresh; without it, or with no context, the link loads
                            // in this view.
                            if (mOpenInNewWindow && getContext() != null) {
                                WebViewActivity.start(getContext(), url, null, true, true, true, mNoRefresh);
                            } else {
                                mWebView.loadUrl(url);
                            }

                            clearOverrideUrls();
                        } else if (mUrl.equals(url)) {
                            mWebView.loadUrl(url);
                        }

                    }
                    Log.v("url", url);
                }

            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("WebViewFragment", "onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
            mLoading = true;
            mError = false;
            // Every new page starts with no registered JavaScript callbacks and a newly armed
            // timeout.
            mCallbackMap.clear();
            mWebView.removeCallbacks(mTimeoutChecker);
            mWebView.postDelayed(mTimeoutChecker, TIMEOUT);
            updateView();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading = false;
            mWebView.removeCallbacks(mTimeoutChecker);
            updateView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Error callbacks set mError but leave mLoading untouched; updateView checks mError
            // first, so the error view wins until a retry or refresh clears it.
            Log.v("WebViewFragment", "onReceivedError " + errorCode + " " + description + " " + failingUrl);
            mError = true;
            mWebView.removeCallbacks(mTimeoutChecker);
            updateView();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.v("WebViewFragment", "onReceivedSslError " + error.toString());
            // An SSL error always cancels the load and shows the error view; there is no way to
            // continue past it.
            handler.cancel();
            mError = true;
            mWebView.removeCallbacks(mTimeoutChecker);
            updateView();
        }
    }

    /**
     * Link URLs handled recently by shouldOverrideUrlLoading; each newly handled link starts a 1.5
     * s timer that then empties the whole list.
     */
    private List<String> overrideUrls = new ArrayList<>();

    class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads started by the page are handed to an external app through ACTION_VIEW;
            // failures are ignored.
            Uri download_Uri = null;
            try {
                download_Uri = Uri.parse(url);
                Intent download_Intent = new Intent(Intent.ACTION_VIEW, download_Uri);
                startActivity(download_Intent);
            } catch (Exception e) {
            }
        }

    }

    class MyWebChromeClient extends InjectedChromeClient {
        /**
         * The injected name and class set up the JavaScript bridge that the page reaches under
         * that name.
         */
        public MyWebChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress updates are dropped once an error is shown.
            if (!mError) {
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when the toolbar is shown and the caller gave no title;
            // after the first use mTitle is non-empty, so later titles never replace it.
            if (mShowToolbar && TextUtils.isEmpty(mTitle)) {
                mTitle = title;
                setTitle(mTitle);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; fullscreen always forces landscape in
            // toggleFullScreen.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while already fullscreen closes the current view instead of showing
            // the new one.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }

            mCustomView = view;

            toggleFullScreen(true);
            mToolBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            // The page's view goes into the dedicated container, brought to the front, while
            // toolbar and WebView are hidden.
            mCustomViewContainer.addView(view);
            mCustomViewContainer.bringToFront();
            mCustomViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no view is shown, so calling it twice is harmless.
            if (mCustomView == null) {
                return;
            }

            toggleFullScreen(false);
            if (mShowToolbar) {
                mToolBar.setVisibility(View.VISIBLE);
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            if (mCustomViewContainer != null) {
                mCustomViewContainer.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                // The page is told its view was hidden only when the container still exists;
                // mCustomView is cleared either way.
                mCustomViewCallback.onCustomViewHidden();
            }


            mCustomView = null;
        }
    }

    /**
     * Entering fullscreen forces landscape, sets fullscreen and keep-screen-on, and dims system
     * bars on ICS and later; leaving forces portrait and clears them, whatever the orientation was
     * before.
     */
    private void toggleFullScreen(boolean fullscreen) {
        if (fullscreen) {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            WindowManager.LayoutParams attrs =  getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void clearOverrideUrls() {
        // Uses only onFinish: 1,500 ms after the start the list is cleared; the 500 ms ticks do
        // nothing.
        CountDownTimer countDownTimer = new CountDownTimer(1500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (overrideUrls!=null){
                    overrideUrls.clear();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Turns pull-to-refresh off and keeps it off, since onPageTop checks mNoRefresh before
     * re-enabling it.
     */
    public void offRefresh() {
        mNoRefresh = true;
        mPtrFrameLayout.setEnabled(false);
    }

    /**
     * Turns pull-to-refresh back on and allows onPageTop to enable it again; it does not start a
     * refresh.
     */
    public void onRefresh() {
        mNoRefresh = false;
        mPtrFrameLayout.setEnabled(true);
    }
}
