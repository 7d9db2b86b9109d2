/*
 * Base class for HTTP request callbacks whose hooks for start, cancellation, progress, string or
 * stream success, completion and error are all empty by default, so subclasses override only the
 * events they care about.
 */
package com.elneria.app.Util;

import java.io.InputStream;

import okhttp3.Request;

public abstract class OkRequestCallbackUtil {
    public void onStart(Request request, int id) {
    }

    public void onCancelled(int id) {
    }

    public void onLoading(float progress, long current, boolean isUpload, int id) {
    }

    public void onSuccess(String result, int id) {
    }

    public void onSuccess(InputStream inputStream, int id) {
    }

    public void onComplete(int id) {
    }

    /**
     * The default returns false; the LoadView overrides return true after falling back to the
     * cached config.
     */
    public boolean onError(String fail, int id) {
        return false;
    }
}
