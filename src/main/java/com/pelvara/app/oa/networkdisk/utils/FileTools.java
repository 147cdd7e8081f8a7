/*
 * Maps file names to icon drawable ids by extension, formats byte counts and transfer rates as
 * short display strings, and computes a SHA-1 digest of text. The methods are static and share no
 * state. Both icon lookups take the text from the last dot onward, dot included, lowercase it and
 * compare it with fixed extensions. They return the unknown icon for null names, names without a
 * dot and anything unmatched.
 */
package com.pelvara.app.oa.networkdisk.utils;

import android.annotation.SuppressLint;

import com.pelvara.app.oa.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 网盘文件类型匹配
 */
public class FileTools {

    /**
     * Recognises just four extensions: .ydoc and .docx give the word icon, and .yxls and .xlsx
     * give the excel icon. For example, "Plan.XLSX" lowercases to ".xlsx" and returns excel, while
     * "Plan.xls" returns unknown.
     */
    public static int getOfficeFileIcon(String fileName) {
        int result;
        if (fileName == null) return R.drawable.unknown;

        String fileExtension = null;
        if (fileName.contains(".")) {
            // Cutting at the last dot keeps the dot, so "a.tar.docx" yields ".docx", and a name
            // ending in a dot yields "." which matches nothing.
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
        }
        if (fileExtension == null) return R.drawable.unknown;

        fileExtension = fileExtension.toLowerCase(Locale.getDefault());

        if (".ydoc".equals(fileExtension) || ".docx".equals(fileExtension)) {
            return R.drawable.word;
        } else if (".yxls".equals(fileExtension) || ".xlsx".equals(fileExtension)) {
            return R.drawable.excel;
        }
        result = R.drawable.unknown;
        return result;
    }

    /**
     * Covers office, archive, text, image, video, audio and apk extensions in one chain of
     * equality checks, and several extensions share a drawable: .swf and .svg both give photo, and
     * .wmv gives the video icon. Example: "Song.MP3" becomes ".mp3" and returns file_music_icon.
     */
    public static int getFileIcon(String fileName) {
        int result;
        if (fileName == null) return R.drawable.unknown;

        String fileExtension = null;
        if (fileName.contains(".")) {
            fileExtension = fileName.substring(fileName.lastIndexOf("."));
        }
        if (fileExtension == null) return R.drawable.unknown;

        // Locale.ROOT keeps the lowercasing independent of the device language.
        fileExtension = fileExtension.toLowerCase(Locale.ROOT);
        if (".doc".equals(fileExtension)) {
            result = R.drawable.word;
        } else if (".docx".equals(fileExtension)) {
            result = R.drawable.word;
        } else if (".ppt".equals(fileExtension)) {
            result = R.drawable.ppt;
        } else if (".pptx".equals(fileExtension)) {
            result = R.drawable.ppt;
        } else if (".xls".equals(fileExtension)) {
            result = R.drawable.excel;
        } else if (".xlsx".equals(fileExtension)) {
            result = R.drawable.excel;
        } else if (".zip".equals(fileExtension)) {
            result = R.drawable.zip;
        } else if (".rar".equals(fileExtension)) {
            result = R.drawable.rar;
        } else if (".pdf".equals(fileExtension)) {
            result = R.drawable.pdf;
        } else if (".rtf".equals(fileExtension)) {
            result = R.drawable.rtf;
        } else if (".keynote".equals(fileExtension)) {
            result = R.drawable.keynote;
        } else if (".numbers".equals(fileExtension)) {
            result = R.drawable.numbers;
        } else if (".pages".equals(fileExtension)) {
            result = R.drawable.pages;
        } else if (".txt".equals(fileExtension)) {
            result = R.drawable.txt;
        } else if (".jpg".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".png".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".gif".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".jpeg".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".tiff".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".swf".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".svg".equals(fileExtension)) {
            result = R.drawable.photo;
        } else if (".apk".equals(fileExtension)) {
            result = R.drawable.file_install_icon;
        } else if (".3gp".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".asf".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".avi".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".m4u".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".m4v".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".mov".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".mp4".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".mpe".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".mpeg".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".mpg".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".mpg4".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".rmvb".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else if (".m3u".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".m4a".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".m4b".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".m4p".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".mp2".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".mp3".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".mpga".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".ogg".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".wav".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".wma".equals(fileExtension)) {
            result = R.drawable.file_music_icon;
        } else if (".wmv".equals(fileExtension)) {
            result = R.drawable.file_video_icon;
        } else {
            result = R.drawable.unknown;
        }
        return result;
    }


    /**
     * Picks the unit from binary thresholds: below 1024 it prints whole bytes, and above that it
     * prints K, M or G with one decimal, dividing by the matching power of 1024. Example: 1536
     * gives 1536/1024 = 1.5, printed "1.5K", and 3,221,225,472 gives "3.0G". Negative sizes print
     * "0B". The format uses the default locale, so the decimal separator follows the device
     * settings.
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long size) {
        String fileSize = "";
        if (size < 0) {
            fileSize = "0B";
        } else if (size < 1024) {
            fileSize = String.format("%dB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            fileSize = String.format("%.1fK", (double) size / 1024);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            fileSize = String.format("%.1fM", (double) size / (1024 * 1024));
        } else if (size >= 1024 * 1024 * 1024) {
            fileSize = String.format("%.1fG", (double) size / (1024 * 1024 * 1024));
        }
        return fileSize;
    }

    /**
     * 格式化传输速度
     */
    public static String formatTransferSpeed(double size, double time) {
        //字节转kb
        double transferKB = (size * 1000 / time) / 1024;
        //默认KB/S
        String speed = String.format(Locale.getDefault(),"%.0f KB/s", transferKB);
        // The factor 1000 gives bytes per second when time is in milliseconds, and dividing by
        // 1024 gives KB. The MB/s switch tests the truncated value, so 1024.9 KB stays "1025
        // KB/s". Example: 2,097,152 bytes over 1000 gives 2048 KB, which is above 1024, so it
        // prints "2 MB/s".
        if ((int) transferKB > 1024) {
            //转换为M/S
            double transferMB = transferKB / 1024;
            speed = String.format(Locale.getDefault(),"%.0f MB/s", transferMB);
        }
        return speed;
    }

    /**
     * Encodes the text as UTF-8 and returns the raw 20-byte SHA-1 digest, not a hex string. A null
     * argument throws NullPointerException at getBytes, and the checked exceptions come from the
     * charset and algorithm lookups.
     */
    public static byte[] computeSha1(String sha1) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] data = sha1.getBytes("utf-8");
        MessageDigest sha1Digest = MessageDigest.getInstance("sha1");
        byte[] sha1Byte = sha1Digest.digest(data);
        return sha1Byte;
    }

}
