/*
 * Static helpers that turn strings into numbers, money text and dates, group digits, join lists,
 * mask phone numbers, check simple text shapes, and build spanned text that colors matches of a
 * regex or makes them clickable. Most methods stand alone, with a few small chains: formatPrice
 * and formatLargeNumber go through formatFixed to formatWithPattern, formatAmount calls
 * formatThousands, and each one-argument join calls its two-argument form. The only mutable state
 * is lastClickTime, which isNotFastClick reads and writes, and the public idToText map. Each call
 * builds its own DecimalFormat, SimpleDateFormat or Pattern, so calls share no formatter state.
 */
package com.pelvara.lib.sdk.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：字符串辅助处理类
 */
public class StringUtils {

    public interface Method<E> {
    }

    /**
     * Used with matches(), this also accepts the empty string, unlike isDigits, which returns
     * false for it.
     */
    public static final Pattern numberPattern = Pattern.compile("[0-9]*");
    /**
     * Like numberPattern, this matches an empty string under matches().
     */
    public static final Pattern letterPattern = Pattern.compile("[A-Za-z]*");
    private static final String tag = StringUtils.class.getSimpleName();

    /**
     * Null, and any text Integer.parseInt rejects, give 0. That covers "12.5", " 12" and
     * "3000000000", which overflows int, so a 0 result cannot be told apart from bad input.
     */
    public static int toInt(String num) {
        if (num == null) {
            return 0;
        }
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rule as toInt, but over the long range.
     */
    public static long toLong(String num) {
        if (num == null) {
            return 0;
        }
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Float.parseFloat ignores leading and trailing whitespace, so " 1.5 " gives 1.5f. Text it
     * rejects gives 0.
     */
    public static float toFloat(String num) {
        if (num == null) {
            return 0;
        }
        try {
            return Float.parseFloat(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(String num) {
        if (num == null) {
            return 0;
        }
        try {
            return Double.parseDouble(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatSecondsQuote(String seconds) {
        String result = "";
        try{
            // Adding 0.5 and casting rounds positive values to the nearest whole number: "2.5"
            // gives 3 and "2.4" gives 2. The cast truncates toward zero, so "-2.7" becomes -2.
            int num = (int) (Float.parseFloat(seconds) + 0.5);
            // Values are capped at 60, so "75" prints as 60; there is no lower bound.
            num = num > 60 ? 60 : num;
            result = num+"\"";
        }catch(NumberFormatException e){}
        return result;
    }

    /**
     * Uses the same rounding and cap of 60 as formatSecondsQuote: "59.6" gives 60 followed by the
     * 秒 suffix.
     */
    public static String formatSecondsChinese(String seconds) {
        String result = "";
        try{
            int num = (int) (Float.parseFloat(seconds) + 0.5);
            num = num > 60 ? 60 : num;
            result = num+"秒";
        }catch(NumberFormatException e){}
        return result;
    }

    /**
     * In both patterns the leading comma turns on grouping in threes, so 1234567.891 prints as
     * "1,234,567.89", with the ￥ prefix when isRenMingBi is true.
     */
    public static String formatMoney(BigDecimal moneyNumber, boolean isRenMingBi) {
        DecimalFormat format = null;
        if (isRenMingBi) {
            // Both patterns keep at least one integer digit, so 0.5 prints as "￥0.50" and
            // "0.50". DecimalFormat rounds half-even by default.
            format = new DecimalFormat("￥,##0.00");
        } else {
            format = new DecimalFormat(",##0.00");
        }
        return format.format(moneyNumber);
    }

    /**
     * 将数字转化为千分位格式
     *
     * @param num
     * @return
     */
    public static String formatThousands(double num) {
        // Groups by three and always shows two decimals: 1234.5 becomes "1,234.50". Separators
        // come from the default locale's symbols.
        return new DecimalFormat("#,##0.00").format(num);
    }

    public static String formatTwoDecimals(double num) {
        // Has no grouping, so 1234.5 gives "1234.50".
        return new DecimalFormat("##0.00").format(num);
    }

    public static String formatAmount(String num) {
        // Double.parseDouble is not guarded here, so text that is not a number throws
        // NumberFormatException to the caller.
        return formatThousands(Double.parseDouble(num));
    }

    /**
     * 添加千位分隔符
     *
     * @param s
     * @return
     */
    public static String addThousandsSeparator(String s) {
        // Example: "-1234.5" is split into its sign, "1234" and ".5", then rebuilt as "-1,234.5".
        boolean hasNegSign = s.startsWith("-");
        if (hasNegSign) {
            s = s.substring(1);
        }
        String dec = null;
        // The fraction keeps its dot and is appended unchanged, so only the integer part is
        // grouped.
        if (s.indexOf(".") != -1) {
            dec = s.substring(s.indexOf("."));
            s = s.substring(0, s.indexOf("."));
        }
        StringBuilder sb = new StringBuilder(s);
        // Reversing lets commas be counted from the units digit. Each insert makes the builder one
        // longer, so the next slot is 4 further on. Trace: "7654321" gets commas at 3 and 7,
        // giving "765,432,1", which reverses to "1,234,567". "123" gets no comma.
        sb.reverse();
        for (int i = 3; i < sb.length(); i += 4) {
            sb.insert(i, ',');
        }
        sb.reverse();
        if (hasNegSign) {
            sb.insert(0, '-');
        }
        if (dec != null) {
            sb.append(dec);
        }
        return sb.toString();
    }

    /**
     * 是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isDigits(String str) {
        // Only ASCII '0' to '9' count, so signs, dots and digits from other scripts fail. An empty
        // string returns false.
        int len = str.length();
        if (len == 0) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if ((c < '0') || (c > '9')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否是字母
     *
     * @param str
     * @return
     */
    public static boolean isLetters(String str) {
        int len = str.length();
        if (len == 0) {
            return false;
        }

        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            // Letters fall through the empty branch; any other character ends the scan with false,
            // including accented and CJK letters.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {

            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses in the default time zone and returns the epoch milliseconds of local midnight.
     * SimpleDateFormat is lenient by default, so "2020-02-30" rolls over to 1 March instead of
     * failing.
     */
    public static long parseDateDash(String dateString) throws ParseException {
        return (new SimpleDateFormat("yyyy-MM-dd")).parse(dateString).getTime();
    }

    public static long parseChineseDate(String dateString) throws ParseException{
        // M and d accept one or two digits, so "2020年3月5日" and "2020年03月05日" both parse.
        return (new SimpleDateFormat("yyyy年M月d日")).parse(dateString).getTime();
    }

    public static long parseChineseYearMonth(String yearMonth) throws ParseException {
        // With no day given, the day defaults to the 1st, so the result is local midnight at the
        // start of that month.
        return (new SimpleDateFormat("yyyy年M月")).parse(yearMonth).getTime();
    }

    public static SpannableStringBuilder colorRange(int color, String text, int startPosition, int endPosition) {
        SpannableStringBuilder span = new SpannableStringBuilder(text == null ? "" : text);
        // Null text gives an empty builder, and positions outside the text give the uncolored
        // builder, instead of throwing.
        if (text == null || startPosition < 0 || endPosition > text.length()
                || startPosition > text.length() || endPosition < 0) {
            return span;
        }
        // INCLUSIVE_INCLUSIVE makes the color also cover text that is later inserted at either
        // edge of the range.
        span.setSpan(new ForegroundColorSpan(color), startPosition, endPosition,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * 比较字符串是否相等（去除前后空格）
     * @param str1
     * @param str2
     * @return
     */
    public static boolean equalsTrimmed(String str1, String str2) {
        // Null counts as empty, so null, "" and "  " all compare as equal.
        if (str2 == null) {
            str2 = "";
        }
        if (str1 == null) {
            str1 = "";
        }
        return TextUtils.equals(str1.trim(), str2.trim());
    }

    public static String getFileName(String pathandname) {
        if(!TextUtils.isEmpty(pathandname)) {
            // Only '/' is a separator. A path that ends in '/' yields "", and null or empty input
            // also yields "".
            int start = pathandname.lastIndexOf("/");
            if (start == -1) {
                return pathandname;
            }
            int end = pathandname.length();
            return pathandname.substring(start + 1, end);
        }
        return "";
    }

    public static String joinLongs(List<Long> ids) {
        // Joins with the ideographic comma: [3, 5] gives "3、5".
        return joinLongs(ids, "、");
    }

    /**
     * 合并ID
     *
     * @param ids
     * @param seperator
     * @return
     */
    public static String joinLongs(List<Long> ids, String seperator) {
        String idStr = "";
        for (int i = 0; i < ids.size(); i++) {
            // A separator is added only once something has been appended, so an empty list gives
            // "". A null element prints as "null".
            if (idStr.length() > 0) {
                idStr += seperator;
            }
            idStr += String.valueOf(ids.get(i));
        }
        return idStr;
    }

    /**
     * 将list<String>转成字符串，以split分割
     * @param list
     * @param split
     * @return
     */
    public static String joinStrings(List<String> list,String split){
        String result = "";
        for(int i=0;i<list.size();i++){
            // The check is on the text built so far, so leading empty strings add no separator:
            // ["", "a"] joined by "," gives "a", not ",a".
            if(result.length()>0){
                result+=split;
            }
            result+=list.get(i);
        }
        return result;
    }

    public static String joinStrings(List<String> list){
        return joinStrings(list,",");
    }

    /**
     * 手机号码隐藏中间部分
     * @param phone
     * @return
     */
    public static String maskPhone(String phone) {
        // Only strings of exactly 11 characters are masked, at indexes 3 to 6: "abcdefghijk"
        // becomes "abc****hijk". Null and any other length are returned unchanged.
        if(phone != null && phone.length() == 11){
            StringBuilder sb = new StringBuilder(phone);
            sb.replace(3, 7, "****");
            return sb.toString();
        }
        return phone;
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    public static List<String> toFileUris(List<String> sources) {
        List<String> uris = new ArrayList<>();
        for(String path : sources) {
            uris.add(toFileUri(path));
        }
        return uris;
    }

    public static String toFileUri(String path) {
        if (!path.contains("://")) {
            return "file://" + path;
        }
        return path;
    }

    /**
     * 颜色文字匹配
     */
    public static SpannableString colorMatches(int color, String text, String regEx){
        SpannableString spannableString = new SpannableString(text);

        // regEx is a regular expression, so keywords containing characters such as '.' or '(' must
        // be passed through Pattern.quote to match literally. Each non-overlapping match gets its
        // own span.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(spannableString);
        while(m.find()){
            int start = m.start();
            int end = m.end();

            spannableString.setSpan(new ForegroundColorSpan(color),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * em标签变成 font标签
     * @param text 原生的文本 如： 两个汉字 <em>他的</em>
     * @return <font color="#289bf0">他的</font>
     */
    public static String emToFontTag(String text){
        if(text == null){
            return "";
        }
        // Plain text replacement: only the exact lowercase tags change, so "<EM>" and "<em
        // class=...>" are left as they are. Null gives "".
        return text.replace("<em>","<font color=\"#289bf0\">").replace("</em>","</font>");
    }

    /**
     * 可点击的关键字
     * @param color
     * @param text
     * @param regEx
     * @param callback
     * @return
     */
    public static SpannableString clickableMatches(final int color, String text, String regEx, final KeywordOnClickCallback callback){
        SpannableString spannableString = new SpannableString(text);

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(spannableString);
        // Every match gets a new ClickableSpan that calls the same callback, so the callback
        // cannot tell which keyword was tapped. For onClick to fire, the TextView needs a movement
        // method such as LinkMovementMethod.
        while(m.find()){
            int start = m.start();
            int end = m.end();

            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super skips the default link color and underline, so matches
                    // show in the given color with no underline.
                    ds.setColor(color);
                    ds.clearShadowLayer();
                }

                @Override
                public void onClick(View widget) {
                    callback.onKeywordClick();
                }
            },start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    public interface KeywordOnClickCallback{
        void onKeywordClick();
    }

    /**
     * Static, so every caller of isNotFastClick shares this one timestamp, and clicks on different
     * views throttle each other.
     */
    private static long lastClickTime;
    public static boolean isNotFastClick() {
        long time = System.currentTimeMillis();
        // Math.abs also accepts a clock that moved backwards. The first call passes because this
        // field starts at 0.
        long timeD = Math.abs(time - lastClickTime);
        if (timeD > 600) {
            // Only accepted clicks update the timestamp. Taps at 1000, 1500 and 2000 ms: the first
            // passes, the second is 500 ms later and fails, and the third is 1000 ms after the
            // last accepted one and passes.
            lastClickTime = time;
            return true;
        }
        return false;
    }

    /**
     * 判断字符串 searched 是否包含 text
     * @param searched 被搜索的字符串
     * @param text
     * @return
     */
    public static boolean contains(String searched,String text){
        // Returns false when text is empty, even though String.contains("") would be true.
        return !TextUtils.isEmpty(searched) && !TextUtils.isEmpty(text) && searched.contains(text);
    }

    /**
     * 保留两位小数
     * @param price
     * @return
     */
    public static String formatPrice(String price){
        if(TextUtils.isEmpty(price)){
            return "";
        }
        // Text that is not a number throws NumberFormatException; "3" gives "3.00" and "12.5"
        // gives "12.50".
        return formatFixed(Double.valueOf(price));
    }

    public static String formatFixed(Double d){
        // Keeps at least one integer digit and exactly two decimals, with no grouping.
        return formatWithPattern(d,"#0.00");
    }

    public static String formatWithPattern(Double d, String patternString){
        // An invalid pattern throws IllegalArgumentException from the constructor.
        DecimalFormat df = new DecimalFormat(patternString);
        return df.format(d);
    }

    public static Map<Long,String> idToText;

    /**
     * 缩略显示路径
     * @param text
     * @param maxLength
     * @return
     */
    public static String abbreviatePath(String text, int maxLength){
        if(text == null){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings but keeps a leading one, so "/a/b" counts as three
        // segments whose first is empty.
        String[] folders  = text.split("/");

        // Example with maxLength 10: "Documents/Work/report.txt" becomes "Do... / Wo... /
        // report.txt". "..." is added even when a segment is two characters or fewer. Other
        // segment counts, and text within the limit, only get spaces around each slash.
        if(text.length() > maxLength){
            if(folders.length == 3){
                String subRoot = folders[0].length() > 2 ? folders[0].substring(0,2) : folders[0];
                String subSpace = folders[1].length() > 2 ? folders[1].substring(0,2) : folders[1];
                return sb.append(subRoot)
                        .append("...")
                        .append(" ")
                        .append("/")
                        .append(" ")
                        .append(subSpace)
                        .append("...")
                        .append(" ")
                        .append("/")
                        .append(" ")
                        .append(folders[2])
                        .toString();
            }
            else if(folders.length == 2){
                String subRoot = folders[0].length() > 2 ? folders[0].substring(0,2) : folders[0];
                return sb.append(subRoot)
                        .append("...")
                        .append(" ")
                        .append("/")
                        .append(" ")
                        .append(folders[1]).toString();
            }
            else{
                return text.replace("/"," / ");
            }
        }else {
            return text.replace("/"," / ");
        }
    }

    /** 路径的最后一个部分长度 */
    public static int lastSegmentLength(String path){
        if(path == null){
            return 0;
        }
        String[] strings = path.split("/"); //注意split的参数是正则
        // The array is empty only when the path is all slashes, such as "/" or "//". "a/b/" gives
        // ["a","b"], so its last-segment length is 1.
        if (strings.length == 0) {
            return 0;
        }
        return strings[strings.length - 1].length();
    }

    /**
     * 格式化大数字
     * 1千万以上的显示单位：千万
     * 100万到1千万的显示单位：百万
     * 1万到100万的显示单位：万
     * 结果保留两位小数
     *
     * @param n
     *
     * @return
     */
    public static String formatLargeNumber(double  n) {
        // Thresholds are checked from the top: 12345678 gives "1.23千万", 2500000 gives "2.50百万" and
        // 15000 gives "1.50万". Values below 10000, negatives included, print as the raw double,
        // such as "9999.0".
        return  (n >= 10000000) ? formatFixed(n / 10000000) + "千万" : (n >= 1000000 && n < 10000000) ? formatFixed(n / 1000000) + "百万" : (n >= 10000 && n < 1000000) ? formatFixed(n / 10000) + "万" : String.valueOf(n);

    }
}
