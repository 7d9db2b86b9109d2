/*
 * Uploads one file to the server named in UploadConfig and reports each stage to the web page
 * through named bridge handlers. upload first builds a JSON description of the file and asks the
 * page through "uploadBeforeCallback" whether to proceed; only inside that reply does it build the
 * multipart POST with query parameters, WebView cookies and the file. Each request callback
 * forwards one stage (start, progress, success, error, cancel, complete) with the same file JSON,
 * wrapped by callData as {"file": ..., key: value}. triggerError reports failures that happen
 * before any file exists.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.elneria.app.Config.UploadConfig;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.OkRequestCallbackUtil;
import com.elneria.app.Util.OkRequestUtil;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.lidroid.xutils.util.LogUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传事件
 */

public class UploadEvent extends Event
{
    /**
     * Created fresh inside the page's reply, so there is none until the page has answered.
     */
    private OkRequestUtil requestUtil = null; // 网络请求对象
    /**
     * Holds the call returned by post; it is set only after the page lets the upload go ahead.
     */
    private RequestCall requestUtilCall = null; // 网络请求对象回调

    public UploadEvent(Context context, MainView activity, BridgeWebView locationView)
    {
        super(context, activity, locationView);
    }

    /**
     * 文件上传事件
     *
     * @param file
     * @param config
     */
    public void upload(final File file, final UploadConfig config)
    {
        final JSONObject fileAttr = new JSONObject();
        try
        {
            // Size in bytes, as returned by File.length.
            fileAttr.put("size", file.length()); // 文件大小

            fileAttr.put("name", file.getName()); // 文件名称

            String fileExtension = CommonUtil.getFileExtension(file.getAbsolutePath(), ""); // 扩展名称
            fileAttr.put("ext", fileExtension);

            // An unknown or empty extension gives a null MIME type, and org.json removes a key put
            // with null, so "type" is then absent.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension); // 上传文件类型
            fileAttr.put("type", mime);

            // Formats the modification time in the device's local time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 最后修改时间
            fileAttr.put("lastModifiedDate", sdf.format(file.lastModified()));

            // A random id for each call lets the page match the stage callbacks of one upload.
            String fileId = UUID.randomUUID().toString(); // 文件id
            fileAttr.put("id", fileId);
        }
        catch (JSONException e)
        {
            // After a failure the fields put so far are kept and the upload still goes ahead.
            e.printStackTrace();
        }

        // 准备开始上传
        LogUtils.d("准备开始上传");
        LogUtils.d("file: " + fileAttr);

        // Only the exact reply "false" from the page stops the upload; any other reply, or none
        // (null), lets it go ahead.
        locationView.callHandler("uploadBeforeCallback", callData(fileAttr), new CallBackFunction()
        {
            @Override
            public void onCallBack(String data)
            {
                LogUtils.d("状态: " + data);

                if ("false".equals(data))
                {
                    LogUtils.d("上传被阻止");
                    return;
                }

                requestUtil = new OkRequestUtil(context); // 网络请求对象

                // 加入参数
                String query = config.getQuery();
                if (!query.equals(""))
                {
                    // For "a=1&b=&c=x=y& =z&d" the params are a→"1", b→"", c→"x=y" and d→""; " =z"
                    // is skipped because its key is empty after trimming, and values are neither
                    // trimmed nor decoded here.
                    String[] arrQuery = query.split("&");
                    if (arrQuery.length > 0)
                    {
                        for (String row : arrQuery)
                        {
                            String[] param = row.split("=", 2);

                            param[0] = param[0].trim();

                            if (!param[0].equals(""))
                            {
                                // 没有值时按空字符串处理
                                requestUtil.addParam(param[0], param.length > 1 ? param[1] : "");
                            }
                        }
                    }
                }

                // Sends the WebView's cookies so the request carries the same cookies as the page.
                requestUtil.setCookie(CommonUtil.getWebViewCookie(locationView)); // 加入 cookies
                // The server field name for the file comes from the config, not from the file.
                requestUtil.addFile(config.getUploadField(), file); // 加入上传的文件
                requestUtil.setTimeout(300); // 设置超时时间为300
                requestUtilCall = requestUtil.post(config.getServer(), new OkRequestCallbackUtil() // 上传
                {
                    @Override
                    public void onStart(Request request, int id)
                    {
                        LogUtils.d("开始上传: " + config.getServer());

                        locationView.callHandler("uploadStartCallback", callData(fileAttr), CommonUtil.callBackFunction());
                    }

                    @Override
                    public void onLoading(float progress, long total, boolean isUploading, int id)
                    {
                        // progress is a fraction, so total * progress is the bytes sent so far.
                        LogUtils.d("上传中: " + progress + ", " + total * progress + ", " + total);

                        DecimalFormat df = new DecimalFormat("0.00"); // 格式化小数
                        // Percentage with two decimals, for example progress 0.4567 is sent as
                        // "45.67".
                        locationView.callHandler("uploadProgressCallback", callData(fileAttr, "percentage", df.format(progress * 100)), CommonUtil.callBackFunction());
                    }

                    @Override
                    public void onSuccess(String data, int id)
                    {
                        LogUtils.d("上传完成: " + data);

                        // The server's response body is passed on unchanged under "result".
                        locationView.callHandler("uploadSuccessCallback", callData(fileAttr, "result", data), CommonUtil.callBackFunction());
                    }

                    @Override
                    public boolean onError(String error, int id)
                    {
                        LogUtils.d("上传失败: error: " + error);

                        // 回调
                        locationView.callHandler("uploadErrorCallback", callData(fileAttr, "reason", error), CommonUtil.callBackFunction());

                        return true;
                    }

                    @Override
                    public void onCancelled(int id)
                    {
                        LogUtils.d("上传被取消");

                        locationView.callHandler("uploadCancelledCallback", callData(fileAttr), CommonUtil.callBackFunction());
                    }

                    @Override
                    public void onComplete(int id)
                    {
                        LogUtils.d("上传结束");

                        locationView.callHandler("uploadCompleteCallback", callData(fileAttr), CommonUtil.callBackFunction());
                    }
                });
            }
        });
    }

    /**
     * 上传出错
     *
     * @param locationView
     * @param msg
     */
    public static void triggerError(BridgeWebView locationView, String msg)
    {
        // A null file object makes org.json drop the "file" key, so the page receives only
        // {"reason": msg}.
        locationView.callHandler("uploadErrorCallback", callData(null, "reason", msg), CommonUtil.callBackFunction());
    }

    /**
     * 组装回调数据
     *
     * @param file_json
     * @param key
     * @param value
     * @return
     */
    private static String callData(JSONObject file_json, String key, Object value)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("file", file_json);
            // A null key means only the file entry is sent, as the one-argument form does for the
            // start, cancel and complete stages.
            if (key != null)
            {
                json.put(key, value);
            }
        }
        catch (JSONException e)
        {
            // ignored
        }

        return json.toString();
    }

    /**
     * 组装回调数据
     *
     * @param file_json
     * @return
     */
    private static String callData(JSONObject file_json)
    {
        return callData(file_json, null, null);
    }
}
