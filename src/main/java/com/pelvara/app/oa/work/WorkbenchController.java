/*
 * Runs the office-app workbench: it loads the saved or default app layout, opens an app when it is
 * tapped, picks its icon, and pushes layout changes to the server. loadWorkbench parses the stored
 * JSON into a Workbench and refills the static officeAppItems cache, which isInWorkbench reads, so
 * that check reflects only the most recent load. saveWorkbench stores the layout and raises a sync
 * flag. syncWorkbench then uploads the stored layout, rebuilt by buildSequenceJson as lists of
 * codes, and clears the flag only when the server answers 0. openOfficeApp tracks an event for
 * listed codes, then routes by schema, H5 link, URL or numeric code, in that order, fetching a
 * ticket first for single-point apps.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleActivity;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.OutdoorModule;
import com.pelvara.app.oa.projects.TaskHomeActivity;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.app.oa.work.adapter.OfficeAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.SinglePointTicket;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.HttpUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作台Controller
 */
public class WorkbenchController {

    /**
     * Holds the main and more entries from the last loadWorkbench call, with hidden entries left
     * out. Because it is static, every caller shares it, and each load replaces its contents.
     */
    private static ArrayList<OfficeAppItem> officeAppItems = new ArrayList<>();

    public static void loadIcon(@NonNull final SimpleDraweeView draweeView, @NonNull OfficeAppItem item) {
        // The resource is resolved before the branch, so the failure callback and the else branch
        // fall back to the same drawable.
        final int iconRes = getIconRes(item.getCode());
        if (!TextUtils.isEmpty(item.getIcon())) {

            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    FLog.v("WorkbenchController", "onFinalImageSet");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    FLog.i("WorkbenchController", "onFailure");
                    // A failed remote load replaces the image with the local drawable for the
                    // item's code.
                    draweeView.setImageURI(Uri.parse("res://" + App.application.getPackageName() + "/" + iconRes));
                }
            };
            // Passing the old controller lets Fresco reuse the view's existing controller instead
            // of building a fresh one each time the view is bound.
            draweeView.setController(Fresco.newDraweeControllerBuilder().setUri(item.getIcon())
                    .setOldController(draweeView.getController())
                    .setControllerListener(controllerListener)
                    .build());
        } else {
            draweeView.setImageURI(Uri.parse("res://" + App.application.getPackageName() + "/" + iconRes));
        }
    }

    /**
     * Returns the parsed layout, or null if conversion gives null. Either way the static cache is
     * rebuilt from the result.
     */
    public static Workbench loadWorkbench(Context context) {
        String json = WorkPreferences.getOfficeAppSequence();
        // An empty stored sequence means no layout has been saved yet, so the default sequence
        // from the string resource is parsed instead.
        if (TextUtils.isEmpty(json)) {
            json = getDefaultSequence(context);
        }
        Workbench data = Convert.fromJson(json, Workbench.class);
        // The cache is cleared before refilling, so entries from an earlier load never linger. If
        // data is null the cache stays empty, and isInWorkbench then treats every code as present.
        officeAppItems.clear();
        if (data != null) {
            CollectionUtils.addAllNonNull(officeAppItems, data.getMainConsoleComponentList());
            CollectionUtils.addAllNonNull(officeAppItems, data.getMoreConsoleComponentList());
        }

        return data;
    }

    /**
     * A null workbench is ignored. Otherwise the JSON replaces the stored sequence, and the sync
     * flag marks the local layout as not yet uploaded, so the next syncWorkbench call sends it.
     */
    public static void saveWorkbench(Workbench workbench) {
        if (workbench == null) {
            return;
        }
        String json = Convert.toJson(workbench);
        PelvaraLog.info("sequence save to loc =>", json);
        WorkPreferences.setOfficeAppSequence(json);
        WorkPreferences.setSynchronizeAppSequence(true);
    }

    private static String getDefaultSequence(Context context) {
        return context.getResources().getString(R.string.default_app_sequence);
    }

    /**
     * A null item only shows a configuration-error toast. Otherwise the item's analytics event
     * fires first, and then exactly one way of opening it is chosen.
     */
    public static void openOfficeApp(Context context, OfficeAppItem officeApp) {
        if (officeApp == null) {
            Toast.makeText(context, "啊哦, 配置出错了, 请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }
        // Codes without a case send no event. Integer.MIN_VALUE is the same code that getIconRes
        // maps to the add icon and that openBuiltinModule uses to open OfficeAppActivity.
        switch (officeApp.getCode()) {
            case 5:
                PelvaraAgent.trackEvent("M10286");
                break;
            case 9:
                PelvaraAgent.trackEvent("M10337");
                break;
            case 11:
                PelvaraAgent.trackEvent("M10516");
                break;
            case 13:
                PelvaraAgent.trackEvent("M10523");
                break;
            case 2:
                PelvaraAgent.trackEvent("M10141");
                break;
            case 7:
                PelvaraAgent.trackEvent("M10303");
                break;
            case 12:
                PelvaraAgent.trackEvent("M10398");
                break;
            case 1:
                PelvaraAgent.trackEvent("M10113");
                break;
            case 6:
                PelvaraAgent.trackEvent("M10302");
                break;
            case 3:
                PelvaraAgent.trackEvent("M10211");
                break;
            case 8:
                PelvaraAgent.trackEvent("M10315");
                break;
            case 4:
                PelvaraAgent.trackEvent("M10233");
                break;
            case 10:
                PelvaraAgent.trackEvent("M10338");
                break;
            case Integer.MIN_VALUE:
                PelvaraAgent.trackEvent("M10478");
                break;
        }
        // A non-empty schema wins over the H5 link, the URL and the built-in code, even when those
        // are also set.
        if (!TextUtils.isEmpty(officeApp.getSchema())) {
            final String schema = officeApp.getSchema();
            // This exact schema skips the router and opens AttendanceActivity directly, with no
            // ticket request even for single-point apps.
            if ("gct://kaoqin/sign".equals(schema)) {
                Intent intent = new Intent(context, AttendanceActivity.class);
                context.startActivity(intent);
                return;
            }
            String scheme = schema;
            if (schema.startsWith("gct://meeting/list")) {
                scheme = schema + "?title=" + officeApp.getTitle();
            }
            // Any schema ending with this suffix is replaced by the fixed list schema, dropping
            // any path or query it carried.
            if (scheme.endsWith("zcgl")) {
                scheme = "gct://zcgl/list";
            }
            // Single-point apps first request a ticket, and routing happens later in the callback.
            // On an error or a response with no data, the plain scheme is still routed, so the tap
            // always leads somewhere.
            if (officeApp.isSinglePoint()) {
                // A final copy is needed because the anonymous callback captures it.
                final String finalScheme = scheme;
                PelvaraRestClient.getRequest("security/certification/ticket")
                        .setTag(context)
                        .enqueue(new WbgResponseCallback<WbgResponse<SinglePointTicket>>() {
                            @Override
                            public void onSuccess(WbgResponse<SinglePointTicket> response) {
                                if (response.data != null) {
                                    String url = finalScheme + (finalScheme.contains("?") ? "&" : "?") + "ticket=" + response.data.ticket + "&signature=" + response.data.signature;
                                    RoutePath.routeTo(url, officeApp.getDisplayTitle());
                                } else {
                                    RoutePath.routeTo(finalScheme, officeApp.getDisplayTitle());
                                }
                            }

                            @Override
                            public void onError(String code, String res) {
                                RoutePath.routeTo(finalScheme, officeApp.getDisplayTitle());
                            }
                        });
            } else {
                RoutePath.routeTo(scheme, officeApp.getDisplayTitle());
            }
        } else if (!TextUtils.isEmpty(officeApp.getH5())) {
            openUrl(context, officeApp, officeApp.getH5());
        } else if (!TextUtils.isEmpty(officeApp.getUrl())) {
            openUrl(context, officeApp, officeApp.getUrl());
        } else {
            // Only an item with no schema, H5 link or URL falls back to a built-in screen chosen
            // by its code.
            openBuiltinModule(context, officeApp.getCode());
        }
    }

    /**
     * Mirrors the single-point flow for schemas, but it targets web links through routeToUrl,
     * passing the item's getUseWbgSdk flag. It adds the ticket and signature with
     * HttpUtils.buildUrl instead of joining strings.
     */
    private static void openUrl(Context context, final OfficeAppItem officeApp, final String url) {
        if (officeApp.isSinglePoint()) {
            PelvaraRestClient.getRequest("security/certification/ticket")
                    .setTag(context)
                    .enqueue(new WbgResponseCallback<WbgResponse<SinglePointTicket>>() {
                        @Override
                        public void onSuccess(WbgResponse<SinglePointTicket> response) {
                            if (response.data != null) {
                                String processedUrl = url;
                                if (HttpUtils.isRelativeUrl(url)) {
                                    processedUrl = "http://" + url;
                                }
                                // The map is sized for the two parameters, ticket and signature.
                                HashMap<String, String> params = new HashMap<>(2);
                                params.put("ticket", response.data.ticket);
                                params.put("signature", response.data.signature);
                                processedUrl = HttpUtils.buildUrl(processedUrl, params);
                                RoutePath.routeToUrl(processedUrl, officeApp.getDisplayTitle(), officeApp.getUseWbgSdk());
                            } else {
                                RoutePath.routeToUrl(url, officeApp.getDisplayTitle(), officeApp.getUseWbgSdk());
                            }
                        }

                        @Override
                        public void onError(String code, String res) {
                            RoutePath.routeToUrl(url, officeApp.getDisplayTitle(), officeApp.getUseWbgSdk());
                        }
                    });
        } else {
            RoutePath.routeToUrl(url, officeApp.getDisplayTitle(), officeApp.getUseWbgSdk());
        }
    }

    /**
     * Maps a numeric code to its built-in screen. Codes without a case, such as 10 or 14, fall to
     * the default, which routes to the web URL from NetConstants.
     */
    private static void openBuiltinModule(Context context, int moduleCode) {
        switch (moduleCode) {
            case 1:
                OutdoorModule.startList(context);
                break;
            case 2:
                Intent intentReport = new Intent(context, ReportListActivity.class);
                context.startActivity(intentReport);
                break;
            case 3:
                Intent intent12 = new Intent(context, TaskHomeActivity.class);
                context.startActivity(intent12);
                break;
            case 4:
                // When CRM is not enabled for the account, the CRM intro page opens in WebActivity
                // instead of CRMActivity.
                if (Account.getInstance().crmEnabled()) {
                    context.startActivity(new Intent(context, CRMActivity.class));
                } else {
                    WebActivity.navWebActivity(context, AppConstants.getCrmIntroUrl(), context.getString(R.string.customer_manager));
                }
                break;
            case 5:
                context.startActivity(new Intent(context, ScheduleActivity.class));
                break;
            case 6:
                context.startActivity(new Intent(context, ApprovalListActivity.class));
                break;
            case 7:
                context.startActivity(new Intent(context, AnnounceListActivity.class));
                break;
            case 8:
                NetDiskModule.getInstance().openNetDisk(context);
                break;
            case 9:
                EmailListActivity.startActivity(context);
                break;
            case 11:
                MapActivity.runAttendanceActivity(context);
                break;
            case 12:
                ProjectInvokeHelper.openProjectMain(context);
                break;
            case 13:
                Router.openUrl(context, "gct://hrm");
                break;
            case 15:
                // Without the feature enabled, a trial page opens with the account's access token
                // in the query. Otherwise AgoraMainActivity starts.
                if (!Account.getInstance().agoraEnabled()) {
                    WebActivity.navWebActivity(context, Account.getInstance().getSslHttpUrl() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "电话会议");
                } else {
                    AgoraMainActivity.runActivity(context);
                }
                break;
            case 16:
                // Opens a hybrid page whose address is the account's mobile URL followed by a
                // fixed meeting-room route, with an empty title.
                HybridActivity.runActivity(context, "", Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom");
                break;
            case Integer.MIN_VALUE:
                // startActivityForResult needs an Activity, so a plain Context does nothing here.
                // The calling Activity receives the result under request code 2002, and this path
                // also tracks M10478 a second time, after openOfficeApp has tracked it.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(new Intent(context, OfficeAppActivity.class), 2002);
                    PelvaraAgent.trackEvent("M10478");
                }
                break;
            default:
                RoutePath.route(NetConstants.getWebUrl());
                break;
        }
    }

    /**
     * Looks up a per-module flag in ProductVersionConfig. Codes without a case, including
     * Integer.MIN_VALUE, are never reported as disabled.
     */
    public static boolean isModuleDisabled(int moduleCode) {
        boolean disabled = false;
        switch (moduleCode) {
            case 7:
                disabled = ProductVersionConfig.isAnnounceDisable();
                break;
            case 6:
                disabled = ProductVersionConfig.isApprovalDisable();
                break;
            case 11:
                disabled = ProductVersionConfig.isAttendanceDisable();
                break;
            case 1:
                disabled = ProductVersionConfig.isOutdoorDisable();
                break;
            case 4:
                disabled = ProductVersionConfig.isCrmDisable();
                break;
            case 9:
                disabled = ProductVersionConfig.isEmailDisable();
                break;
            case 16:
                disabled = ProductVersionConfig.isMeetingAssistanceDisable();
                break;
            case 2:
                disabled = ProductVersionConfig.isReportDisable();
                break;
            case 8:
                disabled = ProductVersionConfig.isNetdiskDisable();
                break;
            case 5:
                disabled = ProductVersionConfig.isScheduleDisable();
                break;
            case 3:
                disabled = ProductVersionConfig.isTaskDisable();
                break;
            case 10:
                disabled = ProductVersionConfig.isVoteDisable();
                break;
            case 12:
                disabled = ProductVersionConfig.isProjectDisable();
                break;
            case 15:
                disabled = ProductVersionConfig.isAgoraDisable();
                break;
            case 13:
                disabled = ProductVersionConfig.isHrmDisable();
                break;
        }
        return disabled;
    }

    /**
     * Does nothing unless saveWorkbench has raised the flag. An error or a non-zero answer leaves
     * the flag raised, so a later call sends the layout again.
     */
    public static void syncWorkbench() {

        if (WorkPreferences.isSynchronizeAppSequence()) {
            PelvaraRestClient
                    .postRequest("workbench/update")
                    .setJsonBody(buildSequenceJson())
                    .enqueue(new WbgResponseCallback<WbgResponse<Integer>>() {
                        @Override
                        public void onSuccess(WbgResponse<Integer> response) {
                            if (response.data != null) {
                                // Only a data value of 0 clears the flag. A null value is left
                                // alone.
                                if (response.data == 0) {
                                    WorkPreferences.setSynchronizeAppSequence(false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Reads the stored sequence from preferences, not from a Workbench object, and keeps only the
     * code of each entry, including hidden ones. For example, main entries [{code:6}, {code:2}]
     * become "mainComponentIdList":[6,2].
     */
    private static String buildSequenceJson() {
        JSONObject data = new JSONObject();
        // One variable is reused for all three lists, but a new array is made before each list so
        // their codes never mix.
        JSONArray componentList = null;
        JSONObject sequenceObject = JSONUtils.parseJSONObject(WorkPreferences.getOfficeAppSequence());

        try {

            JSONArray mainArray = JSONUtils.getJSONArray(sequenceObject, "mainConsoleComponentList");
            componentList = new JSONArray();

            for (int i = 0; i < mainArray.length(); i++) {
                JSONObject socialS = mainArray.getJSONObject(i);
                componentList.put(socialS.getInt("code"));
            }
            data.put("mainComponentIdList", componentList);

            componentList = new JSONArray();
            JSONArray moreArray = JSONUtils.getJSONArray(sequenceObject, "moreConsoleComponentList");
            for (int i = 0; i < moreArray.length(); i++) {
                JSONObject socialS = moreArray.getJSONObject(i);
                componentList.put(socialS.getInt("code"));
            }
            data.put("moreComponentIdList", componentList);

            componentList = new JSONArray();
            JSONArray hiddenArray = JSONUtils.getJSONArray(sequenceObject, "hiddenConsoleComponentList");
            for (int i = 0; i < hiddenArray.length(); i++) {
                JSONObject socialS = hiddenArray.getJSONObject(i);
                componentList.put(socialS.getInt("code"));
            }
            data.put("hiddenComponentIdList", componentList);

        } catch (JSONException e) {
            PelvaraLog.error(OfficeAppAdapter.class.getName(), e.toString());
        }

        return data.toString();
    }

    /**
     * Splits the list in place. officeAppList keeps its supported, non-null items in their
     * original order, and unsupportList is refilled with the unsupported ones and returned. If
     * either argument is null, neither list is touched and a new empty list is returned.
     */
    public static List<OfficeAppItem> filterUnsupported(List<OfficeAppItem> officeAppList, List<OfficeAppItem> unsupportList) {
        if (unsupportList == null || officeAppList == null) {
            return new ArrayList<>();
        }
        // The work is done on a copy, so items can be removed while iterating and officeAppList
        // can then be rebuilt from the filtered result.
        List<OfficeAppItem> apps = new ArrayList<>(officeAppList);
        // Clearing first stops results from earlier calls from piling up in the caller's list.
        unsupportList.clear();

        Iterator<OfficeAppItem> iterator = apps.iterator();
        while (iterator.hasNext()) {
            OfficeAppItem app = iterator.next();
            // Null entries are dropped and logged. They go into neither list.
            if (app == null) {
                iterator.remove();
                PelvaraLog.wtf("workbench", "null element", new NullPointerException("EmptyElement"));
            } else if (!app.isSupported()) {
                unsupportList.add(app);
                iterator.remove();
            }
        }

        // 重新复制添加到原列表中
        officeAppList.clear();
        apps.removeAll(unsupportList);
        officeAppList.addAll(apps);
        return unsupportList;
    }

    /**
     * An empty cache returns true for every code, which covers the case where loadWorkbench has
     * not run yet or parsed nothing. Null entries in the cache are skipped.
     */
    public static boolean isInWorkbench(int code) {

        if (officeAppItems.isEmpty()) {
            return true;
        }

        for (OfficeAppItem officeAppItem : officeAppItems) {
            if (officeAppItem != null && officeAppItem.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the local drawable for a code. Any code without a case, such as 14, gets the default
     * workbench icon.
     */
    public static int getIconRes(int code) {
        int iconRes;
        switch (code) {
            case 6:
                iconRes = R.drawable.icon_approval_workbench;
                break;
            case 11:
                iconRes = R.drawable.icon_attendance_workbench;
                break;
            case 1:
                iconRes = R.drawable.icon_outdoor_workbench;
                break;
            case 4:
                iconRes = R.drawable.icon_crm_workbench;
                break;
            case 9:
                iconRes = R.drawable.icon_email_workbench;
                break;
            case 16:
                iconRes = R.drawable.icon_meeting_assitant_workbench;
                break;
            case 2:
                iconRes = R.drawable.icon_report_workbench;
                break;
            case 8:
                iconRes = R.drawable.icon_netdisk_workbench;
                break;
            case 5:
                iconRes = R.drawable.icon_schedule_workbench;
                break;
            case 3:
                iconRes = R.drawable.icon_task_workbench;
                break;
            case 10:
                iconRes = R.drawable.icon_vote_workbench;
                break;
            case Integer.MIN_VALUE:
                iconRes = R.drawable.icon_add_workbench;
                break;
            case 12:
                iconRes = R.drawable.icon_project_workbench;
                break;
            case 15:
                iconRes = R.drawable.icon_agora_workbench;
                break;
            case 7:
                iconRes = R.drawable.icon_announcement_workbench;
                break;
            case 13:
                iconRes = R.drawable.icon_hrm_workbench;
                break;

            default:
                iconRes = R.drawable.icon_default_workbench;
                break;
        }
        return iconRes;
    }
}
