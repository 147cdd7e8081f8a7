package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of "options/cascadeChildren/{id}": the options of one level of a cascade field.
 */
@JsonSerializable
public class CascadeList implements Serializable {
    public List<ApprovalOptionsModel> data;
}
