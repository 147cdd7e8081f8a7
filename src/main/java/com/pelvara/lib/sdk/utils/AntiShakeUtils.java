/*
 * Throttles clicks with one last-accepted time per key, created on first use and never removed. A
 * click within intervalMillis of that key's last accepted click is reported as a repeat.
 */
package com.pelvara.lib.sdk.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 防止用户短时间内疯狂点击
 * 采用两种方式，一种是固定key值，一种是自动获取key值
 * 对于多个独立的触发场景，请自行传入不同的key值，需要考虑名称的唯一性
 */
public class AntiShakeUtils {
//    默认间隔为1000ms
    private static final long LIMITED_TIME = 1000;
    private long intervalMillis = LIMITED_TIME;

    private List<OneClickUtil> clickRecords;

    public AntiShakeUtils() {
        this(LIMITED_TIME);
    }

    public AntiShakeUtils(long intervalMillis) {
        // Negative values become 0, which still flags a second click in the same millisecond.
        this.intervalMillis = intervalMillis < 0 ? 0 : intervalMillis;
        clickRecords = new ArrayList<>();
    }

    private class OneClickUtil {
        private String key;
        private long lastClickTime = 0;

        private OneClickUtil(String key) {
            this.key = key;
        }

        /**
         * The first call passes since lastClickTime starts at 0; rejected clicks keep the old
         * time, so the window runs from the last accepted click and a gap equal to the interval
         * still counts as a repeat.
         */
        public boolean checkClick() {
            long time = Calendar.getInstance().getTimeInMillis();
            if (time - lastClickTime > intervalMillis) {
                lastClickTime = time;
                return false;
            }
            return true;
        }
    }

    public boolean isRepeatClick() {
        return  isRepeatClick(null);
    }

    public boolean isRepeatClick(Object key) {
        if (key == null) {
            // The key is the method name of the caller: the first frame after this class's own
            // frames, however many frames the VM puts above them for the stack walk itself.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int i = 0;
            while (i < stack.length - 1 && !AntiShakeUtils.class.getName().equals(stack[i].getClassName())) i++;
            while (i < stack.length - 1 && AntiShakeUtils.class.getName().equals(stack[i].getClassName())) i++;
            // Only the method name is kept, so onClick in two classes shares one record.
            key = stack[i].getMethodName();
        }
        for (OneClickUtil clickUtil : clickRecords) {
            if (clickUtil.key.equals(key.toString())) {
                return clickUtil.checkClick();
            }
        }
        OneClickUtil oneClickUtil = new OneClickUtil(key.toString());
        clickRecords.add(oneClickUtil);
        return oneClickUtil.checkClick();
    }
}
