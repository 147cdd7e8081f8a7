/*
 * Holds one link between a task and a related task: a type code, a status, a delay, two limit
 * flags and the data of the last update.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class RelatedTaskModel implements Serializable, Cloneable{

    /**
     * Values 1 to 4 intended for the type field.
     */
    public static final int TYPE_FS = 1;
    public static final int TYPE_SS = 2;
    public static final int TYPE_SF = 3;
    public static final int TYPE_FF = 4;

    public String id;
    public long taskId;
    public long relatedTaskId;
    public String relatedTaskName;
    public int type;
    public int status;
    public long delay;
    public boolean creatorLimit;
    public boolean principalLimit;
    public long updatedAt;
    public long updatedById;

    /**
     * Object.clone copies each field, and every field is either a primitive or an immutable
     * String, so the copy shares no mutable state with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
