package com.pelvara.lib.sdk.net.request;

/**
 * 描述：带请求Body的请求的标记接口
 */
public interface HasBody<R> {

}
