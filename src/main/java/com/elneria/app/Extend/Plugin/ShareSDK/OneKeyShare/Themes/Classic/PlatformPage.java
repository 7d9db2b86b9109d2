/*
 * Shows ShareSDK's platforms in a full-screen dialog whose ViewPager takes every height the cancel
 * label leaves free. show stores the context and calls onCreate, which cuts the platform list into
 * arrays of at most PAGE_SIZE and passes them to the subclass's newAdapter. The adapter calls back
 * onPlatformClick. That dismisses the dialog rather than cancelling it, so impl.cancel runs only
 * for back or the cancel label. A requested orientation needs the context that show sets, and the
 * dismiss listener puts back the saved one on either way out.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Full-screen page listing ShareSDK's platforms, PAGE_SIZE to a page, with a cancel button. A tap
 * on a platform closes it and shares there; back or cancel closes it and reports a cancel.
 */
public abstract class PlatformPage {
    private static final int PAGE_SIZE = 12;

    private final OnekeyShareThemeImpl impl;
    private Context context;
    private Dialog dialog;
    /**
     * Stays null unless requestOrientation ran on an Activity context, so by default the dismiss
     * listener leaves the orientation alone.
     */
    private Integer oldOrientation = null;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        this.context = context;
        onCreate();
    }

    public void onCreate() {
        Platform[] platforms = ShareSDK.getPlatformList();
        ArrayList<Object> platformsPaged = new ArrayList<Object>();
        // Slices are half-open ranges, e.g. 26 platforms give [0,12), [12,24) and [24,26): three
        // pages, the last holding two; an empty list gives a pager with no pages.
        for (int i = 0; i < platforms.length; i += PAGE_SIZE) {
            platformsPaged.add(Arrays.copyOfRange(platforms, i, Math.min(platforms.length, i + PAGE_SIZE)));
        }
        ViewPager pager = new ViewPager(this.context);
        pager.setAdapter(newAdapter(platformsPaged));

        TextView cancel = new TextView(this.context);
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, 40, 0, 40);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() so the cancel listener reports the cancel, the
                // same path the back key takes.
                PlatformPage.this.dialog.cancel();
            }
        });

        LinearLayout root = new LinearLayout(this.context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the pager fill whatever height remains after the
        // wrap-content cancel label below it.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.dialog = new Dialog(this.context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        this.dialog.setContentView(root);
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PlatformPage.this.impl.cancel();
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dialog.cancel also dismisses, so this restore runs after a share, a cancel or a
                // back press alike.
                if (PlatformPage.this.oldOrientation != null) {
                    ((Activity) PlatformPage.this.context).setRequestedOrientation(PlatformPage.this.oldOrientation);
                }
            }
        });
        this.dialog.show();
    }

    /**
     * Keeps the activity in this orientation while the page is open.
     */
    protected void requestPortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void requestLandscapeOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void requestOrientation(int orientation) {
        // With no context yet or a non-Activity context nothing happens and oldOrientation stays
        // null.
        if (this.context instanceof Activity) {
            this.oldOrientation = ((Activity) this.context).getRequestedOrientation();
            ((Activity) this.context).setRequestedOrientation(orientation);
        }
    }

    /**
     * Subclasses pick the row width here, e.g. by returning a portrait or landscape adapter.
     */
    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformsPaged);

    void onPlatformClick(Platform platform) {
        // Dismissed before sharing so the cancel listener is not fired and the orientation is
        // restored first.
        this.dialog.dismiss();
        this.impl.share(platform);
    }
}
