package com.pelvara.app.oa;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalSelectListActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.app.oa.approval.activity.PRAActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceSettingsActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.collection.CollectionActivity;
import com.pelvara.app.oa.core.schema.RouteActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CCStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.crm.activity.ClueListActivity;
import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CrmContactActivity;
import com.pelvara.app.oa.crm.activity.CrmContactListActivity;
import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerStatusStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmDeepLinkActivity;
import com.pelvara.app.oa.crm.activity.CrmRankActivity;
import com.pelvara.app.oa.crm.activity.CrmRecordStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CustomerCheckingActivity;
import com.pelvara.app.oa.crm.activity.CustomerCountStatisticActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerListActivity;
import com.pelvara.app.oa.crm.activity.CustomerResourceActivity;
import com.pelvara.app.oa.crm.activity.FunnelStatisticsActivity;
import com.pelvara.app.oa.crm.activity.OpportunityListActivity;
import com.pelvara.app.oa.draft.activity.DraftBoxActivity;
import com.pelvara.app.oa.editor.ui.EditorDocumentListActivity;
import com.pelvara.app.oa.expense.ExpenseMainActivity;
import com.pelvara.app.oa.graphite.ui.GraphiteEditorListActivity;
import com.pelvara.app.oa.hrm.HrmMainActivity;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.notification.NotificationCenterActivity;
import com.pelvara.app.oa.notification.NotificationLikeActivity;
import com.pelvara.app.oa.notification.NotificationTypeListActivity;
import com.pelvara.app.oa.outdoor.ODModuleActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.other.activity.ShowLocationActivity;
import com.pelvara.app.oa.projects.ProjectActivity;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.app.oa.projects.ProjectMainActivity;
import com.pelvara.app.oa.projects.ProjectNewsDetailActivity;
import com.pelvara.app.oa.projects.ProjectSearchActivity;
import com.pelvara.app.oa.projects.ProjectSettingActivity;
import com.pelvara.app.oa.projects.ProjectStatisticalActivity;
import com.pelvara.app.oa.projects.ProjectTeamInfoActivity;
import com.pelvara.app.oa.projects.PublicProjectListActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.contract.ContractCreateHelperActivity;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractListActivity;
import com.pelvara.app.oa.projects.contract.ContractRefundDetailActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.report.templates.SelectTemplateActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.share.activity.UnreadCommentListActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.AboutActivity;
import com.pelvara.app.oa.work.activity.FaqActivity;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.app.oa.work.activity.MeInfoActivity;
import com.pelvara.app.oa.work.activity.NotificationSettingActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.WebLoginConfirmActivity;
import com.pelvara.app.oa.workreport.activity.WorkReportManagerActivity;
import com.pelvara.app.oa.reactNative.ReactNativeAppActivity;
import com.pelvara.app.oa.zcgl.ZCGLDetailActivity;
import com.pelvara.app.oa.zcgl.ZCGLListActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Has no instance fields; all data lives in the static table and RN_RUN. Every instance therefore
 * gives the same answer for the same URI, and one instance can serve all lookups.
 */
public final class AppDeepLinkModuleLoader implements Parser {
  /** reactnative/run for any module but zcgl: the download or React Native screen. */
  private static final DeepLinkEntry RN_RUN = new DeepLinkEntry("gct://reactnative/run",
      DeepLinkEntry.Type.METHOD, ReactNativeAppActivity.class, "startRNActivity");

