/*
 * Covers the bridge jobs outside the header and modals: pull to refresh and load more, contact
 * picking behind a runtime permission, the wake-up callback on resume, and the font chosen by
 * lang. Contacts is a fake provider registered under the contacts authority, so the picked contact
 * URI can be resolved to a name and a number. drag feeds a synthetic gesture to the pull layout.
 * Tests that need a set lang or config put it into MyApplication before the activity starts.
 */
package com.elneria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elneria.app.Config.GlobalConfig;
import com.elneria.app.Extend.View.PullAbleView.PullAbleLayout;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class MiscJobsTest extends AppTest {
    /** Contacts provider: contact 7 " Ann " with phone "138 0000 0000". */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
            if (uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{"data1"});
                // A phone query with no args, or with an id other than "7", gets an empty cursor.
                if (args != null && args[0].equals("7")) c.addRow(new Object[]{"138 0000 0000"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "_id"});
            c.addRow(new Object[]{" Ann ", "7"});
            return c;
        }

        /**
         * The remaining abstract provider methods do nothing, since the test only queries.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Down at y 200, then move and up at 200 + dy, all at event time 0. A dy of 300 pulls down and
     * -300 pulls up. idle then runs the work the layout posted.
     */
    static void drag(PullAbleLayout layout, float dy) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
        }
        idle();
    }

    /**
     * Going by the asserts, child 1 holds the top (refresh) label and child 2 the bottom (load)
     * label.
     */
    static String text(PullAbleLayout layout, int child) {
        return ((TextView) layout.getChildAt(child)).getText().toString();
    }

    /** Pulls do nothing until setPullAble; then down/up pulls call the page, and the finish setters show the result and close. */
    @Test
    public void pullToRefreshAndLoadMore() {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        PullAbleLayout pull = (PullAbleLayout) tab(main).getView().findViewById(R.id.pullAbleView);
        drag(pull, 300);
        // Before setPullAble a full drag sends nothing to the page.
        assertTrue(pageGot("pullAbleDownCallback").isEmpty());
        assertEquals("1", call(web, "setPullAble", "{\"down\":true,\"up\":true}"));
        drag(pull, 300);
        assertEquals(Arrays.asList("true"), pageGot("pullAbleDownCallback"));
        call(web, "setPullAbleDownFinish", "success");
        assertEquals("刷新成功", text(pull, 1));
        // The finish leaves the layout open briefly. After one second of main-looper time the web
        // view is back at translation 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, web.getTranslationY(), 0.01);
        drag(pull, -300);
        assertEquals(Arrays.asList("true"), pageGot("pullAbleUpCallback"));
        call(web, "setPullAbleUpFinish", "fail");
        assertEquals("加载失败", text(pull, 2));
    }

    /** openTelList asks the permission (denial toasts), then picks a contact → telListCallback {name, tel}. */
    @Test
    public void telList() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainView main = start("{}");
        assertEquals("1", call(web(main), "openTelList", ""));
        // openTelList answers "1" and requests READ_CONTACTS before any picker opens.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so that the pick intent started after the grant is the next started activity.
        shadowOf(main).clearNextStartedActivities();
        String[] perms = {Manifest.permission.READ_CONTACTS};
        // -1 is PERMISSION_DENIED, which gives a toast and no picker.
        main.onRequestPermissionsResult(MainView.PERMISSIONS_CODE_READ_CONTACTS, perms, new int[]{-1});
        assertEquals("您拒绝了请求通讯录权限申请", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // 0 is PERMISSION_GRANTED. The permission is also granted on the application so that
        // permission checks pass.
        main.onRequestPermissionsResult(MainView.PERMISSIONS_CODE_READ_CONTACTS, perms, new int[]{0});
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Returns the URI of contact 7. The app then looks up its name and phone through the fake
        // provider.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
        JSONObject tel = new JSONObject(last("telListCallback").getString("data"));
        assertEquals("Ann", tel.getString("name"));
        assertEquals("13800000000", tel.getString("tel"));
    }

    /** Coming back to the page (resume) sends wakeUpCallback. */
    @Test
    public void wakeUpOnResume() {
        // buildActivity does not go through start, so the global config is set here first.
        MyApplication.init().setItem(MyApplication.GLOBAL_CONFIG, new GlobalConfig("{}"));
        ActivityController<MainView> c = Robolectric.buildActivity(MainView.class).setup();
        idle();
        // Counted from the value after start-up, since starting may already send the callback.
        int before = pageGot("wakeUpCallback").size();
        // A full pause, stop, restart cycle must add exactly one wake-up.
        c.pause().stop().restart().start().resume();
        idle();
        assertEquals(before + 1, pageGot("wakeUpCallback").size());
    }

    /** The lang zh-hy gives FontEditView font/zh-hy.ttf and a size 4 sp smaller. */
    @Test
    public void customFont() {
        MyApplication.init().setItem(MyApplication.GLOBAL_LANG, "zh-hy");
        MainView main = start("{}");
        EditText input = (EditText) tab(main).getView().findViewById(R.id.headerSearchInput);
        assertEquals("font/zh-hy.ttf", shadowOf(input.getTypeface()).getFontDescription().getFamilyName());
        // 10 sp in pixels, as scaledDensity converts it.
        assertEquals(10 * main.getResources().getDisplayMetrics().scaledDensity, input.getTextSize(), 0.01);
        // The lang also reaches the loaded URL as the l parameter.
        assertTrue(shadowOf(web(main)).getLastLoadedUrl().endsWith("?l=zh-hy"));
    }
}
