/*
 * Feeds a list view with the bottom menu's entries. addData appends the items of a JSON array to
 * an in-memory list and refreshes the view. getView renders each entry's string form in a centred
 * 48dp text row. setItemEffect paints a row's background for the pressed or plain state, and
 * getView calls it to reset every row it hands out.
 */
package com.elneria.app.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneria.app.Util.CommonUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bottom menu: each entry of the list is shown as its text.
 */
public class ModalBottomMenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Entries keep their raw JSON values, so a nested object or a number shows as its JSON text in
     * getView.
     */
    private List<Object> data = new ArrayList<Object>();

    public ModalBottomMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the entries; a null list adds nothing.
     */
    public void addData(JSONArray list) {
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                this.data.add(list.opt(i));
            }
        }
        // Refreshes even when nothing was added, for example for a null list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows come from this method, so the cast holds; layout and text style are set
        // only when a new row is built.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(this.context);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(this.context, 48)));
            row.setGravity(Gravity.CENTER);
            row.setTextColor(Color.parseColor("#FF333333"));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        row.setText("" + getItem(position));
        // Resets the background, since a recycled row may still show the pressed colour.
        this.setItemEffect(row, position, false);
        return row;
    }

    /**
     * Pressed rows are #F3F3F3, plain rows #FFFFFF. A null view (row not on screen) is skipped.
     */
    public void setItemEffect(View view, int position, boolean pressed) {
        if (view != null) {
            view.setBackgroundColor(Color.parseColor(pressed ? "#F3F3F3" : "#FFFFFF"));
        }
    }
}
