package com.elneria.app;

import static org.junit.Assert.assertEquals;

import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void dataRoundTrip() {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        call(web, "setData", "{\"key\":\"k\",\"value\":\"v\"}");
        assertEquals("v", call(web, "getData", "{\"key\":\"k\"}"));
    }
}
