/*
 * Reference to a plan contact whose type arrives as text; isContact parses that text and compares
 * it with 2.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;

/**
 * 计划内容里的联系人对象 type 2代表联系人
 */

public class PlanContact implements Serializable {
    public String type;
    public String id;

    //是否是联系人
    public boolean isContact(){
        return StringUtils.toInt(type) == 2;
    }
}
