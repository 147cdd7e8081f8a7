/*
 * Contract that every form field element implements. BaseFormFactory returns these elements, and
 * MathCalculator reads getType, getValue and the model's position key to resolve formula operands.
 */
package com.pelvara.app.oa.approval.core;

import android.view.View;

import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

public interface IElement<T> {

    /**
     * 获取所在的view
     */
    View getView();

    /**
     * 检查数据是否有效（必填项为空时提示并返回false）
     */
    boolean checkValid();

    /**
     * 获取数据
     */
    T getValue();

    /**
     * 获取element的信息
     */
    String getName();

    /**
     * 获取element的类型
     */
    String getType();

    /**
     * 获取模板数据
     */
    ApprovalOptionsModel getModel();

    /**
     * 主键
     */
    String getPosition();

    /**
     * 判断数据是否为空
     */
    boolean isEmpty();

    /**
     * 设置数据变化的监听
     */
    void setOnDataChangedListener(OnDataChangedListener listener);

    /**
     * 释放element（注销事件等）
     */
    void reset();


    /**
     * Receives the position key of the element whose data changed.
     */
    interface OnDataChangedListener {
        void onDataChanged(String position);
    }
}
