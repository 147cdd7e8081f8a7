/*
 * Stamps a photo with a translucent rounded box in its lower-right corner and saves the result as
 * a JPEG. The box holds three lines: a formatted time, the user name with a site-shot or album
 * tag, and an address built from a geo map. addWaterMark decodes a scaled copy and picks the time
 * source. It then builds the address, wraps long lines with wrapTextLines, sizes the box with
 * measureTextWidth and draws with drawTextLines. formatTimestamp turns epoch milliseconds into
 * date, weekday and time in the default zone, adding the zone name unless the zone is GMT+8.
 */
package com.pelvara.app.oa.outdoor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.text.SimpleDateFormatThreadSafe;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ImageWaterMarkUtils {

    /**
     * 半透明的黑色
     */
    private static final int translucentBlack = Color.parseColor("#55000000");

    /**
     * 给图片加上水印并保存
     *
     * @param    photoPath  原图的地址
     * @param isSitePhoto 是否是现场拍摄
     * @param token 拍摄的时间
     * @return   返回保存的图片
     */
    public static File addWaterMark(String photoPath, boolean isSitePhoto, boolean isGettingGeoSuccess, QiniuFileToken token, Map<String, Object> cmd) {


        File imageFile = new File(photoPath);
        // Returns null when the file is missing or cannot be decoded, or the marked copy cannot be
        // saved.
        if (!imageFile.exists()) {  return null; }

        Bitmap oldBitmap = PhotoUtils.decodeScaledBitmap(imageFile.getAbsolutePath());

        if (oldBitmap == null) {
            return null;
        }

        // Creates an RGB_565 copy of the same size and draws the original into it, so oldBitmap
        // itself is never stamped.
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.RGB_565);

        String who = new StringBuilder(Account.getInstance().getUserName()).append(' ')
                .append(isSitePhoto ? "现场拍摄" : "相册图片").toString();


        final String text;
        // Site photos use token.createdAt. Album photos prefer the EXIF time, then the file's
        // modified time, and fall back to token.createdAt when both are 0. token must therefore be
        // non-null on those paths.
        if (isSitePhoto) {
            text = formatTimestamp(String.valueOf(token.createdAt));
        } else {
            long timestamp = PhotoUtils.getExifTime(photoPath);
            if (timestamp == 0) {
                File file = new File(photoPath);
                if (file.lastModified() == 0L) {
                    text = formatTimestamp(String.valueOf(token.createdAt));
                } else {
                    text = formatTimestamp(String.valueOf(file.lastModified()));
                }
            } else {
                text = formatTimestamp(String.valueOf(timestamp));
            }
        }

        String address = null;
        // Each part is added only if non-empty and not already in the street address. City is also
        // skipped when province is empty or equals it. For example, province X, city Y, district Z
        // and address "Y Z road" give "XY Z road". cmd values must be Strings or null, or the
        // casts throw.
        if (isGettingGeoSuccess) {
            address = (String) cmd.get("province");
            String city = (String) cmd.get("city");
            String district = (String) cmd.get("district");
            String where = (String) cmd.get("address");
            StringBuilder addr = new StringBuilder();
            if (TextUtils.isEmpty(where)) {
                where = "";
            }
            if (!TextUtils.isEmpty(address) && !where.contains(address)) {
                addr.append(address);
            }
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(address) &&
                    !where.contains(city) && !city.equals(address)) {
                addr.append(city);
            }
            if (!TextUtils.isEmpty(district) && !where.contains(district)) {
                addr.append(district);
            }
            addr.append(where);
            address = addr.toString();
        } else {
            // When geocoding failed, a fixed text replaces the address and cmd is not read.
            address = "该位置无地理信息描述";
        }

        Canvas canvasTemp = new Canvas(newBitmap);
        canvasTemp.drawBitmap(oldBitmap, 0, 0, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24);
        textPaint.setAntiAlias(true);

        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        List<String> timeAndAddress = new ArrayList<String>();
        timeAndAddress.add(text);
        timeAndAddress.add(who);
        timeAndAddress.add(address);

        // Wrapping happens before measuring, so the box width reflects the final lines.
        List<String> list = wrapTextLines(width, textPaint, timeAndAddress);
        // Can leave textPaint at size 9, and drawTextLines then draws every line at that size.
        float textWidth = measureTextWidth(list, width, textPaint); //重新设置画笔的宽和高
        Paint p = new Paint();
        p.setColor(translucentBlack);
        p.setAntiAlias(true);

        int space = 30;

        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        // Line height is taken from the time line's bounds only and reused for all lines.
        int height_everyLint = rect.bottom - rect.top;
        // Each line adds its text height plus 13.5, and 40.5 is added for padding. For example, 3
        // lines of 20 px give (int)(60 + 40.5 + 40.5) = 141.
        int height_all = (int)(list.size() * height_everyLint + list.size() * 13.5 + 40.5);

        // The box sits 30 px in from the right and bottom edges and is (int)(textWidth + 40.5)
        // wide. For example, width 1000 and textWidth 300 give left = 1000 - 340 - 30 = 630.
        int left = width - (int)(textWidth + 40.5) - space;
        int top = height - height_all - space;
        int right = width - space;
        int bottom = height - space;
        RectF rectF = new RectF(left, top, right, bottom);

        canvasTemp.drawRoundRect(rectF, 10, 10, p);

        drawTextLines(list, width, textPaint, canvasTemp, rectF, rect, height_everyLint);

        return SDCardUtils.saveBitmapAsJpeg(newBitmap);

    }

    private static void drawTextLines(List<String> list, int width, Paint textPaint, Canvas canvasTemp, RectF rectF, Rect rect, int height_everyLint) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);
            float textWidth = textPaint.measureText(line);
            if (i == 0) {
                // Each line is right-aligned 50 px from the bitmap edge (30 margin plus 20
                // padding). The first line uses the time text's bounds width instead of
                // measureText. Later baselines step down by line height plus 20 for each line.
                canvasTemp.drawText(line, width - (30 + 20) - (rect.right - rect.left), rectF.top + 20 + height_everyLint, textPaint);
            } else {
                canvasTemp.drawText(line, width - (30 + 20) - textWidth, rectF.top + 20 + (height_everyLint + 20) * i + height_everyLint, textPaint);
            }
        }

    }

    /**
     * Returns the widest line at size 24. Once the running maximum passes width - 100, the paint
     * switches to size 9, and the result becomes the widest line at size 9 among that line and the
     * ones after it.
     */
    private static float measureTextWidth(List<String> list, int width, Paint textPaint) {
        textPaint.setTextSize(24);
        float textWidth = 0;
        float tmp = 0;
        for (String str : list) {
            textWidth = Math.max(textWidth, textPaint.measureText(str));
            if (textWidth > width - 100) {
                textPaint.setTextSize(9);
                tmp = Math.max(tmp, textPaint.measureText(str));
            }
        }
        return tmp == 0 ? textWidth : tmp;
    }

    private static List<String> wrapTextLines(int width, Paint textPaint, List<String> timeAndAddress) {
        List<String> list = new ArrayList<String>();
        for (String str : timeAndAddress) {
            float textWidth = textPaint.measureText(str);
            float[] widths = new float[str.length()];
            int charWidth = 0;
            if (textWidth > width - 100) {
                textPaint.getTextWidths(str, 0, str.length(), widths);
                float maxCharWidth = 0;
                for (int i = 0; i < widths.length; i ++) {
                    maxCharWidth = Math.max(maxCharWidth, widths[i]);
                }
                // Sets how many copies of the widest glyph fit in width - 100, and never less than
                // 1, so the division and modulo below cannot hit zero. For example, width 500 and
                // a widest glyph of 24 px give 16, so a 40-character line splits into 16, 16 and
                // 8.
                charWidth = Math.max(1, (int)((width - 100) / maxCharWidth));
                int rawCount = str.length() / charWidth;
                int rawNum = str.length() % charWidth > 0 ? (rawCount + 1) : rawCount;
                int count= 0;
                for (int i = 0; i < rawNum; i ++) {
                    String sub;
                    if (i == rawNum - 1) {
                        // The last chunk takes whatever remains of the string.
                        sub = str.substring(count, str.length());
                    } else {
                        sub = str.substring(count, count + charWidth);
                    }
                    count += charWidth;
                    list.add(sub);
                }
            } else {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * Expects epoch milliseconds as a decimal string. null or empty returns "", and non-numeric
     * text makes Long.valueOf throw. For example, "0" in a GMT+8 zone gives "1970-01-01 <weekday>
     * 08:00" with no zone suffix.
     */
    public static String formatTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Long date = Long.valueOf(timestamp);
        // One formatter is reused with two patterns. Passing the Long works because
        // DateFormat.format accepts a Number as milliseconds.
        SimpleDateFormat formater = new SimpleDateFormatThreadSafe();
        TimeZone zone = TimeZone.getDefault();
        formater.setTimeZone(zone);
        formater.applyPattern("yyyy-MM-dd");
        sb.append(formater.format(date));
        sb.append(" ");
        sb.append(DateUtils.getWeekdayLong(date))
                .append(" ");
        formater.applyPattern("HH:mm");
        sb.append(formater.format(date));
        // getDisplayName asks for the daylight-time short name only when daylight time applies at this date.
        String zoneName = TimeZone.getDefault().getDisplayName(zone.inDaylightTime(new Date(date)), TimeZone.SHORT, Locale.getDefault())
                .trim();
        PelvaraLog.error("时区", "" + zoneName);
        // Any other short name is appended; for example, a zone named "GMT+09:00" ends the text
        // with " GMT+09:00".
        if (!"GMT+8".equals(zoneName) && !"GMT+08:00".equals(zoneName)) {
            sb.append(" ")
                    .append(zoneName);
        }
        return sb.toString();
    }
}
