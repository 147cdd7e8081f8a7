/*
 * Extends Contact with a list of member ids and a target type, covering plain groups built from
 * AddressBookModel data (type "1") and department groups built from a DepartObj (type "11"). For
 * department groups, getMembers reads the department's full membership through DepartObj;
 * otherwise it returns userIds. getManagerId and transferOwner treat the first entry of userIds as
 * the owner.
 */
package com.lanritor.contact;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupObj extends Contact
{
    private static final long serialVersionUID = 2604962870222192135L;
    
    public static final String STATUS_DEFAULT = "0";
    public static final String STATUS_REFUSED = "1";
    public static final String STATUS_ACCEPTED = "2";
    protected String updatedAt;
    protected String status;
    protected ArrayList<Long> userIds;
	protected String targetType;
	protected String unread;
	protected String notify;
	protected String pinned;
	
	
	/**
	 * The copied userIds is replaced with a new list, so member changes on the clone do not reach
	 * the original.
	 */
	@Override
	public Object clone()
	{
		 GroupObj item = (GroupObj)super.clone();
		 if(item != null)
		 {
		 		item.userIds = new ArrayList<Long>();
		 		item.userIds.addAll(userIds);
		 }
	        
       return item;
	 	
	 
	}
	
	
	public static boolean isValidGroup(Contact contact) {
        return contact instanceof GroupObj && contact.id != 0;
	}


    public static GroupObj fromGroupId(long groupId) {
        return ContactDoc.getInstance().getGroup(groupId);
    }


    public static GroupObj fromGroupId(String groupId) {
        return fromGroupId(StringUtils.toLong(groupId == null ? "0" : groupId));
    }
    

    @Override
    public void initWithData(AddressBookModel groupAddressBookModel) {
        super.initWithData(groupAddressBookModel);
        status = TextUtils.isEmpty(groupAddressBookModel.status) ? "" : groupAddressBookModel.status;
        userIds = new ArrayList<Long>();
        if (groupAddressBookModel.userIds != null && groupAddressBookModel.userIds.length > 0) {
            for (long userId : groupAddressBookModel.userIds) {
                userIds.add(userId);
            }
        }
        
        
       targetType = "1";
       unread = "0";
       
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();
        JsonHelp.putObject(jsonObject, "status", status);
        JsonHelp.putObject(jsonObject, "updatedAt", updatedAt);
        JsonHelp.putObject(jsonObject, "userIds", new JSONArray(userIds));
        return jsonObject;
    }

	/**
	 * initWithData runs first on a blank model to reset the inherited fields, which are then
	 * overwritten from the department; userIds stays empty because getMembers reads department
	 * members from DepartObj.
	 */
	public void initWithDepart(DepartObj depart) {
        initWithData(new AddressBookModel());
        id = depart.getId();
        fullname = depart.getFullName();
        avatar = depart.getAvatar();
        targetType = "11";
        userIds = new ArrayList<Long>();
        resetPinyin();
    }

	public Long getTargetId() {
		return id;
	}
	
	public ArrayList<Long> getMembers() {
		if("11".equals(targetType)) {
			return DepartObj.fromDepartId(getId()).getAllMembers();
		} else {
			return userIds;
		}
	}
	
	public void addMember(long id) {
		if(userIds == null)
			userIds = new ArrayList<Long>();
		userIds.add(id);
	}
	
	/**
	 * Joins userIds as a JSON number array, for example 3 and 8 give "[3,8]" and an empty list
	 * gives "[]".
	 */
	public String getMembersAsJsonStr() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(int i = 0; i < userIds.size(); i++) {
			if(i > 0)
				sb.append(",");
			sb.append(userIds.get(i));
		}
		sb.append("]");
		return sb.toString();
	}


	public long getManagerId() {
		if(userIds != null && userIds.size() > 0)
		  return userIds.get(0);
		return 0;
	}


	public boolean isDepartGroup() {
		return "11".equals(targetType);
	}


	public String getTargetType() {		
		return targetType;
	}
	
	/**
	 * Only acts when the current user is first in the list and newOwner is a member; the two then
	 * swap places. For example, [5,7,9] with current user 5 and newOwner 9 becomes [9,7,5].
	 */
	public void transferOwner(long newOwner) {
		if(userIds == null || userIds.size() == 0)
			return;
		
		long myUserId = ContactDoc.getUserIdHash();
		if(userIds.get(0) != myUserId || !userIds.contains(newOwner))
			return;
	
		userIds.set(0, newOwner);
		for(int i = 1; i < userIds.size(); i++)
		{
			if(userIds.get(i) == newOwner)
			{
			  userIds.set(i, myUserId);
			  break;
			}
		}
	}


	/**
	 * contactId is parsed to a long before the lookup; a non-group id or a null member list gives
	 * false.
	 */
	public static boolean isInGroup(String groupId, String contactId) {
		Contact group = Contact.fromId(groupId);
		if(group.isGroup()){
			ArrayList<Long> userIds = ((GroupObj) group).getMembers();
			if(userIds != null){
				return userIds.contains(StringUtils.toLong(contactId));
			}
		}
		return false;
	}

}
