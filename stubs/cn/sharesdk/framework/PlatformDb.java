package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK library (not served by any registry): a platform's stored account.
 * Nothing signs in here, so it stays empty.
 */
public class PlatformDb {
    private final HashMap<String, Object> account = new HashMap<String, Object>();

    public synchronized String exportData() {
        return new JSONObject(this.account).toString();
    }

    public synchronized void removeAccount() {
        this.account.clear();
    }
}
