/*
 * Adds two switches, both off until set, that gate PullAbleLayout's drags. canPullDown needs its
 * switch and the page at its top; canPullUp needs its switch and the view's bottom edge at or past
 * the scaled content height.
 */
package com.elneria.app.Extend.View.PullAbleView;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 可下拉刷新、上拉加载的WebView（默认都不可）
 */
public class PullAbleWebView extends BridgeWebView {

    private boolean isPullDown = false;
    private boolean isPullUp = false;

    public PullAbleWebView(Context context) {
        super(context);
    }

    public PullAbleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullAbleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsPullDown(boolean isPullDown) {
        this.isPullDown = isPullDown;
    }

    public void setIsPullUp(boolean isPullUp) {
        this.isPullUp = isPullUp;
    }

    //允许下拉且在顶部
    public boolean canPullDown() {
        return this.isPullDown && getScrollY() <= 0;
    }

    //允许上拉且在底部
    public boolean canPullUp() {
        // getContentHeight is in page units, so it is scaled to view pixels: content 2000 at scale
        // 1.5 is 3000 px, so an 800-px view reaches the bottom at scrollY 2200.
        return this.isPullUp && getScrollY() + getHeight() >= (int) (getContentHeight() * getScale());
    }
}
