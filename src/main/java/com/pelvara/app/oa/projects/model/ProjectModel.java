/*
 * Holds one project: its title, people, background images, dates, task and contract counts, type
 * and state fields, and per-member statuses. It converts to and from AssociateData, whose meta
 * string carries the whole model as JSON. getProjectFieldValue mirrors the flat type and state
 * fields into a nested ProjectFieldValue on each call. Equality and hashing rest on id alone.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class ProjectModel implements Serializable {

    /**
     * Kept fixed so that Java-serialized copies stay readable while the class changes compatibly.
     */
    private static final long serialVersionUID = 354234659428207363L;

    /**
     * isArchived compares status with this, so the match is on the text "4", not on a number.
     */
    public static final String PROJECT_STATUS_ARCHIVED = "4"; // 已归档

    public long id;
    public String title;  //项目标题
    public int visible;
    public long createdAt;
    public long updatedAt;
    public long ownerId;//项目负责人
    public Long[] leaders;//项目负责人 用户ID
    public ArrayList<UserMeta> leadersInfo;//项目负责人（信息）
    public boolean attention;
    public String description;//项目描述
    public long groupChatId;
    public Long[] participators;//参与者id
    public ArrayList<UserMeta> participatorsInfo;//参与者信息
    public String ownerTitle;
    public String folderId;
    public long userPermission;
    public int bgType;//背景图片id
    public String bgSmallUrl;//小图
    public String bgMiddleUrl;//大图
    public String clientColor;
    public long beginDate;
    public long dueDate;
    public TaskStat taskStat;
    public int doingTasks; //进行中任务
    public int doneTasks; //已完成任务
    public String taskProcessStat;//任务进度
    // 工时统计
    public String regularTotal;// 正常工时
    public String overtimeTotal;// 加班工时


    public ProjectForwardConfig projectLinkConfigView;

    //合同
    public int contractApproving;
    public int contractApproved;
    public int contractDone;

    public long type;                   //项目类型
    public boolean canEditType;         //项目类型是否可以修改
    public String typeName;//项目类型名称
    public long projectState;        //项目状态
    public long projectLevel;        //项目等级
    public long projectStage;        //项目阶段
    public long projectCategory;     //项目分类

    //项目字段集合
    public ProjectFieldValue projectFieldValue;
    //角色相关 开始
    public List<ProjectUserMeta> roleList;
    //角色相关 结束


    public int roleRange; //视图成员角色范围
    //关联相关
    public RelateModel relate;
    public String number; //编号
    public String status; //订单项目状态
    @Expose
    public boolean isFromControl;
    @Expose
    public boolean isCanDelete;
    // 每个对应的、自定义的 项目成员状态
    public Map<String, MemberProjectStatus> memberProjectStatus;

    /**
     * Creates the nested value once, then on every call overwrites its state, level, stage,
     * category, type, name, permission and edit flag with this model's fields, so values parsed
     * into projectFieldValue for those are replaced by the top-level ones. The same instance is
     * returned each time, so a caller's edits stay in this model.
     */
    public ProjectFieldValue getProjectFieldValue() {
        if (projectFieldValue == null) {
            projectFieldValue = new ProjectFieldValue();
        }
        projectFieldValue.projectState = projectState;
        projectFieldValue.projectLevel = projectLevel;
        projectFieldValue.projectStage = projectStage;
        projectFieldValue.projectCategory = projectCategory;
        projectFieldValue.type = type;
        projectFieldValue.firstName = typeName;
        projectFieldValue.userPermission = userPermission;
        projectFieldValue.canEditType = canEditType;
        return projectFieldValue;
    }

    /**
     * data must be non-null; id becomes its decimal text, e.g. 42 becomes "42", and meta receives
     * the whole model as JSON so the reverse method can rebuild it.
     */
    public static AssociateData convertAssociate(ProjectModel data) {
        AssociateData associateData = new AssociateData();
        associateData.id = String.valueOf(data.id);
        associateData.title = data.title;
        associateData.isFromControl = data.isFromControl;
        associateData.isCanDelete = data.isCanDelete;
        associateData.meta = Convert.toJson(data);
        return associateData;
    }

    /**
     * A null input gives a blank model; otherwise the model is parsed from meta when meta is
     * present, and then id, title and both flags are taken from the AssociateData itself, so they
     * win over what meta holds.
     */
    public static ProjectModel convertAssociate(AssociateData data) {
        ProjectModel model = new ProjectModel();
        if (data == null) {
            return model;
        }
        if (data.meta != null) {
            model = Convert.fromJson(data.meta, ProjectModel.class);
        }
        model.id = StringUtils.toLong(data.id);
        model.title = data.title;
        model.isFromControl = data.isFromControl;
        model.isCanDelete = data.isCanDelete;
        return model;
    }

    /**
     * A null list gives an empty list; items keep their order.
     */
    public static List<AssociateData> convertAssociate(List<ProjectModel> datas) {
        List<AssociateData> associateDataList = new ArrayList<AssociateData>();
        if (datas != null) {
            for (ProjectModel data : datas) {
                associateDataList.add(convertAssociate(data));
            }
        }
        return associateDataList;
    }

    /**
     * Reverse of the list method above; a null item becomes a blank ProjectModel.
     */
    public static List<ProjectModel> convertAssociate2(List<AssociateData> datas) {
        List<ProjectModel> projectModels = new ArrayList<>();
        if (datas != null) {
            for (AssociateData data : datas) {
                projectModels.add(convertAssociate(data));
            }
        }
        return projectModels;
    }

    /**
     * Two models are equal when their ids match, whatever their other fields, so sets and maps
     * treat differing copies with one id as the same entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProjectModel that = (ProjectModel) o;

        if (id != that.id) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 to agree with equals; e.g. id 4294967298 XOR 1
        // gives 4294967299, which casts to int 3.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * A null status yields false because the constant is the receiver of equals.
     */
    public boolean isArchived() {
        return PROJECT_STATUS_ARCHIVED.equals(status);
    }

    @JsonSerializable
    public static class MemberProjectStatus implements Serializable {
        public int id;
        public String name;

        private static MemberProjectStatus sDefault;

        /**
         * Builds the shared fallback on first use, with id 0; every caller gets the same mutable
         * object, so changing its fields changes what later calls return.
         */
        public static MemberProjectStatus getDefault() {
            if (sDefault == null) {
                sDefault = new MemberProjectStatus();
                sDefault.id = 0;
                sDefault.name = "无";
            }
            return sDefault;
        }
    }

}
