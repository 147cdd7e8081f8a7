/*
 * Static helpers for the notification center: they test NotificationData flags, build operation
 * text, set a chat's like status over REST, open the detail screen for a notification, and
 * translate between module names, tab codes, titles and objectType filters. The module mapping
 * runs as a chain: getModuleCode turns a module name into a small non-positive code, and
 * getModuleTitle, getObjectType and getObjectTypeQuery turn that code into a display title and a
 * type filter. No state is kept between calls. For codes its switch does not list,
 * openNotificationDetail looks up a route on a background thread and finishes on the UI thread.
 */
package com.pelvara.app.oa.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.controller.CrmBridgeController;
import com.pelvara.app.oa.hrm.HrmDetailActivity;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationObjectType;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.app.oa.workreport.activity.WorkReportApprovalActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.module.ModuleConstants;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Every member is static, so callers use the class directly; an instance adds only the trace
 * written by the constructor.
 */
public class NotificationUtils {
    public NotificationUtils() {
        PelvaraLog.trace(ModuleConstants.TAG);
    }

    /**
     * The match is on the raw objectType string, not the parsed int. "302" is also the string
     * getObjectType returns for code 0, which getModuleCode gives to "praise". A null objectType
     * yields false, because equals is called on the literal.
     */
    public static boolean isPraise(NotificationData data) {
        return "302".equals(data.objectType);
    }

    /**
     * TextUtils.equals against a non-null literal means a null or missing flag reads as false, and
     * so does any value other than exactly "1". The same holds for isAtGroup and isMe.
     */
    public static boolean isAt(NotificationData data){
        return TextUtils.equals(data.atFlag, "1");
    }

    public static boolean isAtGroup(NotificationData data){
        return TextUtils.equals(data.atGroupFlag, "1");
    }

    public static boolean isMe(NotificationData data) {
        return TextUtils.equals(data.meFlag, "1");
    }

    /**
     * Returns "" unless the last subject message has an author fullname and an operation.
     * Otherwise every space in the operation is replaced by a possessive, and the author's name is
     * prefixed. Example: author "Li", operation "赞了 日报", notification created by the current user,
     * gives "Li赞了你的日报".
     */
    public static String getMessageText(NotificationData data) {
        String result = "";
        if (data.lastSubjectMessage != null && data.lastSubjectMessage.createdByIdInfo != null && data.lastSubjectMessage.createdByIdInfo.fullname != null
                && data.lastSubjectMessage.operation != null) {
            String replaceText = data.lastSubjectMessage.operation;
            if (replaceText.contains(" ")) {
                // The possessive describes the notification's creator (data.createdById), not the
                // message author. When the current user created it, the text uses "你的".
                if (TextUtils.equals(data.createdById, Account.getInstance().getUserId())) {
                    replaceText = replaceText.replace(" ", "你的");
                } else if (data.createdByIdInfo == null) {
                    // With no resolved creator info, the name comes from the creator id passed
                    // through Contact.toIds and Contact.buildIdsString, then "的" is appended.
                    replaceText = replaceText.replace(" ", Contact.buildIdsString(Contact.toIds(data.createdById)) + "的");
                } else {
                    replaceText = replaceText.replace(" ", data.createdByIdInfo.fullname + "的");
                }
            }
            // The prefix is the message author's name, taken from lastSubjectMessage, which can
            // differ from the creator named in the possessive.
            result = data.lastSubjectMessage.createdByIdInfo.fullname + replaceText;
        }
        return result;
    }

    /**
     * Uses the same guard and space substitution as getMessageText but leaves out the author
     * prefix. The example above would give "赞了你的日报" here. The two bodies are copies, so a change
     * to the substitution must be made in both.
     */
    public static String getOperationText(NotificationData data) {
        String result = "";
        if (data.lastSubjectMessage != null && data.lastSubjectMessage.createdByIdInfo != null && data.lastSubjectMessage.createdByIdInfo.fullname != null
                && data.lastSubjectMessage.operation != null) {
            String replaceText = data.lastSubjectMessage.operation;
            if (replaceText.contains(" ")) {
                if (TextUtils.equals(data.createdById, Account.getInstance().getUserId())) {
                    replaceText = replaceText.replace(" ", "你的");
                } else if (data.createdByIdInfo == null) {
                    replaceText = replaceText.replace(" ", Contact.buildIdsString(Contact.toIds(data.createdById)) + "的");
                } else {
                    replaceText = replaceText.replace(" ", data.createdByIdInfo.fullname + "的");
                }
            }
            result = replaceText;
        }
        return result;
    }

