package com.pelvara.lib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saving and deleting the pictures the camera screen and the signature pad make. They are JPEG files
 * named after the time they were taken ("IMG_20240105_093012_123.jpg") in the app's own picture folder.
 */
public class ImageUtility {

    private static final String TAG = "ImageUtility";
    private static final int JPEG_QUALITY = 90;

    /**
     * The folder pictures are saved in: Pictures/camera under the app's external files, or under its
     * internal files when no external storage is mounted.
     */
    public static File getPictureDir(Context context) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (base == null) {
            base = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File dir = new File(base, "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File newPictureFile(Context context) {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(getPictureDir(context), name);
    }

    /**
     * Saves the bitmap as a JPEG; the file's Uri, or null when it could not be written.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) return null;
        File file = newPictureFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            PelvaraLog.error(TAG, "saveBitmap", e);
            file.delete();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Saves JPEG data as the camera delivers it, turned by the given degrees (0, 90, 180 or 270) so the
     * picture stands upright; the file's Uri, or null when it could not be decoded or written.
     */
    public static Uri savePicture(Context context, byte[] jpeg, int rotation) {
        if (context == null || jpeg == null || jpeg.length == 0) return null;
        if (rotation % 360 == 0) {
            File file = newPictureFile(context);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            } catch (IOException e) {
                PelvaraLog.error(TAG, "savePicture", e);
                file.delete();
                return null;
            }
            return Uri.fromFile(file);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return saveBitmap(context, rotated);
    }

    /**
     * Deletes a saved picture, given by path or file URL; true when it is gone.
     */
    public static boolean deleteImage(String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
