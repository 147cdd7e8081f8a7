/*
 * Holds one announcement item's id, title, type id and name, and icon as nullable public fields,
 * and is serializable both by Java serialization and through its matching JSON adapter.
 */
package com.pelvara.app.oa.announce.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class AnnouncementCenterItem implements Serializable {
    public Long id;
    public String title;
    /**
     * 类型ID
     */
    public String annTypeId;
    /**
     * 类型名
     */
    public String annTypeName;
    public String icon;
}
