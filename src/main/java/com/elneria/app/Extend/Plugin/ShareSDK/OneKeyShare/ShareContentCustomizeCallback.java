/*
 * Callback that receives a platform and the share parameters meant for it.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
