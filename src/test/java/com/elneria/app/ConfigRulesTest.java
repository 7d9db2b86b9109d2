package com.elneria.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;

/** The config rules that tabs and headers rest on, as MainView joins them, and stored data through the bridge. */
public class ConfigRulesTest extends AppTest {
    private static final String HEADER = "\"header\":{\"title\":{\"name\":\"G\",\"color\":\"#FF112233\"},\"back\":{\"text\":\"B\"}}";

    private static void assertPage(MainView main, String title, String back, boolean footer, String url) {
        View v = tab(main).getView();
        TextView t = (TextView) v.findViewById(R.id.headerTitle);
        assertEquals(title, t.getText().toString());
        assertEquals(0xFF112233, t.getCurrentTextColor());
        assertEquals(back, ((TextView) v.findViewById(R.id.headerBackText)).getText().toString());
        assertEquals(footer, v.findViewById(R.id.footerWrap).getVisibility() == View.VISIBLE);
        assertEquals(url, shadowOf(web(main)).getLastLoadedUrl());
    }

    // Tab rules: a tab's header is merged (nested) over the global one; {@param} in its URL comes from the opening URL.
    @Test
    public void footerTabHeaderAndUrlParams() {
        MainView main = start("{" + HEADER + ",\"footer\":{\"show\":true,\"list\":[{\"url\":\"https://s.example/p?id={@id}&n={@none}\","
                + "\"header\":{\"title\":{\"name\":\"T\"}}}]}}", new Intent().putExtra("url", "https://s.example/o?id=42"));
        assertPage(main, "T", "B", true, "https://s.example/p?id=42&n=&l=zh-cn");
    }

    // Page options: their header is merged over the global one, no footer object hides it; unparsable options override nothing.
    @Test
    public void pageOptionsOverGlobalHeader() {
        String config = "{" + HEADER + ",\"footer\":{\"show\":true,\"list\":[{\"url\":\"https://s.example/t\"}]}}";
        Intent intent = new Intent().putExtra("url", "https://s.example/c");
        assertPage(start(config, intent.putExtra("options", "{\"header\":{\"title\":{\"name\":\"P\"}}}")),
                "P", "B", false, "https://s.example/c?l=zh-cn");
        assertPage(start(config, intent.putExtra("options", "{bad")), "G", "B", false, "https://s.example/c?l=zh-cn");
    }

    // Stored data, API params, app info and copy, as the page calls them.
    @Test
    public void storedDataAppInfoAndCopy() throws Exception {
        BridgeWebView web = web(start("{}"));
        assertEquals("1", call(web, "setData", "{\"key\":\"k\",\"value\":\"v\"}"));
        assertEquals("v", call(web, "getData", "{\"key\":\"k\"}"));
        assertEquals("", call(web, "getData", "{\"key\":\"none\"}"));
        assertEquals("1", call(web, "setApiVersion", "{\"a\":1}"));
        assertEquals("1", call(web, "setApiConfig", "{\"b\":2}"));
        web = web(start("{}"));
        assertEquals("{\"a\":1}", call(web, "getApiVersion", ""));
        assertEquals("{\"b\":2}", call(web, "getApiConfig", ""));
        JSONObject info = new JSONObject(call(web, "getAppInfo", ""));
        assertEquals("com.elneria.app", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals("1", call(web, "copy", "text"));
        ClipboardManager cm = (ClipboardManager) web.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("text", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
