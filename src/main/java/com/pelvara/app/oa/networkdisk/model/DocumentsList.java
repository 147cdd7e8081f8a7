/*
 * Groups a list of RecentFileModel items with an int total, which defaults to 0, and an updatedAt
 * string.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.lanritor.gson.JsonSerializable;

import java.util.List;

/**
 * 文档对象
 */
@JsonSerializable
public class DocumentsList {
    public String updatedAt;
    public List<RecentFileModel> items;
    public int total;
}
