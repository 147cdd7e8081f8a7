/*
 * Summary of a contract in approval: id, amount and title as strings, numeric type and status
 * codes, owner, creation time and contract type.
 */
package com.pelvara.app.oa.projects.contract.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractApprovalModel implements Serializable {
	public String id;
	public int modelType;
	public String amount;
	public String title;
	public int status;
	public long ownerId;
	public UserMeta ownerIdInfo;// 所有人信息对象
	public int type;
	public long createdAt;
	public ContractTypeModel contractType;
}
