/*
 * Landscape variant of the classic platform page. It asks for landscape orientation before the
 * base page's creation runs, and it supplies a landscape adapter for the paged platform list.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.land;

import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.OnekeyShareThemeImpl;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPage;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage{
	
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	/**
	 * The orientation request comes before super.onCreate, so it is already made when the base
	 * page sets itself up.
	 */
	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}
	
	/**
	 * Receives the paged platform list and returns a landscape adapter bound to this page.
	 */
	@SuppressWarnings("deprecation")
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformsPaged) {
		return new PlatformPageAdapterLand(this, platformsPaged);
	}
	
}
