/*
 * Shows a form's attachment list, lets the user add files from local storage or a network disk,
 * and uploads them before the form is submitted. The constructor loads existing files from the
 * model's value into the shared files list and registers on the EventBus; getView builds the
 * layout and dialogs once. The local picker reports back through onEvent, and the network disk
 * picker reports back through a callback, each matched on elementId. upload sends every file in
 * files as one queue and rebuilds files from the results. reset must be called to unregister from
 * the EventBus and close open dialogs.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.app.oa.approval.util.NetDiskProxy;
import com.pelvara.app.oa.approval.view.ApprovalAttachmentView;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.fileexplorer.FileExplorer;
import com.lanritor.fileexplorer.LocalFileEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 附件
 */

public class AttachmentsElement implements View.OnClickListener, IElement {

    /**
     * Replaced by the context passed to createView, which getView always passes as this same
     * value.
     */
    protected Context context;
    protected LayoutInflater inflater;

    protected View rootView;
    protected View addButton;
    protected TextView titleView;
    /**
     * Null until getView runs, so notifyDataChanged checks for null before refreshing the list.
     */
    private ApprovalAttachmentView attachmentList;
    /**
     * Opens the chooser between local and network disk sources; built in createSelectDialog, so it
     * stays null until the view exists.
     */
    protected Dialog sourceDialog;
    protected MaterialDialog progressDialog;
    protected MaterialDialog failDialog;

    protected ApprovalOptionsModel model;

    /**
     * 是否可编辑，表述两种状态，可编辑状态，可查看状态
     */
    protected boolean editable;
    protected String elementId;
    protected String displayName = "";

    protected boolean required = false;
    protected View hintLayout;

    /**
     * In read-only mode these are always hidden by updateProperties.
     */
    protected TextView asteriskView, hintView;
    //上传的文件集合
    protected List<CommonFileModel> files = new ArrayList<>();

    /**
     * Tag of the queue most recently started by upload; cancelling the upload targets this tag.
     */
    private String uploadId;
    private MaterialDialog cancelDialog;
    /**
     * Set while the cancel-confirmation dialog is up so that progress callbacks arriving meanwhile
     * do not reopen the progress dialog.
     */
    private boolean uploadCancelled;


    /**
     * Only the entries kept by CommonFileModel.filterUploadedFileModel are reported, so files
     * picked locally but not yet uploaded are left out of getValue and getModel.
     */
    public List<CommonFileModel> getUploadedFiles() {
        return CommonFileModel.filterUploadedFileModel(files);
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void reset(){
        // Pairs with registerEventBus in the constructor; without this the bus keeps a reference
        // to the element and keeps delivering file events to it.
        EventBus.getDefault().unregister(this);

        if(failDialog!=null && failDialog.isShowing()){
            failDialog.dismiss();
        }

        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(cancelDialog!=null && cancelDialog.isShowing()){
            cancelDialog.dismiss();
        }

        if(sourceDialog!=null && sourceDialog.isShowing()){
            sourceDialog.dismiss();
        }
    }

    /**
     * Collects existing files and registers for file events before any view exists; the view is
     * built later by getView.
     */
    public AttachmentsElement(Context context, ApprovalOptionsModel model, boolean editable){
        this.context = context;
        this.elementId = model.getId();
        this.editable = editable;

        // 属性控制不可操作
        if(model.propertiesForbidden()){
            this.editable = false;
        }

        setModel(model);

        // Needs model set by the previous line, because it reads the files from model.getValue().
        loadFiles();
        registerEventBus();
    }

    @Override
    public View getView(){
        // The view and its dialogs are built on first access, so onClick and showProgress depend
        // on getView having run.
        if(rootView == null){
            createView(context);
        }
        return rootView;
    }

    @Override
    public Object getValue() {
        return getUploadedFiles();
    }

    /**
     * Runs once, from getView, while rootView is still null.
     */
    private void createView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.attachment_element_layout, null);
        titleView = (TextView) rootView.findViewById(R.id.element_title);
        attachmentList = (ApprovalAttachmentView)rootView.findViewById(R.id.attachment_list);
        createProgressDialog();
        createSelectDialog();
        createFailDialog();

        asteriskView = (TextView)rootView.findViewById(R.id.tv_asterisk);
        hintView = (TextView)rootView.findViewById(R.id.element_hint);
        hintLayout = rootView.findViewById(R.id.layout_hint);

