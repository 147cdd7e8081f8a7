package com.pelvara.app.oa.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.wxapi.WXUtil;
import com.pelvara.design.link.Link;
import com.pelvara.design.link.LinkBuilder;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.evevtbus.EventBusLoginSuccess;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunc {

    public static void handleAppUrl(String url, final Context context) {
        try {
            // Only strings that start with "app" in any case and contain "://" are handled. Any
            // exception below, such as a URI without an authority leaving host null, ends in the
            // single debug log.
            if (url != null && url.toLowerCase().startsWith("app")) {
                if (url.contains("://")) {
                    URI uri = new URI(url);
                    String host = uri.getAuthority();
                    String protocol = host.substring(0, host.length());

                    String[] params = url.substring(url.indexOf('?') + 1).split("&&");
                    Map<String, String> parameters = new HashMap<String, String>();
                    for (String param : params) {
                        String[] tempParams = param.split("==");
                        if (tempParams.length == 2) {
                            parameters.put(tempParams[0],  URLDecoder.decode(tempParams[1], "UTF-8"));
                        }
                    }

                    if ("enterapp".equals(protocol)) {
                        String token = url.substring("app://enterapp/".length(), url.length()-2);
                        if (TextUtils.isEmpty(token)) {
                            context.startActivity(OALoginActivity.getIntent(context));
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        } else {
                            PelvaraLog.debug("gzb", "token received");
                            PelvaraRestClient.setToken(token);
                            refreshProfile(context);
                        }
                    } else if ("WXSceneSession".equals(protocol)) {
                        String title = parameters.get("title");
                        String desc = parameters.get("summary");
                        String link = parameters.get("url");
                        WXUtil.getInstance().shareWebpage(link, title, desc, null, WXUtil.SCENE.SESSION);
                    } else if ("WXSceneTimeline".equals(protocol)) {
                        String title = parameters.get("title");
                        String desc = parameters.get("summary");
                        String link = parameters.get("url");
                        WXUtil.getInstance().shareWebpage(link, title, desc, null, WXUtil.SCENE.TIMELINE);
                    }
                }
            }
        } catch(Exception e) {
            PelvaraLog.debug("CommonFunc", "handleAppUrl failed: " + e.getClass().getSimpleName());
        }
    }

    public static String extractUrl(String input) {
        if (TextUtils.isEmpty(input))
            return null;
        Pattern pattern = Pattern
                .compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)");

        // 默认只输出一个
        String result = null;
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }


    public static void refreshProfile(final Context context) {
        PelvaraRestClient.get(context, "auth/profile", null, new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onError(String code, String errorMessage) {
                // Only code "10000" is acted on, by showing the message and logging out, and
                // context must then be an Activity for the cast. Other errors are dropped.
                if (TextUtils.equals("10000", code)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    Account.doLogout((Activity) context);
                }
            }

            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                // Nothing happens when data is null. Otherwise the logout broadcast goes out
                // before the new profile is stored and OAActivity is started.
                if (response.data != null) {
                    context.sendBroadcast(new Intent(AppConstants.getLogoutAction()));
                    Profile profile = response.data;
                    Account.getInstance().update(profile);
                    ProductVersionConfig.init(profile.settings);
                    SecurePref.getInstance().setUserStatus(false);
                    EventBus.getDefault().post(new EventBusLoginSuccess());
                    Intent intent = new Intent(context, OAActivity.class);
                    intent.putExtra("OtherProcess", true);
                    context.startActivity(intent);
                }
            }
        });
    }

    public static void routeUrl(String url, Context context) {
        // PC vote and result pages are mapped to their mobile names, but only the votingId query
        // parameter is passed on: ".../voting/pc/result.html?votingId=7" opens vote 7. url must
        // not be null.
        if (url.contains("/web-static/voting/mobile/votingDetail.html") || url.contains("/web-static/voting/pc/")) {
            String voteDetailUrl = url.replace("/pc/vote.html", "/mobile/votingDetail.html")
                    .replace("/pc/result.html", "/mobile/votingResult.html");
            HybridUriDispatch.openVoteDetail(context, Uri.parse(voteDetailUrl).getQueryParameter("votingId"));
            return;
        }
        RoutePath.open(url);
    }

    /**
     * 针对Label需要设置高亮
     */
    public static void applyLinks(TextView label, Context context){
        LinkBuilder.on(label)
                .addLinks(createLinks(context))
                .build();
    }

    /**
     * 针对富文本设置高亮，生成失败时直接显示原文
     */
    public static void setLinkedText(TextView label, Context context, SpannableStringBuilder builder){
        if(LinkBuilder.on(label, builder)
                .addLinks(createLinks(context))
                .build() == null){
            label.setText(builder);
        }
    }

    public static List<Link> createLinks(final Context context) {
        List<Link> linkList = new ArrayList<>();
        Pattern pattern = Pattern
                .compile("(gct://[a-zA-Z0-9\\.\\-]+(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
                        "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
                        "(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z0-9]+)(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>,()]*)?)|" +
                        "((\\+?86[-| ]?)?1[0-9]{2}[-| ]?[0-9]{4}[-| ]?[0-9]{4}|" +
                        "(010|02\\d{1}|0[3-9]\\d{2})[-| ]?\\d{7,10}(-\\d+)?|" +
                        "^(\\d{3}-\\d{3}-\\d{4}$)|(\\d{3} \\d{3} \\d{4}))");

        Link link = new Link(pattern);
        link.setTextColor(context.getResources().getColor(R.color.color_289BF0));
        link.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                Pattern phonePattern = Pattern
                        .compile("(\\+?86[-| ]?)?1[0-9]{2}[-| ]?[0-9]{4}[-| ]?[0-9]{4}|" +
                                "(010|02\\d{1}|0[3-9]\\d{2})[-| ]?\\d{7,10}(-\\d+)?|" +
                                "^(\\d{3}-\\d{3}-\\d{4}$)|(\\d{3} \\d{3} \\d{4})");
                Matcher m = phonePattern.matcher(clickedText);
                if (m.matches()) { // 是电话
                    Utils.dialPhone(context, clickedText);
                } else {
                    routeUrl(clickedText, context);
                }
            }
        });
        linkList.add(link);

        return linkList;
    }

}
