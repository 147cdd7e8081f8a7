/*
 * Lets the user write, reply to, reply-all to, forward or re-edit a mail message, with the mode
 * taken from the ActionType extra. onCreate binds the views and wires the three recipient layouts,
 * the attachment upload callbacks and the bottom-bar delegate for files, images and voice input.
 * It then calls initByAction to prefill the fields from a stashed EmailDetailInfo, a serialized
 * EmailAbstract or a server request, and schedules a repeating silent draft save. Sending and
 * saving both build their body through buildMailJson from the shared attachment id and name lists,
 * the inline image ids and the recipient layouts. Results are posted on the EventBus as
 * EmailAbstract objects before the activity finishes, and a failed send falls back to a silent
 * draft save.
 */
package com.pelvara.app.oa.mail.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.BottomBarView;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.app.oa.mail.callback.AttachUploadListener;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailDetailInfo;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.model.ReplySetting;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.Utils;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑邮件页面
 */
public class EditEmailActivity extends EmailBaseActivity {

    /**
     * Intent extra key for the ActionType; initByAction treats a missing value as CREATE.
     */
    public static final String MAIL_ACTION = "mail.action";
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult reacts only to
     * this value.
     */
    public static final int PERMISSION_STORGE = 18;

    /**
     * Recipient layout for To. Both its contact chips (getContactDatas) and any address still
     * typed in its edit field (getEditText) count as recipients in validateBeforeSend and
     * buildMailJson.
     */
    @BindView(R.id.ll_mail_to)
    ContactAutoLayout toView;
    @BindView(R.id.ll_mail_cc)
    ContactAutoLayout ccView;
    @BindView(R.id.ll_mail_bcc)
    ContactAutoLayout bccView;
    @BindView(R.id.iv_add_attach)
    ImageView addAttachView;
    @BindView(R.id.wv_email_original)
    WebView originalView;
    @BindView(R.id.ll_attachments)
    AttachLayout attachLayout;
    @BindView(R.id.et_mail_subject)
    EditText subjectView;
    @BindView(R.id.et_mail_content)
    EditText contentView;
    @BindView(R.id.bottom_bar)
    BottomBarView bottomBarView;

    /**
     * Backs the bottom bar. It owns the file and image model lists that attachFiles and imageFiles
     * mirror, and it receives activity results this class does not handle itself.
     */
    CreateDelegate createDelegate;
    // 当前邮件详情
    private EmailDetailInfo detailInfo;
    /**
     * 2 × 60 × 1000 = 120000 ms, so the silent draft save runs every two minutes.
     */
    private final long autoSaveInterval = 2 * 60 * 1000L;
    /**
     * Created in onCreate after initByAction, and used only to schedule autoSaveTask, which
     * onDestroy removes.
     */
    private Handler handler;

    private Runnable autoSaveTask;
    /**
     * Set from the "results" value of each successful saveMail request, so later saves send it as
     * emailIdentity and overwrite the same draft. A successful send and the "discard" exit option
     * delete it on the server.
     */
    private String draftIdentity; //草稿唯一识别码
    /**
     * These three lists hold only contacts with a non-null, non-zero id (see bindContactLayout).
     * They are the ids preselected when the contact book is opened again.
     */
    private ArrayList<PersonalContact> toContacts = new ArrayList<>(); //收件人
    private ArrayList<PersonalContact> ccContacts = new ArrayList<>(); //抄送人
    private ArrayList<PersonalContact> bccContacts = new ArrayList<>(); // 密送人

    /**
     * attachIds and attachNames are parallel lists and must stay index-aligned: restoreAttachments
     * and onUploadError append to both, and onUploadSuccess removes the same index from both. They
     * are sent as attachFileId and attachFileName.
     */
    private ArrayList<String> attachIds = new ArrayList<>();
    private ArrayList<String> attachNames = new ArrayList<>();
    /**
     * Inline image ids copied from the original or draft message, sent as innerImageId so quoted
     * images travel with the mail.
     */
    private ArrayList<String> innerImageIds = new ArrayList<>();
    /**
     * imageFiles and attachFiles are snapshots of the delegate's lists taken after its last change
     * callback. The DataChangeListener diffs against them to find added and removed models.
     */
    private ArrayList<CommonFileModel> imageFiles = new ArrayList<>();
    private ArrayList<CommonFileModel> attachFiles = new ArrayList<>();

    /**
     * For EDIT_DRAFT this is read from the intent in getDraft. Otherwise it is created when a send
     * or a non-silent save succeeds, then posted on the EventBus.
     */
    private EmailAbstract emailAbstract;

    /**
     * Running byte count of attachments. checkAttachSize, restoreAttachments and the file picker
     * result raise it, and the upload callbacks lower it. getTotalSize adds the body sizes to it
     * for the size limit.
     */
    private long attachTotalSize;
    /**
     * HTML that buildBodyHtml appends after the typed body: the signature for CREATE, the quoted
     * original for reply and forward, or the stored body of a draft. The original-text editor
     * result replaces it.
     */
    private String originalContent;
    private ActionType actionType = ActionType.CREATE;

    /**
     * Read from SecurePref under KEY_MAIL_GROUP. When it equals GROUP_LOCAL,
     * showRecipientSourceDialog offers a third, CRM contact source.
     */
    private String groupId;
    private final static String GROUP_LOCAL = "2";
    private final static String KEY_MAIL_GROUP = "com.weibangong.mail.group_id";

