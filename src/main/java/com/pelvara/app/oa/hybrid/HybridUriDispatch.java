/*
 * Builds the URLs, request headers and Intents that open in-app web pages for questionnaires,
 * meetings, mail and briefing reports. Most entries append a hash route to Account's mobile URL
 * and attach the HZUID, userId and access_token headers. They then either start HybridActivity
 * directly or return an Intent for the caller to start. The mail entry goes through WebActivity
 * and puts credentials in the query string. The report-detail entry uses the SSL HTTP URL with a
 * smaller set of headers.
 */
package com.pelvara.app.oa.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送跳转
 */

public class HybridUriDispatch {

    /**
     * 跳转到问卷详情页面
     */
    public static void openVoteDetail(Context context, String voteId) {
        // voteId is concatenated into the hash route without encoding, followed by from=outside.
        String url = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html#/detailTransit/" + voteId + "?from=outside";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        context.startActivity(HybridActivity.getRunIntent(context, null, url, headers));
    }

    /*
     * 针对日程中选择参会人跳转的预定
     */
    public static void selectMeetingRoomForSchedule(Activity activity, int requestCode, String qs) {
        // qs is appended verbatim after the route, so it must bring its own leading ? and
        // separators, or be empty.
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom" + qs;
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        // Started for a result, so the calling activity receives onActivityResult with requestCode
        // when HybridActivity finishes.
        activity.startActivityForResult(HybridActivity.getRunIntent(activity, "会议助手", url, headers), requestCode);
    }

    /**
     * 打开会议详情
     */
    public static void openMeetingDetail(Context context, String meetingId, @Nullable String from) {
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/ConferenceDetail?id=" + meetingId;
        // from is optional; a null or empty value leaves the URL with only the id parameter.
        if (!TextUtils.isEmpty(from)) {
            url += "&from=" + from;
        }
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        // Unlike meetingListIntent, this starts the activity itself instead of returning an
        // Intent.
        HybridActivity.runActivity(context, "会议助手", url, headers);
    }

    /**
     * 打开会议列表
     */
    public static Intent meetingListIntent(Context context) {
        String url = Account.getInstance().getMobileUrl() + "app/Meeting/index.html#/MeetingRoom";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, "会议助手", url, headers);
    }

    /**
     * 打开问卷中心
     */
    public static Intent questionnaireIntent(Context context) {
        // A pending update flag is consumed once before the center page opens. It is cleared
        // locally, a PUT to questionnaire/clear is enqueued, and local listeners are notified
        // through the broadcast.
        if (WorkPreferences.isQuestionnaireUpdateFlag()) {
            WorkPreferences.setQuestionnaireUpdateFlag(false);
            PelvaraRestClient.putRequest("questionnaire/clear").enqueue(new WbgResponseCallback());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.weibangong.engineering.action.questionnaire.update"));
        }
        String url = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, context.getString(R.string.questionnaire_center), url, headers);
    }

    public static Intent emailIntent(Context context) {
        // The mail login page gets the same three headers. Its query string also carries the
        // access token, the masked login account for both user and tel, the current time in
        // milliseconds and a fixed loginType.
        String url = MailNet.buildUrl("action/login/wbgLogin.do");
        HashMap<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        StringBuilder builder = new StringBuilder(url)
                .append("?")
                .append("token=")
                .append(Account.getInstance().getAccessToken())
                .append("&user=")
                .append(StringUtils.maskPhone(Account.getInstance().getLoginAccount()))
                .append("&tel=")
                .append(StringUtils.maskPhone(Account.getInstance().getLoginAccount()))
                .append("&time=")
                .append(System.currentTimeMillis())
                .append("&loginType=Android");
        return WebActivity.getRunIntent(context, context.getString(R.string.my_info_mail), builder.toString(), headers);
    }

    /**
     * 打开选择问卷
     */
    public static Intent questionnaireSelectIntent(Context context) {
        // Opens the same questionnaire app as questionnaireIntent, on the select route, and leaves
        // the update flag alone.
        String url = Account.getInstance().getMobileUrl() + "app/Questionnaire/index.html#/select";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        return HybridActivity.getRunIntent(context, context.getString(R.string.questionnaire_center), url, headers);
    }

    public static Intent openIntellegentReport(Context context) {
        String url = Account.getInstance().getMobileUrl() + "app/Brief/index.html#/BriefList";
        Map<String, String> headers = new HashMap<>();
        Account account = Account.getInstance();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("userId", account.getUserId());
        headers.put("access_token", account.getAccessToken());
        // The briefing list also gets the HZUID value a second time under user_uid.
        headers.put("user_uid", SecurePref.getInstance().getHzuid());
        return HybridActivity.getRunIntent(context, "智能简报", url, headers);
    }

    public static void openAIReportDetailFromNotificationCenter(Context context, String reportId) {
        // No userId header here, only HZUID, user_uid and access_token.
        Map<String, String> headers = new HashMap<>();
        headers.put("HZUID", SecurePref.getInstance().getHzuid());
        headers.put("user_uid", SecurePref.getInstance().getHzuid());
        headers.put("access_token", Account.getInstance().getAccessToken());
        final String url;
        // A null or empty id, or one ending in 002, opens the empty page; any other id is passed
        // as the id query parameter.
        if (TextUtils.isEmpty(reportId) || reportId.endsWith("002")) {
            url = Account.getInstance().getSslHttpUrl() + "brief/empty.html";
        } else {
            url = Account.getInstance().getSslHttpUrl() + "brief/details.html?id=" + reportId;
        }
        HybridActivity.runActivity(context, "智能简报", url, headers);
    }
}
