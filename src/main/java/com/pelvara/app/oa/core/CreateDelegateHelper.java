/*
 * Runs the two-stage upload that comes before a submission: attachments first, then selected
 * images. Each stage goes through an upload queue while one shared progress dialog shows the
 * current file and percent. startUpload is the entry point, and each stage moves on only when
 * nothing failed. The image stage ends in onUploadFinished or setProgress, which subclasses
 * implement along with onFilesFailed. Cancelling the dialog asks for confirmation and, if
 * confirmed, cancels both queues by tags built from this helper's hashCode.
 */
package com.pelvara.app.oa.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.file.upload.UploadMangerUtils.IUploadQueue;
import com.pelvara.app.oa.file.upload.UploadMangerUtils.MapAction;
import com.pelvara.app.oa.file.upload.UploadMangerUtils.UploadQueue;
import com.pelvara.app.oa.file.upload.UploadMangerUtils.UploadQueueNoOp;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class CreateDelegateHelper {

    private AttachmentContainer attachmentContainer;

    private MaterialDialog progressDialog;
    private Context context;

    public CreateDelegateHelper(CreateDelegate delegate){
        context = delegate.activity;
        attachmentContainer = delegate.getAttachmentContainer();
        // The dialog is built once here, so the delegate's activity must already be able to host
        // dialogs; both stages reuse this instance.
        progressDialog = createProgressDialog();
    }

    public final void startUpload(){
        if(attachmentContainer.hasLocalAttachments()){
            IUploadQueue queue = createAttachmentQueue();
            // The hook sees the queue before its listeners are attached and before it starts.
            onBeforeUpload(queue);
            progressDialog.setContent("上传附件中...");
            progressDialog.setProgress(0);
            progressDialog.show();
            queue.setCompleteAction(new UploadMangerUtils.CompleteAction() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> succeeded, @NonNull List<CommonFileModel> failed) {
                    progressDialog.dismiss();
                    // Succeeded and failed models are written back together so no attachment drops
                    // out of the container; with 3 uploaded and 1 failed, the toast shows 1 and
                    // the image stage never runs.
                    List<CommonFileModel> files = new ArrayList<>();
                    files.addAll(succeeded);
                    files.addAll(failed);
                    attachmentContainer.setAttachments(files);
                    if (failed.isEmpty()) {
                        continueAfterUpload();
                    } else {
                        App.showToast(failed.size() + "个文件上传失败~");
                    }
                }
            });

            queue.setProgressAction(new UploadMangerUtils.ProgressAction() {
                @Override
                public void onPercent(File file, int index, int total, double percent) {
                    // index is zero-based, so the first of three files shows as [1/3]; percent is
                    // scaled to the dialog maximum of 100, e.g. 0.42 becomes 42.
                    progressDialog.setContent(String.format(Locale.getDefault(),"上传附件中...\n%s \n[%d/%d]", file.getName(), index + 1, total));
                    progressDialog.setProgress((int)(percent * 100));
                }
            });

            queue.start();
        }else{
            continueAfterUpload();
        }
    }

    /**
     * The image stage is skipped entirely when the container holds no local files.
     */
    private void continueAfterUpload(){
        if(!attachmentContainer.hasLocalFiles()){
            onUploadFinished();
        }else{
            submitImages();
        }
    }

    public void submitImages(){
        uploadImages(true, 0);
    }

    /**
     * finishWhenDone picks which hook a clean upload ends in; progress is not shown in the dialog
     * and is only handed back through setProgress or onFilesFailed.
     */
    public void uploadImages(final boolean finishWhenDone, final int progress) {
        // 记录拍照得到的图片路径
        final List<String> paths = new ArrayList<String>();
        // Camera paths are gathered before the upload so failed camera images can be matched by
        // url afterwards.
        for(CommonFileModel model : attachmentContainer.getSelectedFiles()){
            if(model instanceof LocalFileWrapper && ((LocalFileWrapper)model).isFromCamera()){
                paths.add(((LocalFileWrapper)model).url);
            }
        }
        IUploadQueue queue = createImageQueue();
        onQueueCreated(queue);
        progressDialog.setContent("上传图片中...");
        progressDialog.setProgress(0);
        progressDialog.show();

        // Returns null for the ORIGIN compress level; every other level, and a null container,
        // yields PhotoUtils.getCompressedFile(path).
        queue.setMapAction(new MapAction<String, File>() {
            @Override
            public File map(String input) {
                return toCompressedFile(input);
            }
            public File toCompressedFile(String path) {
                if (null != attachmentContainer) {
                    if (attachmentContainer.getCompressLevel() == AttachmentContainer.CompressLevel.ORIGIN) {
                        return null;
                    } else if (attachmentContainer.getCompressLevel() == AttachmentContainer.CompressLevel.MEDIUM ||
                            attachmentContainer.getCompressLevel() == AttachmentContainer.CompressLevel.HIGH) {
                        return PhotoUtils.getCompressedFile(path);
                    }
                }
                return PhotoUtils.getCompressedFile(path);
            }

        });

        queue.setCompleteAction(new UploadMangerUtils.CompleteAction() {
            @Override
            public void onComplete(@NonNull List<CommonFileModel> succeeded, @NonNull List<CommonFileModel> failed) {
                progressDialog.dismiss();
                // Only succeeded models are stored here, unlike the attachment stage, which keeps
                // both lists.
                attachmentContainer.setFiles(succeeded);
                if (failed.isEmpty()) {
                    if(finishWhenDone){
                        onUploadFinished();
                    }else{
                        setProgress(progress);
                    }
                } else {
                    // Failed models whose url equals a recorded camera path get mFileFrom set to 1
                    // before onFilesFailed and refresh see them.
                    for(String path : paths){
                        for(CommonFileModel model : failed){
                            if(path.equals(model.url) && model instanceof LocalFileWrapper){
                                ((LocalFileWrapper)model).mFileFrom = 1;
                            }
                        }
                    }
                    onFilesFailed(failed, progress);
                    attachmentContainer.refresh();
                    Toast.makeText(context,context.getString(R.string.text_upload_pic_fail),Toast.LENGTH_SHORT).show();
                }
            }
        });

        queue.setProgressAction(new UploadMangerUtils.ProgressAction() {
            @Override
            public void onPercent(File file, int index, int total, double percent) {
                progressDialog.setContent(String.format("上传图片中...\n[%d/%d]", index + 1, total));
                progressDialog.setProgress((int)(percent * 100));
            }
        });

        queue.start();
    }

    /**
     * Called instead of onUploadFinished when an upload started with finishWhenDone false ends
     * without failures.
     */
    public abstract void setProgress(int i);

    /**
     * Returns whether a showing dialog was cancelled; the cancel fires the cancel listener, which
     * opens the confirmation rather than stopping uploads.
     */
    public boolean cancelDialogIfShowing(){
        if(progressDialog.isShowing()){
            progressDialog.cancel();
            return true;
        }
        return false;
    }

    public void onQueueCreated(IUploadQueue queue){
        //nothing to do.
    }

    /**
     * Receives the failed image models, with camera ones already re-marked, and the progress value
     * given to uploadImages.
     */
    public abstract void onFilesFailed(List<CommonFileModel> failed, int progress);

    public abstract void onUploadFinished();

    public void onBeforeUpload(IUploadQueue queue){
        //nothing to do.
    }



    /**
     * Falls back to UploadQueueNoOp when the container is read-only or has no attachments.
     */
    private IUploadQueue createAttachmentQueue(){
        if(!attachmentContainer.isEditable()){
            return new UploadQueueNoOp();
        }
        if(attachmentContainer.getAttachments() == null
                || attachmentContainer.getAttachments().isEmpty()){
            return new UploadQueueNoOp();
        }
        return UploadMangerUtils.UploadQueue.create(getAttachmentUploadTag(), attachmentContainer.getAttachments());
    }

    private IUploadQueue createImageQueue(){
        if(!attachmentContainer.isEditable()){
            return new UploadQueueNoOp();
        }
        // Only a null selection falls back here; an empty list still yields a real queue.
        if(attachmentContainer.getSelectedFiles() == null){
            return new UploadQueueNoOp();
        }
        return UploadMangerUtils.UploadQueue.create(getImageUploadTag(), attachmentContainer.getSelectedFiles());
    }


    /**
     * Tags embed hashCode so cancelPendingUploads targets the queues this helper instance created.
     */
    private String getAttachmentUploadTag(){
        return "_upload_attachments_tag_" + hashCode();
    }

    private String getImageUploadTag(){
        return "_upload_images_tag_" + hashCode();
    }

    /**
     * Back press cancels the dialog but a touch outside does not; the progress bar is determinate
     * with a maximum of 100.
     */
    private MaterialDialog createProgressDialog(){
        return new MaterialDialog.Builder(context)
                .content("上传中...")
                .progress(false, 100)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showCancelConfirm();
                    }
                }).build();
    }

    /**
     * Confirming cancels both tagged queues; declining re-shows the progress dialog that the
     * cancel closed.
     */
    protected void showCancelConfirm(){
        new MaterialDialog.Builder(context)
                .content(R.string.confirm_cancell_uploadfile)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelPendingUploads();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        progressDialog.show();
                    }
                }).build().show();
    }

    public void cancelPendingUploads(){
        UploadQueue.cancelTag(getAttachmentUploadTag());
        UploadQueue.cancelTag(getImageUploadTag());
    }
}