    /**
     * The detail object is handed over with App.stashObject keyed by this class rather than as an
     * intent extra. initByAction takes it back with takeObject only for REPLY, REPLY_ALL and
     * FORWARD, so those actions need this overload.
     */
    public static void startAction(Context context, @NonNull EmailDetailInfo mailInfo, ActionType action) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra(MAIL_ACTION, action);
        App.stashObject(EditEmailActivity.class,mailInfo);
        context.startActivity(intent);
    }

    /**
     * Puts the abstract in the "mail.info.abstract" extra, which getDraft reads for EDIT_DRAFT.
     */
    public static void startAction(Context context, @NonNull EmailAbstract mailInfo, ActionType action) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra(MAIL_ACTION, action);
        intent.putExtra("mail.info.abstract", mailInfo);
        context.startActivity(intent);
    }

    /**
     * Opens a blank new message. initByAction then loads only the signature, if one is set.
     */
    public static void startAction(Context context) {
        Intent intent = new Intent(context, EditEmailActivity.class);
        intent.putExtra(MAIL_ACTION, ActionType.CREATE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_email);
        ButterKnife.bind(this);
        // The group id decides how many recipient sources the picker dialog offers.
        groupId = SecurePref.getInstance().getCommonString(KEY_MAIL_GROUP);
        // validateBeforeSend also returns false when the subject is empty. In that case its
        // confirmation dialog calls sendMail itself, so this guard does not block sending once the
        // user confirms.
        setNaviRightListener(R.drawable.icon_send_mail, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (validateBeforeSend()) {
                    sendMail();
                }
            }
        });
        // Back navigation and onBackPressed both end in showExitOptions, so leaving always passes
        // through the draft prompt.
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showExitOptions();
            }
        });
        setNaviTitle(getString(R.string.mail_write_email));
        // Each layout is paired with its own contact list, the id of its add icon and the id of
        // the text view that shows a checked contact's address.
        bindContactLayout(toView,toContacts,R.id.iv_add_to,R.id.tv_mail_to_addr);
        bindContactLayout(ccView,ccContacts,R.id.iv_add_cc,R.id.tv_mail_cc_addr);
        bindContactLayout(bccView,bccContacts,R.id.iv_add_bcc,R.id.tv_mail_bcc_addr);
        configWebView(originalView);
        addAttachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the storage read permission is already held, the picker opens at once.
                // Otherwise the permission is requested, and onRequestPermissionsResult opens the
                // picker only if it was granted.
                if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openFilePicker();
                } else {
                    ActivityCompat.requestPermissions(EditEmailActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},PERMISSION_STORGE);
                }
            }
        });
        // These callbacks keep attachIds, attachNames, attachTotalSize and the local and delegate
        // model lists in step with AttachLayout's uploads.
        attachLayout.setUploadListener(new AttachUploadListener() {

            @Override
            public void onUploadError(String fileName, String identity) {
                // A failed upload's name and identity are appended as a pair. They stay in the
                // send payload unless a later onUploadSuccess with the same identity removes them.
                attachNames.add(fileName);
                attachIds.add(identity);
            }

            @Override
            public void onUploadStart(CommonFileModel fileModel) {
                // Both start and progress subtract the file's length from the running total and
                // drop the model from the local lists and the delegate through removeAttachment.
                attachTotalSize -= fileModel.length();
                removeAttachment(fileModel);
            }

            @Override
            public void onUploadProgress(CommonFileModel fileModel) {
                attachTotalSize -= fileModel.length();
                removeAttachment(fileModel);
            }

            @Override
            public void onUploadSuccess(CommonFileModel fileModel,String fileName,String identity,long fileSize) {
                // The size is subtracted before the null check, so a success without an identity
                // still lowers the total.
                attachTotalSize -= fileSize;
                if (identity == null) return;
                // Linear search for the first matching id. The same index is removed from both
                // lists to keep them aligned. Example: ids [a, b] and names [x.pdf, y.doc] with
                // identity b gives index 1, leaving [a] and [x.pdf]. With no match, index equals
                // the size and nothing is removed.
                int index = 0;
                for (; index < attachIds.size(); index++) {
                    if (identity.equals(attachIds.get(index))) {
                        break;
                    }
                }
                if (index < attachIds.size()) {
                    attachIds.remove(index);
                    attachNames.remove(index);
                }
                // The model is optional here, unlike in the start and progress callbacks.
                if (fileModel != null) {
                    removeAttachment(fileModel);
                }
            }
        });
        createDelegate = new CreateDelegate(this);
        //底部功能栏
        bottomBarView.showFeature(131);
        // Recognised voice text is inserted at the cursor of whichever EditText has focus
        // (subject, body or a recipient field that is an EditText), or at the body cursor when
        // focus is elsewhere. Empty results are ignored.
        createDelegate.setVoiceCallback(new VoiceDelegate.OnVoiceCallback() {
            @Override
            public void onResult(String content) {
                if (!TextUtils.isEmpty(content)) {
                    EditText targetView = getFocusedEditText();
                    if (targetView == null) {
                        targetView = contentView;
                    }
                    int cursor = targetView.getSelectionStart();
                    Editable editable = targetView.getText();
                    editable.insert(cursor,content);
                }
            }
        });
        // Attaching after setting the voice callback means the bar's voice feature reports to the
        // callback above.
        bottomBarView.attachTo(createDelegate);
        // The delegate accepts up to 100 files and 100 images. The 50 MiB size check in
        // checkAttachSize is applied separately.
        createDelegate.setMaxFileCount(100);
        createDelegate.setMaxImageCount(100);
        // The delegate reports only that its lists changed, so each callback diffs the delegate
        // list against the last snapshot.
        createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
            @Override
            public void onFilesChange() {
                // Models in the old snapshot but no longer in the delegate are taken out of
                // AttachLayout. Example: snapshot [A, B] and delegate [B, C] gives removed [A]
                // here and new models [C] below.
                List<CommonFileModel> removed = new ArrayList<CommonFileModel>(attachFiles);
                removed.removeAll(createDelegate.getFileModels());
                for (CommonFileModel model : removed) {
                    attachLayout.removeAttach(model);
                }
                // New models must pass the size check before they are shown. A rejected model is
                // removed from the delegate list, so it is also absent from the snapshot taken
                // below.
                List<CommonFileModel> models = new ArrayList<CommonFileModel>(createDelegate.getFileModels());
                models.removeAll(attachFiles);
                for (CommonFileModel fileModel : models) {
                    if (checkAttachSize(fileModel.length())) {
                        attachLayout.addAttachFile(fileModel);
                    } else {
                        createDelegate.getFileModels().remove(fileModel);
                    }
                }
                // The subject is filled from the first newly seen model's name, and only while the
                // subject is still empty.
                fillSubjectFromFileName(models);
                // The snapshot is replaced only after the diff, so the next callback compares
                // against the current delegate state.
                attachFiles.clear();
                attachFiles.addAll(createDelegate.getFileModels());
            }

            @Override
            public void onImagesChange() {
                // Images are only checked for additions here. Removals reach imageFiles through
                // removeAttachment when an upload starts or progresses.
                List<CommonFileModel> models = new ArrayList<CommonFileModel>(createDelegate.getImageModels());
                models.removeAll(imageFiles);
                for (CommonFileModel fileModel : models) {
                    if (checkAttachSize(fileModel.length())) {
                        attachLayout.addAttachFile(fileModel);
                    } else {
                        createDelegate.getImageModels().remove(fileModel);
                    }
                }
                fillSubjectFromFileName(models);
                imageFiles.clear();
                imageFiles.addAll(createDelegate.getImageModels());
            }

            // At-user and vote changes from the shared bottom bar have no meaning in mail and are
            // ignored.
            @Override
            public void onAtUsers(List<Contact> data) {
            }

            @Override
            public void onVoteChange() {
            }
        });
        initByAction();
        handler = new Handler();
        // The task reposts itself after each run, so saves repeat every autoSaveInterval until
        // onDestroy removes it. saveDraft(true) returns at once while isEmptyMail is true.
        autoSaveTask = new Runnable() {
            @Override
            public void run() {
                saveDraft(true);
                handler.postDelayed(this,autoSaveInterval);
            }
        };
        handler.postDelayed(autoSaveTask,autoSaveInterval);
    }

    private void initByAction() {
        Intent intent = getIntent();
        // A missing or unreadable extra yields null, which falls back to CREATE.
        actionType = (ActionType) intent.getSerializableExtra(MAIL_ACTION);
        if (actionType == null) {
            actionType = ActionType.CREATE;
        }
        // These three actions read the stashed detail. If the stash is empty, the user gets a
        // toast and the activity finishes before any field is touched.
        if (actionType == ActionType.REPLY || actionType == ActionType.REPLY_ALL
                || actionType == ActionType.FORWARD) {
            detailInfo = (EmailDetailInfo) App.takeObject(EditEmailActivity.class);
            if (detailInfo == null) {
                showToast("数据传输错误，请重试");
                finish();
                return;
            }
        }
        switch (actionType) {
            case CREATE:
                // 加载签名
                String signature = ReplySetting.getSignature();
                if (!TextUtils.isEmpty(signature)) {
                    loadOriginalHtml(signature);
                    originalContent = signature;
                    TextView editSignature = (TextView) findViewById(R.id.tv_edit_original);
                    editSignature.setText(R.string.mail_edit_signature);
                    editSignature.setVisibility(View.VISIBLE);
                }
                break;
            case EDIT_DRAFT: //编辑草稿
                // Asynchronous: fields stay empty until mailInfo.do answers and fillFromJson runs.
                getDraft();
                break;
            case REPLY: //回复
                // The subject becomes the localized reply label, a colon and the original subject.
                String replySubject = getString(R.string.email_reply) + ":" + detailInfo.getSubject();
                subjectView.setText(replySubject);
                // Plain reply addresses only the original sender.
                PersonalContact replyTarget = new PersonalContact(detailInfo.getFromName(),detailInfo.getFromAddr());
                toView.addContactData(replyTarget);
                // Inline image ids of the original are kept so the quoted HTML's images are sent
                // along.
                Collections.addAll(innerImageIds,detailInfo.getImgIds());
                setupOriginalText(detailInfo);
                contentView.requestFocus();
                break;
            case REPLY_ALL: //全部回复
                String replyAllSubject = getString(R.string.email_reply_all) + ":" + detailInfo.getSubject();
                subjectView.setText(replyAllSubject);
                toView.addContactData(new PersonalContact(detailInfo.getFromName(),detailInfo.getFromAddr()));
                // Reply-all adds the sender first, then every To and Cc address except the user's
                // own, read from SecurePref. When either list has entries, the Cc/Bcc section is
                // shown and its reveal link hidden. With both lists empty, only the sender is
                // added.
                if (!detailInfo.getToContacts().isEmpty() || !detailInfo.getCcContacts().isEmpty()) {
                    String myAddress = SecurePref.getInstance().getCommonString("com.weibangong.mail.mail_user");
                    for (PersonalContact contact : detailInfo.getToContacts()) {
                        if (!myAddress.equals(contact.getEmailAddr())) {
                            toView.addContactData(contact);
                        }
                    }
                    for (PersonalContact contact : detailInfo.getCcContacts()) {
                        if (!myAddress.equals(contact.getEmailAddr())) {
                            ccView.addContactData(contact);
                        }
                    }
                    findViewById(R.id.tv_cc_bcc).setVisibility(View.GONE);
                    findViewById(R.id.ll_cc_bcc).setVisibility(View.VISIBLE);
                }
                Collections.addAll(innerImageIds,detailInfo.getImgIds());
                setupOriginalText(detailInfo);
                contentView.requestFocus();
                break;
            case FORWARD:
                // Forward builds nothing locally. requestWriteMail fetches the message under the
                // "forward" operation and fills the subject, attachments and quote from the
                // server's answer.
                requestWriteMail(detailInfo.getEmailIdentity(),detailInfo.getFolderId(),"forward");
                break;
            default:
        }
    }

    /**
     * Returns the focused view only when it is an EditText, and null otherwise, including when
     * nothing has focus.
     */
    private EditText getFocusedEditText() {
        View focusedView = getCurrentFocus();
        if (focusedView instanceof EditText) {
            return (EditText) focusedView;
        }
        return null;
    }

    /**
     * Wires one recipient layout: its add icon follows edit focus, and its list records only
     * contacts that carry an id.
     */
    private void bindContactLayout(ContactAutoLayout contactView,final List<PersonalContact> contacts,
                                   final int iconResId,final int textResId) {
        contactView.setEditable(true);
        contactView.setEditFocusListener(new ContactAutoLayout.EditFocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift as
                // focus moves.
                if (hasFocus) {
                    findViewById(iconResId).setVisibility(View.VISIBLE);
                } else {
                    findViewById(iconResId).setVisibility(View.INVISIBLE);
                }
            }
        });
        contactView.setContactSelectLis(new ContactAutoLayout.ContactSelectCallback() {
            @Override
            public void onContactAdded(View view,PersonalContact contact) {
                // Contacts without an id (zero or null), such as typed or personal-book addresses,
                // live only in the layout. This list feeds the contact book's preselection in
                // selectFromContactBook.
                if (contact.getId() != null && contact.getId() != 0) {
                    contacts.add(contact);
                }
            }

            @Override
            public void onContactRemoved(View view,PersonalContact contact) {
                // Removal uses the list's equality on PersonalContact, so the same object or an
                // equal one must be passed back.
                if (contact.getId() != null && contact.getId() != 0) {
                    contacts.remove(contact);
                }
            }

            @Override
            public void onContactChecked(View view,PersonalContact contact,boolean isChecked) {
                PelvaraLog.error("-->","on contact selected " + isChecked);
                // Checking a chip shows its address in the row's text view, and unchecking hides
                // that view again.
                if (isChecked) {
                    setTextView(textResId,contact.getEmailAddr());
                    findViewById(textResId).setVisibility(View.VISIBLE);
                } else {
                    findViewById(textResId).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 从文件名填充主题
     *
     * @param models 文件列表
     */
    private void fillSubjectFromFileName(List<CommonFileModel> models) {
        // Runs only while the subject is empty and at least one model is given. The extension is
        // cut at the last dot: "report.final.pdf" becomes "report.final", and "README" has no dot
        // and is used whole.
        if (!TextUtils.isEmpty(subjectView.getText()) || models.size() <= 0) return;
        String fileName = models.get(0).name;
        if (TextUtils.isEmpty(fileName)) return;
        int fileExtIndex = fileName.lastIndexOf(".");
        if (fileExtIndex != -1) {
            subjectView.setText(fileName.substring(0,fileExtIndex));
        } else {
            subjectView.setText(fileName);
        }
    }

    /**
     * Each model is looked up among files first. If it is not a file, it is treated as an image
     * and removed from both the image snapshot and the delegate.
     */
    private void removeAttachment(CommonFileModel fileModel) {
        if (attachFiles.remove(fileModel)) {
            createDelegate.removeFile(fileModel);
        } else {
            imageFiles.remove(fileModel);
            createDelegate.removeImage(fileModel);
        }
    }

    /**
     * Sets up the read-only WebView that shows originalContent: UTF-8 text, fit-to-width layout,
     * pinch zoom without on-screen controls.
     */
    private void configWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(0);
        }
        // Any link tapped in the quoted HTML is handed to an external viewer through ACTION_VIEW.
        // Returning true keeps the WebView itself from navigating away from the quote.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        // Copies the REST client's cookies for the mail base URL into the WebView cookie store
        // under the mail host name. Requests the quoted HTML makes to that host then carry the
        // same session as the API calls.
        CookieManager instance = CookieManager.getInstance();
        Map<String,String> cookies = PelvaraRestClient.getCookieMap(MailNet.getBaseUrl());
        Set<Map.Entry<String,String>> entrySet = cookies.entrySet();
        for (Map.Entry<String,String> entry : entrySet) {
            instance.setCookie(MailNet.getHostName(),entry.getKey() + "=" + entry.getValue());
        }
        // flush persists cookies on API 21 and above. Older versions need CookieSyncManager
        // created and synced instead.
        if (Build.VERSION.SDK_INT >= 21) {
            instance.flush();
        } else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 回复或转发邮件
     *
     * @param identity 邮件ID
     * @param folderId 文件夹ID
     * @param action   动作
     */
    private void requestWriteMail(String identity,int folderId,String action) {
        // Asks writeMail.do for a server-prepared version of the message for the given operation.
        // Only FORWARD calls this.
        JSONObject params = new JSONObject();
        JsonHelp.putInt(params,"folderId",folderId);
        JsonHelp.putObject(params,"emailIdentity",identity);
        JsonHelp.putObject(params,"operType",action);
        showDialog();
        PelvaraRestClient.post(this, MailNet.buildUrl("action/mail/writeMail.do"),
                MailNet.getAuthParams(),params.toString(),new MailHttpCallBack() {
                    @Override
                    public void onPreProcess() {
                        // onPreProcess runs before onMailResult, so the progress dialog is gone
                        // whether the request succeeds or fails.
                        dismissDialog();
                    }

                    @Override
                    public void onMailResult(String errMsg,JSONObject result,JSONArray errorArray,String errCode) {
                        if (result != null) {
                            PelvaraLog.error("--getExtra-->",result.toString());
                            // The stashed detail is replaced by the server's "results" object. The
                            // subject, inline image ids, attachments and quote all come from it.
                            // On a null result nothing is filled and no message is shown.
                            detailInfo = EmailDetailInfo.formJson(JsonHelp.getJSONObject(result,"results"));
                            String forwardSubject = getString(R.string.email_forward) + ":" + detailInfo.getSubject();
                            subjectView.setText(forwardSubject);
                            Collections.addAll(innerImageIds,detailInfo.getImgIds());
                            restoreAttachments(detailInfo);
                            setupOriginalText(detailInfo);
                        }
                    }
                });
    }

    /**
     * 校验邮件是否合法
     */
    private boolean validateBeforeSend() {
        // Checks run in order: all uploads finished, all uploads succeeded, any text still typed
        // in each recipient field is a valid address, at least one recipient exists, and the
        // subject is not blank. Example: valid To chips but "bob" typed in Cc fails at the Cc
        // check.
        if (!attachLayout.isUploadFinished()) {
            Toast.makeText(EditEmailActivity.this,R.string.mail_error_file_uploading,Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!attachLayout.isAllUploadSucceed()) {
            showToast(R.string.mail_error_file_upload_failed);
            return false;
        }
        if (!TextUtils.isEmpty(toView.getEditText().trim()) && !StringUtils.isEmail(toView.getEditText())) {
            Toast.makeText(this,"收件人邮箱地址不合法",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(ccView.getEditText().trim()) && !StringUtils.isEmail(ccView.getEditText())) {
            Toast.makeText(this,"抄送人邮箱地址不合法",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(bccView.getEditText().trim()) && !StringUtils.isEmail(bccView.getEditText())) {
            Toast.makeText(this,"密送人邮箱地址不合法",Toast.LENGTH_SHORT).show();
            return false;
        }
        // A recipient counts whether it is a chip or valid typed text, and in any of the three
        // fields.
        if (TextUtils.isEmpty(toView.getEditText().trim()) && toView.getContactDatas().isEmpty()
                && TextUtils.isEmpty(ccView.getEditText().trim()) && ccView.getContactDatas().isEmpty()
                && TextUtils.isEmpty(bccView.getEditText().trim()) && bccView.getContactDatas().isEmpty()) {
            Toast.makeText(EditEmailActivity.this,
                    R.string.mail_send_error_no_receiver,Toast.LENGTH_SHORT).show();
            return false;
        }
        // A blank subject shows a confirmation and returns false. Its OK button dismisses the
        // dialog and calls sendMail directly, without running these checks again.
        if (TextUtils.isEmpty(subjectView.getText().toString().trim())) {
            showDialog(getString(R.string.mail_warring_subject),true,
                    getString(R.string.mail_warring_send_with_no_subject),
                    getString(R.string.mail_ok),new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                            sendMail();
                        }
                    },
                    getString(R.string.mail_cancel),new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (mCustomTitleContentDialog != null) {
                                mCustomTitleContentDialog.dismiss();
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * 构造邮件JSON数据
     *
     * @return 以json格式的形式封装发送邮件的必要参数
     */
    private JSONObject buildMailJson() {
        // Each recipient array holds the layout's chips plus the typed text when it is a valid
        // address; typed text is used as both name and address.
        JSONObject mailJson = new JSONObject();
        try {
            JSONArray toArray = new JSONArray();
            for (PersonalContact contact : toView.getContactDatas()) {
                toArray.put(Utils.toContactJson(contact.getContactName(),contact.getEmailAddr()));
            }
            String toEdit = toView.getEditText();
            if (!TextUtils.isEmpty(toEdit) && StringUtils.isEmail(toEdit)) {
                toArray.put(Utils.toContactJson(toEdit,toEdit));
            }
            mailJson.put("to",toArray);
            JSONArray ccArray = new JSONArray();
            for (PersonalContact contact : ccView.getContactDatas()) {
                ccArray.put(Utils.toContactJson(contact.getContactName(),contact.getEmailAddr()));
            }
            String ccEdit = ccView.getEditText();
            if (!TextUtils.isEmpty(ccEdit) && StringUtils.isEmail(ccEdit)) {
                ccArray.put(Utils.toContactJson(ccEdit,ccEdit));
            }
            mailJson.put("cc",ccArray);
            JSONArray bccArray = new JSONArray();
            for (PersonalContact contact : bccView.getContactDatas()) {
                bccArray.put(Utils.toContactJson(contact.getContactName(),contact.getEmailAddr()));
            }
            String bccEdit = bccView.getEditText();
            if (!TextUtils.isEmpty(bccEdit) && StringUtils.isEmail(bccEdit)) {
                bccArray.put(Utils.toContactJson(bccEdit,bccEdit));
            }
            mailJson.put("bcc",bccArray);
            // The subject is trimmed, and the body comes from buildBodyHtml. The id and name
            // arrays are copied from the lists as they are at call time.
            mailJson.put("subject",subjectView.getText().toString().trim())
                    .put("text",buildBodyHtml())
                    .put("innerImageId",new JSONArray(innerImageIds))
                    .put("attachFileId",new JSONArray(attachIds))
                    .put("attachFileName",new JSONArray(attachNames));
            int fid;
            // Reply and reply-all send their operation with the source folder and message id.
            // Forward sends its operation and folder only. CREATE and EDIT_DRAFT add neither.
            switch (actionType) {
                case REPLY: //回复
                    mailJson.put("operType","reply");
                    fid = detailInfo.getFolderId();
                    mailJson.put("folderId",fid);
                    mailJson.put("originalEid",detailInfo.getEmailIdentity());
                    break;
                case REPLY_ALL: //回复全部
                    mailJson.put("operType","replyall");
                    fid = detailInfo.getFolderId();
                    mailJson.put("folderId",fid);
                    mailJson.put("originalEid",detailInfo.getEmailIdentity());
                    break;
                case FORWARD: //转发
                    fid = detailInfo.getFolderId();
                    mailJson.put("folderId",fid);
                    mailJson.put("operType","forward");
                    break;
                default:
            }
        } catch (JSONException e) {
            PelvaraLog.error(EditEmailActivity.this.getClass().getName(),e.toString());
        }
        return mailJson;
    }

    /**
     * 构建草稿JSON
     * @return 以json格式的形式封装发送邮件的必要参数
     */
    private JSONObject buildDraftJson() {
        // Starts from the send payload, then overwrites folderId with 4. It adds draftIdentity
        // once a save has succeeded, so repeated saves target the same stored draft.
        JSONObject draftJson = buildMailJson();
        try {
            draftJson.put("folderId", 4);
            if (!TextUtils.isEmpty(draftIdentity)) {
                draftJson.put("emailIdentity",draftIdentity);
            }
        } catch (JSONException e) {
            PelvaraLog.error(EditEmailActivity.this.getClass().getName(),e.toString());
        }
        return draftJson;
    }

    /**
     * 发送邮件
     */
    private void sendMail() {
        // The dialog is dismissed in onMailResult here, not in onPreProcess.
        showDialog();
        PelvaraRestClient.post(this,MailNet.buildUrl("action/mail/sendMail.do"),MailNet.getAuthParams(),buildMailJson().toString(),
                new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errMsg,JSONObject result,JSONArray errorArray,String errCode) {
                        dismissDialog();
                        if (result != null) {
                            showToast(R.string.mail_send_succeed);
                            // When an opened draft is sent, that draft is deleted on the server,
                            // and its abstract is posted with folder id -1. Otherwise a new
                            // abstract is built with folder id 2, read status 1 and the server's
                            // "results" as its id, then posted.
                            if (actionType.equals(ActionType.EDIT_DRAFT)) {
                                deleteDraftRemote(emailAbstract.getEid());
                                emailAbstract.setFolderId(-1);
                                EventBus.getDefault().post(emailAbstract);
                            } else {
                                emailAbstract = new EmailAbstract();
                                emailAbstract.setCreateTime(System.currentTimeMillis());
                                emailAbstract.setSubject(subjectView.getText().toString().trim());
                                emailAbstract.setToName(Utils.joinContactNames(toView.getContactDatas(),","));
                                emailAbstract.setFolderId(2);
                                emailAbstract.setReadStatus(1);
                                emailAbstract.setEid(JSONUtils.getString(result,"results"));
                                EventBus.getDefault().post(emailAbstract);
                            }
                            // A draft created by auto-save during this session is deleted too, so
                            // sending leaves no stray copy.
                            if (!TextUtils.isEmpty(draftIdentity)) {
                                deleteDraftRemote(draftIdentity);
                            }
                            EditEmailActivity.this.finish();
                        } else {
                            // Any null result is treated as a failed send.
                            handleSendFailure(errCode,errMsg);
                        }
                    }
                });
    }

    /**
     * Newlines in the typed body become "</br>", then "</br>" and originalContent are appended.
     * Example: body "Hi\nBob" with no originalContent gives "Hi</br>Bob</br>". The default branch,
     * without the appended part, applies only to actions not listed.
     */
    private String buildBodyHtml() {
        String html;
        switch (actionType) {
            case REPLY:
            case REPLY_ALL:
            case FORWARD:
            case EDIT_DRAFT:
                html = contentView.getText().toString().replace("\n","</br>") +
                        "</br>" + (originalContent == null ? "" : originalContent);
                break;
            case CREATE:
                html = contentView.getText().toString().replace("\n","</br>") +
                        "</br>" + (originalContent == null ? "" : originalContent);
                break;
            default:
                html = contentView.getText().toString().replace("\n","</br>");
        }
        if (html == null) {
            html = "";
        }
        return html;
    }

    /**
     * Generic content picker for any MIME type; onActivityResult matches request code 111.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, 111);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Only one permission is requested, so only the first grant result is checked.
        if (requestCode == PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                showToast("权限被禁止，无法选择附件");
            }
        }
    }

    /**
     * Saves the current content to the server as a draft, skipping empty mail. Silent mode (the
     * timer and failed sends) shows no dialog or toast and stays on screen. Non-silent mode (the
     * exit sheet) shows progress, posts list updates and finishes on success.
     */
    public void saveDraft(final boolean silent) {
        if (isEmptyMail())
            return;
        if (!silent) {
            showDialog();
        }
        PelvaraRestClient.post(this,MailNet.buildUrl("action/mail/saveMail.do"),
                MailNet.getAuthParams(),buildDraftJson().toString(),new MailHttpCallBack() {

                    @Override
                    public void onMailResult(String errMsg,JSONObject result,JSONArray errorArray,String errCode) {
                        if (result != null) {
                            // Every successful save updates draftIdentity, including silent ones,
                            // so the next save overwrites this draft.
                            draftIdentity = JSONUtils.getString(result,"results");
                            if (!silent) {
                                // When an opened draft is saved explicitly, its old id is deleted
                                // and announced with folder id -1. The same abstract is then
                                // reposted with the new id and folder id 4, the same folder
                                // buildDraftJson writes.
                                if (actionType.equals(ActionType.EDIT_DRAFT)) {
                                    deleteDraftRemote(emailAbstract.getEid());
                                    EmailAbstract deleteMail = new EmailAbstract();
                                    deleteMail.setEid(emailAbstract.getEid());
                                    deleteMail.setFolderId(-1);
                                    EventBus.getDefault().post(deleteMail);
                                    emailAbstract.setSubject(subjectView.getText().toString().trim());
                                    emailAbstract.setToName(Utils.joinContactNames(toView.getContactDatas(),","));
                                    emailAbstract.setCreateTime(System.currentTimeMillis());
                                    emailAbstract.setEid(draftIdentity);
                                    emailAbstract.setFolderId(4);
                                    EventBus.getDefault().post(emailAbstract);
                                } else {
                                    emailAbstract = new EmailAbstract();
                                    emailAbstract.setEid(draftIdentity);
                                    emailAbstract.setFolderId(4);
                                    emailAbstract.setCreateTime(System.currentTimeMillis());
                                    emailAbstract.setSubject(subjectView.getText().toString().trim());
                                    emailAbstract.setToName(Utils.joinContactNames(toView.getContactDatas(),","));
                                    emailAbstract.setReadStatus(1);
                                    EventBus.getDefault().post(emailAbstract);
                                }
                                showToast("保存成功！");
                                finish();
                            }
                        } else if (!silent) {
                            showToast(errMsg);
                        }
                    }

                    @Override
                    public void onPreProcess() {
                        // The dialog is dismissed only when this save showed it.
                        if (!silent) {
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * Loads the draft named by the intent's abstract. Its id, folder and read status go to
     * mailInfo.do, and the "results" object is handed to fillFromJson. A failure shows the server
     * message.
     */
    public void getDraft() {
        emailAbstract = (EmailAbstract) getIntent().getSerializableExtra("mail.info.abstract");
        JSONObject params = new JSONObject();
        try {
            params.put("emailIdentity",emailAbstract.getEid());
            params.put("folderId",emailAbstract.getFolderId());
            params.put("status",emailAbstract.getReadStatus());
        } catch (JSONException e) {
            PelvaraLog.error(EditEmailActivity.this.getClass().getName(),e.toString());
        }
        PelvaraRestClient.post(this, MailNet.buildUrl("action/mail/mailInfo.do"),
                MailNet.getAuthParams(),params.toString(),new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errMsg,JSONObject result,JSONArray errorArray,String errCode) {
                        if (result != null) {
                            fillFromJson(JSONUtils.getJSONObject(result,"results"));
                        } else {
                            showToast(errMsg);
                        }
                    }
                });
    }

    /**
     * The recipient layouts are replaced wholesale from the draft. The stored body goes into
     * originalContent and the WebView rather than the editable body field. The typed body
     * therefore starts empty, and the stored HTML is appended after it on send or save.
     */
    private void fillFromJson(JSONObject draftJson) {
        detailInfo = EmailDetailInfo.formJson(draftJson);
        toView.setContactDatas(detailInfo.getToContacts());
        ccView.setContactDatas(detailInfo.getCcContacts());
        bccView.setContactDatas(detailInfo.getBccContacts());
        subjectView.setText(detailInfo.getSubject());
        originalContent = detailInfo.getMailContent();
        loadOriginalHtml(originalContent);
        // The edit label lets the user change the stored draft body through the original-text
        // editor.
        findViewById(R.id.tv_edit_original).setVisibility(View.VISIBLE);
        Collections.addAll(innerImageIds,detailInfo.getImgIds());
        restoreAttachments(detailInfo);
    }

    /**
     * Only the subject, the body and the attachment ids count. A message with recipients but
     * nothing else is treated as empty, so leaving closes it without the draft prompt, and
     * auto-save skips it.
     */
    public boolean isEmptyMail() {
        if (TextUtils.isEmpty(subjectView.getText().toString().trim()) &&
                TextUtils.isEmpty(contentView.getText().toString().trim()) &&
                attachIds.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Appends the message's attachment ids and names, and shows each restored attachment as an
     * already uploaded remote entry. Each one's size is added to attachTotalSize so it counts
     * against the limit. Sizes and urls are read at the same index as the names.
     */
    private void restoreAttachments(EmailDetailInfo info) {
        Collections.addAll(attachIds,info.getAttachIds());
        Collections.addAll(attachNames,info.getAttachNames());
        long[] sizes = info.getAttachSizes();
        String[] urls = info.getAttachUrls();
        for (int i = 0; i < attachNames.size(); i++) {
            attachTotalSize += sizes[i];
            attachLayout.addRemoteAttach(attachNames.get(i),attachIds.get(i),sizes[i],urls[i],true);
        }
    }

    /**
     * Builds the quoted block: the signature, a forward or reply header, then From, Date, Subject,
     * To and Cc lines and the original body, joined with "</br>". The block becomes
     * originalContent and is shown in the WebView. Example: To addresses ["a@x", "b@x"] become
     * "a@x, b@x".
     */
    public void setupOriginalText(EmailDetailInfo info) {
        StringBuilder originalBody = new StringBuilder();
        String signature = ReplySetting.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            originalBody.append(signature);
            originalBody.append("</br></br>");
        }
        // CREATE and EDIT_DRAFT get no header line, only the fields that follow.
        if (actionType == ActionType.FORWARD) {
            originalBody.append("</br></br>");
            originalBody.append(getString(R.string.email_forward_header));
        } else if (actionType == ActionType.REPLY || actionType == ActionType.REPLY_ALL) {
            originalBody.append("</br></br>");
            originalBody.append(getString(R.string.email_reply_header));
        }
        originalBody.append("</br>");
        originalBody.append(getString(R.string.mail_from)).append(":  <b>");
        // Angle brackets around the sender address are escaped as &lt; and &gt; so the HTML view
        // shows them instead of parsing a tag.
        originalBody.append(info.getFromName()).append("</b>&lt;");
        originalBody.append(info.getFromAddr()).append("&gt;</br>");
        originalBody.append(getString(R.string.email_date)).append(":  ");
        originalBody.append(DateUtils.formatWithPattern(info.getSendTime(),"yyyy年M月d日 HH:mm:ss")).append("</br>");
        originalBody.append(getString(R.string.mail_subject)).append(":  ").append(info.getSubject());
        String[] to = info.getToAddrs();
        if (to.length > 0) {
            originalBody.append("</br>").append(getString(R.string.mail_to)).append(":  ");
            for (int i = 0; i < to.length; i++) {
                if (i > 0) {
                    originalBody.append(", ").append(to[i]);
                } else {
                    originalBody.append(to[i]);
                }
            }
        }
        // The same array variable is reused for the Cc addresses, and an empty Cc list adds no
        // line.
        to = info.getCcAddrs();
        if (to.length > 0) {
            originalBody.append("</br>").append(getString(R.string.mail_cc)).append(":  ");
            for (int i = 0; i < to.length; i++) {
                if (i > 0) {
                    originalBody.append(", ").append(to[i]);
                } else {
                    originalBody.append(to[i]);
                }
            }
        }
        originalBody.append("</br>").append(info.getMailContent());
        originalContent = originalBody.toString();
        loadOriginalHtml(originalContent);
        findViewById(R.id.tv_edit_original).setVisibility(View.VISIBLE);
    }

    /**
     * Loading with the mail base URL lets relative links and image paths in the HTML resolve
     * against the mail server, using the cookies copied in configWebView.
     */
    private void loadOriginalHtml(String html) {
        originalView.setVisibility(View.VISIBLE);
        originalView.loadDataWithBaseURL(MailNet.getBaseUrl(),wrapHtml(html),"text/html","UTF-8",null);
    }

    /**
     * Wraps the fragment in a page with a device-width viewport, automatic image sizing and a grey
     * background, so quoted mail fits the screen.
     */
    private String wrapHtml(String html) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" " +
                "\"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">" +
                "<head><meta name=\"viewport\" " +
                "content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> " +
                "<style>img{width:auto; height:auto;}</style></head><body bgcolor=\"#F7F7F7\">" +
                html +
                "</body></html>";
    }

    /**
     * The draft is saved silently first, so the content survives on the server whatever the error.
     * One specific server code shows a password-update prompt. Every other code shows the server's
     * own message.
     */
    private void handleSendFailure(String code,String message) {
        saveDraft(true);
        PelvaraLog.error("--send fail-->","code: " + code + "  msg: " + message);
        if ("senderr-SEND_MAIL_002".equals(code)) {
            showToast(R.string.email_update_pass_toast);
        } else showToast(message);
    }

    /**
     * The limit is 52428800 bytes, that is 50 × 1024 × 1024, covering body text plus attachments.
     * The running total grows only when the file is accepted. Example: 49 MiB used plus a 2 MiB
     * file gives 51 MiB, which is over the limit, so a toast is shown and the total is unchanged.
     */
    private boolean checkAttachSize(long attachSize) {
        if (getTotalSize() + attachSize > 52428800L) {
            showToast(R.string.mail_attach_too_large);
            return false;
        } else {
            attachTotalSize += attachSize;
            return true;
        }
    }

    /**
     * Sums the byte length of the detail's body (when a detail is loaded), the running attachment
     * total and the typed body, using the platform default charset.
     */
    private long getTotalSize() {
        return (detailInfo != null ? detailInfo.getMailContent().getBytes().length : 0)
                + attachTotalSize + contentView.getText().toString().getBytes().length;
    }

    /**
     * Deletes one message from folder 4 and ignores the result. The application context is used
     * because callers usually call finish() right after.
     */
    private void deleteDraftRemote(String eid) {
        JSONObject params = new JSONObject();
        JsonHelp.putObject(params,"folderIds",new JSONArray().put(4));
        JsonHelp.putObject(params,"emailIdentitys",new JSONArray().put(eid));
        PelvaraRestClient.post(App.application,MailNet.buildUrl("action/index/delMailMulF.do"),
                MailNet.getAuthParams(),params.toString(),new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String errMsg,JSONObject result,JSONArray errorArray,String errCode) {
                    }
                });
    }

    /**
     * 显示收件人来源Dialog
     * @param addTo 0 收件人，1 抄送人，其他 密送人
     */
    private void showRecipientSourceDialog(final int addTo) {
        // Two sources are listed by default, and a third (CRM) only when groupId equals
        // GROUP_LOCAL. Position 2 can therefore be chosen only in that case.
        CharSequence[] items;
        if (GROUP_LOCAL.equals(groupId)) {
            items = new CharSequence[]{
                    getString(R.string.mail_wbg_contact),
                    getString(R.string.mail_personal_contact),
                    getString(R.string.mail_crm_contact)
            };
        } else {
            items = new CharSequence[]{
                    getString(R.string.mail_wbg_contact),
                    getString(R.string.mail_personal_contact),
            };
        }
        new MaterialDialog.Builder(this).items(items).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog,View itemView,int position,CharSequence text) {
                // Position 0 opens the company contact book. Positions 1 and 2 open the personal
                // and CRM pickers seeded with the layout's current chips, and each replaces those
                // chips with the returned selection. addTo picks the layout: 0 is To, 1 is Cc, and
                // anything else is Bcc.
                if (position == 0) {
                    if (addTo == 0) {
                        selectFromContactBook(toView,toContacts);
                    } else if (addTo == 1) {
                        selectFromContactBook(ccView,ccContacts);
                    } else {
                        selectFromContactBook(bccView,bccContacts);
                    }
                } else if (position == 1) { //加载个人通讯录
                    if (addTo == 0) {
                        MailContactActivity.invoke(EditEmailActivity.this, toView.getContactDatas(),
                                new MailContactBookParam.IMailSelect() {
                            @Override
                            public boolean onItemSelect(List<PersonalContact> selected,int type) {
                                toView.setContactDatas(selected);
                                toView.requestEditFocus();
                                return true;
                            }
                        });
                    } else if (addTo == 1) {
                        MailContactActivity.invoke(EditEmailActivity.this, ccView.getContactDatas(),
                                new MailContactBookParam.IMailSelect() {
                            @Override
                            public boolean onItemSelect(List<PersonalContact> selected,int type) {
                                ccView.setContactDatas(selected);
                                ccView.requestEditFocus();
                                return true;
                            }
                        });
                    } else {
                        MailContactActivity.invoke(EditEmailActivity.this, bccView.getContactDatas(),
                                new MailContactBookParam.IMailSelect() {
                            @Override
                            public boolean onItemSelect(List<PersonalContact> selected,int type) {
                                bccView.setContactDatas(selected);
                                bccView.requestEditFocus();
                                return true;
                            }
                        });
                    }
                } else if (position == 2) { //crm客户联系人
                    if (addTo == 0) {
                        MailCrmContactActivity.invoke(EditEmailActivity.this, toView.getContactDatas(),
                                new MailContactBookParam.IMailSelect() {
                            @Override
                            public boolean onItemSelect(List<PersonalContact> selected,int type) {
                                toView.setContactDatas(selected);
                                toView.requestEditFocus();
                                return true;
                            }
                        });
                    } else if (addTo == 1) {
                        MailCrmContactActivity.invoke(EditEmailActivity.this, ccView.getContactDatas(),
                                new MailContactBookParam.IMailSelect() {
                            @Override
                            public boolean onItemSelect(List<PersonalContact> selected,int type) {
                                ccView.setContactDatas(selected);
                                ccView.requestEditFocus();
                                return true;
                            }
                        });
                    } else {
                        MailCrmContactActivity.invoke(EditEmailActivity.this, bccView.getContactDatas(),
                                new MailContactBookParam.IMailSelect() {
                            @Override
                            public boolean onItemSelect(List<PersonalContact> selected,int type) {
                                bccView.setContactDatas(selected);
                                bccView.requestEditFocus();
                                return true;
                            }
                        });
                    }
                }
            }
        }).build().show();
    }

    /**
     * Opens the contact book with the ids already chosen through it preselected. On return, each
     * chosen user becomes a chip with an id. Earlier picks not chosen again are removed from the
     * layout, and the list is replaced by the new selection. Example: list [1, 2] and picks [2, 3]
     * remove 1, leaving the list as [2, 3].
     */
    private void selectFromContactBook(final ContactAutoLayout toEmails,final List<PersonalContact> contacts) {
        List<Long> ids = new ArrayList<>();
        for (PersonalContact contact : contacts) {
            ids.add(contact.getId());
        }
        ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectUserParam("通讯录",ids,
                new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> userIds,int type) {
                List<PersonalContact> selected = new ArrayList<PersonalContact>();
                for (Long id : userIds) {
                    UserObj userObj = UserObj.fromUserId(id);
                    PersonalContact contact = new PersonalContact(userObj.getFullName(),
                            userObj.getEmail());
                    contact.setId(userObj.getId());
                    selected.add(contact);
                    toEmails.addContactData(contact);
                }
                // removeAll matches by PersonalContact equality, leaving only earlier contacts the
                // user dropped. Those are then removed from the layout.
                contacts.removeAll(selected);
                toEmails.removeContactData(contacts);
                contacts.clear();
                contacts.addAll(selected);
                return true;
            }
        });
        contactBookParam.parentId = -7L;
        // 没有邮箱的用户被过滤掉
        contactBookParam.filter = new ContactBookParam.IFilter() {
            @Override
            public boolean accept(Contact contact) {
                return contact instanceof UserObj && TextUtils.isEmpty(((UserObj) contact).getEmail());
            }
        };
        ContactBookActivity.runActivity(this,contactBookParam);
    }

    /**
     * Empty mail closes at once. Otherwise a sheet offers a non-silent save, which finishes on
     * success, or discard. Discard deletes only a draft created by this session's saves before
     * finishing, and leaves the draft that was opened.
     */
    private void showExitOptions() {
        if (isEmptyMail()) {
            finish();
            return;
        }
        ArrayList<ActionSheetItem> sheetList = new ArrayList<>();
        sheetList.add(new ActionSheetItem("保存到草稿箱", R.color.official_blue, new ActionSheetItem
                .OnSheetItemClickListener() {
            @Override
            public void onItemClick(View clickView,Dialog dialog) {
                saveDraft(false);
            }
        }));
        sheetList.add(new ActionSheetItem("不保存",R.color.color_red, new ActionSheetItem
                .OnSheetItemClickListener() {
            @Override
            public void onItemClick(View clickView,Dialog dialog) {
                if (draftIdentity != null) {
                    deleteDraftRemote(draftIdentity);
                }
                finish();
            }
        }));
        // The sheet closes itself when an item is tapped, so neither handler dismisses it.
        new ActionSheetAlertDialog(this,sheetList,true).setDismissOnItemClick(true).show();
    }

    @Override
    public void onBackPressed() {
        // The system back button shows the same exit sheet as the navigation button.
        showExitOptions();
    }

    @Override
    protected void onDestroy() {
        PelvaraLog.error("--on destroy-->",handler.toString());
        // Stops the repeating auto-save, so no save runs against a destroyed activity.
        handler.removeCallbacks(autoSaveTask);
        super.onDestroy();
    }

    @OnClick({R.id.iv_add_to,R.id.tv_cc_bcc,R.id.iv_add_cc,R.id.iv_add_bcc,R.id
            .tv_edit_original})
    void click(View view) {
        // The add icons open the source dialog for To (0), Cc (1) or Bcc (2). The Cc/Bcc link
        // reveals that section and focuses Cc. The edit label opens the original-text editor with
        // originalContent, titled for a signature only in CREATE mode.
        switch (view.getId()) {
            case R.id.iv_add_to:
                showRecipientSourceDialog(0);
                // Records an analytics timed event each time a recipient source dialog is opened.
                PelvaraAgent.trackTimedEvent("M00085");
                break;
            case R.id.tv_cc_bcc:
                view.setVisibility(View.GONE);
                findViewById(R.id.ll_cc_bcc).setVisibility(View.VISIBLE);
                ccView.requestEditFocus();
                break;
            case R.id.iv_add_cc:
                showRecipientSourceDialog(1);
                PelvaraAgent.trackTimedEvent("M00085");
                break;
            case R.id.iv_add_bcc:
                showRecipientSourceDialog(2);
                PelvaraAgent.trackTimedEvent("M00085");
                break;
            case R.id.tv_edit_original:
                EditOriginalActivity.startAction(EditEmailActivity.this,
                        getString(actionType == ActionType.CREATE ? R.string.mail_edit_signature :
                                R.string.email_edit_original), originalContent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Picker results (request code 111) are size-checked against the same 50 MiB limit inline
        // and added straight to AttachLayout, not through the delegate. A URI that yields no file
        // path is ignored without a message.
        if (resultCode == RESULT_OK && requestCode == 111 && data != null) {
            String path = FileUtils.getPathFromUri(data.getData());
            if (path != null) {
                File file = new File(path);
                if (getTotalSize() + file.length() > 52428800L) {
                    showToast(R.string.mail_attach_too_large);
                    return;
                }
                attachTotalSize += file.length();
                attachLayout.addAttachFile(CommonFileModel.fromLocalPath(path));
            }
        } else if (resultCode == RESULT_OK && requestCode == 110 && data != null) {
            originalContent = (String) App.takeObject(EditOriginalActivity.class);
            loadOriginalHtml(originalContent);
        } else {
            // Everything else, including a cancelled or data-less picker result, goes to the
            // delegate, which handles its own file, image and voice requests.
            createDelegate.handleActivityResult(requestCode,resultCode,data);
        }
    }
}
