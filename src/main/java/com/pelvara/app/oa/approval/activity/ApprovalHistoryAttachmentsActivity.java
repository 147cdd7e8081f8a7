/*
 * Lists the images and files of an approval record, passed in as two serializable lists. Images go
 * into a nine-grid AttachmentContainer inside the list header. Files are the list rows, drawn by
 * FileAdapter and opened for preview on tap. onCreate builds the views and copies the extras into
 * images and files. updateVisibility then shows or hides each section, or shows the empty view
 * when both lists are empty.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看全部附件
 */
public class ApprovalHistoryAttachmentsActivity extends BaseActivity {
    private LayoutInflater inflater;
    private FileAdapter adapter;

    private LinearLayout attachmentContainer;
    private TextView imagesTitle;
    private TextView filesTitle;
    private ListView listView;
    private View emptyView;
    private List<CommonFileModel> images = new ArrayList<>();

    /**
     * Filled once by loadAttachments. FileAdapter reads files directly, so row positions and click
     * positions index into it.
     */
    private List<CommonFileModel> files = new ArrayList<>();
    private static final String INTENT_FILE = "_intent_file";
    private static final String INTENT_IMAGE = "_intent_image";

    public static void navApprovalHistoryAttachmentsActivity(Context context, List<CommonFileModel> file, List<CommonFileModel> image) {
        Intent intent = new Intent(context, ApprovalHistoryAttachmentsActivity.class);
        // The cast throws ClassCastException if a list does not implement Serializable.
        intent.putExtra(INTENT_FILE, (Serializable) file);
        intent.putExtra(INTENT_IMAGE, (Serializable) image);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_history_attachments_layout);

        initToolbar();
        setTitle("查看附件");

        initViews();

        loadAttachments();

        updateVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebound on every resume, including the first one right after onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        inflater = LayoutInflater.from(this);
        // The header holds the image grid and both section titles, so they scroll with the file
        // rows.
        View headerView = inflater.inflate(R.layout.header_task_attachments, listView, false);
        attachmentContainer = (LinearLayout) headerView.findViewById(R.id.container);
        filesTitle = (TextView) headerView.findViewById(R.id.tv_files);
        imagesTitle = (TextView) headerView.findViewById(R.id.tv_imgs);
        listView.addHeaderView(headerView);

        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnSingleItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (files.isEmpty()) {
                    return;
                }
                // List positions count the header added below, so the file index is the position
                // minus 1; position 0 is also mapped to index 0.
                CommonFileModel file = files.get(i > 0 ? i - 1 : i);
                OpenFiles.previewFile(ApprovalHistoryAttachmentsActivity.this, PreviewParam.create().addFile(file));
            }
        });
    }

    private void loadAttachments() {
        // Items that are not CommonFileModel are dropped. A null list extra passes hasExtra but
        // fails the instanceof check, so it adds nothing.
        if (getIntent().hasExtra(INTENT_FILE)) {
            final Serializable serializable = getIntent().getSerializableExtra(INTENT_FILE);
            if (serializable instanceof List<?>) {
                List<?> attachments = (List<?>) serializable;
                for (Object object : attachments) {
                    if (object instanceof CommonFileModel) {
                        files.add((CommonFileModel) object);
                    }
                }
            }
        }
        if (getIntent().hasExtra(INTENT_IMAGE)) {
            final Serializable serializable = getIntent().getSerializableExtra(INTENT_IMAGE);
            if (serializable instanceof List<?>) {
                List<?> attachments = (List<?>) serializable;
                for (Object object : attachments) {
                    if (object instanceof CommonFileModel) {
                        images.add((CommonFileModel) object);
                    }
                }
            }
        }
    }

    /**
     * Decides only from the lists that loadAttachments has filled, so it must run after that call.
     */
    private void updateVisibility() {
        if (!images.isEmpty() || !files.isEmpty()) {
            if (images.isEmpty()) {
                imagesTitle.setVisibility(View.GONE);
                attachmentContainer.setVisibility(View.GONE);
            } else {
                imagesTitle.setVisibility(View.VISIBLE);
                attachmentContainer.setVisibility(View.VISIBLE);
                // Any earlier grid is removed before a new AttachmentContainer is added, so a
                // second call does not stack grids.
                attachmentContainer.removeAllViews();
                final AttachmentContainer container = new AttachmentContainer(this, false);
                attachmentContainer.addView(container.getNineGridView());
                container.setFiles(images);
            }

            if (files.isEmpty()) {
                filesTitle.setVisibility(View.GONE);
            } else {
                filesTitle.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        } else {
            // When both lists are empty, the whole list, header included, is hidden and the empty
            // view is shown.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holds one row's views, bound by ButterKnife once per inflated row and kept as the view's tag
     * for reuse.
     */
    static class ViewHolder {
        @BindView(R.id.file_image)
        ImageView fileImage;
        @BindView(R.id.file_name)
        TextView fileName;
        @BindView(R.id.file_time)
        TextView fileTime;
        @BindView(R.id.right_button)
        ImageView rightButton;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int i) {
            return files.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A row view is inflated only when none is passed in for reuse. Its holder is stored
            // as the tag that the else branch reads back.
            if (view == null) {
                view = inflater.inflate(R.layout.item_task_new_attachment, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            bindView(files.get(i), holder);

            return view;
        }

        private void bindView(CommonFileModel file, ViewHolder holder) {
            holder.fileName.setText(file.name);
            // file.length must be a decimal string, or Long.parseLong throws
            // NumberFormatException. createdAt goes through String.valueOf before DateUtils
            // formats it.
            holder.fileTime.setText(DateUtils.formatDayTimeSmart(String.valueOf(file.createdAt)) + "   " + FileUtils.formatSize(Long.parseLong(file.length)));
            holder.fileImage.setImageResource(FileUtils.getFileIcon(file.name));
            // Every row gets the same downloaded icon, whatever the file.
            holder.rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_approval_downloaded));
        }
    }
}
