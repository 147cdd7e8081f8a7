/*
 * Serializable triple of id, name and type, all held as strings.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;

public class IdNameType implements Serializable{
    public String id;
    public String name;
    public String type;

}
