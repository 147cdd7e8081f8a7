/*
 * Lets the user switch a collaborative document's share link between public (shareType 0) and
 * private (any other value), copy the link, forward it as a chat card, or open participant
 * settings. The model arrives through the "data" extra set by start, or later through
 * EventGraphiteUpdateInfo events, and refreshView renders it. Clicking a card calls
 * updateShareType, which posts the whole model with the new shareType and, only on success,
 * changes the local model, flags it as modified and redraws the chosen state. On back, a modified
 * model is broadcast again so other screens can pick up the change.
 */
package com.pelvara.app.oa.graphite.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.graphite.model.EventGraphiteUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorCreateRequestBody;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.ViewUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.FillLineTextView;
import com.pelvara.design.widget.appmsg.AppMsg;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.Collections;

/**
 * 分享链接设置页面
 */
public class GraphiteEditorLinkPublicSettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_link)
    FillLineTextView tvLink;
    @BindView(R.id.tv_bad_link)
    TextView tvBadLink;
    @BindView(R.id.btn_plate)
    Button btnPlate;
    @BindView(R.id.btn_send)
    Button btnSend;
    @BindView(R.id.tv_description_private_link)
    TextView tvDescriptionPrivateLink;
    @BindView(R.id.view_private_link)
    CardView viewPrivateLink;
    @BindView(R.id.tv_description_public_link)
    TextView tvDescriptionPublicLink;
    @BindView(R.id.view_public_link)
    CardView viewPublicLink;
    @BindView(R.id.view_public_content)
    CardView viewPublicLinkContent;
    @BindView(R.id.btn_view_participant)
    Button btnViewParticipant;
    @BindView(R.id.btn_send_)
    Button btnSendPrivate;
    @BindView(R.id.view_private_content)
    CardView viewPrivateContent;

    Unbinder unbinder;

    /**
     * The current document; it is replaced whenever an update event arrives, and its shareType is
     * changed locally after a successful update.
     */
    private GraphiteEditorModel graphiteModel;
    /**
     * Set only in the success callback of updateShareType; onBackPressed reads it to decide
     * whether to broadcast the model.
     */
    private boolean modified;
    /**
     * Four cached builders cover both looks of both description texts: a highlight (yellow) and a
     * plain (grey) version of each. Each is built lazily on first use and reused for later state
     * switches.
     */
    private SpannableStringBuilder privateDescriptionHighlight;
    private SpannableStringBuilder publicDescriptionHighlight;
    private SpannableStringBuilder privateDescriptionPlain;
    private SpannableStringBuilder publicDescriptionPlain;

    /**
     * The model travels as a Serializable extra under "data", which onCreate reads back with
     * getSerializableExtra.
     */
    static void start(Context context, GraphiteEditorModel data) {
        Intent intent = new Intent(context, GraphiteEditorLinkPublicSettingsActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the null check, so the early finish path is still
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        graphiteModel = (GraphiteEditorModel) getIntent().getSerializableExtra("data");
        // Without a model there is nothing to render or update, so the screen closes before any
        // layout is bound.
        if (graphiteModel == null) {
            showToast("参数错误");
            finish();
            return;
        }
        PelvaraAgent.trackEvent("M00125");
        setContentView(R.layout.editor_document_link_public_settings_activity);
        unbinder = ButterKnife.bind(this);
        initToolbar();
        setTitle("公开链接设置");
        // refreshView runs only after ButterKnife.bind, because it touches the bound views.
        refreshView();
    }

    /**
     * Called from onCreate and again for every update event, so it resets listeners, visibility
     * and enabled state each time instead of assuming a fresh layout.
     */
    private void refreshView() {
        // shareType 0 shows the public state; any other value, not just 1, shows the private
        // state.
        if (graphiteModel.shareType == 0)
            showPublicState();
        else
            showPrivateState();
        viewPrivateLink.setOnClickListener(this);
        viewPublicLink.setOnClickListener(this);
        viewPublicLinkContent.setBackgroundResource(R.drawable.editor_public_link_settings_card_default_bg);

        btnPlate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendPrivate.setOnClickListener(this);
        btnViewParticipant.setOnClickListener(this);

        tvBadLink.setVisibility(View.GONE);
        tvLink.setVisibility(View.VISIBLE);
        btnPlate.setEnabled(true);
        btnSend.setEnabled(true);
        // Uri.encode percent-escapes the name, so for example fileId 42 and name "Plan A.docx"
        // give "...shimoFile.html?id=42&doc=Plan%20A.docx" after the account's HTTPS base URL.
        String url = Account.getInstance().getSslHttpUrl() + "web-static/module/shimoFile.html?id=" + graphiteModel.fileId + "&doc=" + Uri.encode(graphiteModel.name);
        tvLink.setText(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // unbinder stays null when onCreate finished early on a missing model, so the check avoids
        // a NullPointerException there.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * EventBus delivers events to this method by its onEvent name; events without a model are
     * ignored.
     */
    public void onEvent(EventGraphiteUpdateInfo event) {
        if (event != null && event.getModel() != null) {
            graphiteModel = event.getModel();
            refreshView();
        }
    }

    private void updateShareType(int shareType) {
        // The dialog is dismissed in onFinish, which runs after both success and error.
        showDialog(300L);
        // The request resends the current name without its extension, the collators, the readable
        // users and the type, so only shareType changes; null lists are sent as empty lists.
        GraphiteEditorCreateRequestBody body = GraphiteEditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(graphiteModel.name))
                .collators(graphiteModel.collators == null ? Collections.emptyList() : graphiteModel.collators)
                .readableUsers(graphiteModel.readableUsers == null ? Collections.emptyList() : graphiteModel.readableUsers)
                .type(graphiteModel.type)
                .shareType(shareType)
                .build();
        // setTag(this) tags the request with this activity.
        PelvaraRestClient.postRequest(String.format("api/v2/editor/update/%s", graphiteModel.fileId))
                .setTag(this)
                .setJsonBody(Convert.toJson(body))
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorModel> result) {
                        // The response body is not read; the local model takes the new shareType
                        // and the matching state is drawn.
                        modified = true;
                        graphiteModel.shareType = shareType;
                        if (shareType == 0) {
                            showPublicState();
                        } else {
                            showPrivateState();
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // On failure the model and view stay as they were, so the previously
                        // selected card remains highlighted.
                        GraphiteEditorLinkPublicSettingsActivity.this.showToast(String.format("修改失败: %s", msg));
                    }

                    @Override
                    public void onFinish() {
                        GraphiteEditorLinkPublicSettingsActivity.this.dismissDialog();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Only a successful change is broadcast; leaving without a change posts nothing.
        if (modified) {
            EventBus.getDefault().post(new EventGraphiteUpdateInfo(graphiteModel));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_public_link) {
            updateShareType(0);
        } else if (v.getId() == R.id.view_private_link) {
            updateShareType(1);
        } else if (v.getId() == R.id.btn_plate) {
            try {
                ClipboardManager copy = (ClipboardManager) App.application.getSystemService(Context.CLIPBOARD_SERVICE);
                // The trimmed link text becomes a plain-text clip; "复制成功" is used both as the clip
                // label and as the message shown.
                ClipData clipData = ClipData.newPlainText("复制成功", tvLink.getText().toString().trim());
                copy.setPrimaryClip(clipData);
                // The confirmation is an AppMsg shown for 3000 ms inside the R.id.app_msg
                // container rather than a toast.
                AppMsg appMsg = AppMsg.makeText(this, "复制成功", new AppMsg.Style(3000, R.color.editor_msg_bg), R.layout.editor_msg);
                appMsg.setParent(R.id.app_msg);
                appMsg.show();
            } catch (Exception e) {
                showToast("复制失败！");
                PelvaraLog.error(getClass(), "copy link failed", e);
            }
        } else if (v.getId() == R.id.btn_send || v.getId() == R.id.btn_send_) {
            String title = graphiteModel.name;
            // A type of "yxls" labels the card as a collaborative spreadsheet; every other type is
            // labelled as a collaborative document.
            String description = TextUtils.equals("yxls", graphiteModel.type) ? "协作表格" : "协作文档";
            String fileUrl = tvLink.getText().toString().trim();
            String icon = "res:///" + FileTools.getOfficeFileIcon(graphiteModel.name);
            // The card message is stored on the shared MessageAction singleton, with forwardType
            // 8, before the contact picker opens.
            MessageAction.getInstance().forwardType = 8;
            MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildUrlCardMessage(title, fileUrl, icon, "res:///2130838650", description, fileUrl);
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            // The picker is a single-select list started from WbgApplicationLike.topActivity with
            // the visible chat ids and MessageAction.buildISelect().
            ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
        } else if (v.getId() == R.id.btn_view_participant) {
            GraphiteParticipantSettingsActivity.start(this, graphiteModel);
        }
    }

    /**
     * Highlights the private description, greys out the public one, shows only the private content
     * panel and moves the selected icon and blue border to the private card.
     */
    private void showPrivateState() {
        if (privateDescriptionHighlight == null) {
            String descriptionHighlight = getString(R.string.editor_private_link_description);
            // Text before the first newline gets 16dp and the rest 12dp. For "Private\nOnly
            // members", indexOf gives 7, so 16dp covers [0,7) and 12dp covers [8,end). With no
            // newline, indexOf returns -1, which is clamped to 0, so the 16dp span is empty and
            // the 12dp span starts at index 1.
            int descriptionHighlightSplitIndex = Math.max(descriptionHighlight.indexOf("\n"), 0);
            privateDescriptionHighlight = new SpannableStringBuilder(descriptionHighlight);
            // The yellow color spans the whole text; the two size spans then split it at the
            // newline.
            privateDescriptionHighlight.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 200, 90)), 0, descriptionHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionHighlight.setSpan(new AbsoluteSizeSpan(16, true), 0, descriptionHighlightSplitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionHighlight.setSpan(new AbsoluteSizeSpan(12, true), descriptionHighlightSplitIndex + 1, descriptionHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (publicDescriptionPlain == null) {
            String description = getString(R.string.editor_public_link_description);
            int descriptionSplitIndex = Math.max(description.indexOf("\n"), 0);
            publicDescriptionPlain = new SpannableStringBuilder(description);
            // Grey (153,153,153) marks the unselected option, in contrast to the yellow used for
            // the selected one.
            publicDescriptionPlain.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionPlain.setSpan(new AbsoluteSizeSpan(16, true), 0, descriptionSplitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionPlain.setSpan(new AbsoluteSizeSpan(12, true), descriptionSplitIndex + 1, description.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvDescriptionPrivateLink.setText(privateDescriptionHighlight);
        tvDescriptionPublicLink.setText(publicDescriptionPlain);

        viewPublicLinkContent.setVisibility(View.GONE);
        viewPrivateContent.setVisibility(View.VISIBLE);

        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_pressed_yellow);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_normal);
        viewPrivateLink.setBackgroundResource(R.drawable.blue_border_item_selector);
        viewPublicLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);
    }

    /**
     * Mirror of showPrivateState: it highlights the public description, greys out the private one
     * and shows only the public content panel.
     */
    private void showPublicState() {
        // Builds the grey private text and the yellow public text here, while showPrivateState
        // builds the other two, so each of the four cached builders is created at most once.
        if (privateDescriptionPlain == null) {
            String descriptionPlain = getString(R.string.editor_private_link_description);
            int descriptionPlainSplitIndex = Math.max(descriptionPlain.indexOf("\n"), 0);
            privateDescriptionPlain = new SpannableStringBuilder(descriptionPlain);
            privateDescriptionPlain.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, descriptionPlain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionPlain.setSpan(new AbsoluteSizeSpan(16, true), 0, descriptionPlainSplitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privateDescriptionPlain.setSpan(new AbsoluteSizeSpan(12, true), descriptionPlainSplitIndex + 1, descriptionPlain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (publicDescriptionHighlight == null) {
            String descriptionHighlight = getString(R.string.editor_public_link_description);
            int descriptionHighlightSplitIndex = Math.max(descriptionHighlight.indexOf("\n"), 0);
            publicDescriptionHighlight = new SpannableStringBuilder(descriptionHighlight);
            publicDescriptionHighlight.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 200, 90)), 0, descriptionHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionHighlight.setSpan(new AbsoluteSizeSpan(16, true), 0, descriptionHighlightSplitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            publicDescriptionHighlight.setSpan(new AbsoluteSizeSpan(12, true), descriptionHighlightSplitIndex + 1, descriptionHighlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvDescriptionPrivateLink.setText(privateDescriptionPlain);
        tvDescriptionPublicLink.setText(publicDescriptionHighlight);

        viewPublicLinkContent.setVisibility(View.VISIBLE);
        viewPrivateContent.setVisibility(View.GONE);

        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_normal);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_pressed_yellow);

        viewPrivateLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);
        viewPublicLink.setBackgroundResource(R.drawable.blue_border_item_selector);
    }
}
