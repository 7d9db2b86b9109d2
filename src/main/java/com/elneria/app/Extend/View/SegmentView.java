/*
 * Stores texts and style fields, and restyles every child TextView in refresh, which most setters
 * call after storing their value. setButtonTexts replaces all children with one button per text
 * and wires each tap to clickTheButton. That updates selectedIndex and tells the listener the text
 * and index. Only the first and last buttons get rounded outer corners, so the row reads as one
 * outlined control. getDefaultWidth and getDefaultHeight measure with the current text size and
 * padding for callers that size the view themselves.
 */
package com.elneria.app.Extend.View;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.RadiusUtil;

/**
 * A row of segment buttons: the selected one is filled with the selected colour, the others show
 * it as text and outline on the background colour.
 */
public class SegmentView extends LinearLayout {

    /**
     * Empty rather than null so clickTheButton and getDefaultWidth work before any texts are set.
     */
    private String[] texts = new String[0];
    private String[] values = new String[0];
    private int paddingTop, paddingBottom, paddingLeft, paddingRight;
    /**
     * refresh compares it with each child's position; an index with no child leaves every button
     * unselected.
     */
    private int selectedIndex = 0;
    private int selectedColor = 0xFF1E88E5;
    private int bgColor = 0xFFFFFFFF;
    private float textSize;
    private int cornerRadius;
    private OnSelectedListener listener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        // The 14sp default is stored in pixels, the same unit setTextSize takes and refresh
        // applies.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        this.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setButtonTexts(String[] texts) {
        this.texts = texts;
        this.removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setSingleLine(true);
            button.setText(texts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickTheButton(index);
                }
            });
            // Wrap-content width makes each button as wide as its text plus padding, not an equal
            // share of the row.
            this.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The new children have no style until refresh gives them colours, size and padding.
        this.refresh();
    }

    public void setButtonValues(String[] values) {
        this.values = values;
    }

    public void setPaddingTop(int padding) {
        this.paddingTop = padding;
        this.refresh();
    }

    public void setPaddingBottom(int padding) {
        this.paddingBottom = padding;
        this.refresh();
    }

    public void setPaddingLeft(int padding) {
        this.paddingLeft = padding;
        this.refresh();
    }

    public void setPaddingRight(int padding) {
        this.paddingRight = padding;
        this.refresh();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.refresh();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        this.refresh();
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        this.refresh();
    }

    /**
     * In pixels.
     */
    public void setTextSize(int size) {
        // Taken as pixels without conversion; refresh applies it with COMPLEX_UNIT_PX.
        this.textSize = size;
        this.refresh();
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        this.refresh();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the button as a tap does and tells the listener. An index out of range does nothing.
     */
    public void clickTheButton(int index) {
        if (index < 0 || index >= this.texts.length) {
            return;
        }
        this.setSelectedIndex(index);
        if (this.listener != null) {
            // The listener gets the text, not the matching entry of values, and is called even
            // when the index was already selected.
            this.listener.OnChange(this.texts[index], index);
        }
    }

    /**
     * Width that fits every text with its padding, in pixels.
     */
    public int getDefaultWidth() {
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        int width = 0;
        for (String text : this.texts) {
            // Each button adds ceil(text width) + left + right padding + 2; e.g. texts 41.3 and
            // 27.0 px with padding 10 each give 64 + 49 = 113.
            width += (int) Math.ceil(paint.measureText(text)) + this.paddingLeft + this.paddingRight + 2;
        }
        return width;
    }

    public int getDefaultHeight() {
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // top is negative, so bottom - top is the full glyph height; e.g. top -15, bottom 4,
        // padding 8 and 8 give 19 + 16 + 2 = 37.
        return metrics.bottom - metrics.top + this.paddingTop + this.paddingBottom + 2;
    }

    private void refresh() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            // The cast holds as long as children come only from setButtonTexts.
            TextView button = (TextView) this.getChildAt(i);
            boolean selected = i == this.selectedIndex;
            // Only the outer ends get corners; a single button gets both sides rounded.
            int left = i == 0 ? this.cornerRadius : 0;
            int right = i == count - 1 ? this.cornerRadius : 0;
            RadiusUtil background = new RadiusUtil(0, false, selected ? this.selectedColor : this.bgColor);
            background.setStroke(2, this.selectedColor);
            background.setRadius(left, right, left, right);
            CommonUtil.setBackgroundDrawable(button, background);
            // Text takes the opposite colour to the fill, so it contrasts in both states.
            button.setTextColor(selected ? this.bgColor : this.selectedColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            button.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        }
    }

    public interface OnSelectedListener {
        void OnChange(String text, int index);
    }
}
