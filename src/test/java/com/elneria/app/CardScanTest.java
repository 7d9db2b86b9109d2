/*
 * The card-scan path is driven end to end. The page calls openCardScan, and the scanner activity
 * is built from the intent MainView started. UTF-8 text is fed in as camera preview frames, and
 * the scanner's result is returned to MainView through receiveResult. The tests check what reaches
 * cardScanCallback.
 */
package com.elneria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Base64;

import com.elneria.app.Event.KeyValueEvent;
import com.elneria.app.Extend.View.CardScanView.CardScanView;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public class CardScanTest extends AppTest {
    /**
     * One frame holds all six fields. The expected image is the Base64 of these same bytes, so the
     * frame bytes themselves become the image.
     */
    private static final String CARD = "姓名 张三\n性别 男\n民族 汉\n出生 1990年1月2日\n住址 北京市东城区一号\n公民身份号码 110101199001021234";

    private static CardScanView scanner(MainView main, BridgeWebView web) {
        call(web, "openCardScan", "{\"scanTip\":\"tip\"}");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 8 is what routes the scanner's result back to the card-scan handling in
        // MainView.
        assertEquals(8, started.requestCode);
        assertEquals(CardScanView.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("tip", started.intent.getStringExtra("scanTipText"));
        // The scanner is built from the started intent so that the scanTipText extra reaches it.
        return Robolectric.buildActivity(CardScanView.class, started.intent).setup().get();
    }

    /** Plays the camera: one preview frame to the view's preview callback. */
    private static void frame(CardScanView scan, String text) throws Exception {
        // camera is a private field of the scanner. Its shadow delivers the given bytes to the
        // registered preview callback as one frame.
        Field f = CardScanView.class.getDeclaredField("camera");
        f.setAccessible(true);
        shadowOf((Camera) f.get(scan)).invokePreviewCallback(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void deliver(MainView main, CardScanView scan) {
        ShadowActivity s = shadowOf(scan);
        // receiveResult matches the scanner's intent against the recorded start to find request
        // code 8.
        shadowOf(main).receiveResult(scan.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    /** A card frame ends the scan; the page gets the fields and the image, which is then cleared. */
    @Test
    public void cardScanReachesPage() throws Exception {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        CardScanView scan = scanner(main, web);
        // A frame with only the name and sex must leave the scanner open.
        frame(scan, "姓名 张三\n性别 男");
        assertFalse(scan.isFinishing());
        frame(scan, CARD);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        deliver(main, scan);
        JSONObject r = new JSONObject(pageGot("cardScanCallback").get(0));
        assertEquals("110101199001021234", r.getString("cardNo"));
        assertEquals("张三", r.getString("name"));
        assertEquals("男", r.getString("sex"));
        assertEquals("汉", r.getString("nationality"));
        assertEquals("1990年1月2日", r.getString("birth"));
        assertEquals("北京市东城区一号", r.getString("address"));
        // The image is encoded with NO_WRAP, so the expected string has no line breaks.
        assertEquals(Base64.encodeToString(CARD.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), r.getString("image"));
        // After delivery the stored cardScanImage value is emptied.
        assertEquals("", KeyValueEvent.getData(main, "cardScanImage"));
    }

    /** Back on the scanner cancels: nothing reaches the page. */
    @Test
    public void cancelledScanSendsNothing() throws Exception {
        MainView main = start("{}");
        CardScanView scan = scanner(main, web(main));
        // Back ends the scanner without RESULT_OK. The result is still delivered, so MainView's
        // handling of a non-OK result is what gets checked.
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        deliver(main, scan);
        assertTrue(pageGot("cardScanCallback").isEmpty());
    }
}
