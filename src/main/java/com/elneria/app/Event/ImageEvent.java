/*
 * Crops and shrinks an image file in place. The caller sets the path, ratio, size limits and
 * activity result, then calls crop. The first pass sends the picture to the system crop screen,
 * with the same path as its output. A later pass with isCropComplete set runs compress on that
 * output. compress can also run alone: it decodes at a power-of-two sample size, takes a centred
 * region from box, scales it into the limits and writes a JPEG.
 */
package com.elneria.app.Event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.elneria.app.Config.CropConfig;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片事件：打开系统裁剪界面，或在本地按比例裁剪、缩放并压缩图片，结果写回 imagePath。
 */
public class ImageEvent extends Event {
    private String imagePath = "";
    private CropConfig config = null;
    private int width = 0; // 0 = 不限
    private int height = 0;
    /**
     * Result intent of the album pick; when fromAlbum is true, its data URI is the crop source.
     */
    private Intent data = null;
    /**
     * Defaults to cancelled, so crop returns null unless RESULT_OK is set.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private int requestCode = 0;
    /**
     * Set for the second pass, after the crop screen has written its output.
     */
    private boolean isCropComplete = false;
    /**
     * Whether compress also cuts the image to the configured ratio; crop's second pass turns it
     * on.
     */
    private boolean isCrop = false;

    public ImageEvent(Context context, MainView activity, BridgeWebView locationView) {
        super(context, activity, locationView);
    }

    public ImageEvent setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ImageEvent setConfig(CropConfig config) {
        this.config = config;
        return this;
    }

    public ImageEvent setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageEvent setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageEvent setData(Intent data) {
        this.data = data;
        return this;
    }

    public ImageEvent setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public ImageEvent setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImageEvent setIsCropComplete(boolean isCropComplete) {
        this.isCropComplete = isCropComplete;
        return this;
    }

    public ImageEvent setIsCrop(boolean isCrop) {
        this.isCrop = isCrop;
        return this;
    }

    /**
     * 首次调用打开系统裁剪界面（返回 null，结果以 requestCode 回到 TabFragment.setActivityResult）；
     * 裁剪完成后再调用则压缩裁剪结果并返回其路径。取消时返回 null。
     */
    public String crop(boolean fromAlbum) {
        // Checked first, so both passes stop on a cancelled pick or crop.
        if (this.resultCode != Activity.RESULT_OK) {
            LogUtils.d("裁剪取消: " + this.resultCode);
            return null;
        }
        if (this.isCropComplete) {
            this.isCrop = true;
            return this.compress();
        }

        File file = new File(this.imagePath);
        Uri uri;
        if (fromAlbum) {
            // From the album, the source is the picked content; otherwise it is the file already
            // at imagePath, which the crop then overwrites.
            uri = this.data == null ? null : this.data.getData();
        } else {
            uri = file.exists() ? Uri.fromFile(file) : null;
        }
        if (uri == null) {
            return null;
        }
        // The crop output goes to the same path, so its folder has to exist.
        file.getParentFile().mkdirs();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Without a config the ratio is 1:1, as in CropConfig's defaults.
        intent.putExtra("aspectX", this.config == null ? 1 : this.config.getAspectX());
        intent.putExtra("aspectY", this.config == null ? 1 : this.config.getAspectY());
        // outputX and outputY are sent only for positive limits; otherwise the crop screen picks
        // its own size.
        if (this.width > 0) {
            intent.putExtra("outputX", this.width);
        }
        if (this.height > 0) {
            intent.putExtra("outputY", this.height);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Asks for the cropped image in the EXTRA_OUTPUT file rather than as a bitmap inside the
        // result intent.
        intent.putExtra("return-data", false);
        this.activity.startActivityForResult(intent, this.requestCode);
        return null;
    }

    /**
     * 读取 imagePath 的图片，isCrop 时居中裁成配置的比例，缩小到 width x height 以内，
     * 以 JPEG 写回 imagePath 并返回路径；读不出图片时返回 null。
     */
    public String compress() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        this.decode(options);
        // The bounds-only decode fills outWidth and outHeight without loading pixels; a value of 0
        // or less means the file is missing or not an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        // 采样到不小于目标尺寸，并限制像素数以控制内存
        int[] box = this.box(options.outWidth, options.outHeight);
        // Example: a 4000x3000 photo, isCrop off, width 800 and height 0, gives a 4000x3000 region
        // and an 800x600 output. sample 1 tests 2000x1500, larger on both sides, so 2. sample 2
        // tests 1000x750, still larger, so 4. sample 4 tests 500x375, too small, so it stops at 4
        // and decodes 1000x750.
        int sample = 1;
        while ((box[2] / (sample * 2) > box[4] && box[3] / (sample * 2) > box[5])
                || (long) options.outWidth * options.outHeight / ((long) sample * sample) > 4096L * 4096L) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = this.decode(options);
        if (bitmap == null) {
            return null;
        }

        // box runs again on the decoded size, because the region must fit the sampled bitmap
        // rather than the file's dimensions.
        box = this.box(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(bitmap, box[0], box[1], box[2], box[3]);
        // Skipped when the limits do not shrink the region, since box never scales up.
        if (box[4] != box[2] || box[5] != box[3]) {
            result = Bitmap.createScaledBitmap(result, box[4], box[5], true);
        }

        FileOutputStream out = null;
        try {
            // Writes over the same file it decoded from, at JPEG quality 85.
            out = new FileOutputStream(this.imagePath);
            result.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            LogUtils.d("图片写入失败: " + e.getMessage());
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
        LogUtils.d("图片压缩: " + box[4] + "x" + box[5] + " " + this.imagePath);
        return this.imagePath;
    }

    private Bitmap decode(BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(this.imagePath);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A file that cannot be opened gives null and leaves options untouched, so compress's
            // size check rejects it.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * 对 w x h 的图片求 {x, y, 裁剪宽, 裁剪高, 输出宽, 输出高}
     */
    private int[] box(int w, int h) {
        // Example: 3000x2000 with isCrop and a 1:1 ratio. Since 3000*1 > 2000*1, the width is cut
        // to 2000 and x = 500. With width and height 500, the scale is 0.25, giving a 500x500
        // output.
        int cw = w;
        int ch = h;
        if (this.isCrop && this.config != null) {
            // Ratios below 1, such as getInt's 0 for a missing value, are raised to 1 so the
            // divisions below stay valid.
            int ax = Math.max(1, this.config.getAspectX());
            int ay = Math.max(1, this.config.getAspectY());
            // Compares w/h with ax/ay by cross-multiplying in long, which avoids both rounding and
            // overflow.
            if ((long) w * ay > (long) h * ax) {
                cw = (int) Math.max(1, (long) h * ax / ay);
            } else {
                ch = (int) Math.max(1, (long) w * ay / ax);
            }
        }
        double scale = 1;
        if (this.width > 0) {
            scale = Math.min(scale, (double) this.width / cw);
        }
        if (this.height > 0) {
            scale = Math.min(scale, (double) this.height / ch);
        }
        // Rounding can give 0 for a tiny side, so each output side is kept at least 1 pixel, as
        // createScaledBitmap needs positive sizes.
        int ow = (int) Math.max(1, Math.round(cw * scale));
        int oh = (int) Math.max(1, Math.round(ch * scale));
        return new int[]{(w - cw) / 2, (h - ch) / 2, cw, ch, ow, oh};
    }
}
