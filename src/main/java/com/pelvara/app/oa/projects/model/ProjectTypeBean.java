package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * A project type with its custom fields: the half-width ones and the full-width ones.
 */
public class ProjectTypeBean implements Serializable {
    public String id;
    public String name;
    public List<ProjectTypeModel> halfCustomFields;
    public List<ProjectTypeModel> fullCustomFields;
}
