/*
 * Turns file names and byte counts into display values: getFileIcon maps an extension to a
 * drawable resource, and the format methods render sizes in B, K, M or G using steps of 1024.
 */
package com.lanritor.file.utils;

import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.R;

import java.util.Locale;

public class FileUtils {


    /**
     * The extension is the text from the last dot on, lowercased with Locale.ROOT so locale case
     * rules cannot alter it; "Report.DOCX" gives word, "a.tar.gz" gives ".gz" and unknown, and
     * null or dotless names give unknown.
     */
    public static int getFileIcon(String fileName) {

        if (fileName == null) {
            return R.drawable.unknown;
        }

        String fileExt = fileName.contains(".")
                ? fileName.substring(fileName.lastIndexOf(".")) : null;

        if (fileExt == null) {
            return R.drawable.unknown;
        }

        //文件后缀转为小写
        fileExt = fileExt.toLowerCase(Locale.ROOT);

        if (".doc".equals(fileExt) || ".docx".equals(fileExt)) {
            return R.drawable.word;
        } else if (".ppt".equals(fileExt) || ".pptx".equals(fileExt)) {
            return R.drawable.ppt;
        } else if (".xls".equals(fileExt) || ".xlsx".equals(fileExt)) {
            return R.drawable.excel;
        } else if (".zip".equals(fileExt)) {
            return R.drawable.zip;
        } else if (".rar".equals(fileExt)) {
            return R.drawable.rar;
        } else if (".pdf".equals(fileExt)) {
            return R.drawable.pdf;
        } else if (".rtf".equals(fileExt)) {
            return R.drawable.rtf;
        } else if (".keynote".equals(fileExt)) {
            return R.drawable.keynote;
        } else if (".numbers".equals(fileExt)) {
            return R.drawable.numbers;
        } else if (".pages".equals(fileExt)) {
            return R.drawable.pages;
        } else if (".txt".equals(fileExt)) {
            return R.drawable.txt;
        } else if (".jpg".equals(fileExt) || ".png".equals(fileExt) || ".gif".equals(fileExt)
                || ".jpeg".equals(fileExt) || ".tiff".equals(fileExt) || ".swf".equals(fileExt)
                || ".svg".equals(fileExt)) {
            return R.drawable.photo;
        } else {
            return R.drawable.unknown;
        }
    }


    /**
     * Keeps one decimal, so 1023 gives "1023B", 1536 gives "1.5K" and 1048576 gives "1.0M";
     * negative sizes give "0B", and String.format uses the default locale, which may print a
     * comma.
     */
    public static String formatSize(long fileSize) {
        String fileSizeStr = "";

        if (fileSize < 0) {
            fileSizeStr = "0B";
        } else if (fileSize < 1024) {// B
            fileSizeStr = String.format("%dB", fileSize);
        } else if (fileSize >= 1024 && fileSize < 1024 * 1024) {// K
            fileSizeStr = String.format("%.1fK", fileSize / (double) 1024);
        } else if (fileSize >= 1024 * 1024 && fileSize < 1024 * 1024 * 1024) {// M
            fileSizeStr = String.format("%.1fM", fileSize / (1024 * 1024.0));
        } else if (fileSize >= 1024 * 1024 * 1024) {// G
            fileSizeStr = String.format("%.1fG", fileSize / (1024 * 1024 * 1024.0));
        }

        return fileSizeStr;
    }

    /**
     * The argument is the size as text, not a path, converted by StringUtils.toLong before
     * formatting.
     */
    public static String formatFileSizeFromPath(String fileSize) {
        return formatSize(StringUtils.toLong(fileSize));
    }

    /**
     * Same thresholds as formatSize but truncates to a whole unit, so 1536 gives "1K" and a size
     * of 1.9 G gives "1G".
     */
    public static String formatSizeWhole(long fileSize) {
        String fileSizeStr = "";

        if (fileSize < 0) {
            fileSizeStr = "0B";
        } else if (fileSize < 1024) {// B
            fileSizeStr = String.format("%dB", fileSize);
        } else if (fileSize >= 1024 && fileSize < 1024 * 1024) {// K
            fileSizeStr = String.format("%dK", (int) (fileSize / 1024));
        } else if (fileSize >= 1024 * 1024 && fileSize < 1024 * 1024 * 1024) {// M
            fileSizeStr = String.format("%dM", (int) (fileSize / (1024 * 1024)));
        } else if (fileSize >= 1024 * 1024 * 1024) {// G
            fileSizeStr = String.format("%dG", (int) (fileSize / (1024 * 1024 * 1024)));
        }

        return fileSizeStr;
    }
}
