/*
 * Shows a group chat's avatar, name and a QR code for joining it, and lets the user save that code
 * or send it to a contact. onCreate reads the group id from the intent and fills in the header
 * from the local contact. At the same time, fetchJoinInfo asks the server for the join id and
 * code. When that fetch succeeds, makeQrcode encodes a join URL into a bitmap. The progress dialog
 * opened by fetchJoinInfo is closed on fetch failure or when encoding succeeds or fails. The
 * qrCodeCreated and qrCodeId fields decide whether saving and recommending may proceed.
 */
package com.pelvara.app.oa.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.libzxing.QRCodeEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupQRCodeActivity extends BaseActivity {

    /**
     * Intent extra key for the group id; runActivity writes it and onCreate reads it back.
     */
    public static final String GROUP_ID = "group_id";

    public static void runActivity(Context context, String groupId) {
        Intent intent = new Intent(context, ChatGroupQRCodeActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @BindView(R.id.iv_group_icon)
    SimpleDraweeView iv_group_icon;

    @BindView(R.id.tv_group_name)
    TextView tv_group_name;

    @BindView(R.id.iv_group_qrcode)
    ImageView iv_group_qrcode;

    @BindView(R.id.tv_qrcode_msg)
    TextView tv_qrcode_msg;

    /**
     * Group contact built from the intent id; recommend rebuilds it from the same id before
     * sending.
     */
    private Contact contact;

    /**
     * Text from the server's "code" field, shown under the QR image.
     */
    private String qrCodeText;
    /**
     * Server "id" field; it forms part of the encoded URL, and recommend refuses to run while it
     * is empty.
     */
    private String qrCodeId;
    /**
     * Set to true before encoding starts and reset only on encode failure, so it blocks a second
     * encode and gates saving.
     */
    private boolean qrCodeCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_qrcode_activity);
        initToolbar();
        ButterKnife.bind(this);

        setTitle(R.string.chat_qrcode);

        String groupId = getIntent().getStringExtra(GROUP_ID);
        contact = Contact.fromId(groupId);

        // fetchJoinInfo only starts an asynchronous request, so showGroupInfo fills the header
        // from local data right away instead of waiting for the server.
        fetchJoinInfo();
        showGroupInfo();
    }

    private void fetchJoinInfo() {
        showDialog();
        // Requests "chat-QRCode/join/" plus the group's sId; on success the JSON object supplies
        // "id" and "code".
        PelvaraRestClient.get(this, "chat-QRCode/join/" + contact.getSId(), null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject jo, JSONArray ja, String rawResponse) {
                if (TextUtils.isEmpty(err)) {
                    qrCodeId = JsonHelp.getString(jo, "id");
                    qrCodeText = JsonHelp.getString(jo, "code");
                    tv_qrcode_msg.setText(qrCodeText);

                    // The dialog stays open through this call and is closed by the encoder's
                    // success or failure callback.
                    makeQrcode();

                } else {
                    // The dialog must be closed here, because makeQrcode, which would otherwise
                    // close it, is never reached on an error.
                    dismissDialog();
                    showToast(err);
                }
            }
        });
    }

    private void showGroupInfo() {
        iv_group_icon.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        tv_group_name.setText(contact.getFullName());
    }

    /**
     * Encodes the join link, for example "<server>chat-QRCode/42?groupId=7" for qrCodeId "42" and
     * group sId "7", where the server part comes from Account.getSslHttpUrl. Repeat calls return
     * at once while the flag is set; a failure clears it so a later call can retry.
     */
    public void makeQrcode() {
        if (qrCodeCreated)
            return;

        qrCodeCreated = true;

        // 180 dp converted to pixels for the current screen density; this is the width handed to
        // the encoder.
        int codeWidth = Utils.dpToPx(180.0F);

        int color = Color.parseColor("#000000");

        String serverUrl = Account.getInstance().getSslHttpUrl();
        String url = serverUrl +
                "chat-QRCode/" + qrCodeId + "?groupId=" + contact.getSId();

        QRCodeEncoder.encodeQRCode(url, codeWidth, color, new QRCodeEncoder.EncodeQRCodeListener() {
            @Override
            public void onEncodeSuccess(Bitmap bitmap) {
                iv_group_qrcode.setImageBitmap(bitmap);
                dismissDialog();
            }

            @Override
            public void onEncodeFailure() {
                qrCodeCreated = false;
                dismissDialog();
                showToast("获取二维码失败");
            }
        });
    }

    /**
     * Tapping the code area saves it, first asking for write storage permission with request code
     * 1, which onRequestPermissionsResult matches.
     */
    @OnClick(R.id.ll_qrcode_root)
    public void saveQRCode(View v) {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveQrCodeImage();
        } else {
            PermissionHintDialog.getInstance().requestPermissionWithHint(this, "此功能需要读取权限", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Saves a capture of the whole activity screen, not just the QR bitmap, so the saved image
     * also holds the avatar and name. An empty path from PhotoUtils is reported as a failure.
     */
    private void saveQrCodeImage() {
        if (!qrCodeCreated) {
            showToast("获取二维码信息失败,无法保存");
        } else {

            Bitmap screen = Utils.captureScreen(ChatGroupQRCodeActivity.this);
            String filePath = PhotoUtils.saveBitmapAndScan(screen);
            if (TextUtils.isEmpty(filePath)) {
                showToast("保存二维码出错");
            } else {
                showToast("保存二维码成功,保存路径:" + filePath);
            }
        }
    }

    /**
     * Forwards a join-group message built from qrCodeId and the freshly rebuilt contact. The
     * message and forwardType 4 are stored on the MessageAction singleton before the single-select
     * contact picker opens with MessageAction.buildISelect().
     */
    @OnClick(R.id.tv_recommend)
    public void recommend(View v) {

        if (TextUtils.isEmpty(qrCodeId)) {
            showToast("获取二维码信息失败,无法推荐");
            return;
        }

        contact = Contact.fromId(contact.getSId());
        showGroupInfo();

        ChatMessage message = MessageAction.buildJoinGroupMessage(qrCodeId, contact);
        MessageAction.getInstance().forwardType = 4;
        MessageAction.getInstance().forwardMessage = message;
        ContactBookActivity.runActivity(ChatGroupQRCodeActivity.this, ContactBookParam.buildSingleSelectForMsg("选择联系人",
                MessageAction.buildISelect()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Android can report an empty grantResults array when the request is interrupted,
                // so the length is checked before reading the first entry.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveQrCodeImage();
                } else {
                    showToast("权限被禁止，无法保存二维码");
                }
                break;
        }
    }
}
