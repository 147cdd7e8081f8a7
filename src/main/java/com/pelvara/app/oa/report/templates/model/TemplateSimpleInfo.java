package com.pelvara.app.oa.report.templates.model;

import java.io.Serializable;

/**
 * A report template as the manager's tabs list it: id, type (0 a free report, 1 daily, 2 weekly,
 * 3 monthly) and name.
 */
public class TemplateSimpleInfo implements Serializable {

    private final String id;
    private final int type;
    private final String name;

    public TemplateSimpleInfo(String id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
