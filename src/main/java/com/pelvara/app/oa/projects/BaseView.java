package com.pelvara.app.oa.projects;

/**
 * View contract: showing and dismissing a loading indicator, and taking its presenter.
 */
public interface BaseView<T> {
    default void setPresenter(T presenter) {
    }


    void showLoading();

    void dismissLoading();
}
