/*
 * Drags the content, a header bar and a footer bar together by translation only, at half the
 * finger's distance. onFinishInflate finds the PullAbleWebView child and adds the two 50dp bars,
 * which move(0) parks just beyond the top and bottom edges. dispatchTouchEvent takes a drag only
 * when the content allows the pull. On release it either springs back, or locks at one bar height,
 * sets busy and calls the listener. The owner must then call refreshFinish or loadMoreFinish,
 * which clears busy and returns to rest after 800 ms. While busy, touches go straight to the
 * children.
 */
package com.elneria.app.Extend.View.PullAbleView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载布局：头部、内容(PullAbleWebView)、尾部
 */
public class PullAbleLayout extends RelativeLayout {

    public interface OnRefreshListener {
        void onRefresh(PullAbleLayout pullAbleLayout, boolean isPull);

        void onLoadMore(PullAbleLayout pullAbleLayout, boolean isPull);
    }

    /**
     * Divides finger movement: a 100-px drag moves the content 50 px.
     */
    private static final int RATIO = 2;
    private OnRefreshListener listener;
    private PullAbleWebView content;
    private TextView head;
    private TextView foot;
    /**
     * Both the bar height and the release threshold; at density 3 it is 150 px.
     */
    private int size;
    //内容偏移：>0 下拉，<0 上拉
    private float offset = 0;
    private float lastY;
    //正在刷新或加载
    private boolean busy = false;

    public PullAbleLayout(Context context) {
        super(context);
    }

    public PullAbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullAbleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are PullAbleWebViews the last one is used; with none, content stays
        // null and every touch passes through untouched.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PullAbleWebView) {
                this.content = (PullAbleWebView) getChildAt(i);
            }
        }
        this.size = (int) (50 * getResources().getDisplayMetrics().density);
        // The bars are added after the inflated children, so they draw above them.
        this.head = addBar(ALIGN_PARENT_TOP);
        this.foot = addBar(ALIGN_PARENT_BOTTOM);
        // Puts both bars in place and sets their idle text before the first drag.
        move(0);
    }

    private TextView addBar(int rule) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, this.size);
        params.addRule(rule);
        addView(bar, params);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    private void move(float y) {
        this.offset = y;
        if (this.content != null) {
            this.content.setTranslationY(y);
        }
        // The head stays one bar height above the content's top and the foot one below its bottom,
        // so at y equal to size the head is fully in view.
        this.head.setTranslationY(y - this.size);
        this.foot.setTranslationY(y + this.size);
        // While busy, the text set on release or by finish is kept.
        if (!this.busy) {
            this.head.setText(y >= this.size ? "释放刷新" : "下拉刷新");
            this.foot.setText(-y >= this.size ? "释放加载" : "上拉加载更多");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.content == null || this.busy) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY updates on every move, so dy is the step since the previous event, halved.
                float dy = (y - this.lastY) / RATIO;
                this.lastY = y;
                // Once offset is positive, moves either way keep adjusting it, clamped at 0, so
                // pushing back up cannot turn into a pull-up within the same gesture; returning
                // true keeps the move from the web view.
                if (this.offset > 0 || (this.offset == 0 && dy > 0 && this.content.canPullDown())) {
                    move(Math.max(0, this.offset + dy));
                    return true;
                }
                if (this.offset < 0 || (this.offset == 0 && dy < 0 && this.content.canPullUp())) {
                    move(Math.min(0, this.offset + dy));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No pull took place, so the release reaches the children as an ordinary up.
                if (this.offset == 0) {
                    break;
                }
                boolean down = this.offset > 0;
                // With size 150, releasing at 120 springs back, while releasing at 180 locks at
                // 150 and starts the refresh.
                if (Math.abs(this.offset) < this.size) {
                    move(0);
                } else {
                    this.busy = true;
                    move(down ? this.size : -this.size);
                    (down ? this.head : this.foot).setText(down ? "正在刷新" : "正在加载");
                    if (this.listener != null) {
                        if (down) {
                            this.listener.onRefresh(this, true);
                        } else {
                            this.listener.onLoadMore(this, true);
                        }
                    }
                }
                // Turned into a cancel so the child ends its gesture without treating the release
                // as a tap.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void refreshFinish(int state) {
        // Only 0 counts as success; any other state shows the failure text.
        finish(this.head, state == 0 ? "刷新成功" : "刷新失败");
    }

    public void loadMoreFinish(int state) {
        finish(this.foot, state == 0 ? "加载成功" : "加载失败");
    }

    private void finish(TextView bar, String text) {
        bar.setText(text);
        // The result text stays for 800 ms, then the bars and content jump back to rest without
        // animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                PullAbleLayout.this.busy = false;
                PullAbleLayout.this.move(0);
            }
        }, 800);
    }
}
