/*
 * Lets a URL card be shared to a chat. sendMessageBroadcast packs the card fields into a broadcast
 * sent to this app. onReceive builds the card on the shared MessageAction instance and opens a
 * single-select contact picker over the visible chats. The card and its forward type are set on
 * MessageAction before the picker starts. When no activity is available, no picker opens and a
 * toast appears instead.
 */
package com.pelvara.app.oa.chat.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

public class SendMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String image = intent.getStringExtra("image");
        String icon = intent.getStringExtra("icon");
        String name = intent.getStringExtra("name");
        String content = intent.getStringExtra("content");
        MessageAction.getInstance().forwardType = 8;
        // The content is cut to its first 50 characters, so a 120-character text is sent as
        // characters 0 to 49; shorter text is kept whole.
        MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildUrlCardMessage(title, url,
                image, icon, name, content.substring(0, Math.min(50, content.length())));

        ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                ChatListManager.getInstance().getVisibleChatIds(),
                MessageAction.buildISelect());
        // Prefers the application's tracked top activity, then App.getCurrentActivity; with
        // neither, the user only sees a retry toast.
        if (WbgApplicationLike.topActivity != null) {
            ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
        } else {
            Activity activity = App.getCurrentActivity();
            if(activity != null) {
                ContactBookActivity.runActivity(activity, param, false);
            } else {
                App.showToast("请稍后重试");
            }
        }
    }

    public static void sendMessageBroadcast(Context context, String title, String url, String image,
                                            String icon, String name, String content) {
        Intent intent = new Intent("com.weibangong.engineering.SendMessageReceiver");
        // explicit to this app: a manifest receiver gets no implicit broadcast from API 26 on
        intent.setPackage(context.getPackageName());
        // These extra keys must match the ones onReceive reads.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("image", image);
        intent.putExtra("icon", icon);
        intent.putExtra("name", name);
        intent.putExtra("content", content);
        context.sendBroadcast(intent);
    }
}
