/*
 * Represents one selectable entry with a string id and title. It also carries optional
 * description, children, people info, workload, permission and project fields, and holds its
 * selection state in the public isSelect. Each constructor fills a different subset of these
 * fields and leaves the rest null or 0. getTitle and getDesc compute display values instead of
 * returning the stored fields. genRolesString joins the titles of the chosen ids.
 */
package com.pelvara.app.oa.projects.model;

import android.text.TextUtils;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MutiSelectModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across compatible class
     * changes.
     */
    private static final long serialVersionUID = -735575980433478872L;
    private String id;
    private String title;
    private String desc;
    private String url;

    private String description;
    private List<MutiSelectModel> children;
    private ArrayList<UserMeta> leadersInfo;
    private UserMeta createdByIdInfo;

    private String predictWorkload;
    private long permission;

    public boolean isSelect;

    private int roleFlag;

    public int getRoleFlag() {
        return roleFlag;
    }

    public void setRoleFlag(int roleFlag) {
        this.roleFlag = roleFlag;
    }

    /**
     * For each id in order, appends the display title of every model with that id, followed by
     * "、", then strips the trailing separator. For example, models {1:"A", 2:"B"} with ids
     * ["2","1"] give "B、A". Ids with no match add nothing, and a duplicated id repeats its title.
     * A model with a null id makes getId().equals throw NullPointerException.
     */
    public static String genRolesString(List<MutiSelectModel> modelHeaders, List<String> ids) {
        StringBuilder builder = new StringBuilder("");
        for (String id : ids) {
            for (MutiSelectModel mutiSelectModel : modelHeaders) {
                if (mutiSelectModel.getId().equals(id)) {
                    builder.append(mutiSelectModel.getTitle()).append("、");
                }
            }
        }
        String joinRet = builder.toString();
        if (TextUtils.isEmpty(joinRet)) {
            return ("");
        } else {
            // The separator is a single character, so dropping the last character removes exactly
            // the trailing "、".
            return joinRet.substring(0, joinRet.length() - 1);
        }
    }

    public MutiSelectModel() {

    }

    /**
     * The info argument is stored as predictWorkload, and userMeta is stored as the creator info.
     */
    public MutiSelectModel(String id, String title, String info, UserMeta userMeta) {
        this.id = id;
        this.title = title;
        this.predictWorkload = info;
        this.createdByIdInfo = userMeta;
    }

    public MutiSelectModel(String id, String title, ArrayList<UserMeta> userMeta) {
        this.id = id;
        this.title = title;
        this.leadersInfo = userMeta;
    }

    public MutiSelectModel(String id, String title) {
        this.id = id;
        this.title = title;
    }
    public MutiSelectModel(String id, String title, String desc) {
        this.id = id;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Sets the project fields that make getTitle append the project name.
     */
    public MutiSelectModel(String id, String title, long projectId, String projectName) {
        this.id = id;
        this.title = title;
        this.projectId = projectId;
        this.projectName = projectName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Adds the project name when it is non-empty; for example, title "Design" with projectName
     * "Alpha" gives "Design  (Alpha)", with two spaces.
     */
    public String getTitle() {
        return TextUtils.isEmpty(projectName) ? title : title + "  (" + projectName + ")";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        // Falls back to description when desc is null or empty.
        return TextUtils.isEmpty(desc) ? description : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Takes an int but stores it in the long field that getPermission returns.
     */
    public void setPermission(int permission) {
        this.permission = permission;
    }

    public long getPermission() {
        return permission;
    }

    /**
     * Lazily creates and stores the list, so callers can add children without a null check and the
     * additions persist on this model.
     */
    public List<MutiSelectModel> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public void setChildren(List<MutiSelectModel> children) {
        this.children = children;
    }

    public ArrayList<UserMeta> getLeadersInfo() {
        return leadersInfo;
    }

    public void setLeadersInfo(ArrayList<UserMeta> leadersInfo) {
        this.leadersInfo = leadersInfo;
    }

    public String getPredictWorkload() {
        return predictWorkload;
    }

    public void setPredictWorkload(String predictWorkload) {
        this.predictWorkload = predictWorkload;
    }

    public UserMeta getCreatedByIdInfo() {
        return createdByIdInfo;
    }

    public void setCreatedByIdInfo(UserMeta createdByIdInfo) {
        this.createdByIdInfo = createdByIdInfo;
    }

    public long projectId;//所属项目iD
    public String projectName; //所属项目名字

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
