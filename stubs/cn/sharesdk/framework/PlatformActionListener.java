package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK library (not served by any registry): the outcome of a platform action.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