    /**
     * Sends a PUT to the collection-level "like" path with status 4. The callback is reached only
     * from onSuccess, and it must be non-null.
     */
    public static void likeChats(final Callback<Void> callback) {
        PelvaraRestClient.putRequest("subject/chats/like").setJsonBody("{\"status\":4}").enqueue(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                callback.onResult(null);
                // The OnSimpleEvent(3) broadcast follows the callback, so EventBus subscribers
                // learn of the change after the caller has handled it.
                EventBus.getDefault().post(new OnSimpleEvent(3));
            }
        });
    }

    /**
     * Same request body and success handling as likeChats, but the PUT targets one chat, whose id
     * is formatted into the path.
     */
    public static void likeChat(String objectId, final Callback<Void> callback){
        PelvaraRestClient.putRequest(String.format("subject/chats/%1$s", objectId))
                .setJsonBody("{\"status\":4}")
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                callback.onResult(null);
                EventBus.getDefault().post(new OnSimpleEvent(3));
            }
        });
    }

    /**
     * Sends status 3 to the same per-chat path. Unlike the two like methods, it posts no
     * OnSimpleEvent on success.
     */
    public static void unlikeChat(String objectId, final Callback<Void> callback) {
        PelvaraRestClient.putRequest(String.format("subject/chats/%1$s", objectId))
                .setJsonBody("{\"status\":3}")
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                callback.onResult(null);
            }
        });

    }

    /**
     * Parses objectType with StringUtils.toInt and switches on the number. Each branch opens a
     * screen directly, through Router URIs, through the CRM or hybrid bridges, or through a route
     * lookup in the default branch. Some codes share a destination: 102 and 106 both open the
     * outdoor detail, and 610, 615, 620 and 621 all open the project contract detail.
     */
    public static void openNotificationDetail(final Activity activity, final NotificationData data) {

        int objectType = StringUtils.toInt(data.objectType);
        String objectId = data.objectId;
        String subType = data.subType;
        switch (objectType) {
            case 101:
                ReportDetailActivity.runActivity(activity, objectId);
                break;
            case 102:
                // Router branches pass objectId as the route id. Only the 121 and 600 branches
                // build their arguments differently.
                new Router.Builder()
                        .context(activity)
                        .uri("gct://outdoor/detail")
                        .id(objectId)
                        .navigate();
                break;
            case 103:
                new Router.Builder()
                        .context(activity)
                        .uri("gct://task/detail")
                        .id(objectId)
                        .navigate();
                break;
            case 104:
                Intent intent = new Intent(activity, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", objectId);
                activity.startActivity(intent);
                break;
            case 105:
                Intent intent1 = new Intent(activity, ShareDetailActivity.class);
                intent1.putExtra("postId", objectId);
                activity.startActivity(intent1);
                break;
            case 106:
                new Router.Builder()
                        .context(activity)
                        .uri("gct://outdoor/detail")
                        .id(objectId)
                        .navigate();
                break;
            case 107:
                ScheduleDetailActivity.navScheduleDetailActivity(activity, objectId);
                break;
            case 108:
                HrmDetailActivity.navHrmDetailActivity(activity, objectId);
                break;
            case 109:
                Intent intent2 = new Intent(activity, ODPlanDetailActivity.class);
                intent2.putExtra("planId", objectId);
                activity.startActivity(intent2);
                break;

            case 111: //智能简报通知
                HybridUriDispatch.openAIReportDetailFromNotificationCenter(activity, objectId);
                break;

            case 121://业务流程审批
                // The BPM screen receives a JSON-like object naming its initial page and the id.
                // The object goes into the URI's query string, so it is URL-encoded before being
                // appended after "param=".
                String params = "{initPage:formPost,params:{id:'" + objectId + "'}}";
                new Router.Builder()
                        .context(activity)
                        .uri("gct://reactnative/run?module=bpm&param=" + URLEncoder.encode(params))
                        .navigate();
                break;

            case 211://会议
                // The approval detail screens are shared across codes 211 to 233. The third
                // argument picks the approval kind, for example "conference" for 211 and
                // "hrm_punchSub" for 233.
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "conference");
                break;

            case 212:
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "normal");
                break;

            case 213://外出
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "outgoing");
                break;

            case 214://加班
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "overtime");
                break;

            case 215://采购
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "purchase");
                break;

            case 216://出差
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "travel");
                break;

            case 217://用车
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "vehicle");
                break;

            case 218://休假
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "vacate");
                break;

            case 219:
                // Code 219 is the only approval code routed to ReimburseDetailActivity instead of
                // ApprovalDetailActivity.
                ReimburseDetailActivity.navReimburseDetailActivity(activity, objectId, "reimburse");
                break;

            case 220://通用审批
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "standard");
                break;

            case 221:
                // Code 221 has no fixed kind; it forwards the notification's own subType, which
                // may be null if the payload lacks it.
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, subType);
                break;

            case 222://离职审批
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_separation");
                break;

            case 223://差旅审批
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_travel");
                break;

            case 224://加班审批
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_overtime");
                break;

            case 225://成员变更
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_member");
                break;

            case 226://例外申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_exception");
                break;

            case 232://补卡审批
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_postCheckIn");
                break;

            case 233://考勤提交申请
                ApprovalDetailActivity.navApprovalDetailActivity(activity, objectId, "hrm_punchSub");
                break;

            case 234://日报审批
                WorkReportApprovalActivity.navWorkReportApprovalActivity(activity, objectId,"work_report");
                break;

            case 405:
                // Each CRM branch builds a fresh CrmBridgeController on the activity and calls one
                // open method with the object id.
                new CrmBridgeController(activity).openCustomer(objectId);
                break;
            case 406:
                new CrmBridgeController(activity).openOpportunity(objectId);
                break;
            case 407:
                new CrmBridgeController(activity).openFollowRecord(objectId);
                break;
            case 408:
                new CrmBridgeController(activity).openApprovalDetail(objectId);
                break;

            case 600://项目
                // The project detail route takes its id as a named "projectId" parameter, while
                // the other project routes below use id().
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/detail")
                        .param("projectId", String.valueOf(objectId))
                        .navigate();
                break;
            case 601://团队
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/team")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 602://动态
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/news")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 610://合同
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/contract/detail")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 611://工时
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/record/detail")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 612://发票
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/invoice/detail")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 613://回款
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/refund/detail")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 615:
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/contract/detail")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;
            case 620:
            case 621:
                new Router.Builder()
                        .context(activity)
                        .uri("gct://project/contract/detail")
                        .id(String.valueOf(objectId))
                        .navigate();
                break;

            case  701: //会议
                HybridUriDispatch.openMeetingDetail(activity, objectId, "notify");
                break;
            default:
                // Unknown type: look up its route, or ask the user to update the app
                Task.callInBackground(new Callable<NotificationObjectType>() {
                    @Override
                    public NotificationObjectType call() throws Exception {
                        return NotificationObjectTypeManager.getInstance().get(data.objectType);
                    }
                }).continueWith(new Continuation<NotificationObjectType, Void>() {
                    @Override
                    public Void then(Task<NotificationObjectType> task) throws Exception {
                        // This local name hides the int objectType declared at the start of the
                        // method; it holds the looked-up type record.
                        NotificationObjectType objectType = task.getResult();

                        // A known type with a non-empty destination is opened through RoutePath. A
                        // missing record or an empty destination falls through to the dialog.
                        if (objectType != null && !TextUtils.isEmpty(objectType.destination)) {
                            RoutePath.open(objectType.destination);
                        } else {
                            // The dialog says the app version is too old for this notification
                            // type. Its positive button opens MeSettingActivity, where the update
                            // check lives; cancel just closes it.
                            new MaterialDialog.Builder(activity)
                                    .content("当前版本过低，不支持打开此类型通知，请到 设置>版本更新 检查更新")
                                    .negativeText(R.string.cancel)
                                    .positiveText("去检查更新")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(activity, MeSettingActivity.class);
                                            activity.startActivity(intent);
                                        }
                                    }).build()
                                    .show();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                break;
        }
    }

    /**
     * Opens the like list with a plain explicit intent and no extras.
     */
    public static void openLikeList(Context context) {
        Intent intent = new Intent(context, NotificationLikeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Maps a module name to the tab code used by the other helpers, for example "crm" to -7 and
     * "praise" to 0. An unrecognised name keeps the initial -1, the same code as "report". A null
     * name throws, because switching on a null String raises NullPointerException.
     */
    public static int getModuleCode(String module) {
        int tab = -1;
        switch (module){
            case "report":
                tab = -1;
                break;
            case "outdoor"://外勤
                tab = -2;
                break;
            case "approve"://审批
                tab = -3;
                break;
            case "task"://任务
                tab = -4;
                break;
            case "announce"://公告
                tab = -5;
                break;
            case "praise"://点赞
                tab = 0;
                break;
            case "schedule"://日程
                tab = -6;
                break;
            case "crm"://CRM
                tab = -7;
                break;
            case "hrm"://人事
                tab = -8;
                break;
            case "project"://项目
                tab = -9;
                break;
            case "meeting"://会议
                tab = -10;
                break;
            case "intelligent_report"://智能简报
                tab = -11;
                break;
            case "all"://所有
                tab = -12;
                break;
            case "bpm"://业务云
                tab = -13;
                break;
        }
        return tab;
    }

    /**
     * Builds the display title for a tab code by appending "通知" to a module label. For example, -7
     * gives "客户管理通知", and any unlisted code gives "未知通知".
     */
    public static String getModuleTitle(int code) {
        StringBuilder tab = new StringBuilder();
        switch (code){
            case -1://日报:
                tab.append("汇报");
                break;
            case -2://外勤:
                tab.append("外勤");
                break;
            case -3://审批:
                tab.append("审批");
                break;
            case -4://任务:
                tab.append("任务");
                break;
            case -5://公告:
                tab.append("公告");
                break;
            case 0://点赞:
                tab.append("点赞");
                break;
            case -6://日程:
                tab.append("日程");
                break;
            case -7://CRM:
                tab.append("客户管理");
                break;
            case -8://人事:
                tab.append("人事管理");
                break;
            case -9://项目:
                tab.append("项目");
                break;
            case -10://会议:
                tab.append("会议助手");
                break;
            case -11://智能简报:
                tab.append("智能简报");
                break;
            case -12://全部:
                // Code -12, the "all" tab from getModuleCode, is titled "历史" here.
                tab.append("历史");
                break;
            case -13://业务云:
                tab.append("业务云");
                break;
            default:
                tab.append("未知");

        }
        tab.append("通知");
        return tab.toString();
    }
    /**
     * Turns a tab code into the objectType filter string. For example, -1 gives "101" and -3 gives
     * "200". Code -12 and any other unlisted code fall to the default and return their own decimal
     * text, so -12 returns "-12".
     */
    public static String getObjectType(int code) {
        String tab = "";
        switch (code){
            case -1://日报:
                tab = "101";
                break;
            case -2://外勤:
                tab = "106";
                break;
            case -3://审批:
                tab = "200";
                break;
            case -4://任务:
                tab = "103";
                break;
            case -5://公告:
                tab = "104";
                break;
            case 0://点赞:
                tab = "302";
                break;
            case -6://日程:
                tab = "107";
                break;
            case -7://CRM:
                tab = "400";
                break;
            case -8://人事:
                tab = "108";
                break;
            case -9://项目:
                tab = "600";
                break;
            case -10://会议:
                tab = "701";
                break;
            case -11://智能简报:
                tab = "111";
                break;
            case -13://业务云:
                tab = "121";
                break;
            default:
                // Positive codes pass through unchanged, so getObjectType(105) returns "105".
                tab = String.valueOf(code);

        }
        return tab;
    }

    @SuppressLint("SwitchIntDef")
    public static String getObjectTypeQuery(int code){
        switch (code){
            case -9://项目:
                StringBuilder builder = new StringBuilder();
                builder.append(getObjectType(code));
                builder.append("&types=");
                builder.append("601&types=602&types=610&types=611&types=613&types=612");
                return builder.toString();
            default:
                // Every other code yields the single value from getObjectType.
                return getObjectType(code);
        }
    }
}