        if(model != null && model.getProperties() != null) {
            if (!TextUtils.isEmpty(model.propertiesDisplayName())) {
                displayName = model.propertiesDisplayName();
            } else {
                displayName = model.getName();
            }
        }
        titleView.setText(displayName);
        // The view is given the same list object the element edits, so later clear and addAll
        // calls only need notifyDataChanged to show up.
        attachmentList.setDataSource(files);
        if(editable){
            addButton = rootView.findViewById(R.id.file_add_button);
            addButton.setOnClickListener(this);
            addButton.setVisibility(View.VISIBLE);
            attachmentList.setDeleteListener(new ApprovalAttachmentView.OnDeleteListener() {
                @Override
                public void onDelete(CommonFileModel model) {
                    String name = model.name;
                    PelvaraLog.debug(ApprovalAttachmentView.class,"file is delete ->"+name);
                    files.remove(model);
                    attachmentList.removeItemView(model);
                }
            });
            attachmentList.setMode(ApprovalAttachmentView.Mode.EDIT);
        }else{
            attachmentList.setMode(ApprovalAttachmentView.Mode.DETAIL);
        }
        attachmentList.setOnItemClickListener(new ApprovalAttachmentView.OnItemClickListener() {
            @Override
            public void onItemClick(CommonFileModel model) {
                // Editing mode leaves item taps unused, so preview is offered only when the
                // element is read-only.
                if (!editable) {
                    //在非编辑模式下，点击图片可以浏览大图
                    OpenFiles.previewFile(AttachmentsElement.this.context, PreviewParam.create().addFile(model));
                }
            }
        });
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //原因隐藏标记
        boolean isVacate = false;//当前表单类型是否为 vacate
        ApprovalOptionsModel currentModel = FormUtil.currentFormOptions(context);
        if(currentModel != null){
            isVacate = TextUtils.equals(currentModel.getType(), "vacate");
        }

        updateProperties();

