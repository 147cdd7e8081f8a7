/*
 * Binds views for ChatListActivity in the ButterKnife style. The constructor fills the activity's
 * four @BindView fields from the source view by id and checks that each view exists with the
 * expected type. unbind clears the target and those fields, and throws if called a second time.
 */
package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ChatListActivity_ViewBinding implements Unbinder {
    private ChatListActivity target;

    @UiThread
    public ChatListActivity_ViewBinding(ChatListActivity target, View source) {
        this.target = target;

        target.customTitle = Utils.findRequiredViewAsType(source, R.id.customTitle, "field 'customTitle'", TextView.class);
        target.ivChatSearch = Utils.findRequiredViewAsType(source, R.id.ivChatSearch, "field 'ivChatSearch'", ImageView.class);
        target.ivContact = Utils.findRequiredViewAsType(source, R.id.ivContact, "field 'ivContact'", ImageView.class);
        target.ivChatStart = Utils.findRequiredViewAsType(source, R.id.ivChatStart, "field 'ivChatStart'", ImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        ChatListActivity target = this.target;
        // Clearing target first means a second unbind finds null and throws instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.customTitle = null;
        target.ivChatSearch = null;
        target.ivContact = null;
        target.ivChatStart = null;

    }
}
