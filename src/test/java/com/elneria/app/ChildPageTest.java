/*
 * MainView is tested as a child page and as the app root: a child opened and closed with data
 * passed both ways, the order of back-key cases, and restart. The NoExit shadow counts
 * MyApplication.exit() calls in the static exits, and instrumentedPackages lets Robolectric apply
 * it to the app's View package. exits is never reset, so tests compare it with a value read
 * beforehand.
 */
package com.elneria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.elneria.app.View.LoadView;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@Config(instrumentedPackages = "com.elneria.app.View", shadows = ChildPageTest.NoExit.class)
public class ChildPageTest extends AppTest {
    /**
     * This counter is shared across tests, so assertions use the difference from a value read
     * earlier.
     */
    static int exits;

    /** MyApplication.exit() ends the process: count the calls instead. */
    @Implements(MyApplication.class)
    public static class NoExit extends ShadowApplication {
        @Implementation
        public void exit() {
            exits++;
        }
    }

    static void back(MainView m) {
        // The key is passed straight to onKeyDown, and idling then runs any work it posted.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    MainView child(Intent intent) {
        MainView child = start("{}", intent);
        // Marking the activity as not the task root is what makes MainView treat it as a child
        // page.
        shadowOf(child).setIsTaskRoot(false);
        return child;
    }

    /** openActivity, getParentSendData, closeActivity to the parent's childActivityCallback; the app lets the destroyed child go. */
    @Test
    public void childPageRoundTrip() throws Exception {
        MainView main = start("{}");
        // "1" is the handler's acknowledgement; the child itself arrives as a started activity.
        assertEquals("1", call(web(main), "openActivity", "{\"url\":\"http://127.0.0.1/c.html\",\"send\":\"hi\"}"));
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 is the child-page request that routes the child's close data to
        // childActivityCallback.
        assertEquals(1, open.requestCode);
        ActivityController<MainView> kid = Robolectric.buildActivity(MainView.class, open.intent).setup();
        MainView child = kid.get();
        idle();
        // This is set after setup, so it only affects the close and back logic that follows.
        shadowOf(child).setIsTaskRoot(false);
        // The pinned language is appended to the child's URL as the l query parameter.
        assertEquals("http://127.0.0.1/c.html?l=zh-cn", shadowOf(web(child)).getLastLoadedUrl());
        assertEquals("hi", call(web(child), "getParentSendData", ""));
        assertEquals("1", call(web(child), "closeActivity", "bye"));
        assertTrue(child.isFinishing());
        // The child's result code and intent are handed back to the parent as if the child had
        // returned.
        shadowOf(main).receiveResult(open.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        assertEquals(Arrays.asList("bye"), pageGot("childActivityCallback"));
        // Destroying the child must remove it from the app's private activityList, while the
        // parent stays listed.
        kid.pause().stop().destroy();
        java.lang.reflect.Field list = MyApplication.class.getDeclaredField("activityList");
        list.setAccessible(true);
        assertFalse(((java.util.List<?>) list.get(MyApplication.init())).contains(child));
        assertTrue(((java.util.List<?>) list.get(MyApplication.init())).contains(main));
    }

    /** Back key: web history first, then child close (plain or with setCloseData), root exit tip then exit;
     *  other keys go on to the default handling. */
    @Test
    public void backKey() {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        // Two history entries let the web view go back, so the first back press goes back in
        // history instead of closing.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/1");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/2");
        back(main);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        int before = exits;
        // At the root, this press only shows the exit tip and does not call exit.
        back(main);
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(before, exits);
        back(main);
        // The next press right after the tip calls exit exactly once.
        assertEquals(before + 1, exits);
        // false means the key was not consumed and goes on to default handling.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        MainView plain = child(new Intent());
        back(plain);
        assertTrue(plain.isFinishing());
        // 0 is Activity.RESULT_CANCELED: a child closed without close data returns no data.
        assertEquals(0, shadowOf(plain).getResultCode());
        MainView kid = child(new Intent());
        assertEquals("1", call(web(kid), "setCloseData", "k"));
        back(kid);
        assertTrue(kid.isFinishing());
        // 1 is Activity.RESULT_FIRST_USER, used when setCloseData stored a value.
        assertEquals(1, shadowOf(kid).getResultCode());
        assertEquals("k", shadowOf(kid).getResultIntent().getStringExtra("closeData"));
        // The global close data is removed once it has been sent back.
        assertNull(MyApplication.init().getItem(MyApplication.GLOBAL_CLOSE_DATA));
    }

    /** Restart opens the launcher on top and exits the app's activities. */
    @Test
    public void restart() {
        MainView main = start("{}");
        int before = exits;
        assertEquals("1", call(web(main), "restart", ""));
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadView.class.getName(), launch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings the launcher to the front over the app's stack.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The app exits exactly once after starting the launcher.
        assertEquals(before + 1, exits);
    }
}
