package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * One success experience shared about a customer (a post).
 */
public class SharedInfoModel implements Serializable {
    public String postTextId;
    public String postType;
    public String personName;
    /** yyyy-MM-dd HH:mm:ss */
    public String postTime;
    /** May hold span tags marking the matched words. */
    public String postContent;

    public SharedInfoModel() {
    }
}
