package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ShareSDK library (not served by any registry): a sign-in/share platform. With no
 * client app and no account here, every action reports onError to the listener from another
 * thread. Only a test's own subclass or shadow of perform() can make one succeed.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 2;
    public static final int ACTION_SHARE = 3;

    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;
    private volatile boolean ssoDisabled = false;

    public abstract String getName();

    public PlatformDb getDb() {
        return this.db;
    }

    /**
     * true: sign in through the web page instead of the client app.
     */
    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        perform(ACTION_AUTHORIZING, null);
    }

    public void showUser(String account) {
        perform(ACTION_USER_INFOR, null);
    }

    public void share(ShareParams params) {
        perform(ACTION_SHARE, params);
    }

    public void removeAccount(boolean removeCookie) {
        this.db.removeAccount();
    }

    protected void perform(final int action, ShareParams params) {
        final PlatformActionListener listener = this.listener;
        if (listener == null) {
            return;
        }
        final String reason = getName() + " client is not installed here" + (this.ssoDisabled ? ", nor web sign-in" : "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onError(Platform.this, action, new IllegalStateException(reason));
            }
        }).start();
    }

    /**
     * The content to share: title, titleUrl, text, imageUrl, url, comment, site, siteUrl.
     */
    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(Map<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }

        public Object get(String key) {
            return this.params.get(key);
        }
    }
}
