/*
 * Declares the four init steps that AbsItemView calls in order: read attributes, inflate and bind
 * views, apply state to the views, and attach listeners.
 */
package com.pelvara.app.oa.core.views.items;

import android.content.res.TypedArray;
import android.view.ViewGroup;

/**
 * desc   :
 * 定义 init 的步骤
 */
interface AbsItemViewCallback {
    void obtainValue(TypedArray typedArray);

    void onBindView(ViewGroup rootView);

    void initView();

    void initListener();
}
