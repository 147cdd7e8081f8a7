/*
 * Backs a compose screen's file, image, signature, vote, voice and mention inputs by wrapping an
 * AttachmentContainer, a signature-only DeleteableListView, a VoteElement and a VoiceDelegate, all
 * built in the constructor. Pickers and permission prompts are started from the public trigger
 * methods. The host activity must forward its results to handleActivityResult and its permission
 * results to handlePermissionResult, which finish those flows, update the container and then
 * notify the DataChangeListener. Mentions live in two stores, an id list and an id-to-label map,
 * which removeStaleNotifyUsers reconciles against the typed text. The constructor registers with
 * EventBus, so destroy must be called to unregister.
 */
package com.pelvara.app.oa.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.signature.SignatureManageActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.fileexplorer.FileExplorer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CreateDelegate {
    /**
     * Serves as the tag passed to the signature preview and is compared with PreviewEvent.path, so
     * only preview events raised from this class clear the signature view.
     */
    private static final String className = CreateDelegate.class.getName();
    protected Activity activity;

    /*图片*/
    protected final AttachmentContainer attachmentContainer;
    /**
     * Displays only the chosen signature; add and delete modes are switched off in the
     * constructor.
     */
    private final DeleteableListView imageListView;
    /**
     * Stays null until a result with request code 2333 sets it; the preview click handler reads
     * its path.
     */
    private CommonFileModel signature;
    /**
     * Set by takePhoto for the in-app camera, or from the returned URI for request code 4;
     * consumed and cleared by the request code 1/4 branch.
     */
    protected String pendingPhotoPath;
    /**
     * Both limits are compared with >=, so with the default 24 the 24th item already blocks
     * further picking; they are also passed to the pickers as the selection cap.
     */
    private int maxFileCount = 24;
    private int maxImageCount = 24;
    /**
     * True opens PhotoUtils.openCamera; false uses PhotoUtils.takePhoto, whose returned path is
     * kept in pendingPhotoPath.
     */
    protected boolean useSystemCamera;
    /**
     * True offers camera and album in the image dialog; false offers only the camera.
     */
    protected boolean fullPickerMenu = true;
    /**
     * selectAtUsers copies parentId, sourceItems and bGlobalSearch from it and calls its
     * selectDone after its own handling.
     */
    protected ContactBookParam contactParam;

    protected boolean excludeCurrentUser;

    protected DataChangeListener dataChangeListener;

    /**
     * Callbacks fired after attachment, image, vote or mention data changes, so the host can
     * refresh its UI or state.
     */
    public interface DataChangeListener {
        public void onFilesChange();

        public void onImagesChange();

        public void onVoteChange();

        public void onAtUsers(List<Contact> contacts);
    }

    /**
     * Also wires the container's edit listener to onFilesChange; passing null clears only the
     * field and leaves any earlier edit listener attached.
     */
    public void setDataChangeListener(final DataChangeListener listener) {
        dataChangeListener = listener;
        if (listener != null) {
            attachmentContainer.setEditListener(new AttachmentContainer.EditListener() {
                @Override
                public void onEditChanged() {
                    listener.onFilesChange();
                }
            });
        }
    }

    public void setMaxFileCount(int count) {
        maxFileCount = count;
    }

    public void setMaxImageCount(int count) {
        maxImageCount = count;
    }

    public void setUseSystemCamera(boolean use) {
        useSystemCamera = use;
    }

    public void setFullPickerMenu(boolean value) {
        fullPickerMenu = value;
    }

    public void setContactParam(ContactBookParam param) {
        contactParam = param;
    }

    public void setExcludeCurrentUser(boolean value) {
        excludeCurrentUser = value;
    }

    public boolean getExcludeCurrentUser() {
        return excludeCurrentUser;
    }

    /**
     * Uses the container's setFiles, whereas addImageModels uses addFiles; both refresh the
     * container afterwards.
     */
    public void addFiles(List<? extends CommonFileModel> files) {
        attachmentContainer.setFiles(files);
        attachmentContainer.refresh();
    }

    public void addImageModels(List<? extends CommonFileModel> files) {
        attachmentContainer.addFiles(files);
        attachmentContainer.refresh();
    }


    /**
     * Unlike the other add methods, this does not call refresh.
     */
    public void addImagePaths(List<String> paths) {
        attachmentContainer.setPaths(paths);
    }

    public List<CommonFileModel> getImageModels() {
        return attachmentContainer.getSelectedFiles();
    }

    public List<CommonFileModel> getAttachedModels() {
        return attachmentContainer.getUploadedFiles();
    }

    public List<String> getImagePaths() {
        return attachmentContainer.getUrls();
    }

    public List<String> getFilePaths() {
        return attachmentContainer.getImageUrls();
    }

    public void addCheckedFiles(List<CommonFileModel> files) {
        attachmentContainer.setAttachments(files);
        attachmentContainer.refresh();
    }

    public List<CommonFileModel> getPendingModels() {
        return attachmentContainer.getUploadedAttachments();
    }

    public List<CommonFileModel> getFileModels() {
        return attachmentContainer.getAttachments();
    }

    /**
     * Made editable in the constructor; fed by addVote, addVotes and the VoteModel event handler.
     */
    private final VoteElement voteElement = new VoteElement();

    public void addVote(VoteModel mv) {
        voteElement.addVote(mv);
    }

    public void addVotes(List<VoteModel> mv) {
        voteElement.addVotes(mv);
    }

    public List<VoteModel> getVotes() {
        return voteElement.getVotes();
    }

    /*提醒*/
    private final ArrayList<Long> notifyUserIds = new ArrayList<>();
    /**
     * Maps each mentioned user id to its visible label (the notify_prefix string plus the full
     * name), which removeStaleNotifyUsers looks for in the text.
     */
    private final LongSparseArray<String> notifyUserNames = new LongSparseArray<>();

    /**
     * A null list is ignored, and ids whose Contact.fromId result fails Contact.isValidContact are
     * skipped.
     */
    public void addNotifyUsers(List<Long> ids) {
        if (ids == null) {
            return;
        }
        for (int i = 0; i < ids.size(); i++) {
            Contact c = Contact.fromId(ids.get(i));
            if (Contact.isValidContact(c)) {
                notifyUserIds.add(ids.get(i));
                notifyUserNames.put(ids.get(i).longValue(), activity.getString(R.string.notify_prefix) + c.getFullName());
            }
        }
    }

    /**
     * Removes directly from the list the container returns, without a refresh or a listener call.
     */
    public void removeFile(CommonFileModel t) {
        getFileModels().remove(t);
    }

    public void removeImage(CommonFileModel t) {
        getImageModels().remove(t);
    }

    /*根据输入的notifyuserid name自动删除多余的id*/
    public void removeStaleNotifyUsers(String text) {
        // Scans the labels from the end; for each label no longer found in text, the matching id
        // is dropped. For example, with labels for ids 5 and 7 and text containing only id 7's
        // label, id 5 leaves notifyUserIds while its map entry stays. The text must not be null.
        for (int i = notifyUserNames.size() - 1; i >= 0; --i) {
            String name = notifyUserNames.valueAt(i);
            if (!text.contains(name)) {
                if (notifyUserIds.contains(notifyUserNames.keyAt(i))) {
                    // Boxing with Long.valueOf selects ArrayList.remove(Object), which removes the
                    // first equal element.
                    notifyUserIds.remove(Long.valueOf(notifyUserNames.keyAt(i)));
                }
            }
        }
    }


    /**
     * Returns the live list, so changes made by the caller affect this delegate's mention state.
     */
    public List<Long> getNotifyUserIds() {
        return notifyUserIds;
    }

    public VoteElement getVoteElement() {
        return voteElement;
    }

    public AttachmentContainer getAttachmentContainer() {
        return attachmentContainer;
    }

    public CommonFileModel getSignature() {
        return signature;
    }

    public View createVoteView(ViewGroup parent) {
        return voteElement.createView(parent);
    }

    public View getImageAddView() {
        return attachmentContainer.getGridView();
    }

    public View getFileAddView() {
        return attachmentContainer.getLayout();
    }

    public View getImageListView() {
        return imageListView;
    }

    /*触发选择文档*/
    public void pickFiles() {
        // For example, with maxFileCount 3 and 3 attachments, a message with the limit is shown
        // instead of the source dialog.
        if (attachmentContainer.getAttachments().size() >= maxFileCount) {
            showMessage(String.format(activity.getResources().getString(R.string.file_max_size_num), maxFileCount));
        } else {
            showFileSourceDialog();
        }
    }

    /*触发选择图片*/
    public void pickImages() {
        // Same limit check as pickFiles, but counted over the selected images; when under the
        // limit, the all-files-access prompt runs right after the dialog is shown.
        if (attachmentContainer.getSelectedFiles().size() >= maxImageCount) {
            showMessage(String.format(activity.getResources().getString(R.string.image_max_size_num), maxImageCount));
        } else {
            showImageSourceDialog();
            // 兼容android11，申请所有文件访问权限
            requestAllFilesAccess();
        }
    }

    /**
     * 兼容android11：引导用户开通所有文件访问权限。
     */
    public void requestAllFilesAccess() {
        // Environment.isExternalStorageManager exists only from API 30, hence the guard; while
        // access is not granted, every call shows a toast and opens the settings page for the
        // package URI given here.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                App.showToast("需要所有文件访问权限，请点击开通");
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:com.weibangong.engineering"));
                activity.startActivity(intent);
            }
        }
    }

    public void openSignatureManage() {
        SignatureManageActivity.runActivityForResult(activity, true);
    }

    public void selectAtUsers() {
        // The callback adds each valid contact to both mention stores, passes every fetched
        // contact (valid or not) to onAtUsers, forwards ids and level to contactParam.selectDone,
        // and returns true.
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(activity.getResources().getString(R.string.select_at), null, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> ids, int level) {
                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsByIds(ids);
                for (Contact c : contacts) {
                    if (Contact.isValidContact(c)) {
                        notifyUserIds.add(c.getId());
                        notifyUserNames.put(c.getId(), activity.getString(R.string.notify_prefix) + c.getFullName());
                    }
                }
                if (dataChangeListener != null) {
                    dataChangeListener.onAtUsers(contacts);
                }
                if (contactParam != null && contactParam.selectDone != null) {
                    contactParam.selectDone.onSelect(ids, level);
                }
                return true;
            }
        });
        // Only these three fields are copied from contactParam; its own select callback is chained
        // inside the callback above instead.
        if (contactParam != null) {
            param.parentId = contactParam.parentId;
            param.sourceItems = contactParam.sourceItems;
            param.bGlobalSearch = contactParam.bGlobalSearch;
        }
        // Replaces any exclude list with one holding only ContactDoc.getOrgIdHash().
        if (excludeCurrentUser) {
            param.excludeIds = new ArrayList<>();
            param.excludeIds.add(ContactDoc.getOrgIdHash());
        }
        ContactBookActivity.runActivity(activity, param);
    }

    public void openQuestionnaire() {
        // Launched with request code 766; handleActivityResult turns the returned result_data JSON
        // into a VoteModel.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("gct://questionnaire/select"));
        activity.startActivityForResult(intent, 766);
    }

    private VoiceDelegate voiceDelegate;

    /*点击录音*/
    public boolean dispatchVoiceTouch(MotionEvent event) {
        // voiceDelegate is built in the constructor, so it is non-null here.
        return voiceDelegate.onTouchEvent(event);
    }

    public void setVoiceCallback(VoiceDelegate.OnVoiceCallback voiceCallback) {
        voiceDelegate.setCallback(voiceCallback);
    }

    /**
     * The selection and required flags below are only stored and returned; nothing in this class
     * reads them.
     */
    protected boolean enableSelection;

    public void setEnableSelection(boolean value) {
        enableSelection = value;
    }

    public boolean getEnableSelection() {
        return enableSelection;
    }

    private boolean imageRequired = false;

    public void setImageRequired(boolean required) {
        imageRequired = required;
    }

    public boolean getImageRequired() {
        return imageRequired;
    }

    private boolean fileRequired = false;

    public void setFileRequired(boolean required) {
        fileRequired = required;
    }

    public boolean getFileRequired() {
        return fileRequired;
    }

    private boolean contactRequired = false;

    public void setContactRequired(boolean required) {
        contactRequired = required;
    }

    public boolean getContactRequired() {
        return contactRequired;
    }

    /**
     * Fields are set up before EventBus registration so that the event handlers find them ready;
     * each instance stays registered until destroy.
     */
    public CreateDelegate(Activity activity) {
        this.activity = activity;
        attachmentContainer = new AttachmentContainer(this.activity, true);
        imageListView = new DeleteableListView(this.activity);
        imageListView.removeAddImage();
        imageListView.setAddMode(false);
        imageListView.setDeleteMode(false);
        imageListView.setShowPicBorder(false);
        imageListView.setImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageListView.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View view, int position) {
                // Images are only added to this view in the request code 2333 branch, after
                // signature is set, so a click always has a signature path to preview at index 0.
                List<String> paths = new ArrayList<>();
                paths.add(signature.getPath());
                ScanImagesActivity.ActionForDelete(CreateDelegate.this.activity, paths, 0, className, false, false);
            }
        });
        EventBus.getDefault().register(this);
        voteElement.setEditable(true);
        voiceDelegate = new VoiceDelegate(this.activity);
    }

    /**
     * The 1001/1002 pair is handled before the RESULT_OK filter because result code 1002 is not
     * RESULT_OK and would otherwise be dropped.
     */
    public void handleActivityResult(final int requestCode,
                                     final int resultCode, final Intent data) {
        if (1002 == resultCode && requestCode == 1001) {
            if (data != null) {
                List<CommonFileModel> files = FileExplorer.getSelectedFiles(data);
                attachmentContainer.setAttachments(files);
                if (dataChangeListener != null) {
                    dataChangeListener.onFilesChange();
                }
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Any exception, such as null data, malformed JSON or a missing extra, is logged and
        // swallowed, so a branch can stop part way with the container already changed.
        try {
            switch (requestCode) {
                // Code 1 relies on pendingPhotoPath set by takePhoto before the camera opened;
                // code 4 reads the path from the returned URI instead.
                case 1:
                case 4:
                    // 将选择后的照片添加到选择列表中
                    if (4 == requestCode) {
                        pendingPhotoPath = data.getData().getPath();
                    }
                    if (!TextUtils.isEmpty(pendingPhotoPath)) {
                        attachmentContainer.addLocalFile(pendingPhotoPath);
                        attachmentContainer.refresh();
                    }
                    if (dataChangeListener != null) {
                        dataChangeListener.onImagesChange();
                    }
                    // Clearing both paths stops a stale capture from being added again by a later
                    // result.
                    pendingPhotoPath = null;
                    PhotoUtils.cameraPath = null;
                    break;

                case 2:
                    // 将拍摄后的照片压缩并添加到选择列表中
                    if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                        pendingPhotoPath = data.getStringExtra("path");
                        pendingPhotoPath = PhotoUtils.compressImagePath(pendingPhotoPath);
                        attachmentContainer.addFile(pendingPhotoPath);
                        attachmentContainer.refresh();
                        if (dataChangeListener != null) {
                            dataChangeListener.onImagesChange();
                        }
                        pendingPhotoPath = null;
                    }
                    break;
                case 2001:
                    // 处理预览界面返回的图片
                    List<String> paths = data.getStringArrayListExtra("images_after_delte");
                    if (CollectionUtils.isNullOrEmptyList(paths)) {
                        attachmentContainer.setFiles(Collections.<CommonFileModel>emptyList());
                    } else {
                        List<CommonFileModel> existFileModels = attachmentContainer.getSelectedFiles();
                        List<CommonFileModel> models = new ArrayList<>();
                        // Keeps existing models whose url equals the file URL of a returned path,
                        // in the existing order. For example, with models A, B, C and paths for A
                        // and C, the result is [A, C].
                        for (CommonFileModel fileModel : existFileModels) {
                            for (String path : paths) {
                                if (TextUtils.equals(FileUtils.toFileUrl(path), fileModel.url)) {
                                    models.add(fileModel);
                                    // Removing the matched path and breaking at once keeps the
                                    // inner loop clear of a ConcurrentModificationException and
                                    // stops one path from matching two models.
                                    paths.remove(path);
                                    break;
                                }
                            }
                        }
                        attachmentContainer.setFiles(models);
                    }

                    // The compress level changes only when the preview sent the flag; true selects
                    // ORIGIN, false MEDIUM.
                    if (data.hasExtra("_intent_origin_btn_show")) {
                        boolean originShow = data.getBooleanExtra("_intent_origin_btn_show", false);
                        attachmentContainer.setCompressLevel(originShow ? AttachmentContainer.CompressLevel.ORIGIN : AttachmentContainer.CompressLevel.MEDIUM);
                    }
                    attachmentContainer.refresh();
                    if (dataChangeListener != null) {
                        dataChangeListener.onImagesChange();
                    }
                    break;
                case 3:
                    // A null or empty path list leaves the images and listener untouched.
                    ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
                    if (pathList != null && pathList.size() > 0) {
                        attachmentContainer.addFilePaths(pathList);
                        attachmentContainer.refresh();
                        if (dataChangeListener != null) {
                            dataChangeListener.onImagesChange();
                        }
                    }
                    break;

                case 208:
                    // Replaces all attachments with the returned list; a missing extra changes
                    // nothing.
                    ArrayList<CommonFileModel> modelList = (ArrayList<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (modelList != null) {
                        attachmentContainer.setAttachments(modelList);
                        if (dataChangeListener != null) {
                            dataChangeListener.onFilesChange();
                        }
                    }
                    break;
                case 766: {
                    // Goes through the same handler as a posted VoteModel event, so the listener
                    // is notified and the vote added exactly as for an event.
                    JSONObject result = new JSONObject(data.getStringExtra("result_data"));
                    onEventMainThread(new VoteModel(JsonHelp.getString(result, "id"), JsonHelp.getString(result, "title")));
                    break;
                }
                case 2333: {
                    // Replaces the shown signature image with the new one; a missing extra throws
                    // inside the try and is only logged.
                    signature = (CommonFileModel) data.getSerializableExtra("signature");
                    List<String> list = new ArrayList<>();
                    list.add(signature.getPath());
                    imageListView.clearImages();
                    imageListView.addImageView(list, null);
                    break;
                }
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * Request codes match the permission prompts: 2 is the album prompt in showImageSourceDialog
     * and 1 the camera prompt in checkCameraPermission. Only grantResults[0] is checked, so for
     * code 1 just the first requested permission, CAMERA, decides.
     */
    public void handlePermissionResult(final int requestCode,
                                       @NonNull final int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    PhotoUtils.openAlbumWithMaxNum(activity, attachmentContainer.getSelectedFiles().size(), maxImageCount);
                } catch (SecurityException e) {
                    App.showToast("无法访问图库");
                    PelvaraLog.error(className, "cannot get access to album", e);
                }
            } else {
                App.showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                App.showToast("权限被禁止，无法拍照");
            }
        } else if (requestCode == 3) {
            // Code 3 shows a toast on denial only; a grant starts nothing here.
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(activity, "权限被禁止，无法录音",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * EventBus handler; the listener is called before voteElement.addVote, so it runs ahead of the
     * addition.
     */
    public void onEventMainThread(VoteModel vote) {
        if (dataChangeListener != null) {
            dataChangeListener.onVoteChange();
        }
        voteElement.addVote(vote);
    }

    /**
     * Clears only the displayed image; the signature field keeps its value.
     */
    public void onEventMainThread(PreviewEvent event) {
        if (className.equals(event.path)) {
            imageListView.clearImages();
        }
    }

    /**
     * Must be called when the host is torn down, or EventBus keeps referencing this delegate and
     * its activity.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        if (voiceDelegate != null) {
            voiceDelegate.cancelPending();
        }
    }

    /**
     * Item 0 opens the local file explorer and item 1 the network disk; both receive the current
     * attachments and maxFileCount so they can show the existing selection and enforce the cap.
     */
    private void showFileSourceDialog() {
        new MaterialDialog.Builder(activity)
                .items(new CharSequence[]{activity.getString(R.string.file_select_fromlocal), activity.getString(R.string.file_select_fromnetdisk)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int which, CharSequence text) {
                        if (which == 0) {
                            FileExplorer.launchWithSelection(activity, attachmentContainer.getAttachments(), maxFileCount);
                        } else if (which == 1) {
                            NetDiskModule.getInstance().chooseFiles(activity, attachmentContainer.getAttachments(), maxFileCount);

                        }
                    }
                }).build().show();
    }

    protected void showMessage(final String message) {
        new MaterialDialog.Builder(activity)
                .content(message)
                .positiveText("知道了")
                .build().show();
    }

    /**
     * dialog is always assigned by one of the two branches before show is called.
     */
    private void showImageSourceDialog() {
        MaterialDialog dialog = null;
        if (fullPickerMenu) {
            dialog = new MaterialDialog.Builder(activity)

                    .items(new CharSequence[]{activity.getString(R.string.pick_camera), activity.getString(R.string.pick_picture)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                                int which, CharSequence text) {
                            if (which == 0) {
                                checkCameraPermission();
                            } else if (which == 1) {
                                // Passes the current image count and the cap to the album picker;
                                // without read permission the prompt uses code 2, and
                                // handlePermissionResult opens the album once access is granted.
                                if (Utils.checkPermission(activity,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    PhotoUtils.openAlbumWithMaxNum(activity, attachmentContainer.getSelectedFiles().size(), maxImageCount);
                                } else {
                                    PermissionHintDialog.getInstance().requestPermissionWithHint(activity,
                                            "此功能需要读取文件的权限",
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            2);
                                }
                            }
                        }
                    }).build();
        } else {
            dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.pick_title)
                    .items(new CharSequence[]{activity.getString(R.string.pick_camera)})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView,
                                                int which, CharSequence text) {
                            if (which == 0) {
                                checkCameraPermission();
                            }
                        }
                    }).build();
        }
        dialog.show();
    }

    /**
     * Only CAMERA is checked, but the prompt asks for CAMERA and WRITE_EXTERNAL_STORAGE under code
     * 1, which handlePermissionResult resumes with takePhoto.
     */
    private void checkCameraPermission() {
        if (Utils.checkPermission(activity,
                Manifest.permission.CAMERA)) {
            takePhoto();
        } else {
            PermissionHintDialog.getInstance().requestPermissionWithHint(activity,
                    "此功能需要相机和读写文件的权限",
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * A SecurityException from either camera path produces a toast and a log entry rather than a
     * crash.
     */
    private void takePhoto() {
        try {
            if (useSystemCamera) {
                PhotoUtils.openCamera(activity);
            } else {
                pendingPhotoPath = PhotoUtils.takePhoto(activity);
            }
        } catch (SecurityException e) {
            App.showToast("打开相机失败，请检查工程通是否有访问相机和写入存储空间的权限");
            PelvaraLog.error(getClass(), "cannot open camera, please check your CAMERA permission", e);
        }
    }
}
