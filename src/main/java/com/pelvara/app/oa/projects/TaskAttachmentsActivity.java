package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.fileexplorer.FileExplorer;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.polymer.TaskAttachmentsContract;
import com.pelvara.app.oa.projects.presenter.TaskAttachmentsPresenter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A task's attachments, the view of TaskAttachmentsPresenter: the files (a tap previews one, a long press deletes
 * it), the pictures' count, the empty word, and 添加附件, which picks files in the file explorer and saves them with
 * the task.
 */
public class TaskAttachmentsActivity extends BaseActivity implements TaskAttachmentsContract.View {
    private static final String EXTRA_TASK_ID = "taskId";
    /** The file explorer's request and result codes (FileExplorerActivity). */
    private static final int REQUEST_FILES = 1001;
    private static final int RESULT_FILES = 1002;

    private TaskAttachmentsPresenter presenter;
    private String taskId;
    private LinearLayout filesView;
    private TextView imagesView;
    private View emptyView;
    private View addButton;

    public static Intent getIntent(Context context, String taskId) {
        return new Intent(context, TaskAttachmentsActivity.class).putExtra(EXTRA_TASK_ID, taskId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_attachments_layout);
        initToolbar();
        setTitle(getString(R.string.task_item_attachments));
        filesView = (LinearLayout) findViewById(R.id.task_attachment_files);
        imagesView = (TextView) findViewById(R.id.task_attachment_images);
        emptyView = findViewById(R.id.task_attachment_empty);
        addButton = findViewById(R.id.task_attachment_add);
        addButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                FileExplorer.launchWithSelection(TaskAttachmentsActivity.this, null, 9);
            }
        });
        taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        presenter = new TaskAttachmentsPresenter(this, new TaskDetailDaataSource(taskId));
        presenter.loadAttachments(taskId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILES && resultCode == RESULT_FILES && data != null) {
            List<CommonFileModel> files = new ArrayList<>(presenter.getFiles());
            files.addAll(FileExplorer.getSelectedFiles(data));
            presenter.addFiles(taskId, files);
            // the detail screen loads the task again
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.start();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void setImages(String[] images) {
        int count = images == null ? 0 : images.length;
        imagesView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        imagesView.setText(getString(R.string.task_attachment_images, count));
    }

    @Override
    public void setFiles(List<CommonFileModel> files) {
        filesView.removeAllViews();
        for (final CommonFileModel file : files) {
            TextView row = new TextView(this);
            row.setPadding(48, 32, 48, 32);
            row.setText(file.name);
            row.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    OpenFiles.previewFile(TaskAttachmentsActivity.this, PreviewParam.create().addFile(file));
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    confirmDelete(file);
                    return true;
                }
            });
            filesView.addView(row);
        }
    }

    /** A long press on a file asks, then removes it from the task and saves the shorter list. */
    private void confirmDelete(final CommonFileModel file) {
        new MaterialDialog.Builder(this).content("确认删除吗?").positiveText(getString(R.string.delete)).negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        presenter.addFile(taskId, file);
                        setResult(RESULT_OK);
                    }
                }).show();
    }

    @Override
    public void showAddFileBtn(int count) {
        addButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty(int count) {
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }
}
