package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.AppDeepLinkModuleLoader;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.app.oa.crm.activity.CRMActivity;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.outdoor.ODModuleActivity;
import com.pelvara.app.oa.outdoor.util.BaiDuLocationUtils;
import com.pelvara.app.oa.outdoor.util.MapUtils;
import com.pelvara.app.oa.webactivity.AttendanceWebActivity;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.lib.account.AccountDeepLinkModuleLoader;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactDeepLinkModuleLoader;
import com.lanritor.libzxing.ZXingDeepLinkModuleLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isHandled = handleDeepLink(getIntent().getDataString());
        if (!isHandled) {
            new DeepLinkDelegate(new AppDeepLinkModuleLoader(), new AccountDeepLinkModuleLoader(),
                    new ContactDeepLinkModuleLoader(), new ZXingDeepLinkModuleLoader()).dispatchActivity(this);
        }
        // Finishing right after dispatch keeps this trampoline off the back stack, while whatever
        // screen the handlers started stays open.
        finish();
    }

    /**
     * Posts the link string on the default EventBus, then brings OAActivity to the front, clearing
     * activities above an existing instance; because post is not sticky, only subscribers
     * registered at that moment receive the event.
     */
    protected void openOaWithEvent(String event) {
        EventBus.getDefault().post(event);
        Intent intent = new Intent(this, OAActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 处理外部的deeplink协议
     *
     * @return true:已处理完；false:未处理
     */
    protected boolean handleDeepLink(String dataString) {
        // SchemaUtil.parseUrl returns the target URL and is given params to fill; links naming the
        // attendance H5 host open in the attendance web view, and all others open in
        // HybridActivity with those params.
        if (dataString.startsWith("gct://schemaURL")) {
            HashMap<String, String> params = new HashMap<>();
            String url = SchemaUtil.parseUrl(this, dataString, params);
            if (dataString.contains(AttendanceNetUtils.getKaoqinH5HostName())) {//考勤h5
                AttendanceWebActivity.loadUrl(this, url != null && url.startsWith("http") ? url : "https://" + url);
            } else {
                HybridActivity.runActivity(this, "", url, params);
            }
            return true;
        }

        // userList and groupList are comma-separated ids merged into one list, users first; e.g.
        // userList=1,2 and groupList=9 give [1, 2, 9], and the same built message is forwarded
        // once to each. The success toast appears even when both lists are empty.
        if (dataString.startsWith("gct://chat/forward")) {
            Uri uri = Uri.parse(dataString);
            String contentType = uri.getQueryParameter("contentType");
            String content = uri.getQueryParameter("content");
            String userList = uri.getQueryParameter("userList");
            String groupList = uri.getQueryParameter("groupList");
            ArrayList<String> ids = new ArrayList<String>();
            if (!TextUtils.isEmpty(userList)) {
                Collections.addAll(ids, userList.split(","));
            }
            if (!TextUtils.isEmpty(groupList)) {
                Collections.addAll(ids, groupList.split(","));
            }
            ChatMessage message = MessageAction.getInstance().buildDeepLinkForwardMessage(contentType, content);
            for (String id : ids) {
                MessageAction.sendMsgForwardTo(this, id, message);
            }
            Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_SHORT).show();

            return true;
        }

        //报销类型的审批详情改为打开报销详情
        if (dataString.startsWith("gct://approve/detail") && dataString.contains("type=reimburse")) {
            // Rewriting the intent data matters because this branch does not return: the later
            // exact checks fail for the new link, handleDeepLink returns false, and the delegate
            // then dispatches the reimburse detail link from the intent.
            dataString = dataString.replace("gct://approve/detail", "gct://reimburse/detail");
            getIntent().setData(Uri.parse(dataString));
        }

        // From here on only exact matches on the trimmed link are tried, so a query string or
        // extra path segment makes a link fall through to the delegate.
        String schema = dataString.trim();
        if (TextUtils.isEmpty(schema)) {
            return false;
        }

        // Handled asynchronously: this returns true at once while continuous location runs, and
        // the callback stops location after the first fix.
        if (schema.equals("gct://didi")) {
            App.showToast("定位中，请稍候...");
            final BaiDuLocationUtils locationUtils = new BaiDuLocationUtils();
            locationUtils.setContinuous(true);
            locationUtils.setCallback(new BaiDuLocationUtils.OnBaiDuMapLocationInfoCallBack() {

                @Override
                public void onLocated(BDLocation location) {
                    locationUtils.stop();
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        // The fix is passed through MapUtils.bdDecryptToLatLng and sent tagged as
                        // wgs84 along with the account's mobile number; any failure, including one
                        // from the reflective openDidi call, ends in an apology toast.
                        LatLng llA = MapUtils.bdDecryptToLatLng(location.getLatitude(), location.getLongitude());
                        params.put("phone", Account.getInstance().getMobile());
                        params.put("fromlat", String.valueOf(llA.latitude));
                        params.put("fromlng", String.valueOf(llA.longitude));
                        params.put("maptype", "wgs84");
                        ReflectUtil.openDidi(DeepLinkActivity.this, params);
                    } catch (Throwable e) {
                        App.showToast("很抱歉,滴滴打车出了点问题,暂时不能使用");
                        e.printStackTrace();
                    }
                }

            });
            locationUtils.start();
            return true;
        }

        //聊天列表
        if (schema.equals("gct://chat/list")) {
            // The chat list, contact and share list links each reach OAActivity through
            // openOaWithEvent, with the link itself as the event string.
            openOaWithEvent(schema);
            return true;
        }

        //通讯录
        if (schema.equals("gct://contact")) {
            openOaWithEvent(schema);
            return true;
        }

        //分享轻应用
        if (schema.equals("gct://share/list")) {
            openOaWithEvent(schema);
            return true;
        }

        //智能助手
        if (TextUtils.equals(schema, "gct://setting/intelligent")) {
            PelvaraAgent.trackTimedEvent("M10552");
            WebActivity.navWebActivity(this, Account.getInstance().getDefaultSslHttpUri() + "h5/intelligentReport/tip.html", "");
            return true;
        }

        // CRM
        if (TextUtils.equals(schema, "gct://crm")) {
            // Accounts without CRM enabled get the CRM introduction page instead of the CRM
            // screen.
            if (Account.getInstance().crmEnabled()) {
                startActivity(new Intent(this, CRMActivity.class));
            } else {
                WebActivity.navWebActivity(this, AppConstants.getCrmIntroUrl(), getString(R.string.customer_manager));
            }
            return true;
        }

        // 网盘
        if (TextUtils.equals(schema, "gct://netdisk")) {
            NetDiskModule.getInstance().openNetDisk(this);
            return true;
        }

        // 视频电话会议首页
        if (TextUtils.equals(schema, "gct://vchat/home")) {
            // When agoraEnabled is true this returns false, leaving the home link to the
            // delegate's registered routes; otherwise the trial page opens with the access token
            // in its query string.
            if (!Account.getInstance().agoraEnabled()) {
                WebActivity.navWebActivity(this, Account.getInstance().getSslHttpUrl() +
                        "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "电话会议");
                return true;
            }
            return false;
        }
        //发起快速语音电话会议
        if (TextUtils.equals(schema, "gct://vchat/audio/new")) {
            if (!Account.getInstance().agoraEnabled()) {
                WebActivity.navWebActivity(this, Account.getInstance().getSslHttpUrl() +
                        "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "电话会议");
            } else {
                ChannelManager.getInstance().startCall(this, 0);
            }
            return true;
        }
        //发起快速视频通话
        if (TextUtils.equals(schema, "gct://vchat/video/new")) {
            if (!Account.getInstance().agoraEnabled()) {
                WebActivity.navWebActivity(this, Account.getInstance().getSslHttpUrl() +
                        "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(), "视频会议");
            } else {
                ChannelManager.getInstance().startCall(this, 2);
            }
            return true;
        }

        //外勤列表
        if (TextUtils.equals(schema, "gct://outdoor/list")) {
            startActivity(new Intent(this, ODModuleActivity.class));
            return true;
        }

        // Unrecognised links return false so that the delegate's route tables get a chance to
        // handle them.
        return false;
    }
}
