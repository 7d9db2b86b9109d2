/*
 * Builds and sends form requests through an xUtils HttpUtils client, collecting body fields in one
 * RequestParams object through chained addParam and setTimeout calls. get and post log the URL and
 * then go through send. send relays the library's lifecycle events to a RequestCallbackUtil and
 * turns the response result into a string on success. On failure, a short network-error toast is
 * shown unless the callback's onError returns true.
 */
package com.elneria.app.Util;

import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class RequestUtil {
    private Context context;
    private HttpUtils http;
    /**
     * The same params object is reused by every send on this instance, so fields added before one
     * request are sent again with the next.
     */
    private RequestParams params;

    public RequestUtil(Context context) {
        this.http = new HttpUtils();
        this.params = new RequestParams();
        this.context = context;
    }

    /**
     * The timeout is given in seconds and converted to milliseconds, so setTimeout(5) passes 5000
     * to configTimeout.
     */
    public RequestUtil setTimeout(int timeout) {
        this.http.configTimeout(timeout * 1000);
        return this;
    }

    public HttpUtils getHttp() {
        return this.http;
    }

    public RequestUtil addParam(String name, String value) {
        this.params.addBodyParameter(name, value);
        return this;
    }

    public RequestUtil addParam(String name, int value) {
        // The int is sent as its decimal text, so a value of 42 becomes the body field "42".
        addParam(name, value + "");
        return this;
    }

    public RequestUtil addParam(String name, File file) {
        this.params.addBodyParameter(name, file);
        return this;
    }

    public RequestParams getParams() {
        return this.params;
    }

    public RequestUtil setClearCache() {
        // sHttpCache is static, so this clears the cache shared by every HttpUtils instance, not
        // only this one.
        HttpUtils.sHttpCache.clear();
        return this;
    }

    public void send(String url, HttpRequest.HttpMethod method, final RequestCallbackUtil callback) {
        this.http.send(method, url, this.params, new RequestCallBack<Object>() {
            public void onStart() {
                super.onStart();
                callback.onStart();
            }

            public void onCancelled() {
                super.onCancelled();
                callback.onCancelled();
            }

            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                callback.onLoading(total, current, isUploading);
            }

            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // String concatenation turns the result into text, so a null result reaches the
                // callback as "null".
                callback.onSuccess(responseInfo.result + "", responseInfo);
            }

            public void onFailure(HttpException error, String msg) {
                // A true return from onError means the caller handled the failure, and no toast is
                // shown.
                if (!callback.onError(error, msg)) {
                    Toast.makeText(RequestUtil.this.context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void get(String url, RequestCallbackUtil callback) {
        LogUtils.d(url);
        send(url, HttpRequest.HttpMethod.GET, callback);
    }

    public void post(String url, RequestCallbackUtil callback) {
        LogUtils.d(url);
        send(url, HttpRequest.HttpMethod.POST, callback);
    }
}
