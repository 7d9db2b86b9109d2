package com.elneria.app.Util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Background drawable: a fill colour, rounded corners and an optional stroke.
 */
public class RadiusUtil extends GradientDrawable {

    private int strokeColor = Color.TRANSPARENT;
    private int strokeWidth = 0;

    public RadiusUtil() {
        super();
    }

    /**
     * With stroke true the colour draws a 2 px outline over a transparent fill instead of filling.
     */
    public RadiusUtil(int radius, boolean stroke, int color) {
        super();
        this.setRadius(radius);
        if (stroke) {
            this.strokeWidth = 2;
            this.strokeColor = color;
            this.setStroke(this.strokeWidth, this.strokeColor);
        } else {
            this.setColor(color);
        }
    }

    public void setColor(String color) {
        this.setColor(Color.parseColor(color));
    }

    public void setStrokeColor(String color) {
        this.strokeColor = Color.parseColor(color);
        this.setStroke(this.strokeWidth, this.strokeColor);
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        this.setStroke(this.strokeWidth, this.strokeColor);
    }

    public void setRadius(int radius) {
        this.setCornerRadius(radius);
    }

    /**
     * Per corner, in pixels: top left, top right, bottom left, bottom right.
     */
    public void setRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
