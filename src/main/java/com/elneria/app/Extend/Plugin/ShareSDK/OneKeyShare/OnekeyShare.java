/*
 * Collects share content into a key-value map, one entry per setter, plus an SSO flag and a result
 * listener. show hands all three to OnekeyShareThemeImpl, which opens the page and later builds
 * the platform's share parameters from the map. show passes the map itself rather than a snapshot.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * The share sheet: its content fields, then show() opens the classic theme's platform page.
 */
public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private boolean disableSSO = false;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        // Once called, sharing sets SSOSetting(true) on the chosen platform; nothing here turns it
        // back off.
        this.disableSSO = true;
    }

    public void setTitle(String title) {
        // Calling a setter again replaces the earlier value under the same key.
        this.params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        this.params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        this.params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        this.params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        this.params.put("url", url);
    }

    public void setComment(String comment) {
        this.params.put("comment", comment);
    }

    public void setSite(String site) {
        this.params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        this.params.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new OnekeyShareThemeImpl(this.params, this.disableSSO, this.callback).show(context);
    }
}
