/*
 * Receives content shared from other apps through VIEW, SEND and SEND_MULTIPLE intents and offers
 * two targets on the same pair of buttons. Text or links get "to contact", sent as a text message
 * or as a link card with an optional uploaded icon, and "to share post". Files get "to contact"
 * and "to network disk". handleIntent picks the branch, each branch rebinds both buttons, and each
 * target, once chosen and enabled, ends in finish. If no user is logged in, the login screen opens
 * on top and a LoginEvent with status 2 closes this screen.
 */
package com.pelvara.app.oa.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.module.FeatureDisableDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShareEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_entrance);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareEntranceActivity.this.finish();
            }
        });
        ContactDoc.getInstance();
        handleIntent();
        // The intent is already parsed and the buttons bound before this check. EventBus
        // registration happens only in this branch, which is why onDestroy checks isRegistered
        // before unregistering.
        if (!Account.getInstance().isLogin()) {
            EventBus.getDefault().register(this);
            startActivity(OALoginActivity.getIntent(this, true));
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        // VIEW uses the data URI; without one, only a toast is shown and the screen stays open.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri fileUri = (Uri) intent.getData();
            if (fileUri != null) {
                handleSendFile(fileUri);
            } else {
                Toast.makeText(this, "加载资源出错，无法打开文件～", Toast.LENGTH_SHORT).show();
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Text with neither a body nor a subject falls back to an attached stream, if there is
            // one; otherwise no branch here binds the buttons.
            if (type.startsWith("text/")) {
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(title)) {
                    if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                        handleSendFile((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                    }
                } else {
                    showShareButtons(text, title);
                }
            } else if (type.startsWith("image/")) {
                // An image share whose text contains a URL is treated as a link, so the image can
                // become the card's icon in showShareButtons. Otherwise the image itself is sent
                // as a file.
                Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String rectUrl = CommonFunc.extractUrl(text);
                if (!TextUtils.isEmpty(rectUrl)) {
                    showShareButtons(text, title);
                } else {
                    handleSendFile(fileUri);
                }
            } else {
                // Any other MIME type is sent as a file; a missing stream yields an empty path
                // list through handleSendFile.
                handleSendFile((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> fileList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A null or empty list does nothing and leaves the screen open. Any other action, or a
            // SEND without a type, closes the screen at once.
            if (!CollectionUtils.isNullOrEmptyList(fileList)) handleSendMultipleFiles(fileList);
        } else {
            finish();
        }
    }

    /**
     * Stores a link-card message with forward type 7 in the MessageAction singleton before opening
     * a single-select contact picker with the visible chat ids.
     */
    void forwardUrlCard(String title, String desc,
                        String url, String iconUrl) {
        MessageAction.getInstance().forwardType = 7;
        MessageAction.getInstance().forwardMessage = (MessageAction.getInstance()
                .buildUrlCardMessage(title, url, iconUrl, null, null, desc));
        ContactBookActivity.runActivity(this, ContactBookParam.buildSingleSelectForForword("选择联系人",
                ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect()), false);
    }

    void uploadIconAndForward(final String title, final String desc,
                              final String url, String imageUrl) {
        // Without an image path, the card is forwarded with no icon right away.
        if (TextUtils.isEmpty(imageUrl)) {
            this.forwardUrlCard(title, desc, url, null);
            finish();
            return;
        }
        // The icon is written to a fixed file name in the cache directory, so each share
        // overwrites the previous one.
        File outFile = new File(getCacheDir().getAbsolutePath(), "share_icon.jpeg");
        PhotoUtils.decodeAndSave(imageUrl, 80, 80, outFile);
        // finish runs only inside the callbacks, so the screen stays open until the upload
        // completes or fails. A null result and an error both forward the card without an icon.
        UploadMangerUtils.uploadFile(outFile.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile result) {
                String iconUrl = null;
                if (result != null) {
                    iconUrl = result.url;
                }
                forwardUrlCard(title, desc, url, iconUrl);
                finish();
            }

            @Override
            public void onError() {
                forwardUrlCard(title, desc, url, null);
                finish();
            }
        });
    }

    /**
     * Binds both buttons for text content; the listeners capture content and title as they were
     * when this ran.
     */
    void showShareButtons(final String content, final String title) {
        PelvaraLog.info("share text ", content);
        ((ImageView) findViewById(R.id.img_share_btn1)).setImageResource(R.drawable.share_to_contact);
        ((TextView) findViewById(R.id.text_share_btn1)).setText(R.string.share_to_contact_people);
        ((ImageView) findViewById(R.id.img_share_btn2)).setImageResource(R.drawable.share_to_share);
        ((TextView) findViewById(R.id.text_share_btn2)).setText(R.string.share_to_share);
        findViewById(R.id.share_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                    return;
                }

                // Text containing a URL is sent as a card. The extracted URL is the link, the full
                // text the description and the subject the title. The shared stream becomes the
                // icon unless it lies inside this app's data directory.
                String rectUrl = CommonFunc.extractUrl(content);
                if (!TextUtils.isEmpty(rectUrl)) {
                    Uri fileUri = (Uri) ShareEntranceActivity.this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    String path = null;
                    if (fileUri != null && !isAppPrivateFile(fileUri)) {
                        path = FileUtils.getPathFromUri(fileUri);
                    }
                    uploadIconAndForward(title, content, rectUrl, path);
                    return;
                }

                // Text without a URL is forwarded as a plain text message, also with forward type
                // 7.
                MessageAction.getInstance().forwardType = 7;
                MessageAction.getInstance().forwardMessage = (MessageAction.getInstance().buildTextMessage(content));
                ContactBookParam params = ContactBookParam.buildSingleSelectForForword("选择联系人",
                        ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
                ContactBookActivity.runActivity(ShareEntranceActivity.this, params, false);
                finish();
            }
        });
        findViewById(R.id.share_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ProductVersionConfig.isShareDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    Bundle bundle = new Bundle();
                    // Subject and text are concatenated with null or empty parts dropped. For
                    // example, title "Hi" with content null gives "Hi", and both empty give "".
                    bundle.putString("share_form_other_app", "" + (TextUtils.isEmpty(title) ? "" : title) + (TextUtils.isEmpty(content) ? "" : content));
                    ShareActivity.runActivity(ShareEntranceActivity.this, bundle);
                    finish();
                }
            }
        });
    }

    public void handleSendFile(Uri uri) {
        // A null URI gives an empty list, so the buttons are still bound, with no paths.
        ArrayList<Uri> fileList = new ArrayList<>(1);
        if (uri != null) fileList.add(uri);
        this.handleSendMultipleFiles(fileList);
    }

    public void handleSendMultipleFiles(ArrayList<Uri> fileList) {
        ((ImageView) findViewById(R.id.img_share_btn1)).setImageResource(R.drawable.share_to_contact);
        ((TextView) findViewById(R.id.text_share_btn1)).setText(R.string.share_to_contact_people);
        ((ImageView) findViewById(R.id.img_share_btn2)).setImageResource(R.drawable.share_to_cloud_disk);
        ((TextView) findViewById(R.id.text_share_btn2)).setText(R.string.share_to_cloud_disk);

        // Paths are collected once here and captured by both listeners. URIs that are null, inside
        // the app's data directory, or without a resolvable path are skipped, so the list may be
        // empty.
        final ArrayList<String> paths = new ArrayList<>(fileList.size());

        for (Uri uri : fileList) {
            if (uri == null) {
                continue;
            }
            if (isAppPrivateFile(uri)) {
                continue;
            }
            String path = FileUtils.getPathFromUri(uri);
            if (path != null) {
                PelvaraLog.info("upload file : ", FileUtils.getPathFromUri(uri));
                paths.add(path);
            }
        }

        findViewById(R.id.share_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    // The path list and forward type 6 are stored in MessageAction before the
                    // picker opens.
                    MessageAction.getInstance().forwardType = 6;
                    MessageAction.getInstance().pathList = (paths);
                    ContactBookParam params = ContactBookParam.buildSingleSelectForForword("选择联系人",
                            ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
                    ContactBookActivity.runActivity(ShareEntranceActivity.this, params, false);
                    finish();
                }
            }
        });
        findViewById(R.id.share_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isNetdiskDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    NetDiskModule.getInstance().selectFolderPaths(ShareEntranceActivity.this, paths);
                    finish();
                }
            }
        });
    }

    /**
     * Only file: URIs with a path are checked; content: and other schemes return false. Canonical
     * paths resolve "..", "." and symlinks, so a path reaching the data directory through them
     * still matches. Appending the separator keeps a sibling such as "<dataDir>2" from counting as
     * inside. If canonicalization fails, the URI is treated as private (true) and callers skip it.
     */
    private boolean isAppPrivateFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * EventBus calls this on the main thread only after the registration in onCreate. loginStatus
     * 2 closes the screen; other statuses leave it open.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.loginStatus == 2) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
