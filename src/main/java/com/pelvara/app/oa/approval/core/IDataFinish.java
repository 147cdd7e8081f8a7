/*
 * Callback pair: onSuccess delivers a result, and onFinish signals completion.
 */
package com.pelvara.app.oa.approval.core;

public interface IDataFinish<Result> {
    void onSuccess(Result result);
    void onFinish();
}
