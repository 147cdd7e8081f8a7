/*
 * Launches the photo album, the system camera, the in-app camera and the crop screen for results,
 * and prepares picked or captured images for upload or saving. The launch helpers differ only in
 * their Intent extras and their request code: 1 for the system camera, 2 for crop, 3 for the album
 * and 4 for the in-app camera. The caller's onActivityResult must match these codes. Large images
 * take one path: a bounds-only decode, then isOversized and calcInSampleSize, then a downsampled
 * RGB_565 decode and an EXIF rotation, and finally a JPEG written at quality 60. Saving a remote
 * image to the gallery first looks for Fresco's disk-cache file, and downloads on a new thread
 * only when no cached or local file is found.
 */
package com.lanritor.file.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.pelvara.lib.camera.CameraActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.activity.ImageFactoryActivity;
import com.lanritor.file.activity.PhotoAlbumActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 类PhotoUtils的功能：拍照及相册相关
 */
public class PhotoUtils {

    //默认文件目录
    private static final String photoDir = SDCardUtils.photoDir;

    /** 拍照产生的图片路径 */
    public static String cameraPath = "";

    /**
     * Starts PhotoAlbumActivity with no extras under request code 3, the code that every album
     * launcher in this class uses, so a result handler can tell the variants apart only by the
     * extras it sent.
     */
    @TargetApi(16)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void openAlbum(Activity activity) {
        Intent albumIntent = new Intent(activity, PhotoAlbumActivity.class);
        activity.startActivityForResult(albumIntent,
                3);
    }

    /**
     * 相册（选择上传到 网盘 = true）
     */
    @TargetApi(16)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void openNetworkDiskAlbum(Activity activity) {
        // Adds the boolean extra isNetworkDisk=true; the key string must match what
        // PhotoAlbumActivity reads.
        Intent albumIntent = new Intent(activity, PhotoAlbumActivity.class);
        albumIntent.putExtra("isNetworkDisk", true);
        activity.startActivityForResult(albumIntent,
                3);
    }

    /**
     * 相册 -- 设置了 最多选择几张
     *
     * @param selectNum 已选几张
     */
    @TargetApi(16)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void openAlbumWithSelectNum(Activity activity, int selectNum) {
        // selectNum goes out as a plain int extra, holding how many images are already chosen.
        Intent albumIntent = new Intent(activity, PhotoAlbumActivity.class);
        albumIntent.putExtra("selectNum", selectNum);
        activity.startActivityForResult(albumIntent,
                3);
    }

    /**
     * 相册 -- 设置了 最多 可选几张（限制可选图片上限）
     */
    @TargetApi(16)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void openAlbumWithMaxNum(Activity activity, int selectNum, int maxImageNum) {
        // Sends maxImageNum beside selectNum so the album receives both the current count and an
        // upper bound.
        Intent albumIntent = new Intent(activity, PhotoAlbumActivity.class);
        albumIntent.putExtra("selectNum", selectNum);
        albumIntent.putExtra("maxImageNum", maxImageNum);
        activity.startActivityForResult(albumIntent,
                3);
    }

    /**
     * 跳转到相册 -- 可设置 选中几张 -- 从Fragment跳转
     */
    @TargetApi(16)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void openAlbumFromFragment(Fragment fragment, int selectNum) {
        // The Intent is built from the host activity, but the fragment starts it, so the result
        // comes back to the fragment's onActivityResult; the fragment must be attached, or
        // getActivity() returns null.
        Intent intent = new Intent(fragment.getActivity(), PhotoAlbumActivity.class);
        intent.putExtra("selectNum", selectNum);
        fragment.startActivityForResult(intent,
                3);
    }

    /**
     * 相册 -- 可设置 选中几张
     *
     * @param key 注：传入参数的方式 要根据 具体情况而定（跳转Activity方式不一样）
     */
    @TargetApi(16)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void openAlbumWithKey(Activity activity, int selectNum, String key) {
        // The caller's _key string is forwarded unchanged alongside selectNum.
        Intent albumIntent = new Intent(activity, PhotoAlbumActivity.class);
        albumIntent.putExtra("_key", key);
        albumIntent.putExtra("selectNum", selectNum);
        activity.startActivityForResult(albumIntent,
                3);
    }

