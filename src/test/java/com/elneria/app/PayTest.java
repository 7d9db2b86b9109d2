/*
 * Checks that the results of both payment flows reach the page as payCallback JSON. For Alipay,
 * the Wallet shadow swaps the result map in the message that the payment event's handler gets, so
 * each test picks the status the wallet returns. For WeChat, the weChat helper feeds a response to
 * WXPayEntryActivity while the main activity is paused, and resuming it delivers the result. pay
 * waits for the n-th callback and checks the fields common to every Alipay answer.
 */
package com.elneria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;
import android.os.Handler;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elneria.app.Event.KeyValueEvent;
import com.elneria.app.Event.PayAliPayEvent;
import com.elneria.app.View.MainView;
import com.elneria.app.wxapi.WXPayEntryActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTest extends AppTest {
    /** Plays the wallet (Robolectric cannot instrument PayTask): the real PayTask's answer is replaced as it is posted to the app. */
    @Implements(Handler.class)
    public static class Wallet {
        /**
         * Set by wallet before each pay, and read on every message the payment handler gets.
         */
        static Map<String, String> answer;
        @RealObject
        Handler real;

        /**
         * Only handlers whose class name starts with PayAliPayEvent's, which includes its nested
         * classes, get msg.obj replaced. Every other message goes through unchanged.
         */
        @Implementation
        public boolean sendMessageAtTime(Message msg, long when) {
            if (real.getClass().getName().startsWith(PayAliPayEvent.class.getName())) {
                msg.obj = answer;
            }
            // Calls the real method through Direct, so the shadow does not call itself again.
            return reflector(Direct.class, real).sendMessageAtTime(msg, when);
        }

        @ForType(Handler.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            boolean sendMessageAtTime(Message msg, long when);
        }
    }

    /**
     * Each pay uses its own sign, "o" + n, and waits until the page holds n callbacks before
     * checking the last one.
     */
    private static JSONObject pay(BridgeWebView web, int n) throws Exception {
        call(web, "openPayAliPay", "{\"sign\":\"o" + n + "\",\"extraParams\":\"x\"}");
        List<String> got = await("payCallback", n);
        assertEquals(n, got.size());
        JSONObject r = new JSONObject(got.get(n - 1));
        assertEquals("alipay", r.getString("payType"));
        assertEquals("x", r.getString("extraParams"));
        return r;
    }

    private static void wallet(String status, String result) {
        Wallet.answer = new HashMap<String, String>();
        Wallet.answer.put("resultStatus", status);
        Wallet.answer.put("result", result);
    }

    /** The real PayTask (no wallet here) reaches the page as a fail. */
    @Test
    public void aliPayFailsWithoutWallet() throws Exception {
        // With no shadow, the real PayTask answers, and the page gets fail with a non-empty
        // message.
        JSONObject r = pay(web(start("{}")), 1);
        assertEquals("fail", r.getString("returnCode"));
        assertNotEquals("", r.getString("returnMsg"));
    }

    /** 9000 with a trade number is success, 6001 is cancel. */
    @Test
    @Config(shadows = Wallet.class, instrumentedPackages = "wallet") // a sandbox of its own: every Handler made with this shadow
    public void aliPaySuccessAndCancel() throws Exception {
        BridgeWebView web = web(start("{}"));
        // Status 9000 with trade_no T9 in the result gives success and payTradeNo T9.
        wallet("9000", "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"T9\"}}");
        JSONObject r = pay(web, 1);
        assertEquals("success", r.getString("returnCode"));
        assertEquals("T9", r.getString("payTradeNo"));
        // Status 6001 with an empty result gives cancel with an empty returnMsg.
        wallet("6001", "");
        r = pay(web, 2);
        assertEquals("cancel", r.getString("returnCode"));
        assertEquals("", r.getString("returnMsg"));
    }

    /**
     * Main is paused while the entry activity gets the response. The entry then finishes, and the
     * resume plus idle delivers the kept result. The transaction is "W" + code.
     */
    private static void weChat(MainView main, int code) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = code;
        resp.transaction = "W" + code;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    /** App id stored, WeChat's answer kept and sent as payCallback on resume; -2 is cancel. */
    @Test
    public void weChatPayResultOnResume() throws Exception {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        call(web, "openPayWePay", "{\"appId\":\"wxA\",\"extraParams\":\"x\"}");
        // WeChat is missing here, so a toast shows, yet the app id is still stored under
        // payWePayAppId.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("wxA", KeyValueEvent.getData(main, "payWePayAppId"));
        weChat(main, 0);
        List<String> got = pageGot("payCallback");
        assertEquals(1, got.size());
        JSONObject r = new JSONObject(got.get(0));
        assertEquals("success", r.getString("returnCode"));
        assertEquals("wepay", r.getString("payType"));
        assertEquals("W0", r.getString("payTradeNo"));
        assertEquals("x", r.getString("extraParams"));
        weChat(main, -2);
        got = pageGot("payCallback");
        assertEquals(2, got.size());
        assertEquals("cancel", new JSONObject(got.get(1)).getString("returnCode"));
        // A further pause and resume with no new response sends nothing, so each kept result is
        // delivered once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        assertEquals(2, pageGot("payCallback").size());
    }
}
