package com.lanritor.file.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * The crop page of the picture factory: loads the picture into the {@link CropImageView} found in
 * the given content view, lets the user move the frame, rotate by 90 degrees, and hands back the
 * cropped part.
 */
public class ImageFactoryCrop {

    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    private final CropImageView cropImageView;
    private final CropImage cropImage;
    private ProgressDialog progressDialog;

    /** Messages 0 and 1 of CropImage's background jobs show and hide the wait dialog. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            if (msg.what == 0) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("请稍等...");
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            } else if (msg.what == 1 && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    public ImageFactoryCrop(Activity activity, View contentView) {
        this.activity = activity;
        this.cropImageView = findCropImageView(contentView);
        if (cropImageView == null) {
            throw new IllegalArgumentException("the crop page holds no CropImageView");
        }
        this.cropImage = new CropImage(activity, cropImageView, handler);
    }

    private static CropImageView findCropImageView(View view) {
        if (view instanceof CropImageView) {
            return (CropImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CropImageView found = findCropImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Loads the picture (scaled down to at most 1280 pixels a side); an unreadable file is told. */
    public void setImagePath(String path) {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        cropImageView.setImageBitmapResetBase(bitmap, true);
        cropImage.setBitmap(bitmap);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Turns the picture by 90 degrees clockwise; the frame is placed again. */
    public void rotate() {
        cropImage.rotate(90F);
    }

    /** The part of the picture inside the frame (the whole picture when there is no frame). */
    public Bitmap getCroppedBitmap() {
        return cropImage.getCroppedImage();
    }
}
