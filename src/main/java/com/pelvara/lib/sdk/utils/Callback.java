/*
 * Single-method callback that receives a result of type T.
 */
package com.pelvara.lib.sdk.utils;

/**
 * 结果回调
 */
public interface Callback<T> {
    void onResult(T result);
}
