/*
 * Holds images that fall into one time bucket, with a heading for display. setGroupTime picks the
 * bucket from a sample time, measured against the current week and month starts. inRange then
 * tests other items against the chosen range, and addItem collects matching items into a list
 * created on first use. resetAll clears the selection flag of each collected item.
 */
package com.pelvara.app.oa.chat.model;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.chat.util.TimeUtils;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间段分类的图片组
 */

public class ImgItemGroup {
    private String headName;

    private long startTime;

    private long endTime;
    private List<ImgItem> list;

    public String getHeadName() {
        return headName;
    }

    /**
     * startTime is included and endTime is excluded.
     */
    public boolean inRange(ImgItem itemModel) {
        return itemModel.time < endTime && itemModel.time >= startTime;
    }

    /**
     * The checks run in order: a time at or after the week start gets the open-ended week bucket,
     * so the later branches only see older times.
     */
    public void setGroupTime(long curTime) {
        long weeksTime = TimeUtils.getWeekStart(System.currentTimeMillis());
        if (weeksTime <= curTime) {
            headName = "本周";
            startTime = weeksTime;
            endTime = Long.MAX_VALUE;
            return;
        }

        long monthTime = TimeUtils.getMonthStart(System.currentTimeMillis());

        long lastMonthTime = TimeUtils.getMonthStart(monthTime - 1);
        if (monthTime < weeksTime && monthTime < curTime) {
            headName = "这个月";
            startTime = monthTime;
            endTime = weeksTime;
            return;
        } else if (monthTime >= weeksTime && lastMonthTime < curTime) {
            headName = DateUtils.formatYearMonth(curTime + "");
            startTime = lastMonthTime;
            endTime = weeksTime;
            return;
        }
        // Otherwise the bucket is the whole calendar month of curTime, headed by its formatted
        // year and month.
        headName = DateUtils.formatYearMonth(curTime + "");
        startTime = TimeUtils.getMonthStart(curTime);
        endTime = TimeUtils.getMonthEnd(curTime);
    }

    public void addItem(@NonNull ImgItem item) {
        if (null == list) {
            list = new ArrayList<>();
        }

        list.add(item);
    }

    public void resetAll() {
        if (null == list) {
            return;
        }

        for (ImgItem item : list) {
            item.isSelected = false;
        }

    }

    @NonNull
    public List<ImgItem> getAllList() {
        return list;
    }
}
