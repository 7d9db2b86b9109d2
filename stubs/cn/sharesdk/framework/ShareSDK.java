package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for the ShareSDK sign-in/share library (not served by any registry): holds the
 * platforms this app uses, one instance each. No client app or account exists here, so every
 * platform action reports an error (see Platform).
 */
public class ShareSDK {
    private static Platform[] platforms;

    public static void initSDK(Context context) {
        getPlatformList();
    }

    public static synchronized Platform[] getPlatformList() {
        if (platforms == null) {
            platforms = new Platform[]{new SinaWeibo(), new Wechat(), new QQ()};
        }
        return platforms;
    }

    /**
     * Returns null for a name no platform has.
     */
    public static Platform getPlatform(String name) {
        for (Platform platform : getPlatformList()) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
