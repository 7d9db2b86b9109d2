/*
 * Runs the app inside Robolectric as an interactive session. Its one test method starts the launch
 * activity, then reads commands line by line from standard input and prints what the app did.
 * Activities live on a back stack of Entry records and are moved through pause, stop, restart and
 * resume in Android's order. process runs the main looper and reports new toasts, windows, starts,
 * permission requests and finished activities until a round brings no start or finish. The Page
 * shadow plays the script side of the JS bridge, Cam keeps the open camera and Provider serves
 * contacts and media, all sharing the static fields.
 */
package com.elneria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.app.View.LoadView;
import com.elneria.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's session, hosted by Robolectric. It plays only Android (activities and their results,
 * permissions, windows, keys and touches, contacts, camera), the page (the script side of the
 * bridge) and the other apps, reads commands from standard input and prints what the app did.
 * It asserts nothing and computes nothing of the app's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {Session.Page.class, Session.Cam.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
    /** An activity as Android holds it: its controller, the Intent it was started with, the request code. */
    static class Entry {
        /**
         * Drives the activity's lifecycle; c.get() is the activity itself.
         */
        ActivityController<? extends Activity> c;
        Intent intent;
        /**
         * Below zero for a plain start; zero and above mean the activity was started for a result
         * that goes to the entry below.
         */
        int requestCode;
        /**
         * Track the lifecycle state so pause, stop and back run each controller step only once.
         */
        boolean paused, stopped;
        /**
         * The simple class name plus a running number, such as MainView#2, used in every printed
         * line.
         */
        String name;
    }

    // Opened in run on the process's standard output descriptor, UTF-8 and flushing each line.
    static PrintStream out;
    static Application app;
    static OkHttpClient client;
    // Back stack, bottom first; the read loop ends once it is empty.
    static final List<Entry> stack = new ArrayList<>();
    // Web views in the order they were first seen; index plus one names them page1, page2 and so
    // on.
    static final List<WebView> webs = new ArrayList<>();
    // answers maps a handler name to the reply the page gives when the app calls it. pageCalls
    // maps each pending page callback id to the handler that was called, so the reply can be
    // labeled.
    static final Map<String, String> answers = new HashMap<>(), pageCalls = new HashMap<>();
    // Name and number pairs; a pair's 1-based position is its contact id.
    static final List<String[]> contacts = new ArrayList<>();
    // Dialog and popup windows of the last process round, compared with the current ones to report
    // which opened and which closed.
    static List<View> windowsSeen = new ArrayList<>();
    // toastsSeen counts the toasts already printed, count numbers the page callback ids, and
    // activities numbers the activity names.
    static int toastsSeen, count, activities;
    // Only one pending permission request and one pending result are kept, each with the entry
    // that asked; a newer request replaces the older one.
    static Entry permissionFrom, resultFrom;
    static ShadowActivity.IntentForResult pendingPermission, pendingResult;
    // Set when run ends normally. It is volatile because the shutdown hook reads it on its own
    // thread.
    static volatile boolean quitting;

    @Test
    public void run() throws Exception {
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // Registered first, so that a call to System.exit by the app still prints the last toasts
        // and starts.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!quitting) {
                // The main thread waits in System.exit: report what the app did last without running it.
                toasts();
                // Drains the top activity's pending starts; a request code below zero is printed
                // as a plain start.
                for (ShadowActivity.IntentForResult s; !stack.isEmpty() && (s = shadowOf(top().c.get()).getNextStartedActivityForResult()) != null; ) {
                    say("activity: " + top().name + " asks to start" + (s.requestCode >= 0 ? " (for result " + s.requestCode + ")" : "") + " " + describe(s.intent));
                }
                out.println("app: the process ended (System.exit)");
            }
        }));
        app = RuntimeEnvironment.getApplication();
        say("app: " + app.getClass().getSimpleName() + " created");
        // A setting of the start: every request of the app's client goes to the stand-in server.
        final int port = Integer.getInteger("start.port");
        client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        // Installed as OkHttpUtils' client, so the app's requests through that library take the
        // rewrite.
        OkHttpUtils.initClient(client);
        // One Provider class serves both the contacts and the media store authorities.
        Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        // Mounted so the app sees external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A phone's display has a status bar (Robolectric's starts with none): the window gets its inset.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        // Calls setStatusBarBehavior(STANDARD_STATUS_BAR) on the default display's SystemUi. The
        // class, its nested enum and the constant are all reached by reflection by name.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"), "setStatusBarBehavior",
                ReflectionHelpers.ClassParameter.from(Class.forName(systemUi.getName() + "$StatusBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, "STANDARD_STATUS_BAR")));

        String url = System.getProperty("start.url", "");
        // Without start.url the app starts as from the launcher; with it, the app gets a browsable
        // VIEW of that URL.
        Intent launch = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Both forms target LoadView explicitly, with NEW_TASK as for a start from outside an
        // activity.
        launch.setClassName(app, LoadView.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launch, -1);
        // Pumps the looper every 20 ms while LoadView is on top, for up to 30 s of real time, so
        // ready prints only after LoadView has moved on or the time has run out.
        long end = System.currentTimeMillis() + 30000;
        while (!stack.isEmpty() && top().c.get() instanceof LoadView && end > System.currentTimeMillis()) {
            process();
            Thread.sleep(20);
        }
        process();
        say("ready");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Without a console, as when a script is piped in, each command is echoed with > before
        // its effects are printed.
        boolean echo = System.console() == null;
        // Stops at the end of input, at quit, or once no activity is left.
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (echo) {
                out.println("> " + line);
            }
            // Split into at most three parts, so the last argument may contain spaces. For
            // example, call share {"a": 1} gives a=share and b={"a": 1}.
            String[] w = line.split("\\s+", 3);
            try {
                if (w[0].equals("quit")) {
                    break;
                }
                command(w[0], w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "", line);
                process();
            } catch (Throwable e) {
                say("error: " + e);
                e.printStackTrace();
            }
        }
        if (stack.isEmpty()) {
            say("app: no activity left");
        }
        // Marks a normal end, so the shutdown hook prints nothing.
        quitting = true;
    }

    static void command(String cmd, String a, String b, String line) throws Exception {
        // Everything after the command word; commands whose single argument may contain spaces use
        // it.
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        // Only page commands look up the shown web view; page() throws when none is shown, which
        // the loop prints as an error.
        WebView web = cmd.matches("call|load|title|fetch") ? page() : null;
        switch (cmd) {
            case "call":
                if (!((Page) Shadow.extract(web)).ready) {
                    say("page: the bridge is not in the page yet");
                    break;
                }
                // Ids page_cb_1, page_cb_2 and so on remember the called handler, so the app's
                // reply can be printed as the answer to it.
                String id = "page_cb_" + (++count);
                pageCalls.put(id, a);
                toNative(web, new JSONObject().put("handlerName", a).put("data", b).put("callbackId", id));
                break;
            case "answer":
                // Kept for later: each later call from the app to handler a gets b as the page's
                // reply.
                answers.put(a, b);
                break;
            case "load":
                WebViewClient webClient = shadowOf(web).getWebViewClient();
                // The client is asked first, as a WebView does for a navigation. If it keeps the
                // URL, the page opens here and its load callbacks run.
                if (webClient != null && webClient.shouldOverrideUrlLoading(web, request(rest))) {
                    say(tag(web) + ": the app took " + rest);
                } else {
                    say(tag(web) + " opens " + rest);
                    open(web, rest, true);
                }
                break;
            case "title":
                WebChromeClient chrome = shadowOf(web).getWebChromeClient();
                if (chrome != null) {
                    chrome.onReceivedTitle(web, rest);
                }
                break;
            case "fetch":
                WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(rest));
                if (r == null) {
                    say("fetch: not served by the app (the web view loads it from the network)");
                } else {
                    // A null data stream yields no bytes; the body is printed as UTF-8 with its
                    // newlines escaped, to stay on one line.
                    byte[] body = readAll(r.getData());
                    say("fetch: served by the app: " + r.getMimeType() + " " + r.getEncoding() + " " + body.length + " bytes: "
                            + new String(body, StandardCharsets.UTF_8).replace("\n", "\\n"));
                }
                break;
            case "tap":
                tap(rest);
                break;
            case "type":
                // Text goes to the top window's field, found by id name first and then by text.
                View field = find(windows().get(windows().size() - 1), a);
                if (field instanceof EditText) {
                    // Focused first, as after a tap, before the text is set.
                    field.requestFocus();
                    ((EditText) field).setText(b);
                } else {
                    say("no text field " + a);
                }
                break;
            case "key":
                // The name is upper-cased into KEYCODE_ form, so back gives KEYCODE_BACK; a down
                // and an up event go to the top window's root view.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + a.toUpperCase());
                View target = windows().get(windows().size() - 1);
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "pull":
                pull(a.equals("up"));
                break;
            case "screen":
                for (View window : windows()) {
                    say("== " + kind(window));
                    screen(window);
                }
                break;
            case "shot":
                shot(new File(rest));
                break;
            case "grant":
            case "deny":
                permission(cmd.equals("grant"));
                break;
            case "result":
                result(line.split("\\s+"));
                break;
            case "contact":
                contacts.add(new String[]{a, b});
                say("contact: " + ContactsContract.Contacts.CONTENT_URI + "/" + contacts.size());
                break;
            case "frame":
                // A frame goes only to a camera that is open and not released; the file's bytes
                // are passed as they are to the preview callback.
                if (Cam.last == null || ((ShadowCamera) Shadow.extract(Cam.last)).isReleased()) {
                    say("camera: not open");
                } else {
                    ((ShadowCamera) Shadow.extract(Cam.last)).invokePreviewCallback(Files.readAllBytes(new File(rest).toPath()));
                }
                break;
            case "wechat":
                // WeChat comes back: it starts the entry activity, which gets the pay result.
                Intent intent = new Intent().setClassName(app, WXPayEntryActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent, -1);
                PayResp resp = new PayResp();
                // a must be an integer error code; b, which may be empty, becomes the transaction.
                resp.errCode = Integer.parseInt(a);
                resp.transaction = b;
                ((WXPayEntryActivity) top().c.get()).onResp(resp);
                break;
            case "wait":
                // Real time passes (other threads work) and the main thread runs what comes due.
                long start = System.currentTimeMillis(), least = a.isEmpty() ? 1000 : (long) (Double.parseDouble(a) * 1000);
                // Waits at least a seconds (1 by default, fractions allowed). After that it keeps
                // waiting while the HTTP client has calls running or queued, up to 30 s in total.
                while (System.currentTimeMillis() - start < least || (System.currentTimeMillis() - start < 30000
                        && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0)) {
                    process();
                    Thread.sleep(50);
                }
                break;
            default:
                say("commands: call H DATA, answer H DATA, load URL, title TEXT, fetch URL, tap NAME, type NAME TEXT, key back|enter, "
                        + "pull down|up, screen, shot FILE, grant, deny, result ok|cancel [file=PATH] [uri=URI] [key=value...], "
                        + "contact NAME NUMBER, frame FILE, wechat ERRCODE [TRANSACTION], wait [SECONDS], quit");
        }
    }

    // ---- Android: activities, results, permissions, windows, toasts

    static Entry top() {
        // Fails on an empty stack.
        return stack.get(stack.size() - 1);
    }

    /** Starts an activity of the app as Android does: the one below pauses and stops. */
    static void startActivity(Intent intent, int requestCode) throws Exception {
        // The class named by the Intent's component is built with that Intent. The new activity is
        // the task root only when every entry below it is finishing.
        Entry e = new Entry();
        e.intent = intent;
        e.requestCode = requestCode;
        e.c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        e.name = e.c.get().getClass().getSimpleName() + "#" + (++activities);
        boolean root = true;
        for (Entry below : stack) {
            root &= below.c.get().isFinishing();
        }
        shadowOf(e.c.get()).setIsTaskRoot(root);
        Entry from = stack.isEmpty() ? null : top();
        // The entry below is paused before the new activity is set up and stopped after it, unless
        // it is already finishing. This matches Android's order of pausing the old activity,
        // starting the new one, then stopping the old.
        if (from != null) {
            pause(from);
        }
        stack.add(e);
        say("activity: " + e.name + " starts" + (requestCode >= 0 ? " (for result " + requestCode + ")" : "") + " " + describe(intent));
        // Runs create, start, post-create, resume and visible.
        e.c.setup();
        if (from != null && !from.c.get().isFinishing()) {
            stop(from);
        }
    }

    static void pause(Entry e) {
        // The flag keeps a second pause from reaching the controller.
        if (!e.paused) {
            e.c.pause();
            e.paused = true;
        }
    }

    static void stop(Entry e) {
        // Pauses first, so that stop always follows pause.
        pause(e);
        if (!e.stopped) {
            e.c.stop();
            e.stopped = true;
        }
    }

    /** The activity comes back to the front. */
    static void back(Entry e) {
        // A stopped entry is restarted and then resumed; an entry that is only paused, such as one
        // behind a permission screen, is only resumed.
        if (e.stopped) {
            e.c.restart();
            e.stopped = false;
        }
        if (e.paused) {
            e.c.resume();
            e.paused = false;
        }
    }

    /** Runs what is due on the main thread and reports what the app did, until nothing changes. */
    static void process() throws Exception {
        // At most 100 rounds, each running the main-looper tasks due within 50 ms of looper time
        // and then reporting. Only starts and finishes count as a change, so new toasts or windows
        // alone do not bring another round.
        for (int round = 0; round < 100 && !stack.isEmpty(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = false;
            toasts();
            List<View> now = new ArrayList<>();
            for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
                // Activity windows are left out, so only dialogs and popups are reported as
                // windows.
                if (!isDecor(v)) {
                    now.add(v);
                    if (!windowsSeen.contains(v)) {
                        // A new window is printed with its visible texts joined by |.
                        say(kind(v) + ": " + String.join(" | ", texts(v, new ArrayList<>())));
                    }
                }
            }
            for (View v : windowsSeen) {
                if (!now.contains(v)) {
                    say(kind(v) + " closed");
                }
            }
            windowsSeen = now;
            Entry top = top();
            // Drains every start the top activity asked for; top was taken before the loop, so a
            // newly started activity's own starts wait for the next round.
            for (ShadowActivity.IntentForResult s; (s = shadowOf(top.c.get()).getNextStartedActivityForResult()) != null; changed = true) {
                // A permission request is held for grant or deny, and the asking activity pauses
                // as if a system screen covered it.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(s.intent.getAction())) {
                    pendingPermission = s;
                    permissionFrom = top;
                    say("permission: " + top.name + " asks for "
                            + String.join(", ", s.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (code " + s.requestCode + ")");
                    pause(top);
                } else if (s.intent.getComponent() != null && s.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    startActivity(s.intent, s.requestCode);
                } else {
                    say("activity: another app starts" + (s.requestCode >= 0 ? " (for result " + s.requestCode + ")" : "") + " " + describe(s.intent));
                    if (s.requestCode >= 0) {
                        pendingResult = s;
                        resultFrom = top;
                        stop(top);
                    }
                }
            }
            // Scans from the top down, so removing an entry leaves the lower indices valid.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.c.get().isFinishing()) {
                    changed = true;
                    finished(i);
                }
            }
            if (!changed) {
                break;
            }
        }
    }

    static void toasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Prints only the toasts after toastsSeen; each text is read by reflection from the toast
        // shadow's text field.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            say("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
    }

    /** An activity finished: its result goes to the one below, which comes back to the front. */
    static void finished(int i) {
        Entry e = stack.remove(i);
        ShadowActivity shadow = shadowOf(e.c.get());
        // The finished activity's result code and data are printed only when it was started for a
        // result.
        say("activity: " + e.name + " finished" + (e.requestCode >= 0 ? ", result " + shadow.getResultCode() + " " + describe(shadow.getResultIntent()) : ""));
        pause(e);
        // i equals the size after removal only when the finished entry was the top. Then the entry
        // below gets the result, if one was asked for, and comes back before the finished one is
        // stopped and destroyed.
        if (i == stack.size() && !stack.isEmpty()) {
            Entry parent = top();
            if (e.requestCode >= 0) {
                shadowOf(parent.c.get()).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            back(parent);
        }
        stop(e);
        e.c.destroy();
    }

    /** The system's permission screen answers, as an activity result to the request. */
    static void permission(boolean grant) {
        // Answers only the latest request, and only once.
        if (pendingPermission == null) {
            say("no permission request");
            return;
        }
        String[] names = pendingPermission.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (grant) {
                shadowOf(app).grantPermissions(names[i]);
            } else {
                // Android: once denied, the app is told to show a rationale next time.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], true);
            }
            // Each permission is granted or denied alike; the results line up with the names by
            // index.
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent request = pendingPermission.intent;
        pendingPermission = null;
        // Delivered as RESULT_OK on the request Intent with the names and results extras; the
        // asking entry then comes back to the front.
        shadowOf(permissionFrom.c.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        back(permissionFrom);
    }

    /** The other app started for a result returns it (camera and crop write the file to the Intent's output). */
    static void result(String[] words) throws Exception {
        if (pendingResult == null) {
            say("no app is waiting to give a result");
            return;
        }
        // Only the word ok gives RESULT_OK; anything else is a cancel.
        boolean ok = words.length > 1 && words[1].equals("ok");
        // A data Intent exists when the result is ok or extra words follow; a bare cancel gets
        // null data.
        Intent data = ok || words.length > 2 ? new Intent() : null;
        Uri output = pendingResult.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        for (int i = 2; i < words.length; i++) {
            // Each word is split at its first =; a word without = throws, and the loop prints the
            // error.
            String key = words[i].substring(0, words[i].indexOf('=')), value = words[i].substring(key.length() + 1);
            // With a file-scheme EXTRA_OUTPUT, file= copies the file to that output, as camera and
            // crop apps write there, and points data at it; otherwise the file's own Uri is sent.
            if (key.equals("file") && output != null && "file".equals(output.getScheme())) {
                new File(output.getPath()).getParentFile().mkdirs();
                Files.copy(new File(value).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                data.setData(output);
            } else if (key.equals("file")) {
                data.setData(Uri.fromFile(new File(value).getAbsoluteFile()));
            } else if (key.equals("uri")) {
                data.setData(Uri.parse(value));
            } else {
                data.putExtra(key, value);
            }
        }
        Entry from = resultFrom;
        ShadowActivity.IntentForResult request = pendingResult;
        pendingResult = null;
        say("activity: the other app returns " + (ok ? "RESULT_OK " : "RESULT_CANCELED ") + describe(data));
        shadowOf(from.c.get()).receiveResult(request.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        back(from);
    }

    /** An activity's window (activity windows get a DecorContext; dialogs and popups do not). */
    static boolean isDecor(View v) {
        for (Entry e : stack) {
            if (e.c.get().getWindow() != null && e.c.get().getWindow().peekDecorView() == v) {
                return true;
            }
        }
        // Falls back to the context's class name for activity windows that are no longer on the
        // stack.
        return v.getContext().getClass().getSimpleName().equals("DecorContext");
    }

    /** The top activity's window and the windows over it, bottom to top. */
    static List<View> windows() {
        // Starts at the top activity's decor and takes only the later non-activity windows in the
        // window list, so the dialogs of lower activities are left out.
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews(), list = new ArrayList<>();
        View decor = top().c.get().getWindow().getDecorView();
        list.add(decor);
        for (int i = all.indexOf(decor) + 1; i < all.size(); i++) {
            if (!isDecor(all.get(i))) {
                list.add(all.get(i));
            }
        }
        return list;
    }

    static String kind(View window) {
        for (Entry e : stack) {
            if (e.c.get().getWindow().peekDecorView() == window) {
                return e.name;
            }
        }
        // A non-activity window counts as a popup when its class name contains Popup, otherwise as
        // a dialog.
        return window.getClass().getName().contains("Popup") ? "popup" : "dialog";
    }

    static boolean visible(View v) {
        // Shown, and at least partly inside the visible area.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    static String idName(View v) {
        try {
            // The id's resource entry name, or null for NO_ID or an id that has no resource name.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static List<String> texts(View v, List<String> list) {
        // Depth-first, in tree order, collecting only visible TextViews with non-empty text.
        if (v instanceof TextView && visible(v) && ((TextView) v).getText().length() > 0) {
            list.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), list);
        }
        return list;
    }

    // Invisible views are skipped together with all their children.
    static void screen(View v) {
        if (!visible(v)) {
            return;
        }
        // Printed by id name, or by class name when the view has none.
        String id = idName(v) == null ? v.getClass().getSimpleName() : idName(v);
        if (v instanceof WebView) {
            say("  " + id + ": " + tag((WebView) v) + " " + ((WebView) v).getUrl());
        } else if (v instanceof EditText) {
            say("  " + id + ": [" + ((EditText) v).getText() + "] (" + ((EditText) v).getHint() + ")");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            say("  " + id + ": " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            screen(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The visible view with that id name, else the one with that text. */
    static View find(View root, String name) {
        // The whole tree is searched by id first and then by trimmed text, so an id match anywhere
        // wins over any text match.
        View v = find(root, name, true);
        return v != null ? v : find(root, name, false);
    }

    static View find(View v, String name, boolean byId) {
        if (!visible(v)) {
            return null;
        }
        if (byId ? name.equals(idName(v)) : v instanceof TextView && ((TextView) v).getText().toString().trim().equals(name)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), name, byId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the top window: the view, or the nearest one that takes clicks, or its list's row. */
    static void tap(String name) {
        List<View> windows = windows();
        View v = find(windows.get(windows.size() - 1), name);
        if (v == null) {
            say("no view " + name + " in the top window (" + kind(windows.get(windows.size() - 1)) + ")");
            return;
        }
        // Walks from the view up through its parents. A row of an AdapterView gets an item click
        // at its position; otherwise the first view with a click listener is clicked. If neither
        // is found, the view itself is clicked.
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int position = list.getPositionForView(x);
                list.performItemClick(x, position, list.getItemIdAtPosition(position));
                return;
            }
            if (x.hasOnClickListeners()) {
                x.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** A finger drag on the pull-able layout of the shown page. */
    static void pull(boolean up) {
        View layout = page();
        // Climbs from the shown web view to the nearest PullAbleLayout by class name; with none,
        // layout ends null and the next line throws.
        while (layout != null && !layout.getClass().getSimpleName().equals("PullAbleLayout")) {
            layout = (View) layout.getParent();
        }
        // The drag starts at 20% of the height going down, or 80% going up, and moves 6% of the
        // height per step. For a height of 1000 going down, it runs from 200 to 800 in 10 steps.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * (up ? 0.8f : 0.2f), step = layout.getHeight() * (up ? -0.06f : 0.06f);
        // Moves are 16 ms apart, and the up event comes at 176 ms, one step after the last move.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    /** A PNG of the top activity's window with the dialogs and popups over it. */
    static void shot(File file) throws Exception {
        List<View> windows = windows();
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            Rect at = new Rect();
            // A window that dims behind darkens everything drawn so far by its dimAmount; 0.6
            // gives alpha 153.
            if (w != decor && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Each window is placed in the screen-sized bitmap by its gravity and x, y offsets;
            // the decor sits at the top left with no offset.
            Gravity.apply(w == decor ? Gravity.TOP | Gravity.LEFT : lp.gravity, w.getWidth(), w.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), w == decor ? 0 : lp.x, w == decor ? 0 : lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream o = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        say("shot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    // ---- The page: the script side of the bridge in the shown web view

    /** The shown web view of the top activity. */
    static WebView page() {
        // Breadth-first from the top activity's decor, so the shallowest shown WebView wins.
        List<View> views = new ArrayList<>();
        views.add(top().c.get().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof WebView && v.isShown()) {
                return (WebView) v;
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        throw new IllegalStateException("no page is shown");
    }

    static String tag(WebView web) {
        if (!webs.contains(web)) {
            webs.add(web);
        }
        // Registers the view on first sight, so a web view keeps its number for the whole session.
        return "page" + (webs.indexOf(web) + 1);
    }

    /** The web view opens a URL: the client's callbacks as a WebView calls them; the bridge's script makes the page ready. */
    static void open(WebView web, String url, boolean push) {
        Page page = Shadow.extract(web);
        // Cleared so that call waits until the bridge script runs again in the new page.
        page.ready = false;
        if (push) {
            // Back navigation passes false, so the URL already in history is not pushed again.
            page.pushEntryToHistory(url);
        }
        WebViewClient client = page.getWebViewClient();
        WebChromeClient chrome = page.getWebChromeClient();
        if (client != null) {
            // Same order as a WebView: page started, progress 100, then page finished.
            client.onPageStarted(web, url, null);
        }
        if (chrome != null) {
            chrome.onProgressChanged(web, 100);
        }
        if (client != null) {
            client.onPageFinished(web, url);
        }
    }

    /** The page's script sends a message to the bridge's JavaScript interface. */
    static void toNative(WebView web, JSONObject message) throws Exception {
        // The interface object the app registered under JsBridgeNative. Its send method is called
        // by reflection with the message's JSON text, as the page's script would call it.
        Object bridge = ((Page) Shadow.extract(web)).getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class);
        // Needed to invoke a public method declared in a class that may not itself be public.
        send.setAccessible(true);
        send.invoke(bridge, message.toString());
    }

    /** Script the app runs in the page: the bridge's page script, or a message from native. */
    static void fromNative(WebView web, Page page, String script) throws Exception {
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        // A script that is not a message is either the bridge's setup script, which makes the page
        // ready, or any other script, which is printed.
        if (!script.startsWith(prefix)) {
            if (script.contains("WebViewJavascriptBridge=")) {
                page.ready = true;
            } else {
                say(tag(web) + " <- script " + script);
            }
            return;
        }
        // Between the prefix and the last ) lies a JS string literal holding JSON, so JSONTokener
        // first reads the string and that string is then parsed as an object.
        JSONObject m = new JSONObject((String) new JSONTokener(script.substring(prefix.length(), script.lastIndexOf(')'))).nextValue());
        // Before the page is ready, messages are still printed but marked as lost, and calls are
        // not answered.
        String lost = page.ready ? "" : "   (lost: the bridge is not in the page)";
        // A responseId marks the app's reply to a call the page made; its id is removed from
        // pageCalls once printed.
        if (m.has("responseId")) {
            String call = pageCalls.remove(m.getString("responseId"));
            say(tag(web) + " <- answer" + (call == null ? "" : " to " + call) + ": " + m.optString("responseData") + lost);
            return;
        }
        String name = m.optString("handlerName");
        say(tag(web) + " <- " + name + " " + m.optString("data") + lost);
        if (page.ready && m.has("callbackId")) {
            // A handler with no answer set gets an empty reply.
            String answer = answers.containsKey(name) ? answers.get(name) : "";
            toNative(web, new JSONObject().put("responseId", m.getString("callbackId")).put("responseData", answer));
        }
    }

    static WebResourceRequest request(final String url) {
        // A main-frame GET with a user gesture, no redirect and no headers, the way a tapped link
        // reaches the client.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /** The web view, with the page played: loads run the client's callbacks; scripts reach the page. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @RealObject
        WebView web;
        boolean ready;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // javascript: URLs only run script. Other URLs are printed and opened in a posted
            // task, so the page callbacks run on a later looper turn, not inside the loadUrl call.
            if (!url.startsWith("javascript:")) {
                this.ready = false;
                say(tag(this.web) + " loads " + url);
                new android.os.Handler(Looper.getMainLooper()).post(() -> open(this.web, url, true));
            }
        }

        @Implementation
        protected void goBack() {
            // Read before super.goBack, because going back changes the history.
            boolean can = canGoBack();
            super.goBack();
            if (can) {
                say(tag(this.web) + " goes back to " + getUrl());
                // Opens the URL already in history without pushing it again.
                open(this.web, getUrl(), false);
            }
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            try {
                // Every script the app runs is fed to fromNative; a script that fails to parse is
                // printed, not thrown.
                fromNative(this.web, this, script);
            } catch (Exception e) {
                say(tag(this.web) + " <- unreadable script: " + e);
            }
        }
    }

    /** The camera: keeps the one opened so that `frame` can show it a picture. */
    @Implements(Camera.class)
    public static class Cam extends ShadowCamera {
        static Camera last;

        @Implementation
        protected static Camera open() {
            // Each open is recorded in last, so frame feeds the most recently opened camera.
            return last = ShadowCamera.open();
        }

        @Implementation
        protected static Camera open(int id) {
            return last = ShadowCamera.open(id);
        }
    }

    /** The phone's contacts (the people added with `contact`) and its media store (which indexes a file under its own Uri). */
    public static class Provider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Takes arg as a file path and returns its file Uri under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are _id, display_name, contact_id and data1. The contact's position plus
            // one fills both ids, and data1 holds the number.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "contact_id", "data1"});
            List<String> path = uri.getPathSegments();
            for (int i = 0; i < contacts.size(); i++) {
                String id = "" + (i + 1);
                // Under contacts, a Uri matches every contact or only the id in its second path
                // segment. Other Uris match on the first selection argument, or match everything
                // when there is none.
                boolean match = path.get(0).equals("contacts") ? path.size() < 2 || path.get(1).equals(id)
                        : args == null || args.length == 0 || args[0].equals(id);
                if (match) {
                    cursor.addRow(new Object[]{id, contacts.get(i)[0], id, contacts.get(i)[1]});
                }
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String describe(Intent i) {
        if (i == null) {
            return "(no data)";
        }
        StringBuilder b = new StringBuilder();
        // Action, short component class name, data and type, skipping nulls, then each extra as
        // key=value.
        for (Object part : new Object[]{i.getAction(), i.getComponent() == null ? null : i.getComponent().getShortClassName(), i.getData(), i.getType()}) {
            if (part != null) {
                b.append(part).append(' ');
            }
        }
        Bundle extras = i.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            b.append(key).append('=').append(extras.get(key)).append(' ');
        }
        return b.toString().trim();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns 0 or -1; a null stream gives an empty array.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static void say(String text) {
        out.println(text);
    }
}
