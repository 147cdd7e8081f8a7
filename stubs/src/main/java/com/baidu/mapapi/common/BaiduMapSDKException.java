// Stand-in for Baidu Map SDK's com.baidu.mapapi.common.BaiduMapSDKException: the SDK could not be set up.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
    public BaiduMapSDKException(String message) {
        super(message);
    }
}
