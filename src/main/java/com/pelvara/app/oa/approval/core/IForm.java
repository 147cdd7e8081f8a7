/*
 * Form-level hooks for setting a minimum height and handling page destruction.
 */
package com.pelvara.app.oa.approval.core;

public interface IForm {

    /**
     * 设置最小的高度
     */
    void setCalculateMinHeight(final int remainedHeight);

    /**
     * 页面销毁
     */
    void onDestroy();
}
