package com.pelvara.app.oa.core.elements.models;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * A label (tag) that can be put on approvals, tasks, outdoor records and so on, as the "tag"
 * endpoint and the "tagList" fields return it: {"id":3,"name":"重要","color":"#FF5455"}.
 * Two labels are the same label when their ids match. The checked state belongs to the picking
 * screen only and is not sent to the server.
 */
public class LabelModel implements Serializable {
    private long id;
    private String name;
    private String color;
    private transient boolean checked;

    public LabelModel() {
    }

    public LabelModel(long id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The colour as an ARGB int; "#RRGGBB", "#AARRGGBB" or "RRGGBB". A missing or unreadable
     * colour gives grey (#999999).
     */
    public int getColorInt() {
        if (!TextUtils.isEmpty(color)) {
            String c = color.trim();
            if (!c.startsWith("#")) {
                c = "#" + c;
            }
            try {
                return Color.parseColor(c);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return 0xFF999999;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabelModel)) return false;
        return id == ((LabelModel) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
