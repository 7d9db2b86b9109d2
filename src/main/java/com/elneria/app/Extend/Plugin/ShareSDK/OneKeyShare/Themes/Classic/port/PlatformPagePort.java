/*
 * Portrait variant of the classic platform page. It asks for portrait orientation before the base
 * page's creation runs, and it supplies a portrait adapter for the paged platform list.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.port;

import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.OnekeyShareThemeImpl;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPage;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage{
	
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	/**
	 * The orientation request comes before super.onCreate, so it is already made when the base
	 * page sets itself up.
	 */
	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}
	
	/**
	 * Receives the paged platform list and returns a portrait adapter bound to this page.
	 */
	@SuppressWarnings("deprecation")
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformsPaged) {
		return new PlatformPageAdapterPort(this, platformsPaged);
	}
	
}
