// Stand-in for xUtils 2 (not served by any registry): sends RequestParams over okhttp3 and answers on the main thread;
// GET answers are kept for a minute in sHttpCache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class HttpUtils {
    public static final HttpCache sHttpCache = new HttpCache();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private Handler handler = new Handler(Looper.getMainLooper());
    private int timeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler the caller can use to
     * cancel the request. Here the caller has no handle to stop a request once it has started.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        this.handler.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        final boolean isGet = method == HttpRequest.HttpMethod.GET;
        Request request;
        try {
            request = isGet ? new Request.Builder().url(params.toUrl(url)).build()
                    : new Request.Builder().url(url).post(progress(params.toBody(), callBack)).build();
        } catch (RuntimeException e) {
            answer(callBack, null, new HttpException(e.toString(), e));
            return;
        }
        final String key = request.url().toString();
        String cached = isGet ? sHttpCache.get(key) : null;
        if (cached != null) {
            answer(callBack, cached, null);
            return;
        }
        OkHttpClient client = CLIENT.newBuilder().connectTimeout(this.timeout, TimeUnit.MILLISECONDS)
                .readTimeout(this.timeout, TimeUnit.MILLISECONDS).writeTimeout(this.timeout, TimeUnit.MILLISECONDS).build();
        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                answer(callBack, null, new HttpException(e.toString(), e));
            }

            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        answer(callBack, null, new HttpException("HTTP " + response.code() + " " + response.message(), null));
                        return;
                    }
                    String result = response.body().string();
                    if (isGet) {
                        sHttpCache.put(key, result);
                    }
                    answer(callBack, result, null);
                } catch (IOException e) {
                    answer(callBack, null, new HttpException(e.toString(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void answer(final RequestCallBack<T> callBack, final String result, final HttpException error) {
        this.handler.post(new Runnable() {
            public void run() {
                if (error != null) {
                    callBack.onFailure(error, error.getMessage());
                } else {
                    callBack.onSuccess(new ResponseInfo<T>((T) result));
                }
            }
        });
    }

    /**
     * Wraps an upload body so that every chunk written reports onLoading(total, sent, true).
     */
    private RequestBody progress(final RequestBody body, final RequestCallBack<?> callBack) {
        return new RequestBody() {
            public MediaType contentType() {
                return body.contentType();
            }

            public long contentLength() throws IOException {
                return body.contentLength();
            }

            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long sent = 0;

                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        final long sent = this.sent += count;
                        // Every chunk written posts its own onLoading call, with no throttling.
                        // xUtils spaces these calls by the callback's rate, which is one second by
                        // default.
                        HttpUtils.this.handler.post(new Runnable() {
                            public void run() {
                                callBack.onLoading(total, sent, true);
                            }
                        });
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    /**
     * GET answers by full url, each kept for a minute.
     */
    public static class HttpCache {
        private HashMap<String, String> results = new HashMap<String, String>();
        private HashMap<String, Long> times = new HashMap<String, Long>();

        synchronized String get(String url) {
            Long time = this.times.get(url);
            return time != null && System.currentTimeMillis() - time < 60000 ? this.results.get(url) : null;
        }

        synchronized void put(String url, String result) {
            this.results.put(url, result);
            this.times.put(url, System.currentTimeMillis());
        }

        public synchronized void clear() {
            this.results.clear();
            this.times.clear();
        }
    }
}
