// Stand-in for the OkHttpUtils library (not served by any registry): a handle on one sent okhttp3 call.
package com.zhy.http.okhttp.request;

import okhttp3.Call;

public class RequestCall {
    private Call call;

    public RequestCall(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return this.call;
    }

    public void cancel() {
        if (this.call != null) {
            this.call.cancel();
        }
    }
}
