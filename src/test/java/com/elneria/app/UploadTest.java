/*
 * Runs the photo and album upload flows end to end against a local AppServer on a free port. A
 * bridge call starts the camera or the picker for a result. The test writes a JPEG where the
 * Intent asks, feeds the result back, and answers the page's uploadBeforeCallback. It then reads
 * the stored file and the request back from the server. setUp registers the Media provider, mounts
 * external storage and grants storage and camera permissions before MainView starts, and tearDown
 * stops the server.
 */
package com.elneria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import com.elneria.app.Event.AlbumUploadEvent;
import com.elneria.app.Event.PhotographUploadEvent;
import com.elneria.app.View.MainView;
import com.elneria.server.AppServer;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class UploadTest extends AppTest {
    /**
     * Holds the server's files; uploads land in its up folder, which uploaded reads back by file
     * name.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;

    /** The media scanner the system asks for a target-23 camera Intent's file: keeps the file Uri. */
    public static class Media extends ContentProvider {
        /**
         * Takes arg as a file path and returns it as a file Uri under EXTRA_STREAM; the other
         * methods do nothing.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
    private MainView main;
    private BridgeWebView web;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which page reads back through getPort.
        server = new AppServer(0, tmp.newFile(), tmp.newFolder(), tmp.newFolder("up"));
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = start("{}");
        web = web(main);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the bridge call's JSON with the server's upload URL first. more must start with a
     * comma or be empty, so page("") gives just the server field.
     */
    private String page(String more) {
        return "{\"server\":\"http://127.0.0.1:" + server.getPort() + "/upload\"" + more + "}";
    }

    /**
     * Takes the next activity started for a result and asserts its request code. These tests use 3
     * for the camera, 5 for the picker and 6 for the crop screen.
     */
    private IntentForResult started(int code) {
        IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    /**
     * Writes a black w×h JPEG at the Uri's path, creating the parent folders it names first.
     */
    private static File picture(Uri to, int w, int h) throws Exception {
        File f = new File(to.getPath());
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The page answers uploadBeforeCallback with no value; returns the n-th picture the server got. */
    private BufferedImage uploaded(int n) throws Exception {
        // A null answer lets the upload go on; the answer "false" in the cancel test stops it.
        answer(web, "uploadBeforeCallback", null);
        assertEquals(n, await("uploadCompleteCallback", n).size());
        // The success message's result field is itself a JSON string, so it is parsed a second
        // time to get fileName. Index n-1 picks the n-th success message.
        JSONObject got = new JSONObject(new JSONObject(pageGot("uploadSuccessCallback").get(n - 1)).getString("result"));
        return ImageIO.read(new File(tmp.getRoot(), "up/" + got.getString("fileName")));
    }

    /** Camera photo, default 2048 bound, sent with query params, cookies and field. */
    @Test
    public void photoUploadBoundTo2048() throws Exception {
        // Set for the page's URL, so the upload request is expected to carry the same cookie.
        CookieManager.getInstance().setCookie(web.getUrl(), "sid=s1");
        // The query checks the parsing rules: a key without = gets an empty value, and only the
        // first = splits, so c keeps x==.
        assertEquals("1", call(web, "photographUpload", page(",\"query\":\"a=1&b&c=x==\",\"uploadField\":\"pic\"")));
        IntentForResult cam = started(3);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The picture is written at the Intent's EXTRA_OUTPUT before the result arrives, as a
        // camera app would write it.
        picture((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 3000, 1000);
        shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
        BufferedImage img = uploaded(1);
        // A 3000x1000 picture is scaled so its long side is 2048: 1000*2048/3000 = 682.67, rounded
        // to 683.
        assertEquals(2048, img.getWidth());
        assertEquals(683, img.getHeight());
        AppServer.Request req = server.requests().get(0);
        assertEquals("sid=s1", req.cookie);
        assertEquals("1", req.params.get("a"));
        assertEquals("", req.params.get("b"));
        assertEquals("x==", req.params.get("c"));
        JSONObject ok = new JSONObject(pageGot("uploadSuccessCallback").get(0));
        assertEquals("pic", new JSONObject(ok.getString("result")).getString("field"));
        // The file id the page got in uploadBeforeCallback must equal the one in the success
        // message, which pairs the two.
        assertEquals(new JSONObject(pageGot("uploadBeforeCallback").get(0)).getJSONObject("file").getString("id"),
                ok.getJSONObject("file").getString("id"));
        assertEquals(1, pageGot("uploadStartCallback").size());
    }

    /** Gallery pick, crop screen asked with the aspect and size, its output cut and scaled to them. */
    @Test
    public void albumUploadThroughCropScreen() throws Exception {
        // crop with cropShow asks for the crop screen with a 16:9 aspect and a 320x180 output.
        call(web, "albumUpload", page(",\"compress\":true,\"crop\":true,\"cropShow\":true,"
                + "\"cropConfig\":{\"aspectX\":16,\"aspectY\":9},\"width\":320,\"height\":180"));
        IntentForResult pick = started(5);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An 800x800 JPEG is the picked file, and its Uri goes back as the result's data.
        Uri picked = Uri.fromFile(picture(Uri.fromFile(tmp.newFile("p.jpg")), 800, 800));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = started(6);
        // The crop screen gets the picked Uri as data and the crop settings as int extras.
        assertEquals(picked, crop.intent.getData());
        assertEquals(16, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(9, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(320, crop.intent.getIntExtra("outputX", 0));
        assertEquals(180, crop.intent.getIntExtra("outputY", 0));
        // The crop result is 1200x900 (4:3) rather than 16:9, so the app has to cut it to the
        // aspect and scale it to 320x180.
        picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 1200, 900);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        BufferedImage img = uploaded(1);
        assertEquals(320, img.getWidth());
        assertEquals(180, img.getHeight());
    }

    /** A later pick or photo on the same event, compressed, uploads that picture, not the first one again. */
    @Test
    public void laterPictureOnSameEvent() throws Exception {
        // Both events are built directly and reused in every round, so each round checks that an
        // event drops its earlier picture.
        AlbumUploadEvent album = new AlbumUploadEvent(main, main, web);
        PhotographUploadEvent photo = new PhotographUploadEvent(main, main, web);
        // Rounds 1 and 2 pick from the album and rounds 3 and 4 use the camera. Widths of 100*n
        // tell the pictures apart.
        for (int n = 1; n <= 4; n++) {
            if (n <= 2) {
                album.start(page(",\"compress\":true"));
                started(5);
                album.upload(new Intent().setData(Uri.fromFile(picture(Uri.fromFile(tmp.newFile()), 100 * n, 50))), Activity.RESULT_OK, false);
            } else {
                photo.start(page(",\"compress\":true"));
                picture((Uri) started(3).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 100 * n, 50);
                photo.upload(null, Activity.RESULT_OK, false);
            }
            // uploaded(n) reads the n-th success, so an earlier picture sent again would show an
            // earlier width.
            assertEquals(100 * n, uploaded(n).getWidth());
        }
    }

    /** A cancelled camera sends nothing; the page's false to uploadBeforeCallback stops the upload. */
    @Test
    public void cancelOrPageRefusalSendsNothing() throws Exception {
        call(web, "photographUpload", page(""));
        shadowOf(main).receiveResult(started(3).intent, Activity.RESULT_CANCELED, null);
        // After a cancel, no message sent to the page may have a handler name that starts with
        // upload.
        for (org.json.JSONObject m : TO_PAGE) {
            assertFalse(m.optString("handlerName").startsWith("upload"));
        }
        call(web, "photographUpload", page(""));
        IntentForResult cam = started(3);
        picture((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 100, 100);
        shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
        // The page answers false. After a wait, no start callback and no server request may have
        // happened.
        answer(web, "uploadBeforeCallback", "false");
        Thread.sleep(300);
        idle();
        assertTrue(pageGot("uploadStartCallback").isEmpty());
        assertTrue(server.requests().isEmpty());
    }
}
