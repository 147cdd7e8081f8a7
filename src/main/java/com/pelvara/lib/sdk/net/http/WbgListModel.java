/*
 * Generic serializable container pairing a list of T items with an int total that is stored
 * separately from items.size().
 */
package com.pelvara.lib.sdk.net.http;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class WbgListModel<T> implements Serializable {

	private static final long serialVersionUID = 8418275702256419907L;
	/**
     * 实体数据
     */
    public List<T> items;
    /**
     * 总数
     */
    public int total;

}
