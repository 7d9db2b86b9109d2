/*
 * Runs start-up, the static resource cache and RequestUtil against a local AppServer whose files
 * sit in a temporary folder. The server helper writes one file and then starts the server. The
 * server's recorded requests let tests count fetches and read the params that were sent.
 * Asynchronous results are polled with await, and stopServer stops whatever server a test left
 * running.
 */
package com.elneria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elneria.app.Event.KeyValueEvent;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.RequestCallbackUtil;
import com.elneria.app.Util.RequestUtil;
import com.elneria.app.View.LoadView;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.elneria.server.AppServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Start-up, the static resource cache and RequestUtil against a local server. */
public class NetworkJobsTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Tests that stop the server themselves set the field to null, so it is not stopped twice.
     */
    @After
    public void stopServer() {
        if (this.server != null) {
            this.server.stop();
        }
    }

    /**
     * Port 0 is passed, and the port actually used is read back with getPort. The server is kept
     * in the field so that stopServer can stop it.
     */
    private AppServer server(File config, String file, String text) throws Exception {
        Files.write(new File(tmp.getRoot(), file).toPath(), text.getBytes("UTF-8"));
        return this.server = new AppServer(0, config, tmp.getRoot(), tmp.getRoot());
    }

    /**
     * Copies the stream byte by byte until read returns -1.
     */
    private static byte[] read(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** LoadView runs until it opens MainView; returns the published lang. */
    private static Object load(Intent intent) throws Exception {
        MyApplication.init().removeItem(MyApplication.GLOBAL_LANG);
        LoadView view = Robolectric.buildActivity(LoadView.class, intent).setup().get();
        assertTrue(await(view::isFinishing));
        assertEquals(MainView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        return MyApplication.init().getItem(MyApplication.GLOBAL_LANG);
    }

    // A first start fetches and caches the config (with the stored API params); a matching version uses the cache; a failed request falls back to it.
    @Test
    public void loadViewFetchesCachesAndFallsBack() throws Exception {
        Path conf = tmp.newFile("config.json").toPath();
        Files.write(conf, "{\"version\":\"2\",\"lang\":\"en\"}".getBytes());
        int port = server(conf.toFile(), "x", "").getPort();
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(c -> c.proceed(c.request()
                .newBuilder().url(c.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())).build());
        // The stored API params are expected as request params: v=1 on the version request and q=2
        // on the index request.
        KeyValueEvent.setData(app, LoadView.API_VERSION_QUERY, "{\"v\":\"1\"}");
        KeyValueEvent.setData(app, LoadView.API_CONFIG_QUERY, "{\"q\":\"2\"}");
        assertEquals("en", load(new Intent().setData(Uri.parse("elneria://https.s.example/x"))));
        assertEquals("elneria://https.s.example/x", MyApplication.init().getItem(MyApplication.GLOBAL_SCHEME_URL));
        List<AppServer.Request> got = server.requests();
        // A first start makes two requests, a=version and then a=index.
        assertEquals(2, got.size());
        assertTrue(got.get(0).uri.endsWith("a=version") && got.get(1).uri.endsWith("a=index"));
        assertEquals("1", got.get(0).params.get("v"));
        assertEquals("2", got.get(1).params.get("q"));
        // The config now says fr but keeps version 2. The matching version makes load use the
        // cached "en" with one more request only, 3 in all.
        Files.write(conf, "{\"version\":\"2\",\"lang\":\"fr\"}".getBytes());
        assertEquals("en", load(new Intent()));
        assertEquals(3, server.requests().size());
        // With the server gone the request fails, and the cached "en" is still used.
        server.stop();
        server = null;
        assertEquals("en", load(new Intent()));
    }

    /**
     * A minimal GET request with no headers, handed to the WebViewClient the app set on the web
     * view.
     */
    private static WebResourceResponse intercept(WebView web, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request);
    }

    // A listed extension (the query left out) is fetched once, then served from the cache with its mime; /assets_android/ from assets (its query left out).
    @Test
    public void staticResourceCache() throws Exception {
        String base = "http://127.0.0.1:" + server(tmp.newFile(), "app.js", "var a;").getPort() + "/";
        WebView web = web(start("{\"version\":\"3\",\"cacheExtensions\":[{\"name\":\"js\",\"mime\":\"application/javascript\",\"charset\":\"utf-8\"}]}"));
        // The extension is taken from the path, not the query, so page.html?f=x.js is not cached.
        // app.js?v=1.png matches js.
        assertNull(intercept(web, base + "page.html?f=x.js"));
        // A first hit returns null, which lets the web view load the file while the app stores it
        // in the background.
        assertNull(intercept(web, base + "app.js?v=1.png"));
        // The key is "CacheResource_" plus the md5 of the full URL followed by the config version,
        // for example base + "app.js?v=1.png" + "3".
        String key = "CacheResource_" + CommonUtil.md5(base + "app.js?v=1.png3");
        assertTrue(await(() -> KeyValueEvent.getData(app, key) != null));
        WebResourceResponse r = intercept(web, base + "app.js?v=1.png");
        assertEquals("application/javascript", r.getMimeType());
        assertEquals("utf-8", r.getEncoding());
        assertEquals("var a;", new String(read(r.getData()), "UTF-8"));
        // The second hit came from the cache, so the server saw only one request.
        assertEquals(1, server.requests().size());
        // A path under /assets_android/ is read from the app's assets, and its query is left out.
        r = intercept(web, "https://s.example/assets_android/font/zh-hy.ttf?v=463bd3d2.ttf");
        assertEquals(new File("src/main/assets/font/zh-hy.ttf").length(), read(r.getData()).length);
    }

    // RequestUtil.post sends its params and gets the body; a refused connection reaches onError, unhandled → toast.
    @Test
    public void requestUtilPostAndError() throws Exception {
        String url = "http://127.0.0.1:" + server(tmp.newFile(), "r.txt", "ok").getPort() + "/r.txt";
        // Slot 0 receives the success body and slot 1 the error message.
        String[] got = new String[2];
        new RequestUtil(app).addParam("a", "x").addParam("n", 5).post(url, new RequestCallbackUtil() {
            public void onSuccess(String result, ResponseInfo<Object> info) {
                got[0] = result;
            }
        });
        assertTrue(await(() -> got[0] != null));
        assertEquals("ok", got[0]);
        // The params arrive as a map, with the int 5 sent as "5".
        assertEquals("{a=x, n=5}", server.requests().get(0).params.toString());
        server.stop();
        server = null;
        new RequestUtil(app).post(url, new RequestCallbackUtil() {
            public boolean onError(HttpException error, String msg) {
                got[1] = msg;
                // Returning false leaves the error unhandled, so RequestUtil shows its default
                // network toast.
                return false;
            }
        });
        assertTrue(await(() -> got[1] != null));
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
