/*
 * Holds one action sheet row: its text, optional color and dimension resource ids, and a click
 * listener that may be null. The shorter constructors chain to the four-argument one and pass 0
 * for the ids they omit.
 */
package com.pelvara.design.dialog.actionsheet;

import android.app.Dialog;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.common.internal.DoNotStrip;

/**
 * 定义子项的显示的内容和单击事件
 */
@DoNotStrip
public class ActionSheetItem {
    /**
     * 0 when the item was built without a size resource.
     */
    public int textSizeRes;
    public int textColorRes;
    public String text;
    public OnSheetItemClickListener clickListener;

    public ActionSheetItem(String text, OnSheetItemClickListener clickListener) {
        this(text, 0, 0, clickListener);
    }

    public ActionSheetItem(String text, @ColorRes int textColorRes, OnSheetItemClickListener clickListener) {
        this(text, textColorRes, 0, clickListener);
    }

    public ActionSheetItem(String text, @ColorRes int textColorRes, @DimenRes int textSizeRes, @Nullable OnSheetItemClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
        this.textColorRes = textColorRes;
        this.textSizeRes = textSizeRes;

    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public ActionSheetItem setTextColorRes(@ColorRes int textColorRes) {
        this.textColorRes = textColorRes;
        return this;
    }

    //单击回调接口
    public interface OnSheetItemClickListener {
        /**
         * Receives the clicked view and the owning dialog, so the listener can dismiss it.
         */
        void onItemClick(View view, Dialog dialog);
    }
}