    /**
     * 拍照
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static String takePhoto(Activity activity) {

        //确保目录存在
        com.pelvara.lib.sdk.utils.FileUtils.makeDirs(photoDir);
        // 1.创建拍照Intent
        Intent takeIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // MediaStore.EXTRA_OUTPUT参数：
        // 不设置的话，系统相机将默认保存一张 名为 data 的缩略图，由data返回；设置的话，会将图片保存至指定路径（大图）
        String filepath = photoDir + UUID.randomUUID().toString() + ".jpg";

        // The target file is created before the camera starts, so the camera app has a concrete
        // location for the full-size image; the UUID name keeps each capture in its own file.
        File camFile = com.pelvara.lib.sdk.utils.FileUtils.createFile(filepath);
        // 2.指定照片保存路径(SD卡)
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", camFile);
            takeIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(camFile);
        }
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            // Request code 1 marks a system-camera result.
            activity.startActivityForResult(takeIntent, 1); // 3.用intent启动拍照
        } catch (ActivityNotFoundException e1) {
            // Each launch failure only logs and shows a toast; the path is still returned, so
            // callers must check the file has content before using it.
            PelvaraLog.error("PhotoUtils", "ActivityNotFoundException", e1);
            App.showToast("您的手机上没有相机");
        } catch (RuntimeException e) {
            PelvaraLog.logException(e);
            App.showToast("相机打开失败，请检查相机是否可用");
        } catch (Exception e2) {
            PelvaraLog.logException(e2);
            App.showToast("未知错误，请检查系统相机是否可用");
        }
        // cameraPath is a single static slot holding the latest capture path, so a second
        // takePhoto before the first result arrives replaces it.
        cameraPath = filepath;
        return filepath;
    }

    /**
     * 打开相机 -- 使用自定义的相机界面
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static void openCamera(Activity activity) {
        // Uses the in-app CameraActivity under request code 4; no output path is passed, unlike
        // takePhoto.
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent,
                4);
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public static void openCameraFromFragment(Fragment fragment) {
        // Fragment variant of openCamera; the result with code 4 is delivered to the fragment.
        Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
        fragment.startActivityForResult(intent,
                4);
    }

    /** 图片裁剪(调用自定义类)
     */
    public static void cropImage(Context context, Activity activity, String path) {
        // context is only used to build the Intent, and activity receives the result under code 2;
        // a null or empty path launches nothing and reports nothing.
        Intent intent = new Intent(context, ImageFactoryActivity.class);
        if (path != null && !TextUtils.isEmpty(path)) {
            intent.putExtra("path", path);
            intent.putExtra("type", "crop");
            activity.startActivityForResult(intent,
                    2);
        }
    }

