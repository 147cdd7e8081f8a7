/*
 * Serializable holder for three integer counts: a total, plus separate close and open counts.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

public class CountResponseModel implements Serializable {

    public int total;    //总条数
    public int close;
    public int open;
}
