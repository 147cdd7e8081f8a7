/*
 * Describes a project change as one event object whose type field holds one of the integer codes
 * declared here. The constructors are private, so instances come only from the static factories.
 * Each factory builds the object and then stamps its type code. projectId, memberId and bIsAdmin
 * are filled only by the factories that take them; the others leave those fields at 0 or false.
 */
package com.pelvara.app.oa.projects.event;

public class OnProjectChangedEvent {
    /**项目更新完成*/
    public static final int PROJECT_CHANGED = 1;
    /**项目删除完成*/
    public static final int PROJECT_DELETED = 2;
    /**项目详情页销毁*/
    public static final int PROJECT_DETAIL_DESTORY = 3;
    /**项目列表更新*/
    public static final int PROJECT_LIST_CHANGED = 4;
    /**项目创建成功*/
    public static final int PROJECT_CREATE_NEWS = 5;
    /**项目成员分配权限*/
    public static final int PROJECT_MEMBER_RULE = 6;
    /**项目成员被移除了*/
    public static final int PROJECT_MEMBER_REMOVE = 7;
    /**项目成员添加成功*/
    public static final int PROJECT_MEMBER_UPDATE = 8;

    /**
     * Set by every factory right after construction; receivers compare it with the constants
     * above.
     */
    public int type;

    public long projectId;
    //成员ID
    public long memberId;
    //成员权限值
    public boolean bIsAdmin;

    private OnProjectChangedEvent(long id) {
        this.projectId = id;
    }

    private OnProjectChangedEvent() {

    }

    /**
     * memberId is a Long unboxed into the long field, so passing null here throws
     * NullPointerException.
     */
    private OnProjectChangedEvent(long id, Long memberId, boolean bIsAdmin) {
        this.projectId = id;
        this.memberId = memberId;
        this.bIsAdmin = bIsAdmin;
    }

    public static OnProjectChangedEvent projectChanged(long id) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(id);
        event.type = PROJECT_CHANGED;
        return event;
    }

    public static OnProjectChangedEvent projectDeleted(long id) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(id);
        event.type = PROJECT_DELETED;
        return event;
    }

    public static OnProjectChangedEvent projectDetailDestory() {
        // Passes id 0, so projectId carries no project for this type.
        OnProjectChangedEvent event = new OnProjectChangedEvent(0);
        event.type = PROJECT_DETAIL_DESTORY;
        return event;
    }

    public static OnProjectChangedEvent projectListChanged() {
        // The no-argument constructor leaves projectId at its default of 0.
        OnProjectChangedEvent event = new OnProjectChangedEvent();
        event.type = PROJECT_LIST_CHANGED;
        return event;
    }

    public static OnProjectChangedEvent projectCreateNews(long id) {
        OnProjectChangedEvent event = new OnProjectChangedEvent(id);
        event.type = PROJECT_CREATE_NEWS;
        return event;
    }

    /**
     * 项目成员权限
     */
    public static OnProjectChangedEvent projectMemberRule(long id, Long memberId, boolean isAdmin) {
        // Both the member id and the admin flag travel with this type, unlike the removal and
        // update factories.
        OnProjectChangedEvent event = new OnProjectChangedEvent(id, memberId, isAdmin);
        event.type = PROJECT_MEMBER_RULE;
        return event;
    }

    /**
     * 成员被移除
     */
    public static OnProjectChangedEvent projectRemoveMember(long id, Long memberId) {
        // bIsAdmin is always false for this type; only the project and member ids carry values.
        OnProjectChangedEvent event = new OnProjectChangedEvent(id, memberId, false);
        event.type = PROJECT_MEMBER_REMOVE;
        return event;
    }

    /**
     * 添加项目成员成功后刷新
     */
    public static OnProjectChangedEvent projectMemberUpdate(long id) {
        // Passes memberId 0L and false, so only projectId holds a real value for this type.
        OnProjectChangedEvent event = new OnProjectChangedEvent(id, 0L, false);
        event.type = PROJECT_MEMBER_UPDATE;
        return event;
    }

    /**
     * 项目联系人选择
     */
    public static final int PROJECT_COPYED_BACK = 9;

    /**
     * 项目联系人选择
     */
    public static OnProjectChangedEvent projectCopyedBack() {
        // No id is given, so projectId stays 0.
        OnProjectChangedEvent event = new OnProjectChangedEvent();
        event.type = PROJECT_COPYED_BACK;
        return event;
    }

    public static final int PROJECT_UPDATE_CUSTOM = 10;

    /**
     * 创建客户信息完成后的更新
     */
    public static OnProjectChangedEvent OnProjectUpdateCustomEvent(long id) {
        // Returns an OnProjectChangedEvent of type PROJECT_UPDATE_CUSTOM for the given project id.
        OnProjectChangedEvent event = new OnProjectChangedEvent(id);
        event.type = PROJECT_UPDATE_CUSTOM;
        return event;
    }

    public static final int PROJECT_REFRESH = 11;
}
