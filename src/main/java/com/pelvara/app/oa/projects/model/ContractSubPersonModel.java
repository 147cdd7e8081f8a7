/*
 * Holds a list of Long values under subordinate, converted to JSON by
 * ContractSubPersonModelTypeAdapter.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class ContractSubPersonModel implements Serializable {

    public List<Long> subordinate;

}
