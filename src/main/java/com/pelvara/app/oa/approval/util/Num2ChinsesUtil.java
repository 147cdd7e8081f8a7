/*
 * Splits the number into groups of four digits from the right. Each nonzero group is written with
 * 千百十 units and its group name, and the groups are put in front of one another so the highest
 * reads first. A 零 goes between two groups when the lower one is under 1000 or a group of all
 * zeros lies between them.
 */
package com.pelvara.app.oa.approval.util;

/**
 * Writes a whole number in Chinese numerals, as row titles count ("第三经办人", "明细(十二)").
 * Examples: 1 一, 10 十, 12 十二, 20 二十, 105 一百零五, 1010 一千零一十, 10000 一万.
 */
public class Num2ChinsesUtil {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    public static String toChinese(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "负" + toChinese(-number);
        }
        StringBuilder result = new StringBuilder();
        int section = 0;
        boolean needZero = false;
        while (number > 0) {
            int part = number % 10000;
            if (part != 0) {
                String text = sectionToChinese(part) + SECTIONS[section];
                if (needZero) {
                    text = text + DIGITS[0];
                }
                result.insert(0, text);
                // Marks that the next higher group must end in 零. In 100005, group 5 sets it, so
                // group 10 becomes 一十万零 and the result is 十万零五.
                needZero = part < 1000;
            } else if (result.length() > 0 && result.charAt(0) != '零') {
                needZero = true;
            }
            number /= 10000;
            section++;
        }
        String text = result.toString();
        if (text.endsWith(DIGITS[0])) {
            text = text.substring(0, text.length() - 1);
        }
        // 一十 at the very start is said 十 (10 to 19).
        if (text.startsWith("一十")) {
            text = text.substring(1);
        }
        return text;
    }

    private static String sectionToChinese(int part) {
        StringBuilder text = new StringBuilder();
        boolean zero = false;
        // Digits are read from the thousands down. A zero after a written digit is remembered and
        // shown as a single 零 only before the next nonzero digit, so 1001 gives 一千零一 and 1000
        // gives 一千.
        for (int unit = 3; unit >= 0; unit--) {
            int divisor = (int) Math.pow(10, unit);
            int digit = part / divisor % 10;
            if (digit == 0) {
                if (text.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    text.append(DIGITS[0]);
                    zero = false;
                }
                text.append(DIGITS[digit]).append(UNITS[unit]);
            }
        }
        return text.toString();
    }
}
