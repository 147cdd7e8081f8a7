package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * The parent task of a task being created or drafted, sent to the server as {"id": ...}.
 */
public class ParentId implements Serializable {
    public String id;

    public ParentId() {
    }

    public ParentId(String id) {
        this.id = id;
    }
}
