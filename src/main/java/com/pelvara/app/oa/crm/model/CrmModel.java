/*
 * Serializable class holding one sortLetters string behind a plain getter and setter, with no
 * checks.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

public class CrmModel implements Serializable {
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    private String sortLetters;  //显示数据拼音的首字母

    public String getSortLetters() {
        return sortLetters;
    }
}
