/*
 * The WebView's script evaluation is replaced by a shadow that records each bridge message bound
 * for the page into TO_PAGE. Messages from the page are injected by calling the bridge's
 * JsBridgeNative interface directly. The helpers start MainView, reach its current tab's
 * BridgeWebView, and match page answers by callbackId. resetApp clears the recorded messages and
 * the shared global items before each test, because both are static and would otherwise carry over
 * between tests.
 */
package com.elneria.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elneria.app.Config.GlobalConfig;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.elneria.app.View.TabFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test base: the app as MainView and TabFragment join it, the page played through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PageShadow.class)
public abstract class AppTest {
    /** Every message the bridge sends to the page, in order. */
    public static final List<JSONObject> TO_PAGE = new ArrayList<JSONObject>();

    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * This holds the last value passed to setWebContentsDebuggingEnabled, and stays null until
         * it is called.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Only bridge dispatch scripts are recorded; any other script is dropped without
            // running.
            String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
            if (script.startsWith(prefix)) {
                try {
                    // The prefix and the last two characters are cut off, leaving a JavaScript
                    // string literal. JSONTokener unquotes it into the JSON text, which is then
                    // parsed as the message.
                    String quoted = script.substring(prefix.length(), script.length() - 2);
                    TO_PAGE.add(new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString()));
                } catch (Exception e) {
                    // A message that cannot be parsed fails the test instead of being skipped.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Before
    public void resetApp() {
        TO_PAGE.clear();
        for (String item : new String[]{MyApplication.GLOBAL_SCHEME_URL, MyApplication.GLOBAL_CLOSE_DATA,
                MyApplication.GLOBAL_WE_CHAT_PAY}) {
            MyApplication.init().removeItem(item);
        }
        // The language is pinned so that loaded URLs are predictable; for example, a child page
        // gets "?l=zh-cn".
        MyApplication.init().setItem(MyApplication.GLOBAL_LANG, "zh-cn");
    }

    /** Publishes the config as LoadView does and opens MainView with the intent. */
    protected MainView start(String configJson, Intent intent) {
        // The config must be published before the activity is built, because setup runs onCreate
        // through onResume.
        MyApplication.init().setItem(MyApplication.GLOBAL_CONFIG, new GlobalConfig(configJson));
        MainView main = Robolectric.buildActivity(MainView.class, intent).setup().get();
        // Idling runs the work posted during startup, such as the first page load, before the test
        // looks at it.
        idle();
        return main;
    }

    protected MainView start(String configJson) {
        return start(configJson, new Intent());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static TabFragment tab(MainView main) {
        try {
            // currentFragment is a private field, so renaming it breaks every test through tab and
            // web.
            java.lang.reflect.Field f = MainView.class.getDeclaredField("currentFragment");
            f.setAccessible(true);
            return (TabFragment) f.get(main);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static BridgeWebView web(MainView main) {
        return (BridgeWebView) tab(main).getView().findViewById(R.id.bridgeWebView);
    }

    /** The page calls a native handler; returns its answer, or null when none came. */
    protected static String call(BridgeWebView web, String handler, String data) {
        // Only messages after this point are searched, so an earlier answer with the same id is
        // not picked up.
        int before = TO_PAGE.size();
        // Every call uses the fixed callback id js_cb_test. The data goes in as a JSON string
        // value, quoted and escaped by JSONObject.quote.
        send(web, "{\"handlerName\":" + JSONObject.quote(handler) + ",\"data\":" + JSONObject.quote(data)
                + ",\"callbackId\":\"js_cb_test\"}");
        for (int i = before; i < TO_PAGE.size(); i++) {
            if ("js_cb_test".equals(TO_PAGE.get(i).optString("responseId"))) {
                // optString returns "" when responseData is absent, so an answer with no value
                // comes back as "" rather than null.
                return TO_PAGE.get(i).optString("responseData");
            }
        }
        return null;
    }

    /** The page answers the native call that was sent to it under this name (null: with no value). */
    protected static void answer(BridgeWebView web, String handler, String data) {
        // This uses the most recent message of that name. If none was sent, m is null and the next
        // line throws.
        JSONObject m = last(handler);
        // With null data the responseData key is left out entirely.
        send(web, "{\"responseId\":" + JSONObject.quote(m.optString("callbackId"))
                + (data == null ? "" : ",\"responseData\":" + JSONObject.quote(data)) + "}");
    }

    /** The native-to-page calls of this name, in order. */
    protected static List<String> pageGot(String handler) {
        List<String> list = new ArrayList<String>();
        for (JSONObject m : TO_PAGE) {
            if (handler.equals(m.optString("handlerName"))) {
                list.add(m.optString("data"));
            }
        }
        return list;
    }

    /** Runs the main looper for up to 5 s until done holds; returns whether it does. */
    protected static boolean await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give about 5 s. Each round idles the looper so that work posted from
        // background threads gets run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so the result reflects the final
        // state.
        return done.getAsBoolean();
    }

    /** Runs the main looper (up to 5 s) until the page has got n calls of this name; returns them. */
    protected static List<String> await(final String handler, final int n) throws InterruptedException {
        // The boolean is not used here; callers see from the size of the returned list whether n
        // calls arrived.
        await(() -> pageGot(handler).size() >= n);
        return pageGot(handler);
    }

    protected static JSONObject last(String handler) {
        JSONObject found = null;
        for (JSONObject m : TO_PAGE) {
            if (handler.equals(m.optString("handlerName"))) {
                // Later matches overwrite earlier ones, so the last one is kept.
                found = m;
            }
        }
        return found;
    }

    private static void send(BridgeWebView web, String message) {
        try {
            // The bridge object registered under JsBridgeNative is reached through the shadow, and
            // its send method is found and invoked by reflection.
            Object bridge = shadowOf(web).getJavascriptInterface("JsBridgeNative");
            Method send = bridge.getClass().getMethod("send", String.class);
            send.setAccessible(true);
            send.invoke(bridge, message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Idling runs whatever the handler posted, including its reply to the page, before the
        // caller inspects TO_PAGE.
        idle();
    }
}
