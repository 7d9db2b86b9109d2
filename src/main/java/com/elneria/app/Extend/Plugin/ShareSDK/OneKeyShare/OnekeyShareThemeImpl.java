/*
 * Holds the share map, SSO flag and listener from OnekeyShare and acts on what the platform page
 * reports. show passes this object to the page, giving the page the way back to share and cancel.
 * share applies the SSO flag and the listener to the chosen platform before sending the map as its
 * share parameters.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare;

import android.content.Context;
import android.content.res.Configuration;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPage;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.land.PlatformPageLand;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.port.PlatformPagePort;

import java.util.HashMap;

/**
 * The classic theme: opens the platform page for the screen's orientation, then shares the sheet
 * on the chosen platform or reports a cancel.
 */
public class OnekeyShareThemeImpl {
    /**
     * Given to onCancel when the page closes with no platform chosen; its name is "".
     */
    private static final Platform NO_PLATFORM = new Platform() {
        @Override
        public String getName() {
            return "";
        }
    };

    private final HashMap<String, Object> params;
    private final boolean disableSSO;
    private final PlatformActionListener callback;

    public OnekeyShareThemeImpl(HashMap<String, Object> params, boolean disableSSO, PlatformActionListener callback) {
        this.params = params;
        this.disableSSO = disableSSO;
        this.callback = callback;
    }

    public void show(Context context) {
        PlatformPage page;
        // Any orientation other than landscape, including undefined, opens the portrait page.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page = new PlatformPageLand(this);
        } else {
            page = new PlatformPagePort(this);
        }
        page.show(context);
    }

    public void share(Platform platform) {
        if (this.disableSSO) {
            // Set before share is called, so it applies to this share's authorisation.
            platform.SSOSetting(true);
        }
        // Passes the caller's listener, which is null if setCallback was never called.
        platform.setPlatformActionListener(this.callback);
        // ShareParams is built from the whole map, keyed as OnekeyShare's setters stored the
        // values, such as title, text and url.
        platform.share(new Platform.ShareParams(this.params));
    }

    public void cancel() {
        // Without a listener, a cancel is simply dropped.
        if (this.callback != null) {
            this.callback.onCancel(NO_PLATFORM, Platform.ACTION_SHARE);
        }
    }
}
