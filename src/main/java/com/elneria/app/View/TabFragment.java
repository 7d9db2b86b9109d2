/*
 * Hosts one web page in a pull-to-refresh bridge WebView and lets that page drive the native
 * header, footer, dialogs, uploads, payments and navigation through named bridge handlers. Setup
 * runs in onActivityCreated: it picks header and footer settings from the global config, the
 * intent's options extra or this fragment's footer entry, builds the header, footer and modal
 * helpers, registers the handlers and only then configures and loads the WebView. Each URL the
 * WebView is about to load first passes through beforeLoadEvent, which can hand it to another app
 * or open it in a new MainView through openActivity, whose intent extras the new instance reads
 * back here. Static resources can be served from bundled assets or from a key-value cache filled
 * on first request. Results of started activities and resume events come back through
 * setActivityResult and onWakeUp, which route them to the helper objects kept in fields.
 */
package com.elneria.app.View;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elneria.app.R;
import com.elneria.app.Config.BottomMenuConfig;
import com.elneria.app.Config.Config;
import com.elneria.app.Config.FooterConfig;
import com.elneria.app.Config.GlobalConfig;
import com.elneria.app.Config.HeaderBackConfig;
import com.elneria.app.Config.HeaderBackgroundConfig;
import com.elneria.app.Config.HeaderBubbleConfig;
import com.elneria.app.Config.HeaderConfig;
import com.elneria.app.Config.HeaderRightConfig;
import com.elneria.app.Config.HeaderRightEventConfig;
import com.elneria.app.Config.HeaderSegmentConfig;
import com.elneria.app.Config.HeaderTitleConfig;
import com.elneria.app.Config.ModalAlertConfig;
import com.elneria.app.Config.ModalConfirmConfig;
import com.elneria.app.Config.ModalPendingConfig;
import com.elneria.app.Config.ModalPendingUpdateConfig;
import com.elneria.app.Config.ModalToastConfig;
import com.elneria.app.Config.OpenActivityConfig;
import com.elneria.app.Config.OpenActivityOptionsConfig;
import com.elneria.app.Config.ShareConfig;
import com.elneria.app.Event.AlbumUploadEvent;
import com.elneria.app.Event.CardScanEvent;
import com.elneria.app.Event.CommonEvent;
import com.elneria.app.Event.FooterEvent;
import com.elneria.app.Event.HeaderEvent;
import com.elneria.app.Event.KeyValueEvent;
import com.elneria.app.Event.ModalBottomMenuEvent;
import com.elneria.app.Event.ModalEvent;
import com.elneria.app.Event.OauthLoginEvent;
import com.elneria.app.Event.PayAliPayEvent;
import com.elneria.app.Event.PayWePayEvent;
import com.elneria.app.Event.PhotographUploadEvent;
import com.elneria.app.Event.ShareEvent;
import com.elneria.app.Extend.View.PullAbleView.PullAbleLayout;
import com.elneria.app.Extend.View.PullAbleView.PullAbleWebView;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.OkRequestCallbackUtil;
import com.elneria.app.Util.OkRequestUtil;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects setFragmentId and setItemOnclickListener to be called before onActivityCreated, because
 * the footer helper is built there from whatever those two fields hold at that moment.
 */
public class TabFragment extends Fragment {

