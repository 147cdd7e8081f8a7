package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * A plain id and name pair, e.g. a customer of a project.
 */
public class GeneralModel implements Serializable {
    public String id;
    public String name;
}
