// Stand-in for xUtils 2 (not served by any registry): debug logging through android.util.Log, tagged with the caller's class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void d(String content) {
        String tag = new Throwable().getStackTrace()[1].getClassName();
        Log.d(tag.substring(tag.lastIndexOf('.') + 1), String.valueOf(content));
    }
}
