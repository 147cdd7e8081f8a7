/*
 * Department contact: extends Contact with parent, manager and weight values, a hide-group flag
 * and the set of direct member ids, all filled by initWithData from an AddressBookModel and
 * written back by toJSONObject. Tree questions such as sub-departments, all members and the full
 * path are answered by looking up ContactDoc, so they depend on that shared directory being
 * loaded. nLevel is a display depth set by callers and read by getLevelName.
 */
package com.lanritor.contact;

import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartObj extends Contact {
    private static final long serialVersionUID = -129009107303987876L;
    public int nLevel;

    protected long parentId;
    protected long managerId;
    protected long weight;
    /**
     * true: 不显示部门组
     * false: 显示部门群组
     */
    protected boolean hideDepartGroup;

    protected HashSet<Long> membersSet; // direct members

    @Override
    public Object clone() {
        // The member set is copied into a new HashSet so changing the clone's members does not
        // affect the original.
        DepartObj obj = (DepartObj) super.clone();
        if(obj != null) {
            obj.membersSet = new HashSet<>();
            obj.membersSet.addAll(membersSet);
        }
        return obj;
    }

    /* build and load */
    public static boolean isValidDepart(Contact contact) {
        // False for null, for contacts that are not departments and for id 0; parent walks use
        // this as their stop condition.
        return contact instanceof DepartObj && contact.id != 0;
    }

    public static DepartObj fromDepartId(long departId) {
        return ContactDoc.getInstance().getDepart(departId);
    }

    public static DepartObj  fromDepartId(String departId) {
        // A null id is treated as "0".
        return DepartObj.fromDepartId(StringUtils.toLong(departId == null ? "0" : departId));
    }

    @Override
    public void initWithData(AddressBookModel data) {
        super.initWithData(data);
        parentId = data.parentId;
        managerId = data.managerId;
        weight = data.weight;

        hideDepartGroup = data.hide;

        // A fresh set on each call, so reloading replaces the members rather than merging them;
        // duplicate user ids collapse.
        membersSet = new HashSet<>();
        // init member list
        if(data.userIds != null && data.userIds.length > 0) {
            for(Long uid : data.userIds) {
                membersSet.add(uid);
            }
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        JsonHelp.putLong(json, "parentId", parentId);
        JsonHelp.putLong(json, "managerId", managerId);
        JsonHelp.putLong(json, "weight", weight);
        JsonHelp.putObject(json, "userIds", new JSONArray(membersSet));
        JsonHelp.putBoolean(json, "hide", hideDepartGroup);
        return json;
    }

    /* getters */
    public long getParentId() {
        return parentId;
    }

    public long getManagerId() {
        return managerId;
    }

    public long getWeight() {
        return weight;
    }

    /* helper */
    public Set<Long> getMembers() {
        return membersSet;
    }

    public boolean showDepartGroup() {
        return !hideDepartGroup;
    }

    public boolean contains(long memberId) {
        return membersSet != null && membersSet.contains(memberId);
    }

    /**
     * 递归加载部门下所有员工
     */
    public ArrayList<Long> getAllMembers() {
        // Collects the direct members of this department and every descendant; the set removes
        // users who belong to several of them, and the returned order is unspecified.
        HashSet<Long> allMembers = new HashSet<>();
        _getAllMemberId(allMembers);
        return new ArrayList<Long>(allMembers);
    }

    void _getAllMemberId(HashSet<Long> allMembers) {
        allMembers.addAll(membersSet);
        List<DepartObj> children = ContactDoc.getInstance().getSubDeparts(getId());
        for (DepartObj depart : children) {
            depart._getAllMemberId(allMembers);
        }
    }

    /**
     * @return 添加了 缩格的名字
     */
    String getLevelName() {
        // Prefixes one space per nLevel, e.g. nLevel 2 and name Sales give "  Sales".
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < nLevel; ++i) {
            builder.append(' ');
        }
        builder.append(getFullName());
        return builder.toString();
    }

    /**
     * 是否存在子部门
     * @return true: 有子部门 false: 无子部门
     */
    public boolean hasSubDepart() {
        return ContactDoc.getInstance().hasSubDeparts(getId());
    }

    /**
     * 完整的部门路径
     */
    public String getFullDepartPath() {
        // Walks parents upward, prepending names with "/", until the id is not positive, reaches
        // the org id hash or has no valid department; the org itself is never included. Example: C
        // whose parent B sits directly under the org gives "B/C".
        StringBuilder fullDepartPath = new StringBuilder();
        long departId = getId();
        long rootId = ContactDoc.getOrgIdHash();
        while(departId > 0 && departId != rootId) {
            DepartObj depart = DepartObj.fromDepartId(departId);
            if(!isValidDepart(depart)) break;
            if(fullDepartPath.length() > 0) fullDepartPath.insert(0, "/");
            fullDepartPath.insert(0, Contact.fromId(departId).getFullName());
            departId = depart.getParentId();
        }
        return fullDepartPath.toString();
    }
}
