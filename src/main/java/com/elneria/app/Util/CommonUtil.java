/*
 * Gathers stateless static helpers: null-to-empty strings, unit conversion, package and network
 * lookups, extension parsing, MD5, regex search, keyboard control, folder creation, WebView
 * cookies and a version-aware background setter. Many return a neutral value such as "", 0, -1,
 * null or false instead of throwing when a lookup or input fails, and several lean on string() for
 * that.
 */
package com.elneria.app.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elneria.app.R;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Small static helpers shared by the app.
 */
public class CommonUtil {

    /** null as "". */
    public static String string(String str) {
        return str == null ? "" : str;
    }

    /** For native-to-page calls whose answer nobody needs. */
    public static CallBackFunction callBackFunction() {
        // The returned callback ignores whatever data the page sends back.
        return new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        };
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5 + 0.5,
        // giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        // Divides by scaledDensity, which includes the user's font scale: 42 px at 3.0 gives 14.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** This app's PackageInfo, or null. */
    public static PackageInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** {name, packageName, versionName, versionCode}; empty without package info. */
    public static JSONObject getAppInfoToJson(Context context) {
        JSONObject json = new JSONObject();
        PackageInfo info = getAppInfo(context);
        if (info != null) {
            try {
                // Concatenating with "" turns the label CharSequence into a String.
                json.put("name", string("" + context.getApplicationInfo().loadLabel(context.getPackageManager())));
                json.put("packageName", info.packageName);
                json.put("versionName", string(info.versionName));
                json.put("versionCode", info.versionCode);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /** The id of R.string.&lt;name&gt;, or 0. */
    public static int resourcesStringId(String name) {
        try {
            // Reads the generated R.string field by name through reflection; an unknown name
            // throws, so 0, which is never a valid resource id, comes back.
            return R.string.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The ConnectivityManager type of the active network, or -1 with none. */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // E.g. ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; a network that exists but is not
        // connected also gives -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** The extension of the URL's path (query and fragment left out), or "". */
    public static String getURLExtension(String url) {
        if (url == null) {
            return "";
        }
        // Uri.getPath leaves out query and fragment: "/a/b.mp4?t=1#x" gives path "/a/b.mp4" and so
        // "mp4".
        return getFileExtension(Uri.parse(url).getPath(), "");
    }

    /** The extension of the path's file name, or defaultExtension where it has none. */
    public static String getFileExtension(String path, String defaultExtension) {
        // Only the part after the last slash counts, so a dot in a folder name is ignored:
        // "dir.v2/file" has no extension.
        String name = string(path).substring(string(path).lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // "a.tar.gz" gives "gz", while "name." gives the default; ".hidden" has its dot at 0 and
        // gives "hidden".
        return dot < 0 || dot == name.length() - 1 ? defaultExtension : name.substring(dot + 1);
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes, or "" on failure. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte non-negative, so it prints as exactly two hex
                // digits, 32 characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the pattern is found in the text; false for a null text or a bad pattern. */
    public static boolean regex(String text, String pattern) {
        try {
            // find looks for a match anywhere: "abc123" with "\\d+" is true; a null or invalid
            // pattern throws and is turned into false.
            return text != null && Pattern.compile(pattern).matcher(text).find();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean inStringArray(String text, String[] array) {
        for (String item : array) {
            // Null items are skipped, and a null text never matches because equals(null) is false.
            if (item != null && item.equals(text)) {
                return true;
            }
        }
        return false;
    }

    public static void openInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void closeInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies its window's token, so any view in the same window works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True when the folder exists afterwards. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory makes that a
        // success; a plain file at the path still gives false.
        return dir.mkdirs() || dir.isDirectory();
    }

    /** The cookies for the view's URL, or "". */
    public static String getWebViewCookie(WebView webView) {
        String url = webView.getUrl();
        // getUrl is null before any page has loaded, which gives "" without asking CookieManager.
        return url == null ? "" : string(CookieManager.getInstance().getCookie(url));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists only from API 16, so older devices use the earlier method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
