/*
 * Abstract base for calendar selections, plus helpers formatting year-month labels and zero-padded
 * numbers.
 */
package com.pelvara.app.oa.workreport.widget.calendar.impl;

/**
 * 选择时间基类
 */

public abstract class ISelectTime<E> {

    public abstract <T> T getSelection();

    public abstract void setSelection(E e);

    public abstract void clearSelection();

    public abstract <T> T getSelectionAt(int start, int end);

    protected String formatYearMonth(int year, int month) {
        // Month is zero-based: 0 prints as 01, 11 as 12.
        return year + "年" + formatTwoDigits(month + 1) + "月";
    }

    protected String formatTwoDigits(int number) {
        return String.format("%02d", number);
    }

}
