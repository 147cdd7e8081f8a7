/*
 * Carries the contract before and after a change, plus a list of per-term differences.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class ApprovalHistoryDiffModel implements Serializable {
	public ContractModel oldContract;
	public ContractModel newContract;
	public List<ContractSpecDiffModel> specDiffs;

}
