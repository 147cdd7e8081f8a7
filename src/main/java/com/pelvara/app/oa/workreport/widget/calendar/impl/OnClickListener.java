package com.pelvara.app.oa.workreport.widget.calendar.impl;

/**
 * 功能描述：日期点击
 */
public interface OnClickListener {
    /**
     * 选择日期
     * @param date
     */
    void onValueSelected(String date);
}
