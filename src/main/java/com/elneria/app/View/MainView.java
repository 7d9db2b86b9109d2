/*
 * Hosts the app's tab fragments inside the contentWrap container. It starts on the tab chosen from
 * the GlobalConfig that LoadView stored in MyApplication. initFragment creates each TabFragment
 * once and caches it by id; setFragment hides the visible one and shows or adds the target, so
 * earlier tabs stay alive. Back presses, activity results and resumes are forwarded to the current
 * fragment. Runtime permissions are requested through checkPermission, and their answers reach
 * callbacks registered by request code, which onRequestPermissionsResult dispatches.
 */
package com.elneria.app.View;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.elneria.app.R;
import com.elneria.app.Config.FooterConfig;
import com.elneria.app.Config.GlobalConfig;
import com.elneria.app.Event.CommonEvent;
import com.elneria.app.Event.FooterEvent;
import com.elneria.app.Util.CommonUtil;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

public class MainView extends FragmentActivity {
    /**
     * These request codes run from 100 to 104 and are meant for both checkPermission and
     * bindPermissionsCallback, so the answer is routed to the matching callback.
     */
    public static int PERMISSIONS_CODE_CALL_PHONE = 100;	                    // 打电话
    public static int PERMISSIONS_CODE_READ_CONTACTS = PERMISSIONS_CODE_CALL_PHONE + 1;			// 读取通讯录
    public static int PERMISSIONS_CODE_CAMERA = PERMISSIONS_CODE_CALL_PHONE + 2;                // 打开照相机
    public static int PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE = PERMISSIONS_CODE_CALL_PHONE + 3;// 写文件
    public static int PERMISSIONS_CODE_READ_EXTERNAL_STORAGE = PERMISSIONS_CODE_CALL_PHONE + 4; // 读文件

    private Context context;
    /**
     * This holds the layout id of the fragment container, and it must be set before the first
     * setFragment call.
     */
    private int contentWrap;
    /**
     * It is null until the first setFragment call and afterwards is always the visible fragment.
     */
    private TabFragment currentFragment;
    /**
     * Fragments are cached by tab id, so revisiting a tab reuses the same instance and its state.
     */
    private HashMap<Integer, TabFragment> fragments;
    private GlobalConfig config = null;

    /**
     * Callbacks are keyed by request code, and binding the same code again replaces the earlier
     * callback.
     */
    private HashMap<Integer, OnPermissionsCallback> permissionsList;

    public MainView() {
        this.fragments = new HashMap<>();
        this.permissionsList = new HashMap<>();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.init().addActivity(this);
        setContentView(R.layout.main_view);
        this.contentWrap = R.id.contentWrap;
        this.context = this;
        // Both the translucent-status flag and WebView debugging need API 19; debugging is on in
        // debuggable builds only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // This requires LoadView.start to have stored GLOBAL_CONFIG first, because the footer
        // lookup dereferences the config directly.
        initConfig();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Setting or clearing only this bit leaves every other window flag unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void initConfig() {
        this.config = (GlobalConfig) MyApplication.init().getItem(MyApplication.GLOBAL_CONFIG);
        // A missing or hidden footer always opens tab 0, since without a footer there is no way to
        // pick another tab; a visible footer opens the configured start index.
        FooterConfig footerConfig = this.config.getFooter();
        if(footerConfig == null) {
            initFragment(0);
        } else {
            if (config.getFooter().getIsShow()) {
                initFragment(this.config.getStartIndex());
            } else {
                initFragment(0);
            }
        }
    }

    public void initFragment(int fragmentId) {
        TabFragment fragment = this.fragments.get(fragmentId);
        if (fragment != null) {
            setFragment(fragment, fragmentId);
            return;
        }
        try {
            // Footer taps inside each tab call back into initFragment, which is how the user
            // switches tabs.
            TabFragment newFragment = new TabFragment();
            newFragment.setItemOnclickListener(new FooterEvent.OnItemClickListener() {
                public void onClick(int fragmentId) {
                    MainView.this.initFragment(fragmentId);
                }
            });
            newFragment.setFragmentId(fragmentId);
            this.fragments.put(fragmentId, newFragment);
            setFragment(newFragment, fragmentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFragment(TabFragment fragment, int fragmentId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first call only adds the fragment. Choosing the already visible tab commits an empty
        // transaction. Example: with tab 0 visible, a first tap on tab 2 hides 0 and adds 2;
        // tapping 0 again hides 2, shows the cached 0 and calls its onWakeUp.
        if (this.currentFragment == null) {
            transaction.add(this.contentWrap, fragment);
        } else if (this.currentFragment != fragment) {
            if (fragment.isAdded()) {
                transaction.hide(this.currentFragment).show(fragment);
                fragment.onWakeUp();
            } else {
                transaction.hide(this.currentFragment).add(this.contentWrap, fragment);
            }
        }
        this.currentFragment = fragment;
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // activity state has been saved.
        transaction.commitAllowingStateLoss();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here; every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.currentFragment != null) {
                this.currentFragment.back();
            } else {
                // Without a current fragment, stored close data decides the result: none finishes
                // the activity, and otherwise the data is removed first, so it is used only once,
                // and then passed to CommonEvent.closeActivity.
                String data = CommonUtil.string((String) MyApplication.init().getItem(MyApplication.GLOBAL_CLOSE_DATA));
                if (data.equals("")) {
                    finish();
                } else {
                    LogUtils.d("关闭有数据: " + data);
                    MyApplication.init().removeItem(MyApplication.GLOBAL_CLOSE_DATA);
                    CommonEvent.closeActivity(this, data);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.currentFragment != null) {
            // Results go only to the visible fragment and are dropped when there is none.
            this.currentFragment.setActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        super.onResume();
        if (this.currentFragment != null) {
            // This gives the visible tab the same onWakeUp refresh on resume that it gets when it
            // is shown again.
            this.currentFragment.onWakeUp();
        }
    }

    public void onDestroy() {
        MyApplication.init().removeActivity(this);
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unknown request codes are ignored. Only the first permission's result decides between
        // success and error.
        if (this.permissionsList.containsKey(requestCode)) {
            OnPermissionsCallback callback = this.permissionsList.get(requestCode);
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                callback.error();
            } else {
                callback.success();
            }
        }
    }

    public void bindPermissionsCallback(int code, OnPermissionsCallback call) {
        this.permissionsList.put(code, call);
    }

    /**
     * This returns true only when the permission is already held. Otherwise it returns false and
     * either opens this app's system settings page with a toast built from msg, when a rationale
     * should be shown, or requests the permission. The answer then arrives in
     * onRequestPermissionsResult under requestCode, so the callback should be bound beforehand.
     */
    public boolean checkPermission(String permissionName, int requestCode, String msg) {
        boolean isGranted = false;
        if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                Toast.makeText(this.context, msg + "，请前往允许授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.context.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    public static abstract class OnPermissionsCallback {
        public abstract void error();

        public abstract void success();
    }
}
