/*
 * Checks the share and oauthLogin bridge handlers from the page's side. Calls go in through call,
 * and answers are read back from the messages the app sent to the page under a callback handler
 * name. The share page is a dialog: a tap on a platform or a cancel each produce one
 * shareCallback. oauthLogin is checked for answering known types once per pending request and
 * ignoring unknown types.
 */
package com.elneria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ShareLoginTest extends AppTest {
    /**
     * Depth-first search for the first TextView whose text equals the given string, or null if
     * there is none. contentEquals compares any CharSequence the view holds, including styled
     * text.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits for n shareCallback messages, asserts that exactly n came, and parses the last one.
     */
    private static JSONObject shared(int n) throws Exception {
        List<String> got = await("shareCallback", n);
        assertEquals(n, got.size());
        return new JSONObject(got.get(n - 1));
    }

    /** The share page opens, a tapped platform shares and its answer reaches the page; closing it is a cancel. */
    @Test
    public void sharePlatformAnswerReachesPage() throws Exception {
        BridgeWebView web = web(start("{}"));
        call(web, "share", "{\"title\":\"T\",\"link\":\"http://127.0.0.1/x\"}");
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        find(page.getWindow().getDecorView(), "QQ").performClick();
        // Tapping a platform closes the share page before its answer reaches the page.
        assertFalse(page.isShowing());
        JSONObject r = shared(1);
        assertEquals("error", r.getString("status"));
        assertEquals("QQ", r.getString("type"));
        call(web, "share", "{\"title\":\"T\"}");
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("cancel", shared(2).getString("status"));
    }

    /** oauthLogin for QQ answers one oauthLoginCallback, also when called again before that; an unknown type sends nothing. */
    @Test
    public void oauthLoginAnswersKnownTypesOnly() throws Exception {
        BridgeWebView web = web(start("{}"));
        // An unknown type still answers the call with "1" but must not send a callback. The sleep
        // and idle give a late callback time to show up before the empty check.
        assertEquals("1", call(web, "oauthLogin", "Foo"));
        Thread.sleep(200);
        idle();
        assertTrue(pageGot("oauthLoginCallback").isEmpty());
        call(web, "oauthLogin", "QQ");
        // This second call comes before the first one is answered; the count check after the wait
        // proves it added no callback.
        call(web, "oauthLogin", "QQ");
        JSONObject r = new JSONObject(await("oauthLoginCallback", 1).get(0));
        assertEquals("error", r.getString("status"));
        assertEquals("QQ", r.getString("type"));
        // With no login done, the data field is an empty JSON object.
        assertEquals("{}", r.getString("data"));
        Thread.sleep(300);
        idle();
        assertEquals(1, pageGot("oauthLoginCallback").size());
        // After the first answer, a new call is answered again, which brings the count to 2.
        call(web, "oauthLogin", "QQ");
        assertEquals(2, await("oauthLoginCallback", 2).size());
    }
}
