package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of "options/cascadeChildren/{id}": the options of one level of a cascade field.
 */
public class CascadeList implements Serializable {
    public List<ApprovalOptionsModel> data;
}
