package com.pelvara.app.oa.projects;

/**
 * View contract limited to showing and dismissing a loading indicator.
 */
public interface BaseView<T> {

    void showLoading();

    void dismissLoading();
}
