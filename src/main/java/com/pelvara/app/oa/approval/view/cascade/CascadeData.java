/*
 * Holds one node of a cascade choice as an id, a name and a child list. A chosen path is kept as a
 * chain through the first child of each node. getTextString and getLeafTextString walk that chain
 * to build the joined names or to return the deepest name. Equality uses id and children but not
 * name.
 */
package com.pelvara.app.oa.approval.view.cascade;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 级联选择数据实体
 */
public class CascadeData implements Serializable {

    @Expose
    public String id;
    @Expose
    public String name;

    @Expose
    public List<CascadeData> children = new ArrayList<>();

    public CascadeData() {
    }

    public CascadeData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * 获取最终结果（[parent-[child-[grandson]]]格式）
     *
     * @return 最终结果
     */
    public String getTextString() {
        StringBuilder builder = new StringBuilder();
        append(builder, this);
        // Each name is followed by "-", so the last dash is cut off. A with first child B builds
        // "A-B-" and returns "A-B"; a null root name builds "-" and returns "".
        return builder.toString().substring(0, builder.length() - 1);
    }

    public String getLeafTextString() {
        if (children == null || children.isEmpty()) {
            return name;
        }
        return children.get(0).getLeafTextString();
    }

    public void append(final StringBuilder builder, final CascadeData data) {
        if (data == null) {
            return;
        }
        // A null name still adds a separator but ends the walk, so its children are skipped.
        if (data.name == null) {
            builder.append("-");
        } else {
            builder.append(data.name).append("-");
            if (data.children != null && !data.children.isEmpty()) {
                append(builder, data.children.get(0));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CascadeData that = (CascadeData) o;

        // Equality ignores name. A null id only matches another null id, then the children lists
        // are compared.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return children != null ? children.equals(that.children) : that.children == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
