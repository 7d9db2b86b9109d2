/*
 * Checks MainView's footer tab bar and page loading against a JSON config. It covers which footer
 * slots show, their texts, icons, colors and sizes, which tab starts selected, and the header
 * title rules. It also checks how taps and the triggerFooter and gotoIndex bridge handlers switch
 * TabFragments and load URLs. The helpers read the current tab's views and the WebView's last
 * loaded URL through Robolectric shadows.
 */
package com.elneria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.app.Extend.View.PendingDialogView;
import com.elneria.app.View.MainView;
import com.elneria.app.View.TabFragment;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TabsTest extends AppTest {
    static final String CFG = "{'startIndex':1,'footer':{'show':true,'color':'#FF999999','selected':{'color':'#FFE4393C'},'list':["
            + "{'text':'A','icon':'home','url':'http://127.0.0.1/a.html?c={@cid}'},"
            + "{'text':'B','textSize':13,'url':'http://127.0.0.1/b.html','header':{'title':{'name':'BT'}}},"
            + "{'text':'C','url':'http://127.0.0.1/c.html'}]}}";

    static View v(MainView m, int id) {
        return tab(m).getView().findViewById(id);
    }

    static String url(MainView m) {
        return shadowOf(web(m)).getLastLoadedUrl();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Footer from config, start index, tab header, taps, triggerFooter clamping, re-show wake-up, gotoIndex. */
    @Test
    public void footerTabs() {
        MainView main = start(CFG.replace('\'', '"'), new Intent().putExtra("url", "http://127.0.0.1/p?cid=7"));
        TabFragment b = tab(main);
        LinearLayout footer = (LinearLayout) v(main, R.id.footer);
        // The footer has more slots than entries, and the unused ones (index 3 and 4 here) are
        // GONE.
        assertEquals(View.GONE, footer.getChildAt(3).getVisibility());
        assertEquals(View.GONE, footer.getChildAt(4).getVisibility());
        LinearLayout a = (LinearLayout) footer.getChildAt(0), bi = (LinearLayout) footer.getChildAt(1);
        assertEquals("A", text(a.getChildAt(1)));
        // Each footer item holds the icon in its first child and the text in its second; the icon
        // name home maps to the icon_home string resource.
        assertEquals(main.getString(R.string.icon_home), text(a.getChildAt(0)));
        assertEquals(0xFF999999, ((TextView) a.getChildAt(1)).getCurrentTextColor());
        // B is selected by startIndex 1, so it takes the selected color while A keeps the footer's
        // color.
        assertEquals(0xFFE4393C, ((TextView) bi.getChildAt(1)).getCurrentTextColor());
        // textSize is in sp: 13 times scaledDensity gives the size in pixels.
        assertEquals(13 * main.getResources().getDisplayMetrics().scaledDensity, ((TextView) bi.getChildAt(1)).getTextSize(), 0.01);
        assertEquals("BT", text(v(main, R.id.headerTitle)));
        shadowOf(web(main)).getWebChromeClient().onReceivedTitle(web(main), "Page");
        // A title from the page does not replace a tab's own header title name.
        assertEquals("BT", text(v(main, R.id.headerTitle)));
        // l=zh-cn is added with ? when the URL has no query, and with & after an existing one, as
        // in a.html?c=7&l=zh-cn.
        assertEquals("http://127.0.0.1/b.html?l=zh-cn", url(main));

        a.performClick();
        idle();
        // Switching tabs shows another fragment and only hides the old one, so B can come back as
        // the same object later.
        assertNotSame(b, tab(main));
        assertTrue(b.isHidden());
        assertEquals("http://127.0.0.1/a.html?c=7&l=zh-cn", url(main));
        // Index 9 is past the three entries and lands on the last one, C.
        assertEquals("1", call(web(main), "triggerFooter", "{\"index\":9}"));
        assertEquals("http://127.0.0.1/c.html?l=zh-cn", url(main));
        int wakes = pageGot("wakeUpCallback").size();
        call(web(main), "triggerFooter", "{\"index\":1}");
        assertSame(b, tab(main));
        // Showing the hidden tab B again keeps the same fragment and sends the page exactly one
        // more wakeUpCallback.
        assertEquals(wakes + 1, pageGot("wakeUpCallback").size());
        // With empty data, gotoIndex goes back to entry A here.
        assertEquals("1", call(web(main), "gotoIndex", ""));
        assertEquals("http://127.0.0.1/a.html?c=7&l=zh-cn", url(main));
    }

    /** Default URL with l=lang, user agent suffix, no file-URL or remote debugging access (not a debug build),
     *  pending dialog on the first load only, title into an empty header title. */
    @Test
    public void pageLoading() {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        // With no url extra and an empty config, the default home URL is loaded with l=zh-cn
        // added.
        assertEquals("https://app.shop.example/app/?l=zh-cn", url(main));
        assertTrue(web.getSettings().getUserAgentString().endsWith("; Android BuySir V1.0; ElneriaShop;"));
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // Compared with Boolean.FALSE, so a value that was never recorded (null) also fails.
        assertEquals(Boolean.FALSE, PageShadow.debugging);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://127.0.0.1/", null);
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending instanceof PendingDialogView);
        assertTrue(pending.isShowing());
        client.onPageFinished(web, "http://127.0.0.1/");
        assertFalse(pending.isShowing());
        client.onPageStarted(web, "http://127.0.0.1/2", null);
        // A second page start shows no new dialog; the latest one is still the first pending
        // dialog.
        assertSame(pending, ShadowDialog.getLatestDialog());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        // The empty config gives the header no title name, so the page's title fills it.
        assertEquals("Page", text(v(main, R.id.headerTitle)));
    }
}
