/*
 * Presenter contract declaring one no-argument method, start, which returns nothing.
 */
package com.pelvara.app.oa.projects;

public interface BasePresenter {

    void start();
}
