/*
 * One related record inside an AssociateType list: an id, type, title and meta text, plus flags
 * that AssociateProcessor reads when merging. Gson's @Expose marks each field for serialization,
 * and equals and hashCode compare content.
 */
package com.pelvara.app.oa.associate.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 关联类型数据
 */
public class AssociateData implements Serializable, Cloneable{
    private static final long serialVersionUID = 6448971017454612099L;

    /**
     * Entries with this flag set are dropped by AssociateProcessor on every selection event for
     * their type.
     */
    @Expose
    public boolean isCanDelete;

    /**
     * Reset to false on all entries of a type whenever that type is merged; only the entry with a
     * matching id takes the new value.
     */
    @Expose
    public boolean isFromControl;

    @Expose
    public String id;

    @Expose
    public String type;

    @Expose
    public String title;

    @Expose
    public String meta;

    /**
     * Boxed, so it can be null; equals treats null as a distinct value.
     */
    @Expose
    public Boolean showMeta = false;

    /**
     * Compares id, title, type, meta and showMeta with null-aware checks and ignores the two
     * flags, so a deletable copy and a fixed copy of the same record are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AssociateData) {
            AssociateData data = (AssociateData) o;

            if (id == null && data.id != null) {
                return false;
            }
            if (id != null && !id.equals(data.id)) {
                return false;
            }

            if (title == null && data.title != null) {
                return false;
            }
            if (title != null && !title.equals(data.title)) {
                return false;
            }

            if (type == null && data.type != null) {
                return false;
            }
            if (type != null && !type.equals(data.type)) {
                return false;
            }

            if (meta == null && data.meta != null) {
                return false;
            }
            if (meta != null && !meta.equals(data.meta)) {
                return false;
            }

            if (showMeta == null && data.showMeta != null) {
                return false;
            }
            if (showMeta != null && !showMeta.equals(data.showMeta)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps the two consistent.
        return Arrays.hashCode(new Object[]{id, title, type, meta, showMeta});
    }

    @NonNull
    @Override
    protected AssociateData clone() throws CloneNotSupportedException {
        // Shallow field copy; every field is a primitive or an immutable value, so the copy shares
        // nothing mutable.
        return (AssociateData) super.clone();
    }
}
