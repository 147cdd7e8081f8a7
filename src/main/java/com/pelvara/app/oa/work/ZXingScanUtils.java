/*
 * Handles the text from a QR scan by its content: group-join links, a debugger page, web or app
 * links, or plain text, each opening a different screen.
 */
package com.pelvara.app.oa.work;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ChatApplyGroupActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.core.schema.RoutePath;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.app.oa.work.activity.ZXingScanTextActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.GroupObj;
import com.lanritor.libzxing.OnZxingResultListener;

import okhttp3.HttpUrl;

/**
 * 二维码扫描
 */

public class ZXingScanUtils implements OnZxingResultListener {

    /**
     * Checks run in order. A web link containing the chat path joins a group rather than going to
     * the router, and text that is not a link opens in ZXingScanTextActivity.
     */
    @Override
    public void onScanQRCodeSuccess(Activity context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("/chat-QRCode/")) {
            joinGroup(context, url);
        } else if (isDebuggerUrl(url)) {
            HybridActivity.runActivity(context, "调试", url);
        } else if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("gct://"))) {
            RoutePath.route(url);
        } else {
            ZXingScanTextActivity.runActivity(context, url);
        }
    }

    /**
     * True only for http or https with the exact host, compared ignoring case, and the exact path.
     * Any query is ignored.
     */
    private static boolean isDebuggerUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "developer.example".equalsIgnoreCase(uri.getHost())
                && "/debugger.html".equals(uri.getPath());
    }

    /**
     * Does nothing if the URL cannot be parsed. A member of the group is taken to its chat, and
     * the scanning activity is closed. Otherwise an entry id is taken by StringUtils.getFileName
     * from the part of the URL before "?", and a join request opens.
     */
    private static void joinGroup(Activity context, String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        String groupId = httpUrl.queryParameter("groupId");
        if (GroupObj.isInGroup(groupId, Account.getInstance().getUserId())) {
            ChatMessageActivity.openChatPanel(context, GroupObj.fromId(groupId).getFullName(), groupId,
                    "1", 2);
            context.finish();
            App.showToast(R.string.already_in_group);
        } else {
            String entId = StringUtils.getFileName(url.split("\\?")[0]);
            ChatApplyGroupActivity.runActivity(context, groupId, "", entId);
        }
    }
}
