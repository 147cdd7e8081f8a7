package com.pelvara.app.oa.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount of money in Chinese capital numerals, as on cheques and expense forms:
 * 1234.56 gives "壹仟贰佰叁拾肆元伍角陆分", 100 gives "壹佰元整", 0 gives "零元整",
 * -5 gives "负伍元整". The amount is rounded to the fen (two decimals).
 */
public class Numben2CN {

    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /** Places inside a group of four digits, lowest first. */
    private static final String[] PLACES = {"", "拾", "佰", "仟"};
    /** Group units, lowest first: 元, 万, 亿, 兆. */
    private static final String[] GROUPS = {"元", "万", "亿", "兆"};

    private Numben2CN() {
    }

    public static String toChineseMoney(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (amount.signum() < 0) {
            out.append("负");
            amount = amount.negate();
        }
        long fen = amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10);
        int cent = (int) (fen % 10);

        if (yuan == 0) {
            if (jiao == 0 && cent == 0) {
                return out.append("零元整").toString();
            }
        } else {
            out.append(integerPart(yuan));
        }
        if (jiao == 0 && cent == 0) {
            return out.append("整").toString();
        }
        if (jiao != 0) {
            out.append(DIGITS[jiao]).append("角");
        } else if (yuan != 0) {
            out.append("零");
        }
        if (cent != 0) {
            out.append(DIGITS[cent]).append("分");
        } else {
            out.append("整");
        }
        return out.toString();
    }

    /** The whole yuan, ending in "元". */
    private static String integerPart(long yuan) {
        String digits = Long.toString(yuan);
        int groupCount = (digits.length() + 3) / 4;
        if (groupCount > GROUPS.length) {
            throw new IllegalArgumentException("amount too large: " + yuan);
        }
        StringBuilder out = new StringBuilder();
        boolean pendingZero = false;
        for (int g = groupCount - 1; g >= 0; g--) {
            int group = (int) (yuan / pow10000(g) % 10000);
            if (group == 0) {
                // A whole group of zeros: only 元 itself is still written.
                if (out.length() > 0) {
                    pendingZero = true;
                }
                if (g == 0) {
                    out.append(GROUPS[0]);
                }
                continue;
            }
            for (int p = 3; p >= 0; p--) {
                int d = group / pow10(p) % 10;
                if (d == 0) {
                    if (out.length() > 0) {
                        pendingZero = true;
                    }
                    continue;
                }
                if (pendingZero) {
                    out.append(DIGITS[0]);
                    pendingZero = false;
                }
                out.append(DIGITS[d]).append(PLACES[p]);
            }
            out.append(GROUPS[g]);
        }
        return out.toString();
    }

    private static int pow10(int n) {
        int r = 1;
        for (int i = 0; i < n; i++) r *= 10;
        return r;
    }

    private static long pow10000(int n) {
        long r = 1;
        for (int i = 0; i < n; i++) r *= 10000;
        return r;
    }
}
