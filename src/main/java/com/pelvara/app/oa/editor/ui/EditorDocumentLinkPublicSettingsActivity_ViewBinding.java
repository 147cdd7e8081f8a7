/*
 * Connects the activity's view fields to the views of a layout, then clears them later. The
 * constructor looks up each of the twelve fields by id, and unbind sets all twelve back to null.
 * ButterKnife.bind(this) in the activity returns this object as the Unbinder that onDestroy calls.
 */
package com.pelvara.app.oa.editor.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.FillLineTextView;

public class EditorDocumentLinkPublicSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
     */
    private EditorDocumentLinkPublicSettingsActivity target;

    @UiThread
    public EditorDocumentLinkPublicSettingsActivity_ViewBinding(EditorDocumentLinkPublicSettingsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from source or the view has another
        // type, and the quoted field name appears in that error, so a layout missing any of these
        // ids fails at bind time.
        target.tvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tvLink'", FillLineTextView.class);
        target.tvBadLink = Utils.findRequiredViewAsType(source, R.id.tv_bad_link, "field 'tvBadLink'", TextView.class);
        target.btnPlate = Utils.findRequiredViewAsType(source, R.id.btn_plate, "field 'btnPlate'", Button.class);
        target.btnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btnSend'", Button.class);
        target.tvDescriptionPrivateLink = Utils.findRequiredViewAsType(source, R.id.tv_description_private_link, "field 'tvDescriptionPrivateLink'", TextView.class);
        target.viewPrivateLink = Utils.findRequiredViewAsType(source, R.id.view_private_link, "field 'viewPrivateLink'", CardView.class);
        target.tvDescriptionPublicLink = Utils.findRequiredViewAsType(source, R.id.tv_description_public_link, "field 'tvDescriptionPublicLink'", TextView.class);
        target.viewPublicLink = Utils.findRequiredViewAsType(source, R.id.view_public_link, "field 'viewPublicLink'", CardView.class);
        target.viewPublicLinkContent = Utils.findRequiredViewAsType(source, R.id.view_public_content, "field 'viewPublicLinkContent'", CardView.class);
        target.btnViewParticipant = Utils.findRequiredViewAsType(source, R.id.btn_view_participant, "field 'btnViewParticipant'", Button.class);
        target.btnSendPrivate = Utils.findRequiredViewAsType(source, R.id.btn_send_, "field 'btnSendPrivate'", Button.class);
        target.viewPrivateContent = Utils.findRequiredViewAsType(source, R.id.view_private_content, "field 'viewPrivateContent'", CardView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditorDocumentLinkPublicSettingsActivity target = this.target;
        // A second unbind throws, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null drops the activity's references to the views.
        target.tvLink = null;
        target.tvBadLink = null;
        target.btnPlate = null;
        target.btnSend = null;
        target.tvDescriptionPrivateLink = null;
        target.viewPrivateLink = null;
        target.tvDescriptionPublicLink = null;
        target.viewPublicLink = null;
        target.viewPublicLinkContent = null;
        target.btnViewParticipant = null;
        target.btnSendPrivate = null;
        target.viewPrivateContent = null;
    }
}
