/*
 * Pairs a new and an old version of one contract amount row for comparison.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractSpecDiffModel implements Serializable {
    public ContractSpec newSpec;
    public ContractSpec oldSpec;
}
