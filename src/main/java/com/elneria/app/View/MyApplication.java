/*
 * Configures the shared OkHttp client with a TLS socket factory built on the default trust
 * manager, and starts ShareSDK and Bugly when the process starts. The static init method lazily
 * creates and returns one shared instance, which holds two registries. The first is a list of live
 * activities, which add themselves in onCreate and remove themselves in onDestroy so exit and root
 * can finish them. The second is a string-keyed map of shared items, which LoadView fills and
 * MainView reads.
 */
package com.elneria.app.View;

import android.app.Activity;
import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.elneria.app.Util.SSLSocketFactoryCompat;
import com.tencent.bugly.Bugly;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    /**
     * These are keys for setItem and getItem. LoadView.start writes lang, css, config and the
     * scheme URL, and MainView reads config and close data.
     */
    public static final String GLOBAL_SCHEME_URL = "schemeUrl";
    public static final String GLOBAL_LANG = "lang";
    public static final String GLOBAL_CSS = "css";
    public static final String GLOBAL_CONFIG = "globalConfig";
    public static final String GLOBAL_CLOSE_DATA = "closeData";
    public static final String GLOBAL_WE_CHAT_PAY = "weChatPay";

    public static final int REQUEST_CHILD_ACTIVITY = 1;
    public static final int REQUEST_TEL_LIST = 2;
    public static final int REQUEST_PHOTOGRAPH = 3;
    public static final int REQUEST_PHOTOGRAPH_CROP = 4;
    public static final int REQUEST_ALBUM = 5;
    public static final int REQUEST_ALBUM_CROP = 6;
    public static final int REQUEST_PAY_WE_PAY = 7;
    public static final int REQUEST_CARD_SCAN = 8;
    /**
     * RESULT_CODE_GOTO_INDEX is the result that root sets on every activity it finishes.
     */
    public static final int RESULT_CODE_CLOSE_ACTIVITY = 1;
    public static final int RESULT_CODE_GOTO_INDEX = 2;

    private static MyApplication instance;
    private List<Activity> activityList = new LinkedList<>();
    private HashMap<String, Object> dataList = new HashMap<>();

    public void onCreate() {
        super.onCreate();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            // Use the platform's default trust store for certificate checks
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            // Only the first trust manager is used, and it is cast to the X509 type the socket
            // factory and builder need.
            X509TrustManager xtm = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLSocketFactory sslSocketFactory = new SSLSocketFactoryCompat(xtm);
            builder.sslSocketFactory(sslSocketFactory, xtm);
        } catch (Exception e) {
        }
        OkHttpUtils.initClient(builder.build());
        ShareSDK.initSDK(this);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Synchronized lazy creation ensures that concurrent first callers share one instance.
     */
    public static synchronized MyApplication init() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        this.activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        this.activityList.remove(activity);
    }

    public void exit() {
        // Every registered activity is finished before the process is ended.
        for (Activity activity : this.activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        System.exit(0);
    }

    /**
     * Only non-root activities are finished, with RESULT_CODE_GOTO_INDEX, so the root activity
     * stays open to receive that code.
     */
    public void root() {
        for (Activity activity : this.activityList) {
            if (!activity.isTaskRoot()) {
                activity.setResult(RESULT_CODE_GOTO_INDEX);
                activity.finish();
            }
        }
    }

    public void setItem(String name, Object value) {
        // An existing value under the same name is overwritten, and getItem returns null for names
        // never set or already removed.
        this.dataList.put(name, value);
    }

    public Object getItem(String name) {
        return this.dataList.get(name);
    }

    public void removeItem(String name) {
        this.dataList.remove(name);
    }
}
