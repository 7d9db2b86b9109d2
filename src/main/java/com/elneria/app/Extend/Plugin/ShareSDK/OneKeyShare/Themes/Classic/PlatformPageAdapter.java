/*
 * Builds each pager page as a vertical stack of weighted horizontal rows, lineSize cells wide,
 * from one Platform[] slice. The pager asks for pages by position through instantiateItem and
 * drops them through destroyItem, and the grid view serves as its own key. Each cell passes its
 * platform back to the owning PlatformPage's onPlatformClick.
 */
package com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.Themes.Classic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;

/**
 * One pager page per entry of platformsPaged (a Platform[]), laid out lineSize platforms to a row;
 * each platform is a tappable name.
 */
public abstract class PlatformPageAdapter extends PagerAdapter {
    private final PlatformPage page;
    private final ArrayList<Object> platformsPaged;
    private final int lineSize;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformsPaged, int lineSize) {
        this.page = page;
        this.platformsPaged = platformsPaged;
        this.lineSize = lineSize;
    }

    @Override
    public int getCount() {
        return this.platformsPaged.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // Each entry must be an array whose elements are Platform objects, as PlatformPage builds
        // them.
        Object[] platforms = (Object[]) this.platformsPaged.get(position);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < platforms.length; i++) {
            // A new row starts at every multiple of lineSize; with lineSize 3 and 7 platforms the
            // rows hold 3, 3 and 1.
            if (i % this.lineSize == 0) {
                row = new LinearLayout(context);
                // Weight sum fixed at lineSize keeps a short last row's cells the same width as
                // full rows' cells rather than stretched.
                row.setWeightSum(this.lineSize);
                grid.addView(row);
            }
            final Platform platform = (Platform) platforms[i];
            TextView cell = new TextView(context);
            cell.setText(platform.getName());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 40, 0, 40);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlatformPageAdapter.this.page.onPlatformClick(platform);
                }
            });
            // Zero width and weight 1 out of lineSize give each cell 1/lineSize of the row.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
