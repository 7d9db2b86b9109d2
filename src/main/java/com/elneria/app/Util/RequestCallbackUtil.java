package com.elneria.app.Util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * The hooks RequestUtil calls; every one is a no-op, so subclasses override only what they need.
 */
public abstract class RequestCallbackUtil {
    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onSuccess(String result, ResponseInfo<Object> responseInfo) {
    }

    /**
     * Returns whether the failure was handled; false makes RequestUtil show its network-error toast.
     */
    public boolean onError(HttpException error, String msg) {
        return false;
    }
}
