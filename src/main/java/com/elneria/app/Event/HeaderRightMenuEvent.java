/*
 * Builds the header's right-side popup from a JSON list. execute wraps each entry in
 * HeaderRightMenuItemConfig and builds a row of an optional icon glyph and the name. It then hands
 * the rows to HeaderSearchSelectEvent.showList. Click listeners are attached only after the popup
 * exists, because each listener dismisses it. setTargetView must be called before execute, since
 * showList anchors under and measures the target.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.app.Config.HeaderRightMenuItemConfig;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Popup menu of the header's right button: each row is an optional icon and a name; a tap closes
 * it and sends the page headerRightClickCallback with the tapped item's JSON.
 */
public class HeaderRightMenuEvent extends Event {

    private View targetView;
    private JSONArray list;

    public HeaderRightMenuEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public HeaderRightMenuEvent setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public HeaderRightMenuEvent setList(JSONArray list) {
        this.list = list;
        return this;
    }

    public void execute() {
        // A null list gives zero rows, so an empty popup still opens.
        int length = this.list == null ? 0 : this.list.length();
        View[] rows = new View[length];
        for (int i = 0; i < length; i++) {
            HeaderRightMenuItemConfig item = new HeaderRightMenuItemConfig(this.list.optJSONObject(i));
            LinearLayout row = new LinearLayout(this.context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            String icon = item.getIcon();
            // Icons are named string resources: the icon "home" looks up icon_home. An empty name,
            // or a lookup that is not positive, leaves the row text-only.
            int iconId = icon.equals("") ? 0 : CommonUtil.resourcesStringId("icon_" + icon);
            if (iconId > 0) {
                TextView iconView = HeaderSearchSelectEvent.text(this.context, this.context.getString(iconId), 16);
                // Sizes of 0 or less keep the 16sp size set by text.
                if (item.getIconSize() > 0) iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getIconSize());
                // Right padding separates the glyph from the name.
                iconView.setPadding(0, 0, CommonUtil.dpToPx(this.context, 8), 0);
                row.addView(iconView);
            }
            row.addView(HeaderSearchSelectEvent.text(this.context, item.getName(), 15));
            rows[i] = row;
        }
        // Must run before the listener loop, because the listeners capture popup in order to
        // dismiss it.
        final PopupWindow popup = HeaderSearchSelectEvent.showList(this.context, this.targetView, rows);
        for (int i = 0; i < length; i++) {
            // The raw entry is sent, not the merged config, so no default keys are added to what
            // the page receives.
            final Object item = this.list.opt(i);
            rows[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    // As the other lists send their item: the tapped entry in its string form.
                    locationView.callHandler("headerRightClickCallback", "" + item, CommonUtil.callBackFunction());
                }
            });
        }
    }
}
