/*
 * Stand-in for the JsBridge library (not served by any registry): a WebView with a two-way bridge.
 *
 * Protocol (messages are JSON objects, data values are strings):
 * - page -> native: the page script calls JsBridgeNative.send(json) (a @JavascriptInterface) with either
 *   a call {"handlerName":name,"data":data,"callbackId":id} (callbackId optional): the handler registered
 *   with registerHandler runs on the main thread; its CallBackFunction answers {"responseId":id,"responseData":answer};
 *   or an answer {"responseId":id,"responseData":answer} to a native callHandler: its callback runs on the main thread
 *   (with null when the page answered no value, so the message has no responseData).
 * - native -> page: every message passes through dispatchToPage(json), which runs (on the main thread)
 *   evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");", null).
 *   callHandler(name, data, cb) sends {"handlerName":name,"data":data,"callbackId":"native_cb_N"}.
 * - The page script (PAGE_SCRIPT) is injected in onPageFinished and defines window.WebViewJavascriptBridge
 *   with registerHandler(name, fn(data, responseCallback)), callHandler(name, data, cb) and
 *   _handleMessageFromNative(json); it fires the document event "WebViewJavascriptBridgeReady".
 *   Messages sent to the page before the script is in place are lost.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    public interface ClientCallback {
        void started(WebView webView, String url, Bitmap favicon);

        void finished(WebView webView, String url);

        void error(WebView webView, int errorCode, String description, String failingUrl);

        void httpError(WebView webView, WebResourceRequest request, WebResourceResponse response);

        WebResourceResponse intercept(WebView webView, String url);

        boolean beforeStarted(WebView webView, String url);
    }

    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;"
            + "function s(m){JsBridgeNative.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(a,f){h[a]=f;},"
            + "callHandler:function(a,d,f){var m={handlerName:a,data:d};if(f){m.callbackId='js_cb_'+(++n);c[m.callbackId]=f;}s(m);},"
            + "_handleMessageFromNative:function(j){var m=JSON.parse(j),f;"
            + "if(m.responseId){f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "f=h[m.handlerName];if(f)f(m.data,function(r){if(m.callbackId)s({responseId:m.callbackId,responseData:r});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private int callbackCount = 0;
    private ClientCallback clientCallback;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                BridgeWebView.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BridgeWebView.this.receive(message);
                    }
                });
            }
        }, "JsBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return clientCallback != null && clientCallback.beforeStarted(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (clientCallback != null) clientCallback.started(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(PAGE_SCRIPT, null);
                if (clientCallback != null) clientCallback.finished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (clientCallback != null) clientCallback.error(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (clientCallback != null) clientCallback.httpError(view, request, response);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return clientCallback == null ? null : clientCallback.intercept(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
        });
    }

    public void setClientCallback(ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        this.handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "native_cb_" + (++this.callbackCount);
        if (callback != null) {
            this.callbacks.put(id, callback);
        }
        // A callbackId is sent even when callback is null, so the page still answers, and that
        // answer is dropped at callbacks.remove. The JsBridge library adds a callbackId only when
        // a callback is given.
        this.dispatchToPage(message("handlerName", name, "data", data, "callbackId", id));
    }

    /** Every native-to-page message passes here. */
    public void dispatchToPage(final String json) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeWebView.this.dispatchToPage(json);
                }
            });
            return;
        }
        // Each message is evaluated at once, with no startup queue. A call made before
        // onPageFinished has injected PAGE_SCRIPT finds no WebViewJavascriptBridge and is lost.
        // The library instead holds such messages and delivers them once the page has finished
        // loading.
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");", null);
    }

    private void receive(String message) {
        try {
            JSONObject m = new JSONObject(message);
            String responseId = text(m, "responseId");
            if (!responseId.equals("")) {
                CallBackFunction callback = this.callbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(m.isNull("responseData") ? null : m.optString("responseData"));
                }
                return;
            }
            String name = text(m, "handlerName");
            BridgeHandler handler = this.handlers.get(name);
            if (handler == null) {
                LogUtils.d("JsBridge: no handler " + name);
                return;
            }
            final String callbackId = text(m, "callbackId");
            handler.handler(text(m, "data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (!callbackId.equals("")) {
                        BridgeWebView.this.dispatchToPage(message("responseId", callbackId, "responseData", data));
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.d("JsBridge: bad message " + message);
        }
    }

    private static String text(JSONObject m, String key) {
        return m.isNull(key) ? "" : m.optString(key);
    }

    private static String message(String... pairs) {
        JSONObject m = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                m.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
        }
        return m.toString();
    }
}
