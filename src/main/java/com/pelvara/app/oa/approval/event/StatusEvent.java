/*
 * Each instance carries one status code chosen by a static builder, because the constructor is
 * private. The is-methods compare that code so a subscriber can tell close, refresh, delete, edit
 * and submit events apart. Only the submit, delete and edit builders set an id. Only the submit
 * builder sets the approval type and result flag. hybridBridge builds no StatusEvent and instead
 * posts a script event on the default EventBus.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.hybrid.CreateScriptEvent;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 关闭页面、刷新等状态事件
 */
public final class StatusEvent {

    /**
     * 关闭页面
     */
    private static final int STATUS_CLOSE_PAGE = 1;
    /**
     * 刷新页面
     */
    private static final int STATUS_REFRESH_DATA = 2;
    /**
     * 删除审批
     */
    private static final int STATUS_DELETE_APPROVAL = 3;
    /**
     * 编辑审批
     */
    private static final int STATUS_EDIT_APPROVAL = 4;
    /**
     * 提交审批
     */
    private static final int STATUS_APPROVAL_SUBMIT = 5;
    /**
     * 关闭审批详情页面
     */
    private static final int STATUS_APPROVAL_CLOSE_DETAIL_PAGE = 7;
    /**
     * A builder sets this once to one of the STATUS_ constants.
     */
    private int _status;
    private String id;
    private String approvalType;
    /**
     * Only buildSubmitEvent changes this; every other event leaves it false.
     */
    private boolean submitStatus = false;

    private StatusEvent() {
    }

    public static StatusEvent buildCloseCreatePageEvent() {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_CLOSE_PAGE;
        return event;
    }

    public static StatusEvent buildCloseDetailPageEvent() {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_APPROVAL_CLOSE_DETAIL_PAGE;
        return event;
    }

    /**
     * A false status makes isApprovalSubmitFail report true for this event.
     */
    public static StatusEvent buildSubmitEvent(String uuid, String type, boolean status) {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_APPROVAL_SUBMIT;
        event.id = uuid;
        event.approvalType = type;
        event.submitStatus = status;
        return event;
    }

    public static StatusEvent buildRefreshEvent() {
        StatusEvent event = new StatusEvent();
        event._status = STATUS_REFRESH_DATA;
        return event;
    }

    public static StatusEvent buildDeleteItemEvent(String uuid) {
        StatusEvent event = new StatusEvent();
        event.id = uuid;
        event._status = STATUS_DELETE_APPROVAL;
        return event;
    }

    public static StatusEvent buildEditApprovalEvent(String uuid) {
        StatusEvent event = new StatusEvent();
        event.id = uuid;
        event._status = STATUS_EDIT_APPROVAL;
        return event;
    }

    /**
     * Puts id, action under "name", and type into a JSON object, then posts its string inside a
     * CreateScriptEvent to default EventBus subscribers; for example id "a1", type "leave" and
     * action "refresh" give the fields id a1, name refresh and type leave.
     */
    public static void hybridBridge(String id, String type, String action) {
        JSONObject object = new JSONObject();
        JsonHelp.putObject(object, "id", id);
        JsonHelp.putObject(object, "name", action);
        JsonHelp.putObject(object, "type", type);
        CreateScriptEvent event = new CreateScriptEvent(object.toString());
        EventBus.getDefault().post(event);
    }

    public boolean isCloseCreatePageEvent() {
        return STATUS_CLOSE_PAGE == this._status;
    }

    public boolean isCloseDetailPageEvent() {
        return STATUS_APPROVAL_CLOSE_DETAIL_PAGE == this._status;
    }

    public boolean isRefreshEvent() {
        return STATUS_REFRESH_DATA == this._status;
    }

    public boolean isDeleteItemEvent() {
        return STATUS_DELETE_APPROVAL == this._status;
    }

    public boolean isEditApprovalEvent() {
        return STATUS_EDIT_APPROVAL == this._status;
    }

    public boolean isApprovalSubmitEvent() {
        return STATUS_APPROVAL_SUBMIT == this._status;
    }

    /**
     * Checks the status first, so the default false flag on a non-submit event never counts as a
     * failure.
     */
    public boolean isApprovalSubmitFail() {
        return isApprovalSubmitEvent() && !submitStatus;
    }

    /**
     * Null unless the event came from the submit, delete or edit builder.
     */
    public String getId() {
        return id;
    }

    /**
     * Null unless the event came from buildSubmitEvent.
     */
    public String getApprovalType() {
        return approvalType;
    }
}
