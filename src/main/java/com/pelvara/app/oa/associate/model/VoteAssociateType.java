/*
 * Defines the association under key "vote": the picker and the detail view use the same icon, a
 * click opens the first linked vote's web page, and the right icon removes the link.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.lib.sdk.utils.JsonHelp;

import de.greenrobot.event.EventBus;

public class VoteAssociateType extends AssociateType {


    public VoteAssociateType() {
        super("vote");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_vote_green;
    }

    @Override
    public String getSelectTitle() {
        return "关联投票";
    }

    @Override
    public void onClick(Context context, AssociateType type, boolean editable) {
        // With no data there is nothing to open; otherwise only the first item is used, and its
        // page address is the "url" key of that item's meta JSON.
        if (getData().isEmpty()) {
            return;
        }
        HybridActivity.runActivity(context, "投票问卷", JsonHelp.getString(getData().get(0).meta, "url"));
    }

    @Override
    public String getDetailTitle() {
        StringBuilder builder = new StringBuilder();
        builder.append("关联投票 - ");
        for (AssociateData data : getData()) {
            builder.append(data.title).append("、");
        }
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_vote_green;
    }

    @Override
    public int getRightIcon(boolean canRemove) {
        return canRemove ? R.drawable.icon_close_guide_dialog : R.drawable.right_arrow_approval;
    }

    @Override
    public void onRightIconClick(Context context, AssociateType type, boolean editable) {
        // Clears the type that was passed in rather than this instance, then posts an
        // AssociateEvent on the default EventBus so subscribers can redraw the association.
        type.clearData();
        AssociateEvent event = new AssociateEvent(type);
        EventBus.getDefault().post(event);
    }
}