    //缓存文件目录
    public static final String APP_CACHE_DIR = "webViewCache";
    //Fragment ID
    private int fragmentId;
    //View Context
    private Context context;
    //Activity
    private MainView activity;
    //根视图
    private View contentView;
    /**
     * Replaced on every albumUpload call so setActivityResult hands album and crop results to the
     * most recent request; null until the page first asks.
     */
    private AlbumUploadEvent albumUploadEvent = null;
    /**
     * Replaced on every photographUpload call; setActivityResult drops camera results while this
     * is still null.
     */
    private PhotographUploadEvent photographUploadEvent = null;
    /**
     * Set by openCardScan and read by setActivityResult for REQUEST_CARD_SCAN results.
     */
    private CardScanEvent cardScanEvent;
    /**
     * Kept from the latest openPayWePay call so onWakeUp can pass it the payment result found in
     * the application store.
     */
    private PayWePayEvent payWePayEvent;
    //限制下拉刷新、上拉加载
    private PullAbleLayout pullAbleView;
    //WebView
    private PullAbleWebView bridgeWebView;
    /**
     * Created on the first oauthLogin call and reused for every later one.
     */
    private OauthLoginEvent oauthLoginEvent;
    /**
     * Created on the first share call and reused for every later one.
     */
    private ShareEvent shareEvent;
    //webView进度条
    private ProgressBar webViewProgressBar;
    /**
     * Language code read from the application store in initBridgeWebView and appended to the start
     * URL as the l query parameter.
     */
    private String lang = "";
    /**
     * 是否第一次加载标识
     */
    private boolean isFirstLoad;
    //弹窗事件
    private ModalEvent modalEvent;
    //最近一次加载完成的URL
    private String currentUrl = "";
    //主视图头事件
    private HeaderEvent headerEvent;
    //主视图脚事件
    private FooterEvent footerEvent;
    //主视图脚点击页面跳转监听器
    private FooterEvent.OnItemClickListener itemOnclickListener;
    //全局配置文件类
    private GlobalConfig globalConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching because the fragment manager adds the returned view to the
     * container itself; the view is also kept in contentView for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.tab_fragment_view, container, false);
        return contentView;
    }

    /**
     * Handlers are registered before initBridgeWebView starts the first load, so they already
     * exist when the page begins calling them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Fragment 实现
        context = getContext();
        // Fails with a ClassCastException if the hosting activity is not a MainView.
        activity = (MainView) getActivity();
        bridgeWebView = contentView.findViewById(R.id.bridgeWebView);
        pullAbleView = contentView.findViewById(R.id.pullAbleView);
        webViewProgressBar = contentView.findViewById(R.id.progressBar);

        // Marks the first page load: until its finished callback runs, a pending dialog is shown
        // and the progress bar is left untouched.
        isFirstLoad = true;
        modalEvent = new ModalEvent(context, bridgeWebView);
        headerEvent = new HeaderEvent(context, activity, contentView, bridgeWebView);
        // fragmentId and itemOnclickListener are read here, once, so later calls to their setters
        // do not reach the footer helper.
        footerEvent = new FooterEvent(context, activity, contentView, bridgeWebView, fragmentId, itemOnclickListener);
        //获取目标头脚配置
        globalConfig = (GlobalConfig) MyApplication.init().getItem(MyApplication.GLOBAL_CONFIG);
        HeaderConfig header = globalConfig.getHeader();
        FooterConfig footer = globalConfig.getFooter();
        //是否传入Options
        String options = CommonUtil.string(activity.getIntent().getStringExtra("options"));
        // A non-empty options extra comes from an intent built by openActivity; it yields a header
        // derived with the global header as its argument and supplies the footer directly.
        if(!options.equals("")) {
            //转换Options
            OpenActivityOptionsConfig optionsConfig = new OpenActivityOptionsConfig(options);
            header = optionsConfig.getHeader(globalConfig.getHeader());
            footer = optionsConfig.getFooter();
        }
        //主视图脚初始化
        footerEvent.init(footer);
        //初始化起始Footer
        int startIndex = 0;
        //主视图脚是否存在
        if(footerEvent.isShow()) {
            //获取Header
            header = footerEvent.getHeader(fragmentId, globalConfig.getHeader());
            //获取Footer起始位置
            startIndex = activity.getIntent().getIntExtra("startIndex", 0);
        }
        //初始化主视图头
        headerEvent.init(header);
        //注册事件
        registerFunction();
        //初始化WebView
        initBridgeWebView();
        //跳转至指定FooterIndex
        if (startIndex > 0) {
            // Runs after initBridgeWebView, so the WebView is configured before the tab switch; an
            // index of 0 is skipped, leaving the footer as init set it.
            footerEvent.triggerClick(startIndex);
        }
        //键入网址处理
        String schemeUrl = CommonUtil.string((String) MyApplication.init().getItem(MyApplication.GLOBAL_SCHEME_URL));
        // A URL stored under the scheme key is routed through beforeLoadEvent and then removed, so
        // the first fragment to reach this point consumes it; the return value is not used.
        if(!schemeUrl.equals("")) {
            //判断URL是否可以打开
            this.beforeLoadEvent(schemeUrl);
            MyApplication.init().removeItem(MyApplication.GLOBAL_SCHEME_URL);
        }
    }

    /**
     * Delegates back navigation to the header helper; does nothing if called before
     * onActivityCreated has built it.
     */
    public void back() {
        if(this.headerEvent != null) {
            this.headerEvent.back();
        }
    }

    /**
     * Must be set before onActivityCreated, since the footer helper receives the listener only at
     * construction.
     */
    public void setItemOnclickListener(FooterEvent.OnItemClickListener itemOnclickListener) {
        this.itemOnclickListener = itemOnclickListener;
    }

    /**
     * Index of this fragment among the footer entries, used to pick this tab's header and start
     * URL; set it before onActivityCreated.
     */
    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    /**
     * 初始化WebView
     */
    private void initBridgeWebView() {

        //Fragment WebView实现 —— 初始化配置
        bridgeWebView.setClientCallback(new BridgeWebView.ClientCallback() {
            // started and finished drive the first-load pending dialog, intercept can serve cached
            // resources, and beforeStarted decides whether the WebView loads a URL at all.
            @Override
            public void started(WebView webView, String url, Bitmap favicon) {
                // Only the first page gets the pending dialog; later navigations show the progress
                // bar instead, from onProgressChanged.
                if (isFirstLoad) {
                    //显示加载提示
                    modalEvent.pendingStart("请稍候...");
                }
            }

            @Override
            public void finished(WebView webView, String url) {
                if (isFirstLoad) {
                    // Cleared before the dialog closes so that every later progress callback
                    // switches to the progress bar.
                    isFirstLoad = false;
                    modalEvent.pendingClose();
                }
                // Recorded for every finished page, the first included; beforeLoadEvent compares
                // each candidate URL against it.
                currentUrl = url;
            }

            @Override
            public void error(WebView webView, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void httpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {

            }

            @Override
            public WebResourceResponse intercept(WebView webView, String url) {
                // A null result lets the WebView fetch the resource itself; cacheResource returns
                // null on every miss.
                return TabFragment.this.cacheResource(webView, url);
            }

            @Override
            public boolean beforeStarted(WebView view, String url) {
                // A true result stops the WebView from loading the URL because beforeLoadEvent has
                // already handled it elsewhere.
                return TabFragment.this.beforeLoadEvent(url);
            }
        });
        bridgeWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Skipped during the first load, while the pending dialog covers the page.
                if(!isFirstLoad){
                    // Closes any pending dialog on each progress update after the first load,
                    // including one the page opened through modalPendingStart.
                    modalEvent.pendingClose();
                    // At 100 the bar is hidden with INVISIBLE, which keeps its layout space; below
                    // that, e.g. 40, the bar is shown and set to 40.
                    if(newProgress==100){
                        webViewProgressBar.setVisibility(View.INVISIBLE);
                    }else {
                        webViewProgressBar.setVisibility(View.VISIBLE);
                        webViewProgressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header title follows each document title the WebView reports; the page can
                // also set it through setHeaderTitle.
                TabFragment.this.headerEvent.setTitle(title);
            }
        });
        //WebView 屏蔽长按事件
        bridgeWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });
        //是否显示滚动条
        bridgeWebView.setVerticalScrollBarEnabled(true);
        bridgeWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //使用软件渲染层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Guarded because setLayerType exists only from API 11.
            bridgeWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //WebView配置
        WebSettings webSetting = bridgeWebView.getSettings();
        //设置UA 添加默认UA标识
        String ua = webSetting.getUserAgentString();
        // The version name goes into the user agent; the literal NULL is used when package info is
        // unavailable.
        PackageInfo appInfo = CommonUtil.getAppInfo(context);
        String version = "NULL";
        if (appInfo != null) {
            version = appInfo.versionName;
        }
        // The version replaces the [version] slot in the suffix, e.g. a version name of 2.1 gives
        // V2.1; the result is appended to the WebView's own default user agent.
        ua += ("; Android BuySir V[version]; ElneriaShop;").replace("[version]", version);
        webSetting.setUserAgentString(ua);
        //无网络时优先使用缓存
        if (-1 == CommonUtil.getNetType(context)) {
            // A network type of -1 is taken as offline, so cached pages are preferred even when
            // stale; otherwise the normal cache rules apply.
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            LogUtils.d("无网络，使用缓存");
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            LogUtils.d("有网络，访问服务器");
        }
        //开启数据库缓存
        webSetting.setDatabaseEnabled(true);
        // The database path sits in the webViewCache folder under the app's private files
        // directory.
        String dbPath = activity.getFilesDir().getAbsolutePath() + "/" + TabFragment.APP_CACHE_DIR;
        webSetting.setDatabasePath(dbPath);
        webSetting.setAppCachePath(dbPath);
        //地理定位
        webSetting.setGeolocationEnabled(true);
        // Geolocation permission decisions are stored in a private app directory named database.
        webSetting.setGeolocationDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        //提高渲染的优先级
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持文件读取
        webSetting.setAllowFileAccess(true);
        // 允许访问Content
        webSetting.setAllowContentAccess(true);
        //Android4.1以上：file:// 页面不得读取其他文件或其他来源的内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

        //支持H5缓存
        webSetting.setAppCachePath(Config.APP_PATH + "cache/");
        webSetting.setAppCacheEnabled(true);
        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        // A wide viewport with overview mode lays pages out at their declared viewport width and
        // starts zoomed out to fit the screen.
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setLoadWithOverviewMode(true);
        //支持Dom Storage缓存
        webSetting.setDomStorageEnabled(true);
        //不保存表单数据
        webSetting.setSaveFormData(false);

        //获取打开的URL
        String url = activity.getIntent().getStringExtra("url");
        //如果底部脚存在，覆盖指定URL
        if(footerEvent.isShow()) {
            // When a footer is shown, this fragment's footer entry decides the URL, with the
            // intent URL passed in as the alternative.
            url = footerEvent.getUrl(fragmentId, url);
        }
        //如果没有需要加载的URL，加载默认网址
        if (url == null || url.equals("")) {
            // Falls back to a fixed default site when neither the intent nor the footer supplies a
            // URL.
            url = "https://app.shop.example/app/";
        }

        //App语言配置
        lang = (String) MyApplication.init().getItem(MyApplication.GLOBAL_LANG);
        // Adds the language as l: a URL without a query gets ?l=, one with a query gets &l=, e.g.
        // with lang en, /app/ becomes /app/?l=en and /p?a=1 becomes /p?a=1&l=en.
        if (!url.contains("?")) {
            url += "?l=" + lang;
        } else {
            url += "&l=" + lang;
        }
        LogUtils.d(url);
        // This load triggers started, which shows the pending dialog because isFirstLoad is still
        // true.
        bridgeWebView.loadUrl(url);
    }

    /**
     * 注册事件
     */
    private void registerFunction() {

        // Each handler receives the page's data string and answers through the callback; most
        // answer 1 as soon as the native call returns, without waiting for what the user does in
        // the dialog or flow.
        bridgeWebView.registerHandler("modalAlert", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                modalEvent.alert(new ModalAlertConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("modalConfirm", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                modalEvent.confirm(new ModalConfirmConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("modalPendingStart", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A pending dialog opened here is also closed by onProgressChanged on the next
                // progress update once the first load is over.
                modalEvent.pendingStart(new ModalPendingConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("modalPendingUpdate", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                modalEvent.pendingUpdate(new ModalPendingUpdateConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("modalPendingClose", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                modalEvent.pendingClose();
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("modalToast", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                modalEvent.toast(new ModalToastConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("modalBottomMenu", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A new bottom menu helper is built for each call and is not kept in a field.
                new ModalBottomMenuEvent(context, activity, bridgeWebView, new BottomMenuConfig(data));
                function.onCallBack("1");
            }

        });


        bridgeWebView.registerHandler("openActivity", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Opens the target in a new MainView; its result comes back through
                // setActivityResult under REQUEST_CHILD_ACTIVITY.
                openActivity(new OpenActivityConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("closeActivity", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers before closing, so the reply is sent while the activity is still alive.
                function.onCallBack("1");
                CommonEvent.closeActivity(activity, data);
            }

        });

        bridgeWebView.registerHandler("setHeaderBackground", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The header handlers from here on parse the data string into the matching config
                // type and pass it to the header helper.
                headerEvent.setBackground(new HeaderBackgroundConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderBackShow", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setBackShow(new HeaderBackConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderBackIcon", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setBackIcon(new HeaderBackConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderBackText", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setBackText(new HeaderBackConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderBackType", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setBackType(new HeaderBackConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setTitle(new HeaderTitleConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderRightShow", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setRightShow(new HeaderRightConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderRightIcon", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setRightIcon(new HeaderRightConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderRightText", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setRightText(new HeaderRightConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderRight", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setRight(new HeaderRightEventConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setHeaderSegment", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setSegment(new HeaderSegmentConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("getParentSendData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns the send extra that openActivity put on this activity's intent; null
                // when the activity was not opened that way.
                function.onCallBack(activity.getIntent().getStringExtra("send"));
            }

        });

        bridgeWebView.registerHandler("openTelList", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                CommonEvent.openTelList(activity, context);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setPullAble", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // CommonEvent decides from the data string whether pull-down and pull-up are
                // enabled.
                CommonEvent.pullAbleCallback(bridgeWebView, pullAbleView, data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setPullAbleDownFinish", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Only the exact string success passes 0 to refreshFinish; anything else, such as
                // fail, passes 1.
                if(data.equals("success")) {
                    pullAbleView.refreshFinish(0);
                } else {
                    pullAbleView.refreshFinish(1);
                }
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setPullAbleUpFinish", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if(data.equals("success")) {
                    // Same rule as the pull-down handler: success passes 0 to loadMoreFinish, any
                    // other string passes 1.
                    pullAbleView.loadMoreFinish(0);
                } else {
                    pullAbleView.loadMoreFinish(1);
                }
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("photographUpload", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A fresh helper replaces the field, so camera results in setActivityResult go to
                // the most recent request.
                photographUploadEvent = new PhotographUploadEvent(context, activity, bridgeWebView);
                photographUploadEvent.start(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("albumUpload", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A fresh helper replaces the field, so album results in setActivityResult go to
                // the most recent request.
                albumUploadEvent = new AlbumUploadEvent(context, activity, bridgeWebView);
                albumUploadEvent.start(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("getData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // The store's value is returned to the page as is; getWebViewData interprets the
                // data string itself.
                function.onCallBack(KeyValueEvent.getWebViewData(context, data));
            }

        });

        bridgeWebView.registerHandler("setData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers 1 when the store reports success and 0 otherwise.
                if(KeyValueEvent.setWebViewData(context, data)) {
                    function.onCallBack("1");
                } else {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("openPayAliPay", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // This pay helper is not kept, unlike the one in openPayWePay, whose result
                // arrives later through onWakeUp.
                new PayAliPayEvent(context, activity, bridgeWebView).pay(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("openPayWePay", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Stored so onWakeUp can deliver the payment result left in the application store.
                payWePayEvent = new PayWePayEvent(context, activity, bridgeWebView);
                payWePayEvent.pay(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("restart", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Answers first, because restart ends every activity the application tracks.
                function.onCallBack("1");
                TabFragment.this.restart();
            }

        });

        bridgeWebView.registerHandler("getAppInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // String concatenation sends a null info result as the text null.
                function.onCallBack("" + CommonUtil.getAppInfoToJson(context));
            }

        });

        bridgeWebView.registerHandler("setApiVersion", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the page-supplied API version under the key LoadView uses; answers 1 on
                // success and 0 on failure.
                if(KeyValueEvent.setData(context, LoadView.API_VERSION_QUERY, data)) {
                    function.onCallBack("1");
                } else {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("getApiVersion", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(KeyValueEvent.getData(context, LoadView.API_VERSION_QUERY));
            }

        });

        bridgeWebView.registerHandler("setApiConfig", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Same pattern as setApiVersion, using LoadView's config key.
                if(KeyValueEvent.setData(context, LoadView.API_CONFIG_QUERY, data)) {
                    function.onCallBack("1");
                } else {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("getApiConfig", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(KeyValueEvent.getData(context, LoadView.API_CONFIG_QUERY));
            }

        });

        bridgeWebView.registerHandler("openCardScan", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A fresh helper per request replaces the field that setActivityResult reads for
                // scan results.
                cardScanEvent = new CardScanEvent(context, activity, bridgeWebView);
                cardScanEvent.start(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("triggerFooter", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects JSON like {"index":2}; malformed JSON or a missing index answers 0
                    // and leaves the footer alone.
                    JSONObject json = new JSONObject(data);
                    footerEvent.triggerClick(json.getInt("index"));
                    function.onCallBack("1");
                } catch (JSONException e) {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("triggerHeaderSegment", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Same JSON shape as triggerFooter, applied to the header segment.
                    JSONObject json = new JSONObject(data);
                    headerEvent.triggerSegment(json.getInt("index"));
                    function.onCallBack("1");
                } catch (JSONException e) {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("setHeaderSearchWord", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects a JSON object with a word string; anything else answers 0.
                    JSONObject json = new JSONObject(data);
                    headerEvent.setSearchWord(json.getString("word"));
                    function.onCallBack("1");
                } catch (JSONException e) {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("setHeaderSearchSelected", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    headerEvent.setSearchSelected(json.getInt("index"));
                    function.onCallBack("1");
                } catch (JSONException e) {
                    function.onCallBack("0");
                }
            }

        });

        bridgeWebView.registerHandler("gotoIndex", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Calls the application's root step first; gotoIndex then switches tabs only when
                // this activity is the task root.
                MyApplication.init().root();
                TabFragment.this.gotoIndex();
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("share", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Created on first use and reused for later share requests.
                if(shareEvent == null) {
                    shareEvent = new ShareEvent(context, bridgeWebView);
                }
                shareEvent.share(new ShareConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("oauthLogin", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Created on first use and reused for later login requests.
                if(oauthLoginEvent == null) {
                    oauthLoginEvent = new OauthLoginEvent(context, bridgeWebView);
                }
                oauthLoginEvent.login(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setCloseData", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Stores the data string in the application store under the close-data key.
                MyApplication.init().setItem(MyApplication.GLOBAL_CLOSE_DATA, data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setBubble", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                headerEvent.setBubbleShow(new HeaderBubbleConfig(data));
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("setBubbleText", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Unlike setBubble, the raw string is passed without a config wrapper.
                headerEvent.setBubbleText(data);
                function.onCallBack("1");
            }

        });

        bridgeWebView.registerHandler("getBubbleText", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // A null bubble text is sent as the text null because of the concatenation.
                function.onCallBack("" + headerEvent.getBubbleText());
            }

        });

        bridgeWebView.registerHandler("copy", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Uses the android.content clipboard, whose setText puts the data on the system
                // clipboard as plain text.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(data);
                function.onCallBack("1");
            }

        });

    }


    /**
     * Starts another MainView with the extras that onActivityCreated and initBridgeWebView read
     * back: url, options, startIndex and send; started for result so the child's result code
     * returns through setActivityResult.
     */
    private void openActivity(OpenActivityConfig params) {
        Intent intent = new Intent(context, MainView.class);
        //URL
        intent.putExtra("url", params.getUrl());
        //Header，Footer配置项
        intent.putExtra("options", params.getOptions());
        //底部脚索引
        intent.putExtra("startIndex", params.getStartIndex());
        //发送参数
        intent.putExtra("send", params.getSend());
        activity.startActivityForResult(intent, MyApplication.REQUEST_CHILD_ACTIVITY);
    }

    /**
     * Switches to the first footer tab only when this activity is the task root and the footer
     * helper exists; in a child activity it does nothing.
     */
    private void gotoIndex() {
        //当前为根视图时切换到首个底部脚
        if(activity.isTaskRoot() && footerEvent != null) {
            footerEvent.triggerClick(0);
        }
    }

    /**
     * Routes a result by request code to child-activity handling, the phone list, photo and album
     * uploads (true marks the crop step) or the card scan; results for helpers never created are
     * dropped.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MyApplication.REQUEST_CHILD_ACTIVITY:
                //如果是返回根视图
                if(resultCode == MyApplication.RESULT_CODE_GOTO_INDEX) {
                    // A child returning the goto-index code makes this activity switch to tab 0
                    // when it is the task root.
                    this.gotoIndex();
                } else {
                    //其他情况都是子调用父特殊处理
                    CommonEvent.childActivityCallback(bridgeWebView, resultCode, data);
                }
                break;
            case MyApplication.REQUEST_TEL_LIST:
                CommonEvent.telListCallback(context, bridgeWebView, resultCode, data);
                break;
            case MyApplication.REQUEST_PHOTOGRAPH:
                if(photographUploadEvent != null) {
                    photographUploadEvent.upload(data, resultCode, false);
                }
                break;
            case MyApplication.REQUEST_PHOTOGRAPH_CROP:
                if(photographUploadEvent != null) {
                    photographUploadEvent.upload(data, resultCode, true);
                }
                break;
            case MyApplication.REQUEST_ALBUM:
                if(albumUploadEvent != null) {
                    albumUploadEvent.upload(data, resultCode, false);
                }
                break;
            case MyApplication.REQUEST_ALBUM_CROP:
                if(albumUploadEvent != null) {
                    albumUploadEvent.upload(data, resultCode, true);
                }
                break;
            case MyApplication.REQUEST_CARD_SCAN:
                if(cardScanEvent != null) {
                    cardScanEvent.callback(resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A payment result left in the application store is passed to the latest helper from
     * openPayWePay and removed, so it is delivered once; the page is then told the view resumed.
     */
    public void onWakeUp() {
        String result = CommonUtil.string((String) MyApplication.init().getItem(MyApplication.GLOBAL_WE_CHAT_PAY));
        //微信支付
        if(!result.equals("")) {
            if(payWePayEvent != null) {
                payWePayEvent.callback(result);
            }
            // Removed even when no pay helper exists, so the result is not delivered on a later
            // wake-up.
            MyApplication.init().removeItem(MyApplication.GLOBAL_WE_CHAT_PAY);
        }
        //页面恢复回调
        CommonEvent.wakeUpCallback(bridgeWebView);
    }

    /**
     * Starts the launcher activity again, then ends all activities the application tracks.
     */
    private void restart() {

        String packageName = activity.getBaseContext().getPackageName();
        Intent intent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
        // CLEAR_TOP removes the activities above an existing launcher activity instance in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //MainView最上层的activity
        activity.startActivityForResult(intent, MyApplication.REQUEST_CHILD_ACTIVITY);
        //清除所有已启动的activity
        MyApplication.init().exit();
    }

    /**
     * Detaches the WebView from its parent and removes its children before destroying it, so it is
     * not destroyed while still attached.
     */
    @Override
    public void onDestroyView() {

        if (bridgeWebView != null) {
            ViewGroup parent = (ViewGroup) bridgeWebView.getParent();
            if (parent != null) {
                parent.removeView(bridgeWebView);
            }
            bridgeWebView.removeAllViews();
            bridgeWebView.destroy();
        }

        super.onDestroyView();
    }

    /**
     * 加载url前事件
     *
     * @param url
     * @return true-如果是所支持的超链接则不由WebView进行加载
     * false-WebView继续加载
     */
    public boolean beforeLoadEvent(String url) {

        // Starts as true, so a null URL returns true and the WebView does not load it.
        boolean isUrl = true;

        if (url != null) {
            //过滤URL
            url = url.replace("://http.", "://http://")
                    .replace("://https.", "://https://")
                    .replace("elneria://", "");
            //判断是否重复打开
            if(currentUrl.equals(url)) {
                // The page that just finished is left to the WebView, e.g. a reload of currentUrl,
                // instead of opening a new activity.
                isUrl = false;
            } else if (url.contains("qq://")) {// 是否是QQ协议
                // The scheme checks use contains and run in order, so the first scheme found
                // anywhere in the URL wins.
                isUrl = true;
                if (!CommonUtil.isQQClientAvailable(context)) {
                    Toast.makeText(context, "您没有安装QQ，无法使用客服功能", Toast.LENGTH_SHORT).show();
                } else {
                    String sendUrl = url.substring(5);
                    LogUtils.d("QQ协议: " + sendUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sendUrl)));
                }
            } else if (url.contains("wx://")) {// 是否是微信协议
                // Returns true even when the app is missing, so the WebView never tries to load
                // the link.
                isUrl = true;
                if (!CommonUtil.isWeixinAvilible(context)) {
                    Toast.makeText(context, "您没有安装微信，无法使用客服功能", Toast.LENGTH_SHORT).show();
                } else {
                    String sendUrl = url.substring(5);
                    LogUtils.d("微信协议: " + sendUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sendUrl)));
                }
            } else if (url.contains("ww://")) {//旺旺协议
                // No install check is made for this scheme; the URI is opened directly.
                isUrl = true;
                String sendUrl = url.substring(5);
                LogUtils.d("旺旺协议: " + sendUrl);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sendUrl)));
            } else if (url.contains("wb://")) {//外部浏览器协议
                isUrl = true;
                String sendUrl = url.substring(5);
                LogUtils.d("外部浏览器协议: " + sendUrl);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(sendUrl));
                activity.startActivity(intent);
            } else if (url.contains("tel:")) {//电话协议
                // The full URL, tel: prefix included, is passed to CommonEvent.callPhone.
                CommonEvent.callPhone(url, context, activity);
                isUrl = true;
            } else {
                // Ignore patterns are tried first: the first match returns false so the WebView
                // loads the URL in place; an unreadable entry is logged and skipped.
                JSONArray ignoreRegexList = globalConfig.getOpenIgnoreRegex();
                LogUtils.d("忽略正则: " + ignoreRegexList);
                for (int i = 0; i < ignoreRegexList.length(); i++) {
                    try {
                        if (CommonUtil.regex(url, ignoreRegexList.getString(i))) {
                            isUrl = false;
                            LogUtils.d("忽略URL: " + url);
                            return isUrl;
                        }
                    } catch (JSONException e) {
                        LogUtils.d("忽略异常: " + e.getMessage());
                    }
                }
                //如果URL不是忽略部分则进行自动匹配
                JSONObject openOption = globalConfig.getOpenOptions();
                JSONArray openUrlList = globalConfig.getOpenRegex();
                // From here the default is false, so a URL that matches no open pattern is loaded
                // by the WebView itself.
                isUrl = false;
                if (openUrlList != null) {
                    for (int j = 0; j < openUrlList.length(); j++) {
                        try {
                            // Each open entry carries a pattern and an option key; on a match, the
                            // URL and the options found under that key are attached and a new
                            // MainView is opened.
                            OpenActivityConfig params = new OpenActivityConfig(openUrlList.getJSONObject(j));
                            if (CommonUtil.regex(url, params.getPattern())) {
                                //发现URL
                                LogUtils.d("自动匹配并处理: " + url);
                                params.setUrl(url);
                                // Throws when openOptions lacks the key; isUrl is then still false
                                // and the loop moves on to the next entry.
                                params.setOptions(openOption.getJSONObject(params.getOptionKey()));
                                isUrl = true;
                                openActivity(params);
                                // Stops at the first match, so entry order decides which options
                                // apply.
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.d("自动匹配并处理失败：" + url);
                        }
                    }
                }

            }
        }

        return isUrl;
    }

    /**
     * 静态缓存
     *
     * @param url
     */
    private WebResourceResponse cacheResource(WebView view, String url) {

        // URLs containing the assets marker are served from the app's bundled assets; other URLs
        // with a listed extension go through the versioned key-value cache; every other case
        // returns null so the WebView loads normally.
        WebResourceResponse webResourceResponse = null;
        final String ASSETS_KEY = "/assets_android/";
        //http://127.0.0.1/assets_android/_/seller/css/ucenter/ucenter.css?v=463bd3d2.css
        if(url != null && url.contains(ASSETS_KEY)) {
            // Takes everything after the marker; the sample URL above gives
            // _/seller/css/ucenter/ucenter.css?v=463bd3d2.css before the query is split off.
            String path = url.substring(url.indexOf(ASSETS_KEY) + ASSETS_KEY.length(), url.length());
            // The query (?v=...) is not part of the asset's name.
            path = path.split("\\?")[0];
            LogUtils.d("捕捉到ASSETS请求: " + path);
            try {
                // A missing asset raises IOException, which is swallowed, so null is returned and
                // the WebView fetches the URL itself.
                webResourceResponse = new WebResourceResponse("", "", getContext().getAssets().open(path));
            } catch (IOException e) {

            }
        } else {

            // Only URLs with an extension are considered for the cache.
            String extName = CommonUtil.string(CommonUtil.getURLExtension(url));
            if (!extName.equals("")) {

                // Hashing the URL together with the config version means a version change produces
                // new keys, so copies cached under the old version are no longer read.
                String staticFileMd5 = CommonUtil.string(CommonUtil.md5(url + globalConfig.getVersion()));
                if (!staticFileMd5.equals("")) {

                    final String key = "CacheResource_" + staticFileMd5;

                    JSONArray cacheSuffix = globalConfig.getCacheExtensions();

                    // Looks up the extension among the configured entries of name, mime and
                    // charset; the first matching name sets the MIME type and charset, and an
                    // unlisted extension returns null.
                    for (int i = 0; i < cacheSuffix.length(); i++) {
                        try {
                            JSONObject suffix = cacheSuffix.getJSONObject(i);

                            if (suffix.getString("name").equals(extName)) {
                                String mime = suffix.getString("mime");
                                String encode = suffix.getString("charset");
                                webResourceResponse = getCacheResource(key, url, mime, encode);
                                break;
                            }

                        } catch (JSONException e) {
                            // A malformed entry resets the response, and the loop carries on with
                            // the next entry.
                            webResourceResponse = null;
                        }
                    }
                }
            }

        }

        return webResourceResponse;
    }


    /**
     * Serves a resource from the key-value store when present; otherwise it starts a background
     * fetch that fills the store and returns null, so the first request for a resource goes to the
     * network and only later ones are answered from the cache.
     */
    private WebResourceResponse getCacheResource(final String key, final String url, String mime, String encode) {

        WebResourceResponse webResourceResponse;

        mime = CommonUtil.string(mime);
        encode = CommonUtil.string(encode);

        String cacheResource = KeyValueEvent.getData(context, key);

        if (cacheResource == null) {
            OkRequestUtil okRequestUtil = new OkRequestUtil(context);
            // The fetch timeout is 300, in whatever unit OkRequestUtil uses.
            okRequestUtil.setTimeout(300L);
            LogUtils.d("开始缓存: " + url);
            okRequestUtil.get(url, new OkRequestCallbackUtil() {
                @Override
                public void onSuccess(String response, int id) {
                    // The body is stored Base64-encoded under the versioned key; nothing is
                    // written on error, so the next request tries again.
                    KeyValueEvent.setData(context, key, new String(Base64.encode(response.getBytes(), Base64.DEFAULT)));
                    LogUtils.d("缓存成功: " + url);
                }

                @Override
                public boolean onError(String e, int id) {
                    LogUtils.d("缓存失败: " + url);
                    return true;
                }
            });
            // null here lets the WebView load this request itself while the fetch runs.
            webResourceResponse = null;
        } else {
            // Decodes the stored text back into bytes and wraps them with the configured MIME type
            // and charset.
            byte[] bytes = Base64.decode(cacheResource.getBytes(), Base64.DEFAULT);
            LogUtils.d("缓存接管: " + encode + ", " + mime + ", " + url);
            webResourceResponse = new WebResourceResponse(mime, encode, new ByteArrayInputStream(bytes));
        }

        return webResourceResponse;
    }

}
