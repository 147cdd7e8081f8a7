/*
 * Holds an int selection and an optional string of added content, and is Java-serializable with a
 * fixed serialVersionUID.
 */
package com.pelvara.app.oa.report.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class SelectItemModel implements Serializable {
    private static final long serialVersionUID = -6512216828459562702L;

    public int selectedItem;              // 选中的哪一项
    public String addContent;           // 自定义添加的内容
}
