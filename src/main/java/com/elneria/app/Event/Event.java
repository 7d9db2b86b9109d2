/*
 * Abstract base for the event classes, holding the context, main activity and bridge web view they
 * use. The constructor sets all three through the setters, which return this so the setters can be
 * chained.
 */
package com.elneria.app.Event;

import android.content.Context;

import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

abstract class Event {
    protected Context context;
    protected MainView activity;
    protected BridgeWebView locationView;

    public Event(Context context, MainView activity, BridgeWebView locationView) {
        this.setContext(context);
        this.setActivity(activity);
        this.setLocationView(locationView);
    }

    public Event setContext(Context context) {
        this.context = context;
        return this;
    }

    public Event setActivity(MainView activity) {
        this.activity = activity;
        return this;
    }

    public Event setLocationView(BridgeWebView locationView) {
        this.locationView = locationView;
        return this;
    }
}
