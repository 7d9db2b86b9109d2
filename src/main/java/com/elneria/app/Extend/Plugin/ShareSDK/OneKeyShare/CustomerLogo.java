/*
 * Holds an icon bitmap, a label and a click listener as one value.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap logo;
	
	public String label;
	
	public View.OnClickListener listener;
}
