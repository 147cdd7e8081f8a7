/*
 * A plain serializable holder for a type code, a name and a numeric id.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

public class DictModel implements Serializable {

    public int type;
    public String name;
    public long id;
}
