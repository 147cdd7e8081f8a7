/*
 * Callback interface that passes along an object whose data has changed.
 */
package com.pelvara.app.oa.approval.core;

public interface IChangeDataListener<S> {

    // 记录已经变化过的对象
    void onDataChanged(S changedData);

}
