/*
 * Runs a portrait camera activity that hands every preview frame to IdCardReader until one yields
 * a result. The camera is opened in onResume and released in onPause, while the surface callbacks
 * track whether a display surface exists. Preview therefore starts from whichever of onResume or
 * surfaceCreated comes second. The first recognised frame sets done, stores the encoded image and
 * finishes with the card fields as RESULT_OK extras. The tip text, the two light-button labels and
 * the frame colour all come from intent extras.
 */
package com.elneria.app.Extend.View.CardScanView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneria.app.Event.KeyValueEvent;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import cn.idcard.ocr.IdCardReader;

/**
 * 身份证扫描界面：相机预览、扫描框、提示文字和闪光灯按钮；每一帧交给识别器，
 * 识别出整张身份证后把字段放入结果，图片以 Base64 JPEG 存入 cardScanImage。返回键取消。
 */
public class CardScanView extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera = null;
    private SurfaceHolder holder;
    /**
     * Set and cleared by the surface callbacks; onResume reads it to decide whether preview can
     * start at once.
     */
    private boolean surfaceReady = false;
    /**
     * Read from the camera in onResume; 0 when it reports no size, which makes toBase64 skip JPEG
     * conversion.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private boolean lightOn = false;
    /**
     * Set by the first recognised frame so frames still arriving before finish takes effect are
     * ignored.
     */
    private boolean done = false;
    private Button lightButton;
    private String lightOpenText;
    private String lightCloseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock matches the 90-degree display rotation set in onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        this.lightOpenText = intent.getStringExtra("lightOpenText");
        this.lightCloseText = intent.getStringExtra("lightCloseText");
        // Scales the dp figures below (stroke, margins) to pixels for this screen.
        float dp = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        SurfaceView surfaceView = new SurfaceView(this);
        this.holder = surfaceView.getHolder();
        this.holder.addCallback(this);
        root.addView(surfaceView);

        // 扫描框：居中、宽为 80%、身份证比例 85.6:54
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * dp);
        paint.setColor(scanColor(intent));
        root.addView(new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                // E.g. a 1080-px-wide view gives w 864, h 864*54/85.6 ≈ 545, left 108, and top
                // centres the box vertically.
                float w = getWidth() * 0.8f;
                float h = w * 54 / 85.6f;
                float left = (getWidth() - w) / 2;
                float top = (getHeight() - h) / 2;
                canvas.drawRect(left, top, left + w, top + h, paint);
            }
        });

        TextView tip = new TextView(this);
        tip.setText(intent.getStringExtra("scanTipText"));
        tip.setTextColor(Color.WHITE);
        tip.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The tip sits 120dp up and the light button 40dp up, so the tip shows above the button.
        tipParams.bottomMargin = (int) (120 * dp);
        root.addView(tip, tipParams);

        this.lightButton = new Button(this);
        this.lightButton.setText(this.lightOpenText);
        this.lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLight();
            }
        });
        FrameLayout.LayoutParams lightParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lightParams.bottomMargin = (int) (40 * dp);
        root.addView(this.lightButton, lightParams);

        setContentView(root);
    }

    private static int scanColor(Intent intent) {
        // An Integer extra is used as is; anything else goes through String.valueOf, so a string
        // such as "#FF0000" parses, while a missing extra becomes "null", fails to parse and falls
        // back to green.
        Object color = intent.getExtras() == null ? null : intent.getExtras().get("scanColor");
        if (color instanceof Integer) {
            return (Integer) color;
        }
        try {
            return Color.parseColor(String.valueOf(color));
        } catch (IllegalArgumentException e) {
            return Color.GREEN;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failed open is only logged; camera stays null, the screen stays black and
            // switchLight does nothing.
            this.camera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.d("打开相机失败: " + e.getMessage());
        }
        if (this.camera == null) {
            return;
        }
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        this.previewWidth = size == null ? 0 : size.width;
        this.previewHeight = size == null ? 0 : size.height;
        // Rotates only what is shown; the bytes passed to onPreviewFrame keep the sensor's
        // orientation.
        this.camera.setDisplayOrientation(90);
        this.camera.setPreviewCallback(this);
        // When the surface already exists preview starts here, otherwise surfaceCreated starts it
        // once it appears.
        if (this.surfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (this.camera != null) {
            // The callback is cleared before stopping and releasing so no frame reaches
            // onPreviewFrame for a released camera.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        // Reset so the label matches the new camera opened on the next resume, and the next tap
        // asks for torch mode.
        this.lightOn = false;
        this.lightButton.setText(this.lightOpenText);
        super.onPause();
    }

    private void startPreview() {
        try {
            this.camera.setPreviewDisplay(this.holder);
            this.camera.startPreview();
        } catch (IOException e) {
            LogUtils.d("相机预览失败: " + e.getMessage());
        }
    }

    private void switchLight() {
        if (this.camera == null) {
            return;
        }
        // The flipped state is kept only after setParameters succeeds, so a device that rejects
        // torch mode leaves the flag and label unchanged.
        boolean on = !this.lightOn;
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            this.camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LogUtils.d("闪光灯切换失败: " + e.getMessage());
            return;
        }
        this.lightOn = on;
        this.lightButton.setText(on ? this.lightCloseText : this.lightOpenText);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceReady = true;
        // camera is null before onResume or after a failed open; in that case onResume starts
        // preview once it has a camera.
        if (this.camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later onResume waits for surfaceCreated instead of starting preview without
        // a surface.
        this.surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.done || data == null) {
            return;
        }
        // Uses the size read in onResume; a null result means no complete card was found in this
        // frame.
        IdCardReader.Result card = IdCardReader.read(data, this.previewWidth, this.previewHeight);
        if (card == null) {
            return;
        }
        this.done = true;
        LogUtils.d("身份证识别完成: " + card.cardNo);
        // The image is stored before the result is set, so it is already there when the caller
        // handles RESULT_OK.
        KeyValueEvent.setData(this, "cardScanImage", toBase64(data, this.previewWidth, this.previewHeight));

        Intent intent = new Intent();
        intent.putExtra("cardNo", card.cardNo);
        intent.putExtra("name", card.name);
        intent.putExtra("address", card.address);
        intent.putExtra("birth", card.birth);
        intent.putExtra("sex", card.sex);
        intent.putExtra("nationality", card.nationality);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * NV21 预览帧转 JPEG 后 Base64；不是该尺寸的 NV21 帧时直接对原始字节 Base64
     */
    private static String toBase64(byte[] data, int width, int height) {
        byte[] bytes = data;
        // An NV21 frame needs width*height*3/2 bytes, e.g. 640x480 needs 460800. Zero sizes,
        // shorter buffers or a failed compress keep the raw bytes.
        if (width > 0 && height > 0 && data.length >= width * height * 3 / 2) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Compresses the whole frame at JPEG quality 85.
            if (new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 85, out)) {
                bytes = out.toByteArray();
            }
        }
        // NO_WRAP keeps the result on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public void onBackPressed() {
        // Lets the caller tell back apart from a scan; onPause then releases the camera as the
        // activity closes.
        setResult(RESULT_CANCELED);
        finish();
    }
}
