/*
 * Drives the main view's WebView client with URLs and checks how the app routes each one. Custom
 * schemes become toasts or started activities. For http URLs, a config's ignore and open regexes
 * decide whether a new MainView opens with the matched option set. Each check goes through go,
 * which asks the client's shouldOverrideUrlLoading, and then reads Robolectric's record of started
 * activities and toasts. The child page in the second test is started from the Intent the parent
 * produced, so its checks depend on the parent's routing.
 */
package com.elneria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RoutingTest extends AppTest {
    /**
     * Written with single quotes for readability and turned into JSON by replacing each ' with a
     * double quote. The doubled backslashes leave \. in the parsed pattern, so the pdf rule
     * matches a literal dot. The shop option's startIndex of 9 lies past its two footer entries.
     */
    static final String CFG = ("{'openIgnoreRegex':['\\\\.pdf$'],'openRegex':[{'pattern':'/shop\\\\.html','optionKey':'shop','startIndex':9}],"
            + "'openOptions':{'shop':{'header':{'back':{'show':true},'title':{'name':'Shop'}},'footer':{'show':true,'list':["
            + "{'url':'http://127.0.0.1/shop.html?s={@sid}'},{'url':'http://127.0.0.1/goods.html?s={@sid}'}]}}}}").replace('\'', '"');

    /** The WebView asks the bridge's client whether to override the URL. */
    static boolean go(MainView m, String url) {
        BridgeWebView web = web(m);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** qq:// and wx:// toast without a client; ww://, wb:// and tel: start activities. */
    @Test
    public void schemes() {
        // Granted before the view starts so the tel: check below can expect an ACTION_CALL Intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainView main = start("{}");
        assertTrue(go(main, "qq://http.127.0.0.1/q"));
        assertEquals("您没有安装QQ，无法使用客服功能", ShadowToast.getTextOfLatestToast());
        assertTrue(go(main, "wx://http.127.0.0.1/w"));
        assertEquals("您没有安装微信，无法使用客服功能", ShadowToast.getTextOfLatestToast());
        // Neither chat scheme may start an activity; the two toasts are their only effect.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(go(main, "ww://http.127.0.0.1/ww"));
        Intent ww = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ww.getAction());
        assertEquals("http://127.0.0.1/ww", ww.getDataString());
        assertTrue(go(main, "wb://https.127.0.0.1/wb"));
        assertEquals("https://127.0.0.1/wb", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(go(main, "tel:10086"));
        Intent tel = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, tel.getAction());
        assertEquals("tel:10086", tel.getDataString());
    }

    /** The launching scheme URL, ignore before open regexes, the repeated URL, and the child page opened with its options (start index clamped). */
    @Test
    public void regexesOpenChildPage() {
        MyApplication.init().setItem(MyApplication.GLOBAL_SCHEME_URL, "elneria://http.127.0.0.1/shop.html?sid=5");
        MainView main = start(CFG);
        assertEquals("http://127.0.0.1/shop.html?sid=5", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertNull(MyApplication.init().getItem(MyApplication.GLOBAL_SCHEME_URL));
        // This URL also matches the shop open regex, but the .pdf ignore rule wins, so the WebView
        // keeps the URL.
        assertFalse(go(main, "http://127.0.0.1/shop.html?f=a.pdf"));
        assertFalse(go(main, "http://127.0.0.1/other.html"));
        assertNull(shadowOf(main).getNextStartedActivity());

        assertTrue(go(main, "http://127.0.0.1/shop.html?sid=6"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MainView.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/shop.html?sid=6", open.getStringExtra("url"));
        // The option's startIndex of 9 is passed on unchanged; the clamping shows only in the
        // child below.
        assertEquals(9, open.getIntExtra("startIndex", 0));
        BridgeWebView web = web(main);
        // Once the shop page has finished loading in this view, the same URL is the current page
        // and is not opened a second time.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/shop.html?sid=6");
        assertFalse(go(main, "http://127.0.0.1/shop.html?sid=6"));
        assertNull(shadowOf(main).getNextStartedActivity());

        MainView child = start(CFG, open);
        // Index 9 is clamped to the last footer entry, goods.html. Its {@sid} is filled with 6
        // from the opening URL, and l=zh-cn is appended.
        assertEquals("http://127.0.0.1/goods.html?s=6&l=zh-cn", shadowOf(web(child)).getLastLoadedUrl());
        View tabView = tab(child).getView();
        assertEquals(View.VISIBLE, tabView.findViewById(R.id.footerWrap).getVisibility());
    }
}
