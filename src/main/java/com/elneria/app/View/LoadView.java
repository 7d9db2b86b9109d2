/*
 * Runs the startup screen, which decides which global config JSON to start the app with and then
 * hands off to MainView. initLoad reads the cached config and calls getVersion with the cached
 * version, or with an empty string when there is no cache. getVersion posts the version query with
 * stored extra fields and the app's version code and name. On a mismatch, it calls getConfig to
 * download, cache and use a fresh config; otherwise it reuses the cache. Network errors and
 * cancellations also fall back to the cache, and the process exits when none exists. start
 * publishes the config through MyApplication and replaces this screen with MainView.
 */
package com.elneria.app.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.elneria.app.R;
import com.elneria.app.Config.GlobalConfig;
import com.elneria.app.Config.VersionConfig;
import com.elneria.app.Event.KeyValueEvent;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.OkRequestCallbackUtil;
import com.elneria.app.Util.OkRequestUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadView extends Activity {
    /**
     * This key in KeyValueEvent storage holds a JSON object whose entries are added as POST fields
     * to the config request.
     */
    public static final String API_CONFIG_QUERY = "api_config_query";
    /**
     * This holds the same kind of JSON object, used for the version request.
     */
    public static final String API_VERSION_QUERY = "api_config_version";

    private Context context;
    /**
     * This is the storage key under which the last downloaded config JSON is kept for version
     * comparison and offline fallback.
     */
    private String CONFIG_NAME = "globalConfig";
    /**
     * It stays null when CommonUtil.getAppInfo returns null, and the versionCode and versionName
     * fields are then left out of both requests.
     */
    private PackageInfo packageInfo = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.init().addActivity(this);
        setContentView(R.layout.load_view);
        this.context = this;
        this.packageInfo = CommonUtil.getAppInfo(this.context);

        initLoad();
    }

    public void onDestroy() {
        MyApplication.init().removeActivity(this);
        super.onDestroy();
    }

    private void exit() {
        Toast toast = Toast.makeText(this.context, "系统异常，请稍后再试", Toast.LENGTH_LONG);
        toast.show();
        System.exit(0);
    }

    /**
     * The stored value is normalized with CommonUtil.string before the empty check. Passing true
     * ends the process when no config was ever cached, so fallback paths never start the app with
     * nothing. initLoad passes false because it only tests whether a cache exists.
     */
    private String getCache(boolean isExit) {
        String globalConfig = KeyValueEvent.getData(this.context, CONFIG_NAME);
        globalConfig = CommonUtil.string(globalConfig);
        if (isExit && globalConfig.equals("")) {
            exit();
        }
        return globalConfig;
    }

    /**
     * This posts the config request and passes the response to loadCallback, storing it first. If
     * the request fails or is cancelled, the cached config is passed instead.
     */
    private void getConfig(final LoadCallback loadCallback) {
        OkRequestUtil requestUtil = new OkRequestUtil(this);
        String apiParamsJson = CommonUtil.string(KeyValueEvent.getData(this, API_CONFIG_QUERY));
        JSONObject apiParams = null;
        // A missing or unparsable stored query leaves apiParams null, so the request carries only
        // the version fields.
        if (!apiParamsJson.equals("")) {
            try {
                apiParams = new JSONObject(apiParamsJson);
            } catch (JSONException ignored) {
            }
        }
        if (apiParams != null) {
            Iterator<String> iterator = apiParams.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // The value stays empty when getString throws, so the key is still sent, with an
                // empty value.
                String val = "";
                try {
                    val = apiParams.getString(key);
                } catch (JSONException ignored) {
                }
                LogUtils.d(key + ": " + val);
                requestUtil.addParam(key, val);
            }
        }
        if (this.packageInfo != null) {
            requestUtil.addParam("versionCode", this.packageInfo.versionCode);
            requestUtil.addParam("versionName", this.packageInfo.versionName);
        }
        requestUtil.post("https://app.config-host.example/app/index.php?m=Config&a=index", new OkRequestCallbackUtil() {
            public void onSuccess(String result, int id) {
                LogUtils.d("拉取了配置接口: " + result);
                // Storing the fresh config lets the next launch compare its version and start
                // offline. A failed write ends the process.
                if (!KeyValueEvent.setData(LoadView.this.context, LoadView.this.CONFIG_NAME, result)) {
                    LoadView.this.exit();
                }
                loadCallback.callback(result);
            }

            public boolean onError(String fail, int id) {
                loadCallback.callback(LoadView.this.getCache(true));
                // Returning true suppresses any default error handling in the callback base, since
                // the fallback has already been chosen.
                return true;
            }

            public void onCancelled(int id) {
                loadCallback.callback(LoadView.this.getCache(true));
            }
        });
    }

    private void getVersion(final String oldVersion, final LoadCallback loadCallback) {
        OkRequestUtil requestUtil = new OkRequestUtil(this);
        String apiParamsJson = CommonUtil.string(KeyValueEvent.getData(this, API_VERSION_QUERY));
        JSONObject apiParams = null;
        if (!apiParamsJson.equals("")) {
            try {
                apiParams = new JSONObject(apiParamsJson);
            } catch (JSONException ignored) {
            }
        }
        if (apiParams != null) {
            Iterator<String> iterator = apiParams.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String val = "";
                try {
                    val = apiParams.getString(key);
                } catch (JSONException ignored) {
                }
                LogUtils.d("apiParams: " + key + ", " + val);
                requestUtil.addParam(key, val);
            }
        }
        if (this.packageInfo != null) {
            requestUtil.addParam("versionCode", this.packageInfo.versionCode);
            requestUtil.addParam("versionName", this.packageInfo.versionName);
        }
        // The five-second limit applies only to the version check, so a slow server falls back to
        // the cache quickly. The config request uses the default timeout.
        requestUtil.setTimeout(5);
        requestUtil.post("https://app.config-host.example/app/index.php?m=Config&a=version", new OkRequestCallbackUtil() {
            public void onSuccess(String result, int id) {
                final VersionConfig versionConfig = new VersionConfig(result);
                LogUtils.d("版本接口返回: " + result);
                LogUtils.d("加载成功，最新版本: " + versionConfig.getConfig());
                // With a cached version "3" and a server value "4", getConfig fetches and caches a
                // new config. With no cache, oldVersion is "", so any non-empty server value
                // triggers a fetch, while an empty one leads to getCache(true) and exit.
                if (!versionConfig.getConfig().equals(oldVersion)) {
                    LogUtils.d("版本不匹配，去拉取新配置");
                    LoadView.this.getConfig(new LoadCallback() {
                        public void callback(String jsonString) {
                            loadCallback.callback(jsonString);
                        }
                    });
                } else {
                    LogUtils.d("版本匹配");
                    // On a match the cache is known to exist unless oldVersion was empty, so
                    // getCache(true) exits only in that empty-on-both-sides case.
                    loadCallback.callback(LoadView.this.getCache(true));
                }
            }

            public boolean onError(String fail, int id) {
                LogUtils.d("加载失败:" + fail);
                loadCallback.callback(LoadView.this.getCache(true));
                return true;
            }

            public void onCancelled(int id) {
                LogUtils.d("加载被取消");
                loadCallback.callback(LoadView.this.getCache(true));
            }
        });
    }

    private void initLoad() {
        LogUtils.d("准备启动");
        // Passing false avoids exiting on a first launch, where an empty cache is expected.
        String globalConfig = getCache(false);
        if (globalConfig.equals("")) {
            LogUtils.d("无缓存，加载");
            getVersion("", new LoadCallback() {
                public void callback(String jsonString) {
                    LoadView.this.start(jsonString);
                }
            });
        } else {
            LogUtils.d("有缓存，对比");
            // The cached config's own version becomes oldVersion for comparison with the server.
            GlobalConfig localConfig = new GlobalConfig(globalConfig);
            getVersion(localConfig.getVersion(), new LoadCallback() {
                public void callback(String jsonString) {
                    LoadView.this.start(jsonString);
                }
            });
        }
    }

    /**
     * The items must be set before MainView starts, because MainView.initConfig reads
     * GLOBAL_CONFIG from MyApplication. The scheme URL is the launching intent's data string,
     * which is null when the app was opened without data.
     */
    private void start(String globalConfig) {
        GlobalConfig config = new GlobalConfig(globalConfig);
        MyApplication.init().setItem(MyApplication.GLOBAL_LANG, config.getLang());
        MyApplication.init().setItem(MyApplication.GLOBAL_CSS, config.getCss());
        MyApplication.init().setItem(MyApplication.GLOBAL_CONFIG, config);
        MyApplication.init().setItem(MyApplication.GLOBAL_SCHEME_URL, getIntent().getDataString());

        Intent intent = new Intent();
        intent.setClass(this, MainView.class);
        startActivity(intent);
        // Finishing keeps the loading screen out of the back stack, so back from MainView does not
        // return here.
        finish();
    }

    /**
     * This receives the config JSON that start should use, whether it was freshly downloaded or
     * cached.
     */
    public interface LoadCallback {
        void callback(String jsonString);
    }
}
