/*
 * Generic envelope for the backend's JSON replies. BaseRequest treats status "0" as success, "-1"
 * as a version mismatch, and anything else as an error carrying message.
 */
package com.pelvara.lib.sdk.net.http;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * <p>描述：后台JSON封装</p>
 */
@JsonSerializable
public class WbgResponse<T> implements Serializable {

	private static final long serialVersionUID = -735575980436678872L;
	/**
     * status为"0"表示响应成功
     */
    public String status;
    /**
     * 响应失败时，用message来展示错误信息
     */
    public String message;
    /**
     * 响应成功时，用data存放返回数据
     */
    public T data;
}
