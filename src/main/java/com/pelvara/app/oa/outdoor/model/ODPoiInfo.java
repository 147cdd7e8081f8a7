package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * One tab of the location picker: tab is its title; with id 0 the default keywords are searched,
 * otherwise keyWord and the "|"-separated searchKey.
 */
public class ODPoiInfo implements Serializable {

    public long id;
    public String tab;
    public String keyWord;
    public String searchKey;
}