  /**
   * Read-only table that parseUri scans in order. Each row gives a template, a type, the target
   * class and a method name; the method name is set only for METHOD rows and is null for CLASS
   * rows. Several templates share one target: crm/contract/create, crm/customer/create and
   * crm/opportunity/create all map to CrmDeepLinkActivity, and command/sms and command/tel both
   * map to RouteActivity. The crm contract list class is written fully qualified because the
   * imported project contract ContractListActivity already holds the short name. Because the list
   * is wrapped by unmodifiableList, calling add, remove or set on it throws
   * UnsupportedOperationException.
   */
  public static final List<DeepLinkEntry> deepLinkEntries =
      Collections.unmodifiableList(
          Arrays.asList(
          new DeepLinkEntry("gct://crm/todo/approval/create", DeepLinkEntry.Type.CLASS, CreateCrmApprovalActivity.class, null),
          new DeepLinkEntry("gct://announce/honor/list", DeepLinkEntry.Type.CLASS, AnnounceListActivity.class, null),
          new DeepLinkEntry("gct://crm/contact/create", DeepLinkEntry.Type.CLASS, CrmContactActivity.class, null),
          new DeepLinkEntry("gct://crm/contract/create", DeepLinkEntry.Type.CLASS, CrmDeepLinkActivity.class, null),
          new DeepLinkEntry("gct://crm/customer/check", DeepLinkEntry.Type.CLASS, CustomerCheckingActivity.class, null),
          new DeepLinkEntry("gct://crm/customer/create", DeepLinkEntry.Type.CLASS, CrmDeepLinkActivity.class, null),
          new DeepLinkEntry("gct://crm/customer/detail", DeepLinkEntry.Type.CLASS, CustomerDetailActivity.class, null),
          new DeepLinkEntry("gct://crm/opportunity/create", DeepLinkEntry.Type.CLASS, CrmDeepLinkActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics/contract", DeepLinkEntry.Type.CLASS, CrmContractStatisticsActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics/customercontact", DeepLinkEntry.Type.CLASS, CCStatisticsActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics/customercount", DeepLinkEntry.Type.CLASS, CustomerCountStatisticActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics/customerstatus", DeepLinkEntry.Type.CLASS, CrmCustomerStatusStatisticsActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics/opportunityfunnel", DeepLinkEntry.Type.CLASS, FunnelStatisticsActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics/record", DeepLinkEntry.Type.CLASS, CrmRecordStatisticsActivity.class, null),
          new DeepLinkEntry("gct://crm/todo/approval", DeepLinkEntry.Type.CLASS, CrmApprovalListActivity.class, null),
          new DeepLinkEntry("gct://project/contract/create", DeepLinkEntry.Type.CLASS, ContractCreateHelperActivity.class, null),
          new DeepLinkEntry("gct://project/contract/detail", DeepLinkEntry.Type.CLASS, ContractDetailActivity.class, null),
          new DeepLinkEntry("gct://project/contract/list", DeepLinkEntry.Type.CLASS, ContractListActivity.class, null),
          new DeepLinkEntry("gct://project/invoice/detail", DeepLinkEntry.Type.CLASS, InvoiceDetailActivity.class, null),
          new DeepLinkEntry("gct://project/record/detail", DeepLinkEntry.Type.CLASS, RecordDetailActivity.class, null),
          new DeepLinkEntry("gct://project/refund/detail", DeepLinkEntry.Type.CLASS, ContractRefundDetailActivity.class, null),
          new DeepLinkEntry("gct://reactnative/run?module=zcgl", DeepLinkEntry.Type.CLASS, ZCGLDetailActivity.class, null),
          new DeepLinkEntry("gct://agora", DeepLinkEntry.Type.CLASS, AgoraMainActivity.class, null),
          new DeepLinkEntry("gct://announce/create", DeepLinkEntry.Type.CLASS, AnnouncementCreateActivity.class, null),
          new DeepLinkEntry("gct://announce/detail", DeepLinkEntry.Type.CLASS, AnnouncementDetailActivity.class, null),
          new DeepLinkEntry("gct://announce/list", DeepLinkEntry.Type.CLASS, AnnounceListActivity.class, null),
          new DeepLinkEntry("gct://approve/createbytype", DeepLinkEntry.Type.CLASS, GeneralApprovalActivity.class, null),
          new DeepLinkEntry("gct://approve/create", DeepLinkEntry.Type.CLASS, ApprovalSelectListActivity.class, null),
          new DeepLinkEntry("gct://approve/detail", DeepLinkEntry.Type.METHOD, ApprovalDetailActivity.class, "intentForDeepLinkMethod"),
          new DeepLinkEntry("gct://approve/list", DeepLinkEntry.Type.CLASS, ApprovalListActivity.class, null),
          new DeepLinkEntry("gct://brief/list", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "openIntellegentReport"),
          new DeepLinkEntry("gct://chat/chatroom", DeepLinkEntry.Type.CLASS, ChatMessageActivity.class, null),
          new DeepLinkEntry("gct://command/sms", DeepLinkEntry.Type.CLASS, RouteActivity.class, null),
          new DeepLinkEntry("gct://command/tel", DeepLinkEntry.Type.CLASS, RouteActivity.class, null),
          new DeepLinkEntry("gct://crm/business", DeepLinkEntry.Type.CLASS, BusinessSearchActivity.class, null),
          new DeepLinkEntry("gct://crm/clue", DeepLinkEntry.Type.CLASS, ClueListActivity.class, null),
          new DeepLinkEntry("gct://crm/contact", DeepLinkEntry.Type.CLASS, CrmContactListActivity.class, null),
          new DeepLinkEntry("gct://crm/contract", DeepLinkEntry.Type.CLASS, com.pelvara.app.oa.crm.activity.ContractListActivity.class, null),
          new DeepLinkEntry("gct://crm/customer", DeepLinkEntry.Type.CLASS, CustomerListActivity.class, null),
          new DeepLinkEntry("gct://crm/opensea", DeepLinkEntry.Type.CLASS, CustomerResourceActivity.class, null),
          new DeepLinkEntry("gct://crm/opportunity", DeepLinkEntry.Type.CLASS, OpportunityListActivity.class, null),
          new DeepLinkEntry("gct://crm/rank", DeepLinkEntry.Type.CLASS, CrmRankActivity.class, null),
          new DeepLinkEntry("gct://crm/statistics", DeepLinkEntry.Type.CLASS, CrmStatisticsActivity.class, null),
          new DeepLinkEntry("gct://crm/takecard", DeepLinkEntry.Type.CLASS, CRMActivity.class, null),
          new DeepLinkEntry("gct://crm", DeepLinkEntry.Type.CLASS, CRMActivity.class, null),
          new DeepLinkEntry("gct://expense", DeepLinkEntry.Type.CLASS, ExpenseMainActivity.class, null),
          new DeepLinkEntry("gct://hrm", DeepLinkEntry.Type.CLASS, HrmMainActivity.class, null),
          new DeepLinkEntry("gct://kaoqin/remind", DeepLinkEntry.Type.CLASS, AttendanceSettingsActivity.class, null),
          new DeepLinkEntry("gct://kaoqin/sign", DeepLinkEntry.Type.CLASS, AttendanceActivity.class, null),
          new DeepLinkEntry("gct://mail", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "emailIntent"),
          new DeepLinkEntry("gct://main", DeepLinkEntry.Type.CLASS, OAActivity.class, null),
          new DeepLinkEntry("gct://map/showLocation", DeepLinkEntry.Type.CLASS, ShowLocationActivity.class, null),
          new DeepLinkEntry("gct://meeting/list", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "meetingListIntent"),
          new DeepLinkEntry("gct://netdisk", DeepLinkEntry.Type.CLASS, NetWorkDiskActivity.class, null),
          new DeepLinkEntry("gct://notify/allread", DeepLinkEntry.Type.CLASS, NotificationCenterActivity.class, null),
          new DeepLinkEntry("gct://notify/praise", DeepLinkEntry.Type.CLASS, NotificationLikeActivity.class, null),
          new DeepLinkEntry("gct://notify/unread", DeepLinkEntry.Type.CLASS, NotificationTypeListActivity.class, null),
          new DeepLinkEntry("gct://outdoor/create", DeepLinkEntry.Type.CLASS, ODOutDoorEnterActivity.class, null),
          new DeepLinkEntry("gct://outdoor/detail", DeepLinkEntry.Type.CLASS, OutdoorDetailActivity.class, null),
          new DeepLinkEntry("gct://outdoor/list", DeepLinkEntry.Type.CLASS, ODModuleActivity.class, null),
          new DeepLinkEntry("gct://outdoor/realList", DeepLinkEntry.Type.CLASS, OutdoorListActivity.class, null),
          new DeepLinkEntry("gct://outdoor/signInOut", DeepLinkEntry.Type.CLASS, ODAttendanceActivity.class, null),
          new DeepLinkEntry("gct://outdoor/signIn", DeepLinkEntry.Type.CLASS, ODAttendanceActivity.class, null),
          new DeepLinkEntry("gct://project/approval", DeepLinkEntry.Type.CLASS, PRAActivity.class, null),
          new DeepLinkEntry("gct://project/archive", DeepLinkEntry.Type.CLASS, PublicProjectListActivity.class, null),
          new DeepLinkEntry("gct://project/create", DeepLinkEntry.Type.CLASS, ProjectActivity.class, null),
          new DeepLinkEntry("gct://project/detail", DeepLinkEntry.Type.CLASS, ProjectHomeActivity.class, null),
          new DeepLinkEntry("gct://project/news", DeepLinkEntry.Type.CLASS, ProjectNewsDetailActivity.class, null),
          new DeepLinkEntry("gct://project/search", DeepLinkEntry.Type.CLASS, ProjectSearchActivity.class, null),
          new DeepLinkEntry("gct://project/setting", DeepLinkEntry.Type.CLASS, ProjectSettingActivity.class, null),
          new DeepLinkEntry("gct://project/statistic", DeepLinkEntry.Type.CLASS, ProjectStatisticalActivity.class, null),
          new DeepLinkEntry("gct://project/team", DeepLinkEntry.Type.CLASS, ProjectTeamInfoActivity.class, null),
          new DeepLinkEntry("gct://project", DeepLinkEntry.Type.CLASS, ProjectMainActivity.class, null),
          new DeepLinkEntry("gct://qrcode/scan", DeepLinkEntry.Type.CLASS, WebLoginConfirmActivity.class, null),
          new DeepLinkEntry("gct://questionnaire/list", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "questionnaireIntent"),
          new DeepLinkEntry("gct://questionnaire/select", DeepLinkEntry.Type.METHOD, HybridUriDispatch.class, "questionnaireSelectIntent"),
          new DeepLinkEntry("gct://reimburse/detail", DeepLinkEntry.Type.METHOD, ReimburseDetailActivity.class, "intentForDeepLinkMethod"),
          new DeepLinkEntry("gct://report/create", DeepLinkEntry.Type.CLASS, SelectTemplateActivity.class, null),
          new DeepLinkEntry("gct://report/detail", DeepLinkEntry.Type.CLASS, ReportDetailActivity.class, null),
          new DeepLinkEntry("gct://report/list", DeepLinkEntry.Type.CLASS, ReportListActivity.class, null),
          new DeepLinkEntry("gct://schedule/create", DeepLinkEntry.Type.CLASS, ScheduleCreateActivity.class, null),
          new DeepLinkEntry("gct://schedule/detail", DeepLinkEntry.Type.CLASS, ScheduleDetailActivity.class, null),
          new DeepLinkEntry("gct://schedule/list", DeepLinkEntry.Type.CLASS, ScheduleActivity.class, null),
          new DeepLinkEntry("gct://setting/about", DeepLinkEntry.Type.CLASS, AboutActivity.class, null),
          new DeepLinkEntry("gct://setting/collection", DeepLinkEntry.Type.CLASS, CollectionActivity.class, null),
          new DeepLinkEntry("gct://setting/draft", DeepLinkEntry.Type.CLASS, DraftBoxActivity.class, null),
          new DeepLinkEntry("gct://setting/help", DeepLinkEntry.Type.CLASS, FaqActivity.class, null),
          new DeepLinkEntry("gct://setting/me", DeepLinkEntry.Type.CLASS, MeDetailAcitvity.class, null),
          new DeepLinkEntry("gct://setting/notify", DeepLinkEntry.Type.CLASS, NotificationSettingActivity.class, null),
          new DeepLinkEntry("gct://setting", DeepLinkEntry.Type.CLASS, MeInfoActivity.class, null),
          new DeepLinkEntry("gct://share/create", DeepLinkEntry.Type.CLASS, ShareActivity.class, null),
          new DeepLinkEntry("gct://share/detail", DeepLinkEntry.Type.CLASS, ShareDetailActivity.class, null),
          new DeepLinkEntry("gct://share/praise", DeepLinkEntry.Type.CLASS, UnreadCommentListActivity.class, null),
          new DeepLinkEntry("gct://share/remind", DeepLinkEntry.Type.CLASS, UnreadCommentListActivity.class, null),
          new DeepLinkEntry("gct://smwd/list", DeepLinkEntry.Type.CLASS, GraphiteEditorListActivity.class, null),
          new DeepLinkEntry("gct://task/create", DeepLinkEntry.Type.CLASS, TaskActivity.class, null),
          new DeepLinkEntry("gct://task/detail", DeepLinkEntry.Type.CLASS, TaskDetailActivity.class, null),
          new DeepLinkEntry("gct://task/list", DeepLinkEntry.Type.CLASS, TaskHomeActivity.class, null),
          new DeepLinkEntry("gct://task/lists", DeepLinkEntry.Type.CLASS, TaskListNActivity.class, null),
          new DeepLinkEntry("gct://vchat/home", DeepLinkEntry.Type.CLASS, AgoraMainActivity.class, null),
          new DeepLinkEntry("gct://visitPlan/canlendar", DeepLinkEntry.Type.CLASS, ODPlanActivity.class, null),
          new DeepLinkEntry("gct://visitPlan/create", DeepLinkEntry.Type.CLASS, ODPlanNewActivity.class, null),
          new DeepLinkEntry("gct://visitPlan/detail", DeepLinkEntry.Type.CLASS, ODPlanDetailActivity.class, null),
          new DeepLinkEntry("gct://visitPlan/relate", DeepLinkEntry.Type.CLASS, ODPlanListActivity.class, null),
          new DeepLinkEntry("gct://webactivity", DeepLinkEntry.Type.CLASS, WebActivity.class, null),
          new DeepLinkEntry("gct://work/searchbytype", DeepLinkEntry.Type.CLASS, SearchByTypeActivity.class, null),
          new DeepLinkEntry("gct://work/search", DeepLinkEntry.Type.CLASS, SearchActivity.class, null),
          new DeepLinkEntry("gct://workreport", DeepLinkEntry.Type.CLASS, WorkReportManagerActivity.class, null),
          new DeepLinkEntry("gct://xzwd/list", DeepLinkEntry.Type.CLASS, EditorDocumentListActivity.class, null),
          new DeepLinkEntry("gct://zcgl/list", DeepLinkEntry.Type.CLASS, ZCGLListActivity.class, null)));

