/*
 * Collects parameters, files, a cookie and a timeout through chained setters, and then post or get
 * turns them into one OkHttp request that is enqueued asynchronously. send builds either a form or
 * multipart body wrapped for upload progress, or a query URL. It posts onStart, and every outcome
 * then goes through finish, which uses the shared main-thread handler. Because onStart and every
 * later hook post to the same handler, they run in the order they were posted. The params list is
 * never cleared, so sending twice from one instance sends the earlier params again.
 */
package com.elneria.app.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends through the client MyApplication gave OkHttpUtils and calls the hooks on the main thread:
 * onStart, onLoading while a POST body uploads, then onSuccess, onError or onCancelled, then onComplete.
 */
public class OkRequestUtil {
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each entry is {name, value}, where value is a String or a File; body and query tell them
     * apart with instanceof and then cast.
     */
    private List<Object[]> params = new ArrayList<Object[]>();
    /**
     * Set by any addFile and never reset; body uses it to choose multipart over a url-encoded
     * form.
     */
    private boolean hasFile = false;
    private String cookie = null;
    /**
     * Zero or a negative value keeps the shared client, because send only builds a copy when this
     * is above 0.
     */
    private long timeout = 0;

    public OkRequestUtil(Context context) {
        this.context = context;
    }

    public OkRequestUtil addParam(String name, String value) {
        // A null value becomes "", so every non-file entry holds a String and the casts in body
        // and query hold.
        this.params.add(new Object[]{name, value == null ? "" : value});
        return this;
    }

    public OkRequestUtil addParam(String name, int value) {
        // For example, 42 becomes "42".
        return addParam(name, value + "");
    }

    /**
     * Any file makes the POST body multipart.
     */
    public OkRequestUtil addFile(String field, File file) {
        this.params.add(new Object[]{field, file});
        this.hasFile = true;
        return this;
    }

    /**
     * Sent as the Cookie header.
     */
    public OkRequestUtil setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    /**
     * Seconds, for connect, read and write; unset keeps the shared client's timeouts.
     */
    public OkRequestUtil setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestCall post(String url, OkRequestCallbackUtil callback) {
        return send(url, true, callback);
    }

    /**
     * The String params go into the query; files are left out.
     */
    public RequestCall get(String url, OkRequestCallbackUtil callback) {
        return send(url, false, callback);
    }

