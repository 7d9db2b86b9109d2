/*
 * Shows a dropdown of search-select options and reports the chosen index through an
 * OnSelectItemClick callback. execute builds one text row per entry and passes the rows to
 * showList. showList stacks them in a bordered panel and opens a focusable popup under the target
 * view. Listeners are attached afterwards because each one dismisses that popup. text and showList
 * are package-private static helpers that HeaderRightMenuEvent reuses for its own menu.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.app.Config.HeaderSearchSelectItemConfig;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.RadiusUtil;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;

/**
 * Popup list of the search select's items under the target view; a tap closes it and reports the
 * item's index.
 */
public class HeaderSearchSelectEvent extends Event {

    private View targetView;
    private JSONArray list;
    /**
     * Optional: without it, a tap only closes the popup.
     */
    private OnSelectItemClick onItemClick;

    public HeaderSearchSelectEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public HeaderSearchSelectEvent setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public HeaderSearchSelectEvent setList(JSONArray list) {
        this.list = list;
        return this;
    }

    public HeaderSearchSelectEvent setOnItemClick(OnSelectItemClick onItemClick) {
        this.onItemClick = onItemClick;
        return this;
    }

    public void execute() {
        // A null list yields an empty popup.
        int length = this.list == null ? 0 : this.list.length();
        View[] rows = new View[length];
        for (int i = 0; i < length; i++) {
            HeaderSearchSelectItemConfig item = new HeaderSearchSelectItemConfig(this.list.optJSONObject(i));
            rows[i] = text(this.context, item.getName(), 15);
        }
        final PopupWindow popup = showList(this.context, this.targetView, rows);
        for (int i = 0; i < length; i++) {
            // Copied into a final local so each listener keeps its own value; a tap on the third
            // row reports 2 even after the loop has ended.
            final int index = i;
            rows[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    if (onItemClick != null) {
                        onItemClick.onClick(index);
                    }
                }
            });
        }
    }

    /**
     * A dark text view for a popup row.
     */
    static TextView text(Context context, String text, float size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#FF333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // Long names stay on one line instead of growing the row's height.
        view.setSingleLine(true);
        return view;
    }

    /**
     * Shows the rows as a white list under the target, at least as wide as the target.
     */
    static PopupWindow showList(Context context, View target, View[] rows) {
        LinearLayout wrap = new LinearLayout(context);
        wrap.setOrientation(LinearLayout.VERTICAL);
        // Reads the target's current width, so the target must already be laid out; an unmeasured
        // target gives 0, which sets no minimum.
        wrap.setMinimumWidth(target.getWidth());
        RadiusUtil background = new RadiusUtil(CommonUtil.dpToPx(context, 4), false, Color.WHITE);
        background.setStrokeColor("#FFDDDDDD");
        background.setStrokeWidth(2);
        CommonUtil.setBackgroundDrawable(wrap, background);
        // setPadding below replaces any padding a row already had.
        int vertical = CommonUtil.dpToPx(context, 10), horizontal = CommonUtil.dpToPx(context, 16);
        for (View row : rows) {
            row.setPadding(horizontal, vertical, horizontal, vertical);
            // Rows fill the panel's width, so the widest row or the target's width sets the
            // popup's width.
            wrap.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Passing true makes the popup focusable, so it receives key events such as back.
        PopupWindow popup = new PopupWindow(wrap, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // Outside touches and the back key close it only when a background is set.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored at the target's bottom-left corner.
        popup.showAsDropDown(target);
        return popup;
    }

    /**
     * onClick has package access, so implementations must be subclasses declared in this package.
     */
    public static abstract class OnSelectItemClick {
        abstract void onClick(int index);
    }
}