    /**
     * 将图片缩小压缩( String --> Bitmap )
     *
     * @param path 根据路径获得图片并压缩，返回bitmap用于显示
     */
    public static Bitmap decodeScaledBitmap(String path) {
        // Any exception is logged and turns into a null result; a failed decode also ends here,
        // because the rotation step then dereferences a null bitmap.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight without allocating pixels; an
            // undecodable file leaves them at -1, so isOversized returns false.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // 获取长和宽是否超出最大值
            boolean flag = isOversized(options.outWidth, options.outHeight);
            if (flag) {
                int maxSize = 2250000;
                int widthSize = 1500;
                int heightSize = 1500;
                // Landscape example: 4000x3000 gives widthSize 1500 and heightSize 3000*1500/4000
                // = 1125.
                if (options.outWidth > options.outHeight) {
                    widthSize = 1500;
                    heightSize = options.outHeight * widthSize / options.outWidth; // 保持原宽高比
                } else {
                    // Portrait or square: the height target is 1500 and the width is 2250000
                    // divided by the height, so a 3000x4000 image gives 562.
                    heightSize = 1500;
                    widthSize = maxSize / options.outHeight;
                }
                // For 4000x3000 against 1500x1125, calcInSampleSize returns 4, so the decoded
                // bitmap is 1000x750.
                options.inSampleSize = calcInSampleSize(options, widthSize, heightSize);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
                // RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves
                // memory for images that end up as JPEG anyway.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true; //使BitmapFactory创建的Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
            } else {
                // Images within 1500 on both sides are decoded at full size with default options.
                options = null;
            }
            Bitmap resultBitmap;
            if (options == null) {
                resultBitmap = BitmapFactory.decodeFile(path);
            } else {
                resultBitmap = BitmapFactory.decodeFile(path, options);
            }
            // The decoder ignores the EXIF orientation tag, and Bitmap.compress writes no EXIF, so
            // the rotation has to be applied to the pixels here for the saved JPEG to appear
            // upright.
            int rotation = getExifRotation(path);
            if (rotation == 0) {
                return resultBitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation); // 指定旋转的角度
                // filter=true smooths the resampling; for 90 and 270 degrees the result has width
                // and height swapped.
                Bitmap bitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
                        resultBitmap.getHeight(), matrix, true);
                return bitmap;
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        return null;
    }

    /**
     * 从BitmapFactory.Options中计算SampleSize的方法
     *
     * @param options   Bitmap属性的设置
     * @param maxWidth  设置的最大宽度
     * @param maxHeight 设置的最大高度
     */
    public static int calcInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        // The smaller of the two rounded ratios is used, so the side that needs less shrinking
        // decides. Example: a 3000x4000 image against 562x1500 gives round(4000/1500)=3 and
        // round(3000/562)=5, so min is 3, which the loop below raises to 4. If neither side
        // exceeds its limit, the result stays 1.
        int inSampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            int heightRatio = Math.round(((float) height / maxHeight));
            int widthRatio = Math.round(((float) width / maxWidth));
            inSampleSize = (heightRatio < widthRatio ? heightRatio : widthRatio);
        }
        // We want the actual sample size that will be used, so
        // we round up to the nearest power of 2.
        int n = 1;
        // Doubles from 1 until reaching at least inSampleSize: 3 becomes 4, 5 becomes 8, and an
        // exact power such as 4 stays 4.
        while (n < inSampleSize) {
            n *= 2;
        }
        inSampleSize = n;
        return inSampleSize;
    }

    /**
     * 图片保存在本地
     */
    public static String saveBitmap(Bitmap photo) {
        // Every failure returns an empty string rather than null: a null or recycled bitmap, no SD
        // card, or a file that cannot be created. Callers test the result with TextUtils.isEmpty.
        if (photo != null && !photo.isRecycled()) {
            if (!com.pelvara.lib.sdk.utils.FileUtils.isSdCardAvailable()) {
                return "";
            }
            FileOutputStream fileOutputStream = null;
            // 确保目录存在
            com.pelvara.lib.sdk.utils.FileUtils.makeDirs(photoDir);
            // 倾向采用uuid命名
            String fileName = UUID.randomUUID().toString()
                    + ".jpg";
            String savePath = photoDir + fileName;
            File file = com.pelvara.lib.sdk.utils.FileUtils.createFile(savePath);
            if (file == null) {
                return "";
            }
            try {
                fileOutputStream = new FileOutputStream(savePath);
                // Quality 60 trades detail for size; the UUID name means every call produces a new
                // file.
                photo.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream); // 转为压缩格式
            } catch (FileNotFoundException e) {
                savePath = "";
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    savePath = "";
                }
                // The bitmap is recycled whether or not the write succeeded, so the caller hands
                // over ownership and must not draw it afterwards.
                if (!photo.isRecycled()) {
                    photo.recycle();
                }
            }
            return savePath;
        }
        return "";
    }

    /**
     * 图片保存在本地并更新系统相册
     */
    public static String saveBitmapAndScan(Bitmap photo) {
        // Same flow as saveBitmap, except that after compressing it asks the media scanner to
        // index the new file so it appears in the gallery.
        if (photo == null) {
            return "";
        }
        if (!com.pelvara.lib.sdk.utils.FileUtils.isSdCardAvailable()) {
            return "";
        }
        FileOutputStream fileOutputStream = null;
        String photoPath = SDCardUtils.photoDir;
        // 确保目录存在
        com.pelvara.lib.sdk.utils.FileUtils.makeDirs(photoPath);
        String fileName = UUID.randomUUID().toString() + ".jpg";
        // 文件路径
        photoPath = photoPath + fileName;
        File fileN = com.pelvara.lib.sdk.utils.FileUtils.createFile(photoPath);
        if (fileN == null) {
            return "";
        }
        try {
            fileOutputStream = new FileOutputStream(photoPath);
            photo.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream); // 转为压缩格式
            // The scan request sits inside the try, so a FileNotFoundException skips it and the
            // method returns an empty path.
            scanMediaFile(photoPath);  // 更新图库
        } catch (FileNotFoundException e) {
            photoPath = "";
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                photoPath = "";
            }
            // As in saveBitmap, the bitmap is always recycled here.
            if (!photo.isRecycled()) {
                photo.recycle();
            }
        }
        return photoPath;
    }

    /**
     * 图库更新
     */
    public static void scanMediaFile(String mPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(mPath));
        intent.setData(uri);
        App.application.sendBroadcast(intent);//发送广播完成媒体库刷新
    }

    /**
     * GIFs are returned unchanged, so they are never re-encoded as a JPEG. Every other format,
     * even one already within 1500 pixels per side, is re-encoded at quality 60 into a new file;
     * the result is an empty string if decoding or saving fails.
     */
    public static String compressImagePath(String fromPath) {
        if (TextUtils.isEmpty(fromPath)) {
            return "";
        }
        final String type = getImageType(fromPath);
        // getImageType returns null for a missing or unreadable file; TextUtils.equals(null,
        // "gif") is false, so such paths fall through to decoding and end as an empty string.
        if (TextUtils.equals(type, "gif")) {
            return fromPath;
        }
        return saveBitmap(decodeScaledBitmap(fromPath));
    }

    public static File getCompressedFile(String fromPath) {
        // Returns null both when permission is missing, with a toast, and when compression
        // produced no path, silently.
        boolean hasPermission = Utils.checkPermission(App.application, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            String filePath = compressImagePath(fromPath);
            if (!TextUtils.isEmpty(filePath)) {
                return new File(filePath);
            }
        }
        if (!hasPermission) {
            App.showToast("没有权限");
        }
        return null;
    }

    /**
     * Unlike getCompressedFile, small images are not copied: the source File itself is returned.
     * Only oversized images get a downsampled, rotated JPEG in the cache directory; GIFs and
     * missing files give null.
     */
    public static File saveCompressedCopy(final String fromPath) {
        boolean hasPermission = Utils.checkPermission(App.application, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            App.showToast("没有权限");
            return null;
        }
        try {
            if (TextUtils.isEmpty(fromPath)) {
                return null;
            }
            final String type = getImageType(fromPath);
            if (TextUtils.equals(type, "gif")) {
                return null;
            }
            final File src = new File(fromPath);
            if (!src.exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fromPath, options);
            boolean flag = isOversized(options.outWidth, options.outHeight);
            if (flag) {
                int maxSize = 2250000;
                int widthSize = 1500;
                int heightSize = 1500;
                if (options.outWidth > options.outHeight) {
                    widthSize = 1500;
                    heightSize = options.outHeight * widthSize / options.outWidth; // 保持原宽高比
                } else {
                    heightSize = 1500;
                    widthSize = maxSize / options.outHeight;
                }
                options.inSampleSize = calcInSampleSize(options, widthSize, heightSize);
                options.inJustDecodeBounds = false;
                options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true; //使BitmapFactory创建的Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
            } else {
                // The caller may receive the original file here, so it must not delete or
                // overwrite the result without checking.
                return src;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(fromPath, options);
            int rotation = getExifRotation(fromPath);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation); // 指定旋转的角度
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            if (bitmap == null || (null != bitmap && bitmap.isRecycled())) {
                return null;
            }
            if (!com.pelvara.lib.sdk.utils.FileUtils.isSdCardAvailable()) {
                return null;
            }
            com.pelvara.lib.sdk.utils.FileUtils.makeDirs(SDCardUtils.cacheDir);
            // The cache copy keeps the source's file name, so two sources with the same name map
            // to one cache path, and the later call overwrites the earlier copy.
            String path = SDCardUtils.cacheDir + src.getName();
            final File dst = com.pelvara.lib.sdk.utils.FileUtils.createFile(path);
            if (dst == null) {
                return null;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream); // 转为压缩格式
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the stream even if compress or flush throws; that
                // exception then reaches the outer catch and the method returns null.
                fileOutputStream.close();
            }
            // The scaled bitmap exists only to produce the file, so it is recycled once written.
            if (null != bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return dst;
        } catch (Exception e) {
            // Every failure is logged at info level and mapped to null.
            PelvaraLog.info(PhotoUtils.class, e.getMessage());
            return null;
        }
    }

    private static String getImageType(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        final String ret;
        try {
            final InputStream is = new FileInputStream(file);
            try {
                // Detects the format from the file's leading bytes through Fresco's
                // ImageFormatChecker, so the file-name extension plays no part; the method returns
                // the detected format's extension, such as gif.
                final ImageFormat checker = ImageFormatChecker.getImageFormat(is);
                ret = checker.getFileExtension();
            } finally {
                is.close();
            }
        } catch (final IOException e) {
            PelvaraLog.logException(e);
            return null;
        }
        return ret;
    }

    /**
     * 从exif获取时间
     */
    public static long getExifTime(String pathName) {
        // 0 stands for an unknown time: it is returned when the tag is missing, the file cannot be
        // read, or the text does not match the pattern.
        long dateTaken = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            dateTaken = parseDateTime(dateTime);
        } catch (IOException | ParseException e) {
            PelvaraLog.logException(e);
        }
        return dateTaken;
    }

    public static long parseDateTime(String dateTime) throws ParseException {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        // EXIF DateTime separates the date parts with colons; with no zone set, the text is read
        // in the device's default time zone. Building a formatter per call keeps concurrent
        // callers from sharing SimpleDateFormat state.
        SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date date = sFormatter.parse(dateTime);
        return date.getTime();
    }

    /**
     * 获取图片旋转角度
     */
    public static int getExifRotation(String pathName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathName);
            // A missing tag defaults to ORIENTATION_NORMAL; mirrored and transposed values reach
            // the default branch, so they, like read errors, give 0 and callers apply no rotation.
            final int rotation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            PelvaraLog.logException(e);
        }
        return degree;
    }

    /**
     * 保存图片，传入uri时会保存至系统相册
     */
    public static void saveImageToAlbum(Uri uri, Context context) {
        // Shows its Toasts through the given context on the calling thread; only the network
        // fallback moves work to another thread.
        if (uri == null) {
            Toast.makeText(context, "保存图片错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!com.pelvara.lib.sdk.utils.FileUtils.isSdCardAvailable()) {
            Toast.makeText(context, "SD卡不存在，保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String albumDir = SDCardUtils.photoDir;
        // 确保目录存在
        com.pelvara.lib.sdk.utils.FileUtils.makeDirs(albumDir);
        String fileName = UUID.randomUUID().toString() + ".jpg";
        // 文件路径
        String photoPath = albumDir + fileName;
        // The target file is created up front under photoDir with a UUID name before the source is
        // known.
        File file = com.pelvara.lib.sdk.utils.FileUtils.createFile(photoPath);
        if (file == null) {
            Toast.makeText(context, "保存失败~", Toast.LENGTH_SHORT).show();
            return;
        }
        FileOutputStream out = null;
        try {
            File cacheFile = resolveCachedFile(uri);
            if (cacheFile == null) {
                // 缓存中没有该图片，改为下载保存
                file.delete();
                Thread thread = new Thread(new ImageDownloader(uri));
                thread.start();
            } else {
                FileInputStream in = new FileInputStream(cacheFile);
                try {
                out = new FileOutputStream(file);
                byte[] byt = new byte[1024];
                int len = 0;
                // Copies in 1 KB chunks; read returns -1 at end of stream and 0 only for an empty
                // buffer, so the > 0 test stops at the end.
                while ((len = in.read(byt)) > 0) {
                    out.write(byt, 0, len);
                }
                } finally {
                in.close();
                }
                // The finally block repeats the close so the stream is also released when copying
                // throws; a second close on a FileOutputStream has no effect.
                out.close();
                Toast.makeText(context, "图片已保存到" + albumDir, Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            // A cache file that cannot be opened returns early, skipping the scan requests below.
            return;
        } catch (IOException e) {
            PelvaraLog.logException(e);
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                PelvaraLog.logException(e);
            }
        }

        // The media store is told about the file in three ways: a MediaScannerConnection scan of
        // the absolute path, a directory-scan broadcast for albumDir, and a single-file scan
        // broadcast.
        MediaScannerConnection.scanFile(App.application,
                new String[]{file.getAbsolutePath()}, null, null); // 更新图库
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
        intent.setData(Uri.parse(albumDir));
        App.application.sendBroadcast(intent);

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.parse("file://"+photoPath));
        App.application.sendBroadcast(scanIntent);
    }

    public static File resolveCachedFile(Uri imageUrl) {
        File src = null;
        if (imageUrl != null) {
            final DefaultCacheKeyFactory factory = DefaultCacheKeyFactory.getInstance();
            // The key is built the same way Fresco builds keys for encoded images, so a URI loaded
            // earlier through Fresco maps to the same disk-cache entry; the caller context is
            // passed as null.
            CacheKey cacheKey = factory.getEncodedCacheKey(ImageRequest.fromUri(imageUrl),
                    null);
            // Checks the main disk cache first, then the small-image cache; a hit yields the file
            // of still-encoded bytes, which is why saveImageToAlbum can copy it byte for byte as
            // the saved image.
            if (ImagePipelineFactory.getInstance().getMainFileCache().probe(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (resource != null) {
                    // The cast requires the disk cache to be file-backed; any other BinaryResource
                    // type would throw ClassCastException.
                    FileBinaryResource fileBinaryResource = (FileBinaryResource) resource;
                    src = fileBinaryResource.getFile();
                }
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().probe(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                if (resource != null) {
                    FileBinaryResource fileBinaryResource = (FileBinaryResource) resource;
                    src = fileBinaryResource.getFile();
                }
            } else if ("file".equals(imageUrl.getScheme())) {
                src = new File(imageUrl.getPath());
            }
        }
        return src;
    }

    public static Bitmap decodeAndSave(String sourcePath,
                                          int positWidth, int posittHeight,
                                          File destFile) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, opts);

        // The float ratio is truncated: resizing 4000x3000 to 1000x1000 gives min(4.0, 3.0) = 3. A
        // source smaller than the target gives 0, which the decoder treats like 1, so it never
        // upscales; the bitmap therefore only approximates the target size.
        opts.inSampleSize = (int) Math.min((float) opts.outWidth / positWidth,
                (float) opts.outHeight / posittHeight);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, opts);
        try {
            BufferedOutputStream bufos = new BufferedOutputStream(
                    new FileOutputStream(destFile));
            try {
                // Written at full quality 100. Errors opening or writing destFile do not reach the
                // caller, and the returned bitmap is not recycled, so the caller owns it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufos);
            } finally {
                bufos.close();
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 判断图片长宽是否超出最大像素
     */
    public static boolean isOversized(int width, int height) {
        // A side of exactly 1500 is not oversized; 1501 is.
        if (width > 1500 || height > 1500) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the URI as a string and, on the thread started by saveImageToAlbum, downloads it with
     * the shared OkHttp client. It writes the body to a new file under photoDir, then sends the
     * same three media-scan requests; toasts go through App.runInBackground instead of being shown
     * directly.
     */
    private static class ImageDownloader implements Runnable {

        String url;

        private ImageDownloader(Uri imageUrl) {
            this.url = imageUrl.toString();
        }

        @Override
        public void run() {
            try {
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(url).build();
                // execute() blocks until the response arrives, which is why this runs on its own
                // thread rather than the caller's.
                Response response = PelvaraRestClient.getOkHttpClient().newCall(request).execute();
                try {
                // Only status 200 is saved; any other code, including other 2xx codes, shows the
                // failure toast.
                if(response.code()==200) {
                    InputStream in = response.body().byteStream();
                    String albumDir = SDCardUtils.photoDir;
                    // 确保目录存在
                    com.pelvara.lib.sdk.utils.FileUtils.makeDirs(albumDir);
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    // 文件路径
                    String photoPath = albumDir + "/" + fileName;
                    final File file = com.pelvara.lib.sdk.utils.FileUtils.createFile(photoPath);
                    if (file != null) {
                        OutputStream out = new FileOutputStream(file);
                        try {
                        byte[] byt = new byte[1024];
                        int len = 0;
                        while ((len = in.read(byt)) > 0) {
                            out.write(byt, 0, len);
                        }
                        in.close();
                        } finally {
                        out.close();
                        }
                        App.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                App.showToast("图片已保存到" + SDCardUtils.photoDir);
                            }
                        });
                        MediaScannerConnection.scanFile(App.application,
                                new String[]{file.getAbsolutePath()}, null, null); // 更新图库
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
                        intent.setData(Uri.parse(albumDir));
                        App.application.sendBroadcast(intent);

                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.parse("file://"+photoPath));
                        App.application.sendBroadcast(scanIntent);
                    } else {
                        App.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                App.showToast("保存失败~");
                            }
                        });
                    }
                }else {
                    App.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            App.showToast("保存失败~");
                        }
                    });
                }
                } finally {
                    // The response is closed in every branch, which releases the body and its
                    // connection.
                    response.close();
                }
            } catch (Exception e){
                // Any exception, such as a network error or a write failure, ends in the same
                // failure toast and leaves no partial result reported.
                App.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        App.showToast("保存失败~");
                    }
                });
            }

        }
    }

}
