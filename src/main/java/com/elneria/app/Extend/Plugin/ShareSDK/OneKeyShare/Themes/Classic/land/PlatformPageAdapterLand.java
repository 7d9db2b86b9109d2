/*
 * Sets the shared adapter's row width to six, so a full twelve-platform page from PlatformPage
 * fills two rows.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.land;

import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPage;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Landscape: six platforms to a row.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformsPaged) {
        super(page, platformsPaged, 6);
    }
}
