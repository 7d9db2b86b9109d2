/*
 * Takes a photo with the system camera and hands the resulting file to UploadEvent. start secures
 * storage and then camera permission, startRun saves the page's UploadConfig, picks an output path
 * and launches the camera, and upload is later called with the camera or crop result. upload crops
 * or compresses through ImageEvent as the config says, then uploads the file or reports an error.
 * uploadConfig, photographPath and imageEvent are shared across these calls, so upload relies on
 * startRun having run first on the same instance.
 */
package com.elneria.app.Event;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elneria.app.Config.Config;
import com.elneria.app.Config.CropConfig;
import com.elneria.app.Config.UploadConfig;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**
 * 拍照上传事件
 * 拍照后根据配置在此类处理之后在传递到 上传事件类 进行上传
 */
public class PhotographUploadEvent extends Event
{
    /**
     * Holds a config parsed from an empty string until startRun replaces it with the page's
     * settings.
     */
    private UploadConfig uploadConfig = new UploadConfig(""); // 上传配置
    /**
     * Camera output file chosen by startRun; every branch of upload starts from this path.
     */
    private String photographPath = ""; // 拍照存储路径
    /**
     * Kept between calls so that the crop result is handled by the same ImageEvent that handled
     * the camera result.
     */
    private ImageEvent imageEvent = null; // 图片事件类

    public PhotographUploadEvent(Context context, MainView activity, BridgeWebView locationView)
    {
        super(context, activity, locationView);
    }

    /**
     * 拍照启动
     *
     * @param jsonString
     */
    public void start(final String jsonString)
    {
        // Bound before the check so that if storage permission still has to be granted, success
        // re-enters start and runs both checks again with the same JSON.
        activity.bindPermissionsCallback(MainView.PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE, new MainView.OnPermissionsCallback()
        {
            @Override
            public void success()
            {
                start(jsonString);
            }

            @Override
            public void error()
            {
                Toast.makeText(context, "您拒绝了访问SD卡权限申请", Toast.LENGTH_SHORT).show();
            }
        });

        // A false result ends this call; going on is left to the storage callback bound above.
        if (!activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MainView.PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE, "系统请求SD卡访问权限"))
        {
            return;
        }

        // After storage is granted, the camera callback goes straight to startRun, since there is
        // nothing left to check.
        activity.bindPermissionsCallback(MainView.PERMISSIONS_CODE_CAMERA, new MainView.OnPermissionsCallback()
        {
            @Override
            public void success()
            {
                startRun(jsonString);
            }

            @Override
            public void error()
            {
                Toast.makeText(context, "您拒绝了访问相机拍照权限申请", Toast.LENGTH_SHORT).show();
            }
        });

        if (!activity.checkPermission(Manifest.permission.CAMERA, MainView.PERMISSIONS_CODE_CAMERA, "系统请求拍照权限"))
        {
            return;
        }

        startRun(jsonString);
    }

    /**
     * 检测是否可以拍照
     */
    private void startRun(String jsonString)
    {
        // Without mounted external storage no config is saved and the camera is not launched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            uploadConfig = new UploadConfig(jsonString); // 拍照配置

            String path = Config.APP_PATH + "photograph/";
            if (!CommonUtil.createDir(path))
            {
                Toast.makeText(activity, "请检查SD卡权限", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The current time in milliseconds names the file, giving each photo its own name
                // inside the photograph directory.
                photographPath = path + System.currentTimeMillis() + ".jpeg";

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 直接调用系统相机
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photographPath))); // 设置输出路径
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // video质量
                // The result comes back under REQUEST_PHOTOGRAPH, and upload is expected to read
                // the file at photographPath.
                activity.startActivityForResult(intent, MyApplication.REQUEST_PHOTOGRAPH); // 跳转到指定页面拍照
            }
        }
        else
        {
            Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传
     *
     * @param data
     * @param resultCode
     * @param IsCropComplete
     */
    public void upload(Intent data, int resultCode, boolean IsCropComplete)
    {
        // Ends as the file to upload: the crop or compress output when compression is on,
        // otherwise the original photo path.
        String resultPath;
        if (uploadConfig.getIsCompress())
        {
            // Built for each new photo and reused only for the crop result, which works on the
            // same instance and keeps that photo's path and size.
            if (imageEvent == null || !IsCropComplete)
            {
                imageEvent = new ImageEvent(context, activity, locationView);
                imageEvent.setImagePath(photographPath);
                imageEvent.setConfig(new CropConfig(uploadConfig.getCropConfig()));
                imageEvent.setWidth(uploadConfig.getWidth());
                imageEvent.setHeight(uploadConfig.getHeight());
            }

            // A visible crop screen needs both the crop and show flags; any other combination
            // falls through to compression without a screen.
            if (uploadConfig.getIsCrop() && uploadConfig.getCropIsShow()) // 裁剪
            {
                if (IsCropComplete)
                {
                    LogUtils.d("显示裁剪界面，前往界面");
                }
                else
                {
                    LogUtils.d("显示裁剪界面，裁剪成功");
                }

                imageEvent.setData(data);
                imageEvent.setResultCode(resultCode);
                imageEvent.setRequestCode(MyApplication.REQUEST_PHOTOGRAPH_CROP);
                imageEvent.setIsCropComplete(IsCropComplete);

                resultPath = imageEvent.crop(false);
            }
            else // 压缩
            {
                LogUtils.d("不显示裁剪界面，底层压缩");
                // A cancelled camera ends here on the compress path; on the crop path the result
                // code is passed to ImageEvent instead.
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    return;
                }

                imageEvent.setIsCrop(uploadConfig.getIsCrop());
                resultPath = imageEvent.compress();
            }

            // A null result from crop or compress ends upload silently, with neither an upload nor
            // an error sent to the page.
            if (resultPath == null)
            {
                return;
            }
        }
        else
        {
            LogUtils.d("不压缩，进行默认大小2048压缩");

            if (resultCode == Activity.RESULT_CANCELED)
            {
                return;
            }

            // Without compression settings the photo is still limited to 2048 by 2048, and the
            // return value of compress is ignored.
            imageEvent = new ImageEvent(context, activity, locationView);
            imageEvent.setImagePath(photographPath);
            imageEvent.setWidth(2048);
            imageEvent.setHeight(2048);
            imageEvent.compress();

            // The upload always uses the original photo path here, so only changes written to that
            // same file reach the server.
            resultPath = photographPath;
        }

        File file = new File(resultPath);

        // A missing file, for example when the camera wrote nothing, goes to the page as an upload
        // error with no file data.
        if (!file.exists())
        {
            UploadEvent.triggerError(locationView, "拍照失败，请重试");
        }
        else
        {
            // A new UploadEvent per photo; it takes the server, field and query from the same
            // uploadConfig.
            UploadEvent uploadEvent = new UploadEvent(context, activity, locationView);
            uploadEvent.upload(file, uploadConfig);
        }
    }
}
