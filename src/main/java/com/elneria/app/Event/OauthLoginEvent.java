/*
 * Runs a third-party login through ShareSDK for Weibo, WeChat or QQ and reports the result to the
 * page as JSON through "oauthLoginCallback". login() checks the platform name, registers this
 * object as the platform's listener and requests the user profile. ShareSDK then calls exactly one
 * of onComplete, onError or onCancel, and each of them posts a Message with the exported account
 * data to the Handler created in login(). handleMessage maps the message to a status and calls
 * callback(), which sends the JSON and clears isRun so another login can start.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.elneria.app.Util.CommonUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthLoginEvent extends Event implements PlatformActionListener, Handler.Callback {

    /**
     * Status strings sent to the page in the "status" field.
     */
    private static final String SUCCESS = "success";
    private static final String CANCEL  = "cancel";
    private static final String ERROR   = "error";

    /**
     * Message codes that carry each outcome from the platform listener to handleMessage.
     */
    private static final int MSG_CANCEL  = 1;
    private static final int MSG_ERROR   = 2;
    private static final int MSG_SUCCESS = 3;

    private String type = "";
    private Platform oauth     = null;
    private Handler  handler   = null;
    /**
     * Set when a login starts and cleared only in callback(), so one login runs at a time.
     */
    private boolean isRun      = false;

    public OauthLoginEvent(Context context, BridgeWebView locationView) {
        super(context, null, locationView);
    }

    public void login(String type) {
        // A login requested while another is running is dropped without any callback to the page.
        if (!isRun) {
            this.type = CommonUtil.string(type);
            // A name outside the three supported platforms does nothing: no callback is sent and
            // isRun stays false.
            if (CommonUtil.inStringArray(this.type, new String[]{SinaWeibo.NAME, Wechat.NAME, QQ.NAME})) {
                isRun = true;
                // The Handler is bound to the thread that called login(), so callback() runs there
                // whatever thread ShareSDK reports on.
                handler = new Handler(this);
                oauth = ShareSDK.getPlatform(this.type); //获取授权平台
                oauth.SSOSetting(false);   //默认使用客户端授权（网页授权可设置为true）
                oauth.setPlatformActionListener(this);    //设置授权监听
                // Requests the user profile, authorizing first when needed; the one outcome arrives
                // through onComplete, onError or onCancel.
                oauth.showUser(null);     //获取用户资料
            }
        }
    }

    private void removeAccount() {
        if (oauth != null) {
            oauth.removeAccount(true);
        }
    }

    /**
     * Builds {"status", "type", "data"}, where data is the string form of the platform's exported
     * account data.
     */
    private void callback(String status, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        locationView.callHandler("oauthLoginCallback", json + "", CommonUtil.callBackFunction());
        // Cleared only after the page has been notified, which unblocks the next login().
        isRun = false;
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        LogUtils.d("登录失败: " + platform.getName());

        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_ERROR;
            // The account data is exported before removeAccount below runs, so the message keeps
            // it.
            msg.obj  = platform.getDb().exportData();
            handler.sendMessage(msg);
        }

        // Runs after every outcome, so the platform's stored account is cleared before the next
        // login.
        removeAccount();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
        LogUtils.d("登录成功: " + platform.getName());

        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_SUCCESS;
            msg.obj  = platform.getDb().exportData();
            handler.sendMessage(msg);
        }

        removeAccount();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        LogUtils.d("取消了登录: " + platform.getName());

        if (handler != null) {
            Message msg = new Message();
            msg.what = MSG_CANCEL;
            msg.obj  = platform.getDb().exportData();
            handler.sendMessage(msg);
        }

        removeAccount();
    }

    /**
     * Codes other than the three known ones are ignored. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_CANCEL:
                callback(CANCEL, String.valueOf(message.obj));
                break;

            case MSG_ERROR:
                callback(ERROR, String.valueOf(message.obj));
                break;

            case MSG_SUCCESS:
                callback(SUCCESS, String.valueOf(message.obj));
                break;
        }
        return false;
    }
}
