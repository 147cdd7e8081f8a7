/*
 * Serializable id-name pair that also carries a linked subject's id and name.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;

public class IdNameTypeSubject implements Serializable{
    public String id;
    public String name;
    public String subjectId;
    public String subjectName;

}