  /**
   * Resolves uri to a table entry in one pass, or returns null when no row fits. Nothing is cached
   * between calls, so each call may test every row before it answers. The zcgl substitution
   * happens inside the same pass, so callers never see the zcgl row for a non-zcgl module value.
   */
  @Override
  public DeepLinkEntry parseUri(String uri) {
    // Iteration follows list order, so where two templates can match the same URI the earlier row
    // wins. The list places several longer paths ahead of their shorter forms, such as
    // approve/createbytype before approve/create, outdoor/signInOut before outdoor/signIn and
    // work/searchbytype before work/search. The zcgl row matches every reactnative/run URI, so any
    // reactnative/run row added after it would never be reached by this loop.
    for (DeepLinkEntry entry : deepLinkEntries) {
      // The first matching row ends the search, and later rows are not tested. Comparing
      // getActivityClass() with ZCGLDetailActivity.class singles out one row, because that class
      // appears in only one row of the table.
      if (entry.matches(uri)) {
        // Templates match on scheme, host and path only, so module=zcgl is checked here.
        if (entry.getActivityClass() == ZCGLDetailActivity.class
            && !"zcgl".equals(android.net.Uri.parse(uri).getQueryParameter("module"))) {
          return RN_RUN;
        }
        return entry;
      }
    }
    // Reached only when no row matched, for example for a URI with a scheme other than gct. There
    // is no fallback entry, so callers receive null and must handle it.
    return null;
  }
}
