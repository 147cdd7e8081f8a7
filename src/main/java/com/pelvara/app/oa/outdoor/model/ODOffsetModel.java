/*
 * Serializable wrapper around a list of ODOffsetChildModel intervals.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

public class ODOffsetModel implements Serializable {


    public List<ODOffsetChildModel> intervals;

}