        // A read-only element whose reason is hidden shows the hidden-reason notice instead of the
        // list; otherwise files are reloaded from the model and the list is refreshed now that
        // attachmentList exists.
        if(!editable && model != null && model.propertiesReasonHidden(isVacate)){
            hideReason();
        }else{
            loadFiles();
        }
    }

    @Override
    public String getType() {
        return model == null ? "" : model.getType();
    }

    @Override
    public String getName() {
        return elementId;
    }

    @Override
    public boolean checkValid() {
        // required is set only by updateProperties in editable mode, so a read-only element always
        // passes.
        if(required && isEmpty()){

            showToast("\""+displayName +"\"" + context.getString(R.string.eleent_required_msg));
            blinkHint();
            return false;
        }
        return true;
    }

    /**
     * 必填校验
     */
    @Override
    public boolean isEmpty() {
        // Counts every entry, including local files not yet uploaded, so a picked but unsent file
        // satisfies the required check.
        return files.isEmpty();
    }


    public void setModel(ApprovalOptionsModel model){
        this.model = model;
    }

    /**
     * 根据界面设置model的value
     */
    @Override
    public ApprovalOptionsModel getModel(){
        // Writes back only files the upload filter keeps, so the model never carries local-only
        // entries.
        if(model!=null){
            model.setValue(getUploadedFiles());
        }
        return model;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener changedListener) {

    }

    @Override
    public void onClick(View view) {
        // Caps the list at 24 entries, the same limit passed to the local file explorer.
        if(files.size() >= 24){
            showMessageDialog(R.string.file_max_size2);
        }else if(sourceDialog != null && !sourceDialog.isShowing()){
            sourceDialog.show();
        }
    }

    @Override
    public String getPosition() {
        // Falls back to the object's identity string when the model id is empty, so each element
        // still gets a distinct position.
        return TextUtils.isEmpty(model.getId()) ? this.toString() : model.getId();
    }


    /**
     * Resolves with the uploaded files, or fails if any file fails to upload; an empty list
     * resolves at once with the already uploaded files.
     */
    public Task<List<CommonFileModel>> upload() {
        final TaskCompletionSource<List<CommonFileModel>> completionSource = new TaskCompletionSource<>();
        // Adding the current time makes each run's tag different, so cancelling targets only the
        // latest queue.
        uploadId = elementId + String.valueOf(System.currentTimeMillis());
        //执行上传下载，同步执行
        if (files != null && files.size() > 0) {
            UploadMangerUtils.UploadQueue
                    .create(uploadId, files)
                    .setStartAction(new UploadMangerUtils.StartAction() {
                        @Override
                        public void onStart(Collection<UploadMangerUtils.UploadQueueImpl.UploadPriorityEntry> entries) {
                            showProgress(0, "准备上传...");
                        }
                    })
                    .setCompleteAction(new UploadMangerUtils.CompleteAction() {
                        @Override
                        public void onComplete(@NonNull final List<CommonFileModel> succeeded,
                                               @NonNull List<CommonFileModel> failed) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // The list is rebuilt as the succeeded files followed by the failed
                            // ones, so failed files stay visible and can be retried by calling
                            // upload again.
                            files.clear();
                            files.addAll(succeeded);
                            if (failed.isEmpty()) {
                                completionSource.setResult(succeeded);
                            } else {
                                // The task fails as a whole even when some files succeeded; those
                                // succeeded files are still kept in files.
                                completionSource.setError(new Exception("upload File failed"));
                                files.addAll(failed);
                                notifyDataChanged();
                                showUploadFailures(failed);
                            }
                        }
                    })
                    .setProgressAction(new UploadMangerUtils.ProgressAction() {
                        @Override
                        public void onPercent(File file, int total, int current, double percent) {
                            // The progress fraction is scaled to whole percent, so 0.42 shows as
                            // 42 on the 0–100 bar.
                            showProgress((int) (percent * 100),
                                    String.format("正在上传: %s %d/%d", file.getName(), total + 1, current));
                        }
                    })
                    .start();
        } else {
            completionSource.setResult(getUploadedFiles());
        }
        return completionSource.getTask();
    }

    /**
     * 接收本地选择的文件
     */
    @SuppressWarnings("unused")
    public void onEvent(LocalFileEvent localFileEvent) {
        // Events from pickers launched by other attachment elements carry their own key and are
        // ignored here, but the list is refreshed either way.
        if (localFileEvent.getPath().equals(elementId)) {
            if (localFileEvent.getFiles() != null) {
                // The picker was given the current list, so its result replaces the list rather
                // than being appended to it.
                files.clear();
                files.addAll(localFileEvent.getFiles());
            }
        }
        notifyDataChanged();
    }

    private void showCancelUploadDialog() {
        // Hides the progress dialog while the user decides; choosing cancel brings it back through
        // the negative callback.
        progressDialog.dismiss();
        uploadCancelled = true;
        cancelDialog = new MaterialDialog.Builder(context)
                .content(R.string.confirm_cancell_uploadfile)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming stops the queue started under the current uploadId and closes
                        // the activity's own dialog if the host is a BaseActivity.
                        UploadMangerUtils.UploadQueue.cancelTag(uploadId);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        progressDialog.show();
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs however the dialog closes, so progress updates may show the
                        // progress dialog again afterwards.
                        uploadCancelled = false;
                    }
                }).build();
        cancelDialog.show();
    }

    private void createProgressDialog() {
        progressDialog = new MaterialDialog.Builder(context)
                .content("附件上传中...")
                .progress(false, 100)
                .cancelable(true)
                .canceledOnTouchOutside(false).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showCancelUploadDialog();
                    }
                })
                .build();
    }

    private void createSelectDialog(){
        sourceDialog = new MaterialDialog.Builder(context)
                .items(new CharSequence[]{
                        context.getString(R.string.file_select_fromlocal),
                        context.getString(R.string.file_select_fromnetdisk)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                // The explorer gets the current list, the element id as its key,
                                // and the 24-file cap; its result comes back as a LocalFileEvent
                                // handled by onEvent.
                                FileExplorer.launchWithKey(context, files, elementId, 24);
                                break;
                            case 1:
                                // The network disk option does nothing unless the hosting context
                                // supplies a proxy.
                                if(context instanceof NetDiskProxy.INetDiskProxy){
                                    NetDiskProxy netDiskProxy = ((NetDiskProxy.INetDiskProxy)context).getNetDiskProxy();
                                    if(netDiskProxy != null){
                                        netDiskProxy.startChoose(elementId, files, new NetDiskProxy.INetDiskChoose() {
                                            @Override
                                            public void onFilesSelected(String elementId, List<CommonFileModel> fileModelList) {
                                                if(elementId.equals(AttachmentsElement.this.elementId)){
                                                    files.clear();
                                                    files.addAll(fileModelList);
                                                }
                                                notifyDataChanged();
                                            }
                                        });
                                    }

                                }
                                break;
                        }
                    }
                })
                .build();
    }

    private void createFailDialog(){
        failDialog = new MaterialDialog.Builder(context)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                   @Override
                   public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                   }
               })
               .build();
    }

    protected void showProgress(int percent, String title) {
        progressDialog.setProgress(percent);
        progressDialog.setContent(title);
        // Stays hidden while the cancel confirmation is open, even though the bar and text still
        // update.
        if (!progressDialog.isShowing() && !uploadCancelled) {
            progressDialog.show();
        }
    }

    private void showUploadFailures(List<CommonFileModel> failedFiles) {
        final StringBuilder builder = new StringBuilder();
        builder.append("下列附件上传失败:").append("\n");
        for (final CommonFileModel fileModel : failedFiles) {
            // Only local file wrappers contribute a name, so other failed entries are counted but
            // not listed.
            if (fileModel instanceof LocalFileWrapper) {
                builder.append(((LocalFileWrapper) fileModel).get().getName()).append("\n");
            }
        }
        if (failDialog != null) {
            if (!failDialog.isShowing()) {
                // The dialog is shown before its content is set, and the text is replaced on every
                // failure report.
                failDialog.show();
            }
            failDialog.setContent(builder.toString());
        }
    }


    private void showMessageDialog(@StringRes int resId) {
        new MaterialDialog.Builder(context)
                .content(resId)
                .positiveText("我知道了")
                .build()
                .show();
    }

    private void showToast(String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示原因隐藏提示，并隐藏附件列表
     */
    private void hideReason() {
        // Does nothing if the layout has no reason_hide view, leaving the list visible.
        View reasonView = rootView.findViewById(R.id.reason_hide);
        if(reasonView != null){
            reasonView.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.GONE);
        }
    }

    /**
     * 从model的value中加载已有的文件
     */
    private void loadFiles(){
        // Clears first so that calling this twice, as the constructor and createView do, does not
        // duplicate entries.
        if(!files.isEmpty()){
            files.clear();
        }
        if(model!=null && model.getValue()!=null && model.getValue() instanceof List){
            for(Object fileObj : (List) model.getValue()){
                if(fileObj instanceof CommonFileModel){
                    files.add((CommonFileModel) fileObj);
                }else if(fileObj instanceof Map){
                    Map fileMap = (Map)fileObj;
                    files.add(DataPreprocessUtil.fileModelFromMap(fileMap));
                }
            }
            notifyDataChanged();
        }
    }

    /**
     * 根据model的属性更新标题、必填标记和提示
     */
    private void updateProperties() {

        if(model == null || model.getProperties() == null)
            return;

        if(!TextUtils.isEmpty(model.propertiesDisplayName())){
            titleView.setText(model.propertiesDisplayName());
        }else{
            titleView.setText(model.getName());
        }

        // Returns before the required flag is read, so read-only elements never become required.
        if(!editable){
            asteriskView.setVisibility(View.INVISIBLE);
            hintView.setVisibility(View.GONE);
            return;
        }

        if(model.propertiesRequird()){
            required = true;
            asteriskView.setVisibility(View.VISIBLE);
        }else{
            required = false;
            asteriskView.setVisibility(View.GONE);
        }

        // In editable mode the hint appears when the reason-hidden property is set.
        if(model.propertiesReasonHidden()){
            hintView.setVisibility(View.VISIBLE);
        }else{
            hintView.setVisibility(View.GONE);
        }
    }

    private void notifyDataChanged(){
        if(attachmentList!=null){
            attachmentList.notifyDataChanged();
        }

    }

    /**
     * 闪两次
     */
    private void blinkHint(){

        if(hintLayout == null)
            return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
        // Stretches the hint overlay to the element's current height so it covers the whole row.
        params.height = rootView.getHeight();
        hintLayout.setLayoutParams(params);
        hintLayout.setVisibility(View.VISIBLE);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout,"alpha",0f,1f);
        fadeIn.setDuration(100);

        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout,"alpha",1f,0f);
        fadeOut.setDuration(100);

        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fadeOut.addListener(new Animator.AnimatorListener() {
            int count = 0;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // count is 0 after the first fade-out, which restarts fade-in and sets count to 1;
                // the second fade-out ends the blink and hides the overlay.
                if (count == 1) {
                    hintLayout.setVisibility(View.GONE);
                } else {
                    fadeIn.start();
                    count++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeIn.start();
    }
}
