/*
 * One entry in a contract's approval history: who acted, when, the result code, a remark and an
 * optional diff. Its getters turn result codes 0 to 7 into a label, an actor prefix and a drawable
 * for display.
 */
package com.pelvara.app.oa.projects.contract.model;

import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class ContractApprovalHistory implements Serializable {
	public long owner;
	public UserMeta ownerInfo;
	public long startTime;
	public int result;
	public String remark;
	public ApprovalHistoryDiffModel diff;


	/**
	 * Codes outside 0–7 return null.
	 */
	public String getResult(){
		switch (result){
			case 0:return "草稿";
			case 1:return "未处理";
			case 2:return "提交";
			case 3:return "已通过";
			case 4:return "驳回";
			case 5:return "已撤回";
			case 6:return "作废";
			case 7:return "提交修改申请";
		}
		return null;
	}

	/**
	 * An empty or null remark gives null. Only results 3, 4 and 6 add a prefix; for example,
	 * result 2 with remark "x" returns "x".
	 */
	public String getRemark(){
		if (TextUtils.isEmpty(remark)) return null;
		String prefix = "";
		switch (result){
			case 3:
				prefix = "备注:";
				break;
			case 4:
				prefix = "原因:";
				break;
			case 6:
				prefix = "理由:";
				break;
		}

		return prefix + remark;
	}

	/**
	 * Result 1 gives an empty prefix and codes outside 0–7 give null.
	 */
	public String getOwner(){
		switch (result){
			case 0:return "创建人：";
			case 1:return "";
			case 2:return "提交人：";
			case 3:return "经办人：";
			case 4:return "经办人：";
			case 5:return "撤回人：";
			case 6:return "作废人：";
			case 7:return "提交人：";

		}
		return null;
	}

	/**
	 * Codes 0, 1, 2 and 7 share the draft icon and 4 and 6 share one icon. Any code outside 0–7
	 * returns 0, so callers get no drawable.
	 */
	public int getResId(){
		int resId = 0;
		switch (result){
			case 0:
			case 1:
			case 2:
			case 7:
				resId = R.drawable.contract_approval_history_draft_icon;
				break;
			case 3:
				resId = R.drawable.contract_approval_history_tg_icon;
				break;
			case 4:
			case 6:
				resId = R.drawable.contract_approval_history_bh_icon;
				break;
			case 5:
				resId = R.drawable.contract_approval_history_retract_icon;
				break;
		}
		return resId;
	}
}
