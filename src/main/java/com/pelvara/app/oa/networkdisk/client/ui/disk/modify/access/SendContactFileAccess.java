/*
 * Send-to-contact action. It stores forward type 2 and the file on the shared MessageAction
 * singleton. It then opens a single-select contact picker built from the visible chat ids and
 * MessageAction.buildISelect.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;

public class SendContactFileAccess extends BaseAccess {

    /**
     * The constructor accepts only a CommonFileModel, so the instanceof check in execute holds on
     * the click path.
     */
    public SendContactFileAccess(Context context, CommonFileModel target) {
        super(context, target, context.getString(R.string.folder_actionsheet_sendmessage));
    }

    @Override
    public void execute(Object object) {
        if (object instanceof CommonFileModel) {
            // Both singleton fields are set before the picker opens, so code reading them after a
            // selection sees this file. A later send replaces them.
            MessageAction.getInstance().forwardType = 2;
            MessageAction.getInstance().forwardFile = (CommonFileModel)object;
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                    ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            ContactBookActivity.runActivity(context, param,false);
        }
    }
}
