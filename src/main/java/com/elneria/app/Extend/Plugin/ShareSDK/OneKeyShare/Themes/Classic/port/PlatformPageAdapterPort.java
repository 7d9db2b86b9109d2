/*
 * Sets the shared adapter's row width to three, so a full twelve-platform page from PlatformPage
 * fills four rows.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.port;

import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPage;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Portrait: three platforms to a row.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformsPaged) {
        super(page, platformsPaged, 3);
    }
}
