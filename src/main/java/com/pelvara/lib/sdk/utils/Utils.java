/*
 * Android helpers for unit conversion, screen size and screenshots, the soft keyboard, audio
 * focus, file names, JPEG compression, permission checks, the clipboard, a flashing background
 * animation, rounded or oval drawables, and intents that open the dialer, SMS or mail apps. The
 * dp, sp and clipboard helpers reach resources and services through App.application, which has to
 * be non-null when they run. captureContent combines getScreenWidth and getScreenHeight with
 * getStatusBarHeight, and checkPermissions runs checkPermission over an array. Apart from the log
 * tag, the class keeps no state of its own.
 */
package com.pelvara.lib.sdk.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class Utils {
    private static final String tag = "Utils";

    /**
     * Null or empty input gives a new empty list, never null; values are boxed in order.
     */
    public static ArrayList<Long> toLongList(long[] entities) {
        ArrayList<Long> ids = new ArrayList<>();
        if(entities == null) {
            return ids;
        }

        if (entities.length == 0) {
            return ids;
        }

        for (long id : entities) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * dp转px
     * @param dpValue
     * @return
     */
    public static int dpToPx(float dpValue){
        final float scale = App.application.getResources()
                .getDisplayMetrics().density;
        // density is pixels per dp. Adding 0.5 before the cast rounds non-negative values to the
        // nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int)(dpValue * scale + 0.5F);
    }

    public static int pxToDp(float pxValue) {
        final float scale = App.application.getResources().getDisplayMetrics().density;
        // 48 px at density 3 gives 16 + 0.5, which casts to 16 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int spToPx(float spValue){
        // scaledDensity includes the user's font-size setting: 14 sp at 3.3 gives 46.2 + 0.5,
        // which casts to 46 px.
        final float fontScale = App.application.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static void showKeyboard(Context ctx, EditText editText) {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only works on a focused view attached to a window. toggleSoftInput is then
        // sent whatever the first call returned.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Activity ctx) {
        // getCurrentFocus returns null when nothing has focus, and the overload below then does
        // nothing.
        hideKeyboard(ctx, ctx.getCurrentFocus());
    }

    /**
     * 隐藏键盘
     *
     * @param ctx
     * @param view 焦点视图
     */
    public static void hideKeyboard(Context ctx, View view) {
        if (ctx == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hide the keyboard whether it was shown implicitly or explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float getScreenWidth(Context ctx) {

        // The width comes from this Context's resources, so it follows that Context's
        // configuration, such as orientation.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static float getScreenHeight(Context ctx) {

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth() {
        // Needs no Context and reads the system-wide display metrics rather than those of any
        // particular Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context ctx) {
        int statusHeight = 0;
        try {
            // Looks up the dimen id by reflection on the platform's internal R class, then
            // resolves it through ctx. Any failure along the way is printed and leaves the result
            // at 0.
            Class<?> zlass = Class.forName("com.android.internal.R$dimen");
            Object object = zlass.newInstance();
            int height = Integer.parseInt(zlass.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = ctx.getResources().getDimensionPixelSize(height);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    @Nullable
    public static Bitmap captureScreen(Activity activity) {
        int height = (int) getScreenHeight(activity);
        int width = (int) getScreenWidth(activity);
        View view = activity.getWindow().getDecorView();
        // The decor view's cache covers the whole window. It is cropped to at most the screen
        // size, so the result never exceeds either bound. Null is returned when no cache could be
        // built. Caching stays enabled after the call.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            height = Math.min(bitmap.getHeight(), height);
            width = Math.min(bitmap.getWidth(), width);
            final Bitmap content = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Cleared only after createBitmap has read from the cache bitmap.
            view.destroyDrawingCache();
            return content;
        }
        return null;
    }

    @Nullable
    public static Bitmap captureContent(Activity activity) {
        int height = (int) getScreenHeight(activity);
        int width = (int) getScreenWidth(activity);
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // The crop starts below the status bar and is shortened by the same amount, so y +
            // height stays inside the bitmap: a 1080x1920 cache with a 72 px bar gives 1080x1848.
            // If the bar height lookup fails, it is 0 and the full window is kept.
            int statusBarHeight = getStatusBarHeight(activity);
            final Bitmap content = Bitmap.createBitmap(bitmap,
                    0, statusBarHeight,
                    Math.min(bitmap.getWidth(), width),
                    Math.min(bitmap.getHeight(), height) - statusBarHeight);
            view.destroyDrawingCache();
            return content;
        }
        return null;
    }

    /**
     * Measures a view that has not been laid out, so its measured size can be read. Views without
     * params are treated as MATCH_PARENT wide and WRAP_CONTENT high.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With a parent spec of 0, a positive fixed width becomes EXACTLY that size, while
        // MATCH_PARENT and WRAP_CONTENT become UNSPECIFIED, which lets the view take its natural
        // width.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // Only a positive height is exact; 0, MATCH_PARENT and WRAP_CONTENT are all measured
        // without a limit.
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    public static void setAudioFocus(Context context, boolean request) {
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Transient gain asks other players to pause for a short time. Passing false abandons
        // focus for the same null listener used in the request.
        if (request) {
            // Request audio focus for playback
            am.requestAudioFocus(null,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }

    public static String getFileExtension(String filePath){
        File file = new File(filePath);
        // Only the last name segment is inspected: "a.b/readme" gives "", "photo.tar.gz" gives
        // "gz" and ".hidden" gives "hidden".
        String name = file.getName();
        // 获取后缀起点位置，从后缀点.开始
        int start  = name.lastIndexOf('.');
        // 文件后缀终点位置
        int end = name.length();
        return start == -1 ? "" : name.substring(start + 1, end);
    }

    /**
     * file路径下是否存在file文件
     * @param filePath
     * @return
     */
    public static boolean fileExists(String filePath){
        // Any exception, such as the NullPointerException that new File throws for null, yields
        // false.
        try {
            File file = new File(filePath);
            if(!file.exists()){
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static int getSdkVersion(){
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     *
     * @param bitmap
     * @param size 压缩多少KB以下
     * @return
     */
    public static byte[] compressBitmap(Bitmap bitmap, int size, boolean recycle){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A first pass at quality 100 measures the full size. If it is over size KB, one more pass
        // runs at a quality scaled by how far over it is, and that result is not checked again.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int bytes = baos.size();

        if (bytes > size * 1024) {
            // 重置baos即清空baos
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, size * 1024 * 100 / bytes, baos);
        }

        // Recycling comes after both encodes because a recycled bitmap can no longer be
        // compressed.
        if (recycle) {
            // 回收原图的bitmap
            bitmap.recycle();
        }

        // toByteArray copies the buffer, and closing a ByteArrayOutputStream has no effect, so the
        // returned bytes are unaffected.
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }

        return data;
    }

    /**
     * 打电话
     */
    public static void dialPhone(@NonNull Context context, @NonNull String phoneNumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call and
            // needs no call permission. If no app handles it, a toast is shown instead of the
            // exception propagating.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "该设备没有电话程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送短信
     */
    public static void sendSms(@NonNull Context context, @Nullable String phoneNumber, @Nullable String content) {
        try {
            // Null or empty values become "", so the URI may be just "smsto:" and the body extra
            // is always present.
            String uriStr = "smsto:" + (TextUtils.isEmpty(phoneNumber) ? "" : phoneNumber);
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            String body = TextUtils.isEmpty(content) ? "" : content;
            intent.putExtra("sms_body", body);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "该设备没有短信程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送Email
     */
    public static void sendEmail(@NonNull Context context, @Nullable String address, @Nullable String subject, @Nullable String content) {
        try {
            // ACTION_SENDTO with a mailto: URI targets apps that handle mailto. Null subject and
            // body are sent as empty extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            String addressStr = "mailto:" + (TextUtils.isEmpty(address) ? "" : address);
            intent.setData(Uri.parse(addressStr));
            String subjectStr = TextUtils.isEmpty(subject) ? "" : subject;
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectStr);
            String body = TextUtils.isEmpty(content) ? "" : content;
            intent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "该设备没有邮件程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查权限
     * @param permission 权限名
     * @return true-已授权 false-未授权
     */
    public static boolean checkPermission(@NonNull Context context, @NonNull String permission) {
        // Starts as true and turns false only on a definite not-granted result. An exception
        // during the check is logged and leaves the result true.
        boolean isGranted = true;
        try {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        } catch (Exception e) {
            PelvaraLog.debug("checkPermission", "" + e.getMessage());
        }
        return isGranted;
    }

    public static boolean checkPermissions(Context context, String[] permissions){
        boolean isGranted = true;
        for(String permission : permissions){
            // &= does not short-circuit, so every permission is checked even after one fails. An
            // empty array gives true.
            isGranted &= checkPermission(context,permission);
        }
        return isGranted;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String text) {
        try {
            // If any step throws, the exception is logged and the toast is skipped.
            ClipboardManager cm = (ClipboardManager) App.application.
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("已复制到剪贴板", text);
            cm.setPrimaryClip(clipData);
            Toast.makeText(App.application, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    public static void shakeView(View mTarget) {
        if (mTarget == null) {
            return;
        }

        // ArgbEvaluator blends each color channel separately instead of interpolating the raw int.
        // One run plus three reversed repeats of 200 ms take 800 ms and end back at opaque white,
        // which replaces the view's previous background.
        ObjectAnimator animator = ObjectAnimator.ofInt(mTarget,
                "backgroundColor",
                0xffffffff, Color.parseColor("#64FE9A8D"));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.setRepeatCount(3);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    /**
     * 创建圆角矩形
     * @param radius 圆角半径（dp）
     * @param colorInt 颜色
     * @return
     */
    public static Drawable createRoundedDrawable(int radius, @ColorInt int colorInt){
        // The radius is given in dp and converted to px before being set on Fresco's
        // RoundedColorDrawable.
        radius = dpToPx(radius);
        RoundedColorDrawable drawable = new RoundedColorDrawable(colorInt);
        drawable.setRadius((float) radius);
        return drawable;
    }

    public static Drawable createCircleDrawable(int radius, @ColorInt int colorInt){
        radius = dpToPx(radius);
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        // The converted radius is used as both width and height, so 20 dp at density 2 gives 40x40
        // px bounds. A view that uses this as its background sets its own bounds instead.
        drawable.setBounds( 0, 0, radius, radius);
        drawable.getPaint().setColor(colorInt);
        return drawable;
    }
}
