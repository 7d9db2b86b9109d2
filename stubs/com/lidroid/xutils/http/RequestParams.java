// Stand-in for xUtils 2 (not served by any registry): request parameters, sent as a query (GET), a form or a multipart body (POST).
package com.lidroid.xutils.http;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {
    private List<Object[]> params = new ArrayList<Object[]>();
    private boolean hasFile = false;

    public void addBodyParameter(String name, String value) {
        this.params.add(new Object[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        this.params.add(new Object[]{name, file});
        this.hasFile = true;
    }

    /**
     * The url with the String parameters added to its query; files are left out.
     */
    public HttpUrl toUrl(String url) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Object[] param : this.params) {
            if (param[1] instanceof String) {
                builder.addQueryParameter((String) param[0], (String) param[1]);
            }
        }
        return builder.build();
    }

    /**
     * A multipart body when a file was added, else a form body.
     */
    public RequestBody toBody() {
        if (!this.hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Object[] param : this.params) {
                form.add((String) param[0], (String) param[1]);
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Object[] param : this.params) {
            if (param[1] instanceof File) {
                File file = (File) param[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart((String) param[0], file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            } else {
                multipart.addFormDataPart((String) param[0], (String) param[1]);
            }
        }
        return multipart.build();
    }
}
