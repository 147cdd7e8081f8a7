/*
 * Event value that holds an id and a type string, both set when it is constructed.
 */
package com.pelvara.app.oa.report.model;

import com.facebook.common.internal.DoNotStrip;

/**
 * 删除事件
 */
@DoNotStrip
public class DeleteEvent {
    public String id;
    public String type;

    public DeleteEvent(String id, String type) {
        this.id = id;
        this.type = type;
    }

}
