/*
 * Represents one option of a choice field, identified by its index, with display text and a
 * checked flag. Equality and hashing use the index alone, so in a set or map two options with the
 * same index count as one, whatever their text or checked state.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class SelectData implements Serializable {

    public SelectData(int index) {
        this.index = index;
        this.content = "";
    }

    public SelectData(int index, String content) {
        this.index = index;
        if (content == null) {
            this.content = "";
        } else {
            this.content = content;
        }
    }

    public SelectData(Map<String, Object> item) {
        // An index that is neither an Integer nor a String leaves the field at 0; a String goes
        // through StringUtils.toInt.
        if (item.get("index") instanceof Integer) {
            this.index = (Integer) item.get("index");
        } else if (item.get("index") instanceof String) {
            this.index = StringUtils.toInt((String) item.get("index"));
        }
        // Unlike the other constructors, this one does not turn a null content into an empty
        // string, and options built from a map start checked.
        this.content = (String) item.get("content");
        this.checked = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectData that = (SelectData) o;

        return index == that.index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Expose
    public int index;

    @Expose
    public String content;

    public boolean checked = false;

    public int getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }

    public SelectData setContent(String content) {
        this.content = content;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public SelectData setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
