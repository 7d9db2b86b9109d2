/*
 * Opens the share panel filled from a ShareConfig and reports the outcome to the page through
 * "shareCallback" as a status and a platform name. The three listener methods never call the page
 * themselves: each posts a Message to a Handler created in share, and handleMessage maps its code
 * to a status and calls the page. isRun is set when share starts and cleared after that call.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.elneria.app.Config.ShareConfig;
import com.elneria.app.Extend.Plugin.ShareSDK.OneKeyShare.OnekeyShare;
import com.elneria.app.Util.CommonUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class ShareEvent extends Event implements PlatformActionListener, Handler.Callback
{
    /**
     * Message codes the listener methods send; handleMessage maps each one to the status string of
     * the same meaning.
     */
    private static final int MSG_CANCEL = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_SUCCESS = 3;

    private static final String CANCEL = "cancel";
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";

    /**
     * Null until share runs, so listener results that arrive earlier are dropped.
     */
    private Handler handler = null;
    /**
     * True from the start of share until callback has sent a result to the page.
     */
    private boolean isRun = false;

    public ShareEvent(Context context, BridgeWebView locationView)
    {
        // No activity is passed, so only the context is available to show the panel.
        super(context, null, locationView);
    }

    /**
     * 分享
     *
     * @param config
     */
    public void share(ShareConfig config)
    {
        this.isRun = true;

        // Handler(this) binds to the Looper of the thread calling share, so share must be called
        // on a thread that has one; messages are then handled on that thread.
        this.handler = new Handler(this);

        final OnekeyShare oks = new OnekeyShare();

        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(config.getTitle());
        // The same link is used for the title link and the shared url.
        oks.setTitleUrl(config.getLink());
        oks.setText(config.getDesc());
        oks.setImageUrl(config.getImage());
        oks.setUrl(config.getLink());
        oks.setComment(config.getComment());
        oks.setSite(config.getFormName());
        oks.setSiteUrl(config.getFormUrl());

        // 回调
        oks.setCallback(this);

        oks.show(context);
    }

    /**
     * 回调
     *
     * @param status
     */
    private void callback(String status, String type)
    {
        // Sends for example {"status":"cancel","type":"<platform name>"}.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("status", status);
            jsonObject.put("type", type);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Adding "" turns the JSON object into its string form for the bridge.
        locationView.callHandler("shareCallback", jsonObject + "", CommonUtil.callBackFunction());
        this.isRun = false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data)
    {
        LogUtils.d("分享成功: " + platform.getName());

        if (handler != null)
        {
            Message msg = new Message();
            msg.what = MSG_SUCCESS;
            // The platform name travels in msg.obj, and String.valueOf in handleMessage turns a
            // null into "null".
            msg.obj = platform.getName();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable)
    {
        LogUtils.d("分享失败: " + platform.getName());

        if (handler != null)
        {
            Message msg = new Message();
            msg.what = MSG_ERROR;
            msg.obj = platform.getName();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel(Platform platform, int action)
    {
        LogUtils.d("取消分享:" + platform.getName());

        if (handler != null)
        {
            Message msg = new Message();
            msg.what = MSG_CANCEL;
            msg.obj = platform.getName();
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // Codes other than the three defined ones are ignored, and no page callback is sent.
        switch (message.what)
        {
            case MSG_CANCEL:
            {
                callback(CANCEL, String.valueOf(message.obj));
                break;
            }
            case MSG_ERROR:
            {
                callback(ERROR, String.valueOf(message.obj));
                break;
            }
            case MSG_SUCCESS:
            {
                callback(SUCCESS, String.valueOf(message.obj));
                break;
            }
        }

        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }
}
