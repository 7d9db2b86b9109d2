/*
 * Lets the web page pick a gallery image, prepare it by cropping or compressing, and upload it.
 * start asks for the read-storage permission and, once it is granted, startRun parses the JSON
 * into uploadConfig and opens the picker under REQUEST_ALBUM. The activity result then arrives in
 * upload, and again after the crop screen when cropping is shown. upload copies or crops the image
 * into a timestamped file and passes it to UploadEvent. upload reads uploadConfig, so it depends
 * on startRun having run first; until then the config is the one parsed from "".
 */
package com.elneria.app.Event;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elneria.app.Config.Config;
import com.elneria.app.Config.CropConfig;
import com.elneria.app.Config.UploadConfig;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class AlbumUploadEvent extends Event{

    /**
     * Replaced by startRun on every pick; upload reads it when the picker or crop result comes
     * back.
     */
    private UploadConfig uploadConfig = new UploadConfig("");
    /**
     * Made anew in the compress branch for each picked image, and reused only for the crop
     * screen's result, so its image path, crop config and size come from that pick. The
     * non-compress branch replaces it on every call.
     */
    private ImageEvent imageEvent = null;

    public AlbumUploadEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public void start(final String jsonString) {
        // The callback is bound before the check so that a grant calls start again, which rebinds
        // and rechecks; error is empty, so a denial ends the request with no message.
        activity.bindPermissionsCallback(MainView.PERMISSIONS_CODE_READ_EXTERNAL_STORAGE, new MainView.OnPermissionsCallback() {
            @Override
            public void success() {
                start(jsonString);
            }

            @Override
            public void error() {

            }
        });
        // startRun runs here only when checkPermission returns true; otherwise the bound callback
        // is what retries.
        if(activity.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, MainView.PERMISSIONS_CODE_READ_EXTERNAL_STORAGE, "系统请求访问相册权限")){
            startRun(jsonString);
        }
    }

    private void startRun(String jsonString){

        uploadConfig = new UploadConfig(jsonString);

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        activity.startActivityForResult(intent, MyApplication.REQUEST_ALBUM);
    }

    /**
     * 上传图片，假如不压缩，则进行图片默认分辨率为 2048*2048/2048*x/x*2048 压缩，然后上传
     * 假如剪切，则按照剪切区域进行上传，假如没有剪切，则将选取的相册进行压缩后进行上传
     * @param data 相册返回的数据
     * @param resultCode 图片选择回执
     * @param IsCropComplete 一个标记字段，标记是否去到了剪切页面
     */
    public void upload(Intent data, int resultCode, boolean IsCropComplete){

        //定义一下裁剪后的图片地址
        String path = Config.APP_PATH+"crop/";
        new File(path).mkdirs();
        // Millisecond timestamp as the name, so each call writes a new file under crop/, e.g.
        // 1700000000000.jpg; parseFile deletes a file already at that path before copying.
        String imageName = (Calendar.getInstance().getTimeInMillis())+".jpg";
        path += imageName;

        //检查返回信息
        LogUtils.d("resultCode: "+resultCode);

        //假如需要压缩图片
        if(uploadConfig.getIsCompress()){

            // On the return from the crop screen the existing ImageEvent is kept, so it still
            // carries the path, crop config and size set when the image was picked.
            if(imageEvent == null || !IsCropComplete){
                imageEvent = new ImageEvent(context,activity,locationView);
                imageEvent.setImagePath(path);
                imageEvent.setConfig(new CropConfig(uploadConfig.getCropConfig()));

                imageEvent.setWidth(uploadConfig.getWidth());
                imageEvent.setHeight(uploadConfig.getHeight());
            }

            if(uploadConfig.getIsCrop() && uploadConfig.getCropIsShow()){
                //假如设置了需要裁剪，并且显示裁剪界面的话，那么如果没有去往剪切页面的话就去往剪切页面，否则就压缩剪切后的图片
                if(IsCropComplete){
                    LogUtils.d("显示裁剪界面，前往界面");
                }else{
                    LogUtils.d("显示裁剪界面，裁剪成功");
                }

                imageEvent.setData(data);
                imageEvent.setResultCode(resultCode);
                imageEvent.setRequestCode(MyApplication.REQUEST_ALBUM_CROP);
                imageEvent.setIsCropComplete(IsCropComplete);

                // crop(true) supplies the path to upload; the null check below stops without
                // uploading or showing a toast whenever crop returns null.
                path = imageEvent.crop(true);
            }else{
                //直接压缩，假如resultCode不为RESULT_OK，那么不对结果进行任何处理
                switch (resultCode){
                    //假如图片是选择的，那么取出数据，进行图片压缩
                    case Activity.RESULT_OK:
                        LogUtils.d("不显示裁剪界面，底层压缩");
                        //压缩时临时将一下文件复制到新目录
                        if(!parseFile(path, data)){
                            Toast.makeText(context, "选择相册失败，请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        imageEvent.setIsCrop(uploadConfig.getIsCrop());
                        // path becomes whatever compress returns, so a null result skips the
                        // upload through the check below.
                        path = imageEvent.compress();
                        break;
                    default:
                        return;
                }
            }


            if(path == null){
                return;
            }

        }else{
            //进行图片默认分辨率为 2048*2048/2048*x/x*2048 压缩，然后上传
            switch (resultCode){
                //假如图片是选择的，那么取出数据，进行图片压缩
                case Activity.RESULT_OK:
                    LogUtils.d("不压缩，进行默认大小2048压缩");
                    //压缩时临时将一下文件复制到新目录
                    if(!parseFile(path, data)){
                        Toast.makeText(context, "选择相册失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // compress's return value is not used here, so the upload below sends the file
                    // at path, the copy made by parseFile.
                    imageEvent = new ImageEvent(context,activity,locationView);
                    imageEvent.setImagePath(path);
                    imageEvent.setWidth(2048);
                    imageEvent.setHeight(2048);
                    imageEvent.compress();
                    break;
                default:
                    return;
            }
        }

        //上传处理好的图片
        File image = new File(path);
        // A missing file shows a toast instead of uploading, whichever branch produced path.
        if(!image.exists()){
            Toast.makeText(activity, "选择图片失败，请重试", Toast.LENGTH_SHORT).show();
        } else{
            UploadEvent uploadEvent = new UploadEvent(context, activity, locationView);
            uploadEvent.upload(image, uploadConfig);
        }

    }

    /**
     * Resolves the picked URI to a file path and copies it to newFilePath. It returns false if the
     * URI cannot be resolved, the source is missing or the copy throws. isExist stays false
     * throughout, so true comes only from the final check that the copy exists.
     */
    private boolean parseFile(String newFilePath, Intent data){

        boolean isExist = false;

        String imagePath = FileUtils.getPath(context, data.getData());
        LogUtils.d("图片地址："+imagePath);
        if(imagePath == null)  return isExist;
        if(!(new File(imagePath)).exists()) return isExist;

        File tempFile = new File(newFilePath);
        if(tempFile.exists()){
            tempFile.delete();
        }
        try {
            FileUtils.copyFile(imagePath,newFilePath);
        } catch (IOException e) {
            return isExist;
        }

        tempFile = new File(newFilePath);
        if(tempFile.exists()){
            return true;
        }

        return isExist;
    }
}
