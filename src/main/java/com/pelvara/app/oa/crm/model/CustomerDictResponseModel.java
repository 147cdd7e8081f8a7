/*
 * Holds the four customer dictionaries with their display labels and a version number, all as
 * public fields.
 */
package com.pelvara.app.oa.crm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer dictionaries (source, category, level, status) with their labels and version.
 */
public class CustomerDictResponseModel {
    public int version;
    public int statusDefault;
    public String categoryName;
    public String sourceName;
    public String levelName;
    public String statusName;
    /**
     * Each list starts as an empty ArrayList, so a fresh instance can be iterated at once; a later
     * assignment can still set null.
     */
    public List<DictItem> sourceList = new ArrayList<>();
    public List<DictItem> categoryList = new ArrayList<>();
    public List<DictItem> levelList = new ArrayList<>();
    public List<DictItem> statusList = new ArrayList<>();

    public CustomerDictResponseModel() {
    }
}