    private RequestCall send(String url, boolean isPost, final OkRequestCallbackUtil callback) {
        LogUtils.d(url);
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (this.timeout > 0) {
            // newBuilder gives a per-request client that shares the shared client's pool and
            // dispatcher, so the shared client's own timeouts stay untouched. For example,
            // setTimeout(30) gives 30 s for each of connect, read and write.
            client = client.newBuilder().connectTimeout(this.timeout, TimeUnit.SECONDS)
                    .readTimeout(this.timeout, TimeUnit.SECONDS).writeTimeout(this.timeout, TimeUnit.SECONDS).build();
        }
        final Request request;
        // A malformed URL makes HttpUrl.get or Request.Builder.url throw. The caller then gets
        // onError and onComplete but no onStart.
        try {
            Request.Builder builder = new Request.Builder();
            // An empty cookie string is treated the same as no cookie.
            if (this.cookie != null && !this.cookie.equals("")) {
                builder.header("Cookie", this.cookie);
            }
            // For GET no body is built; for POST the body is wrapped before the request is built,
            // so progress covers the whole upload.
            request = isPost ? builder.url(url).post(progress(body(), callback)).build() : builder.url(query(url)).build();
        } catch (RuntimeException e) {
            finish(callback, null, e.toString());
            // No network call was made; the caller still gets a RequestCall object.
            return new RequestCall(null);
        }
        // This is posted before enqueue, so on the main looper it always precedes any onLoading or
        // finish post for this request.
        this.handler.post(new Runnable() {
            public void run() {
                callback.onStart(request, 0);
            }
        });
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                // A cancelled call passes a null error, which finish turns into onCancelled, with
                // no onError and no toast.
                finish(callback, null, call.isCanceled() ? null : e.toString());
            }

            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body is read here on the OkHttp thread; only the resulting String is
                        // handed to the main thread.
                        finish(callback, response.body().string(), null);
                    } else {
                        // A non-2xx status is an error, not a success. For example, a 404 with
                        // message "Not Found" gives "HTTP 404 Not Found".
                        finish(callback, null, "HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    // A failed body read goes down the same path as a transport failure, so a
                    // cancel during the read still ends in onCancelled.
                    onFailure(call, e);
                } finally {
                    // The response is closed in every branch, which releases its connection even
                    // when the read threw.
                    response.close();
                }
            }
        });
        return new RequestCall(call);
    }

    /**
     * On the main thread: onSuccess(result), or onError(error) with the network-error toast when
     * it is not handled, or onCancelled when both are null; then onComplete.
     */
    private void finish(final OkRequestCallbackUtil callback, final String result, final String error) {
        // A non-null result wins over error. onComplete follows whichever branch ran.
        this.handler.post(new Runnable() {
            public void run() {
                if (result != null) {
                    callback.onSuccess(result, 0);
                } else if (error == null) {
                    callback.onCancelled(0);
                } else if (!callback.onError(error, 0)) {
                    Toast.makeText(OkRequestUtil.this.context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                callback.onComplete(0);
            }
        });
    }

    private HttpUrl query(String url) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Object[] param : this.params) {
            // Files cannot go into a query, so they are skipped here.
            if (param[1] instanceof String) {
                builder.addQueryParameter((String) param[0], (String) param[1]);
            }
        }
        return builder.build();
    }

    private RequestBody body() {
        // Without files every value is a String, so the casts in the loop hold.
        if (!this.hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Object[] param : this.params) {
                form.add((String) param[0], (String) param[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Object[] param : this.params) {
            if (param[1] instanceof File) {
                File file = (File) param[1];
                // The content type is guessed from the file name's extension, for example "a.png"
                // gives image/png. An unknown extension returns null and falls back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart((String) param[0], file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            } else {
                multipart.addFormDataPart((String) param[0], (String) param[1]);
            }
        }
        return multipart.build();
    }

    /**
     * Wraps the body so that its upload reports onLoading(progress 0..1, total, true) at each whole percent.
     */
    private RequestBody progress(final RequestBody body, final OkRequestCallbackUtil callback) {
        // Type and length are passed through so that the Content-Type and Content-Length headers
        // match the wrapped body.
        return new RequestBody() {
            public MediaType contentType() {
                return body.contentType();
            }

            public long contentLength() throws IOException {
                return body.contentLength();
            }

            public void writeTo(BufferedSink sink) throws IOException {
                // contentLength can be -1 when unknown. Progress then stays 0, and onLoading fires
                // only once.
                final long total = contentLength();
                // The body writes into a buffer whose flushed chunks pass through write below,
                // where the bytes are counted before they reach the real sink.
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long sent = 0;
                    // Starting at -1 makes the first chunk always report, even at 0%.
                    private int percent = -1;

                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        this.sent += count;
                        // For example, total 2000 and sent 1000 give progress 0.5 and percent 50.
                        final float progress = total > 0 ? (float) this.sent / total : 0;
                        // A report is posted only when the whole percent changes, so an upload
                        // posts at most about 101 times however many chunks it has.
                        if ((int) (progress * 100) != this.percent) {
                            this.percent = (int) (progress * 100);
                            // writeTo runs on an OkHttp thread, so the hook is posted to the main
                            // thread with the progress value captured.
                            OkRequestUtil.this.handler.post(new Runnable() {
                                public void run() {
                                    callback.onLoading(progress, total, true, 0);
                                }
                            });
                        }
                    }
                });
                body.writeTo(counting);
                // Without the flush, the last buffered bytes would stay in the counting buffer and
                // never reach the request, and the final percent would not be reported.
                counting.flush();
            }
        };
    }
}
