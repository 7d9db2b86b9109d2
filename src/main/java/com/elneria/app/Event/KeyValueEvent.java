package com.elneria.app.Event;

import android.content.Context;
import android.content.SharedPreferences;

import com.elneria.app.Config.SetDataConfig;
import com.elneria.app.Util.CommonUtil;

/**
 * The app's persistent string store (SharedPreferences file "Elneria").
 */
public class KeyValueEvent {
    private static final String NAME = "Elneria";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null where the key was never set. */
    public static String getData(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    /** True once the value is saved. */
    public static boolean setData(Context context, String key, String value) {
        return preferences(context).edit().putString(key, value).commit();
    }

    /** The page's getData: {"key": ...}; "" where nothing is stored. */
    public static String getWebViewData(Context context, String data) {
        String key = new SetDataConfig(data).getKey();
        return key.equals("") ? "" : CommonUtil.string(getData(context, key));
    }

    /** The page's setData: {"key": ..., "value": ...}; false without a key. */
    public static boolean setWebViewData(Context context, String data) {
        SetDataConfig config = new SetDataConfig(data);
        return !config.getKey().equals("") && setData(context, config.getKey(), config.getValue());
    }
}
