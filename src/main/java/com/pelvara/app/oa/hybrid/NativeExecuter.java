package com.pelvara.app.oa.hybrid;

/**
 * 执行原生APP的方法
 */

public interface NativeExecuter {

}
