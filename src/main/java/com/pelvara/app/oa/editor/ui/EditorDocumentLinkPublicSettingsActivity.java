/*
 * Lets the user switch an editor document between a public link (shareType 0) and a private link,
 * and copy or forward that link. The EditorModel comes in the launching intent, and updateView
 * draws the link and the selected card. Tapping a card sends the new shareType to the server and
 * redraws only the toggle when the server accepts it. A successful change sets modified, so going
 * back posts an EventUpdateInfo with the updated model. Incoming EventUpdateInfo events replace
 * the model and redraw the screen, and the activity stays registered on the default EventBus from
 * onCreate to onDestroy.
 */
package com.pelvara.app.oa.editor.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.pelvara.app.oa.editor.model.EditorCreateRequestBody;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventUpdateInfo;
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
 * Handles clicks from both cards and all four buttons in one onClick, which dispatches by view id.
 */
public class EditorDocumentLinkPublicSettingsActivity extends BaseActivity implements View
        .OnClickListener {

    /**
     * The model travels as a Serializable extra under "data", the key onCreate reads back; a null
     * model makes the screen close at once with an error toast.
     */
    static void start(Context context, EditorModel data) {
        Intent intent = new Intent(context, EditorDocumentLinkPublicSettingsActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_link)
    FillLineTextView tvLink;

    @BindView(R.id.tv_bad_link)
    TextView tvBadLink;

    @BindView(R.id.btn_plate)
    Button btnPlate;  //复制链接

    @BindView(R.id.btn_send)
    Button btnSend;  //发送链接

    @BindView(R.id.tv_description_private_link)
    TextView tvDescriptionPrivateLink;

    @BindView(R.id.view_private_link)
    CardView viewPrivateLink;

    @BindView(R.id.tv_description_public_link)
    TextView tvDescriptionPublicLink;

    @BindView(R.id.view_public_link)
    CardView viewPublicLink;

    @BindView(R.id.view_public_content)
    CardView viewPublicLinkContent;  // 公开链接展开的内容

    @BindView(R.id.btn_view_participant)
    Button btnViewParticipant;   // 查看参与人

    @BindView(R.id.btn_send_)
    Button btnSendPrivate;   // 发送链接

    @BindView(R.id.view_private_content)
    CardView viewPrivateContent;

    /**
     * Current document state; onEvent replaces it wholesale, and a successful update changes its
     * shareType in place.
     */
    private EditorModel model;
    /**
     * Set only after a successful update request; onBackPressed reads it to decide whether to
     * notify other screens of the change.
     */
    private boolean modified;

    /**
     * Styled description texts, each built on first use and then reused; the Gray pair marks the
     * unselected card and the Highlight pair the selected one.
     */
    private SpannableStringBuilder privateLinkDescriptionGray;
    private SpannableStringBuilder privateLinkDescriptionHighlight;
    private SpannableStringBuilder publicLinkDescriptionGray;
    private SpannableStringBuilder publicLinkDescriptionHighlight;

    /**
     * Stays null when onCreate returns early on a missing model, which is why onDestroy checks it
     * before unbinding.
     */
    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the model check, so even the early-finish path is registered,
        // and the unregister in onDestroy still has a matching register.
        EventBus.getDefault().register(this);
        model = (EditorModel) getIntent().getSerializableExtra("data");
        if (model == null) {
            showToast("参数错误");
            finish();
            return;
        }
        // Tracked only after the model check passes, so the error path records no event.
        PelvaraAgent.trackEvent("M00125");
        setContentView(R.layout.editor_document_link_public_settings_activity);
        unbinder = ButterKnife.bind(this);
        initToolbar();
        setTitle("公开链接设置");
        updateView();
    }

    /**
     * Sets the toggle from model.shareType, wires the listeners, resets the link area and rebuilds
     * the share URL; onEvent calls it again whenever a new model arrives.
     */
    private void updateView() {
        // shareType 0: public link, otherwise private link
        if (model.shareType == 0) {
            showPublicLinkState();
        } else {
            showPrivateLinkState();
        }

        viewPrivateLink.setOnClickListener(this);
        viewPublicLink.setOnClickListener(this);
        viewPublicLinkContent.setBackgroundResource(R.drawable
                .editor_public_link_settings_card_default_bg);
        btnPlate.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnSendPrivate.setOnClickListener(this);
        btnViewParticipant.setOnClickListener(this);

        // The bad-link label is always hidden and both link buttons are enabled here, so every
        // redraw resets them whatever they showed before.
        tvBadLink.setVisibility(View.GONE);
        tvLink.setVisibility(View.VISIBLE);
        btnPlate.setEnabled(true);
        btnSend.setEnabled(true);

        // The name is percent-encoded before it is appended. For example, fileId 42 and name "Plan" give
        // "<base>web-static/module/shimoFile.html?id=42&doc=Plan".
        String shareUrl = Account.getInstance().getSslHttpUrl() +
                "web-static/module/shimoFile.html?" + "id=" + model.fileId + "&doc=" + Uri.encode(model.name);

        tvLink.setText(shareUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * greenrobot EventBus 2 delivers events to public methods named onEvent by parameter type; a
     * null event, or one without a model, is ignored.
     */
    public void onEvent(EventUpdateInfo info) {
        if (info != null && info.getModel() != null) {
            this.model = info.getModel();
            updateView();
        }
    }

    /**
     * Sends the current metadata with only shareType changed: the name loses its extension through
     * stripExtension, and null collator or reader lists are sent as empty lists. The model is
     * untouched until the server confirms, so a failed request leaves the previous card selected.
     */
    private void updateShareType(final int shareType) {
        // The dialog stays up until onFinish, which runs after either success or error.
        showDialog(300L);
        EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(model.name))
                .collators(model.collators == null ? Collections.emptyList() :
                        model.collators)
                .readableUsers(model.readableUsers == null ? Collections.emptyList() :
                        model.readableUsers)
                .type(model.type)
                .shareType(shareType)
                .build();
        // fileId fills the path, so fileId 42 posts to "editor/update/42"; the response body is
        // not read, and success alone drives the change.
        PelvaraRestClient.postRequest(String.format("editor/update/%s", model.fileId))
                .setTag(this)
                .setJsonBody(Convert.toJson(body))
                .enqueue(new WbgResponseCallback<WbgResponse<EditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorModel> response) {
                        // Only the toggle is redrawn, not the link text, because the URL built in
                        // updateView does not use shareType.
                        modified = true;
                        model.shareType = shareType;
                        if (shareType == 0) {
                            showPublicLinkState();
                        } else {
                            showPrivateLinkState();
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // Neither the model nor the view changes on failure, so the toast is the
                        // only visible effect.
                        showToast(String.format("修改失败: %s", message));
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The activity is still registered at this point, so the posted event also reaches its own
        // onEvent and redraws with the same model before the screen closes.
        if (modified) {
            //通知更新页面
            EventBus.getDefault().post(new EventUpdateInfo(model));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each card tap sends a request, even when that card is already selected.
        if (v.getId() == R.id.view_public_link) {
            updateShareType(0);
        } else if (v.getId() == R.id.view_private_link) {
            updateShareType(1);
        } else if (v.getId() == R.id.btn_plate) {//复制
            // Copies the displayed link with surrounding whitespace trimmed; any exception from
            // the clipboard or the message view is caught, shown as a toast and logged.
            try {
                ClipboardManager cmb = (ClipboardManager) App.application.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("复制成功", tvLink.getText().toString().trim()));
                AppMsg msg = AppMsg.makeText(this, "复制成功", new AppMsg.Style(3000, R.color.editor_msg_bg), R.layout.editor_msg);
                msg.setParent(R.id.app_msg);
                msg.show();
            } catch (Exception e) {
                showToast("复制失败！");
                PelvaraLog.error(getClass(), "copy link failed", e);
            }
        } else if (v.getId() == R.id.btn_send || v.getId() == R.id.btn_send_) {//发送
            // Both send buttons share this path: it builds a URL card from the document name and
            // link, then opens a single-select contact picker. Type "yxls" labels the card as a
            // spreadsheet and any other type as a document. The link is passed both as the content
            // and as the last argument.
            String title = model.name;
            String label = TextUtils.equals("yxls", model.type) ? "协作表格" : "协作文档";
            String content = tvLink.getText().toString().trim();
            // The icon reference is built from the document name through FileTools.
            String icon = "res:///" + FileTools.getOfficeFileIcon(model.name);
            // forwardType and forwardMessage are set on the shared MessageAction instance before
            // the picker is launched.
            MessageAction.getInstance().forwardType = 8;
            MessageAction.getInstance().forwardMessage = MessageAction.getInstance
                    ().buildUrlCardMessage(title, content, icon, "res:///2130838650", label, content);
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager
                    .getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            // The picker is started from WbgApplicationLike.topActivity rather than from this
            // activity.
            ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
        } else if (v.getId() == R.id.btn_view_participant) {
            EditorParticipantSettingsActivity.start(this, model);
        }
    }


    /**
     * Marks the private card as selected: its description is highlighted, the public one is
     * grayed, the private content card is shown and the public one hidden, and the select icons
     * and card backgrounds are swapped.
     */
    private void showPrivateLinkState() {
        if (privateLinkDescriptionHighlight == null) {
            String privateLinkDescription = getString(R.string.editor_private_link_description);
            // Splits the text at its first newline, giving the part before 16dp and the part after
            // 12dp. With no newline, indexOf returns -1 and is clamped to 0, so "Abc" gets an
            // empty 16dp span [0,0) and a 12dp span over [1,3), and the first character keeps the
            // default size.
            int position = Math.max(privateLinkDescription.indexOf("\n"), 0);
            privateLinkDescriptionHighlight = new SpannableStringBuilder(privateLinkDescription);
            // The colour span covers the whole text; the highlight uses argb 255,255,200,90 and
            // the gray versions 255,153,153,153.
            privateLinkDescriptionHighlight.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 200, 90)), 0, privateLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The true argument makes the size a dip value, so 16 and 12 scale with screen
            // density.
            privateLinkDescriptionHighlight.setSpan(new AbsoluteSizeSpan(16, true), 0, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            privateLinkDescriptionHighlight.setSpan(new AbsoluteSizeSpan(12, true), position + 1, privateLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (publicLinkDescriptionGray == null) {
            String publicLinkDescription = getString(R.string.editor_public_link_description);
            int position = Math.max(publicLinkDescription.indexOf("\n"), 0);
            publicLinkDescriptionGray = new SpannableStringBuilder(publicLinkDescription);
            publicLinkDescriptionGray.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, publicLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            publicLinkDescriptionGray.setSpan(new AbsoluteSizeSpan(16, true), 0, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            publicLinkDescriptionGray.setSpan(new AbsoluteSizeSpan(12, true), position + 1, publicLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tvDescriptionPrivateLink.setText(privateLinkDescriptionHighlight);
        tvDescriptionPublicLink.setText(publicLinkDescriptionGray);
        // Exactly one content card is visible at a time; showPublicLinkState sets the reverse.
        viewPublicLinkContent.setVisibility(View.GONE);
        viewPrivateContent.setVisibility(View.VISIBLE);
        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_pressed_yellow);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_normal);

        viewPrivateLink.setBackgroundResource(R.drawable.blue_border_item_selector);
        viewPublicLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);

    }

    /**
     * Mirrors showPrivateLinkState with the two cards' roles swapped, using the same newline split
     * and the same size and colour values.
     */
    private void showPublicLinkState() {
        if (privateLinkDescriptionGray == null) {
            String privateLinkDescription = getString(R.string.editor_private_link_description);
            int position = Math.max(privateLinkDescription.indexOf("\n"), 0);
            privateLinkDescriptionGray = new SpannableStringBuilder(privateLinkDescription);
            privateLinkDescriptionGray.setSpan(new ForegroundColorSpan(Color.argb(255, 153, 153, 153)), 0, privateLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            privateLinkDescriptionGray.setSpan(new AbsoluteSizeSpan(16, true), 0, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            privateLinkDescriptionGray.setSpan(new AbsoluteSizeSpan(12, true), position + 1, privateLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (publicLinkDescriptionHighlight == null) {
            String publicLinkDescription = getString(R.string.editor_public_link_description);
            int position = Math.max(publicLinkDescription.indexOf("\n"), 0);
            publicLinkDescriptionHighlight = new SpannableStringBuilder(publicLinkDescription);
            publicLinkDescriptionHighlight.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 200, 90)), 0, publicLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            publicLinkDescriptionHighlight.setSpan(new AbsoluteSizeSpan(16, true), 0, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            publicLinkDescriptionHighlight.setSpan(new AbsoluteSizeSpan(12, true), position + 1, publicLinkDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        tvDescriptionPrivateLink.setText(privateLinkDescriptionGray);
        tvDescriptionPublicLink.setText(publicLinkDescriptionHighlight);
        viewPublicLinkContent.setVisibility(View.VISIBLE);
        viewPrivateContent.setVisibility(View.GONE);
        ViewUtils.setCompoundDrawable(tvDescriptionPrivateLink, R.drawable.contacts_icon_select_normal);
        ViewUtils.setCompoundDrawable(tvDescriptionPublicLink, R.drawable.contacts_icon_select_pressed_yellow);

        viewPrivateLink.setBackgroundResource(R.drawable.editor_public_link_setting_card_background_unchecked_selector);
        viewPublicLink.setBackgroundResource(R.drawable.blue_border_item_selector);

    }



}
