/*
 * Shows project disk folders in a RecyclerView, one row per folder with its name, its creator's
 * full name and its formatted creation or update time. onCreateViewHolder and onBindViewHolder
 * only delegate to the public inflateViewHolder and bindItem. A tap on a row's action button
 * reports that row's position to the callback given at construction. A null folder list yields
 * zero rows.
 */
package com.pelvara.app.oa.projects.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.ProjectDiskFolder;
import com.pelvara.app.oa.projects.presenter.IAdapterClickCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ProjectDiskFolderAdapter extends RecyclerView.Adapter<ProjectDiskFolderAdapter.ViewHolder> {
    private List<ProjectDiskFolder> folders;
    /**
     * Receives the position of the row whose action button was tapped.
     */
    private IAdapterClickCallback clickCallback;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ProjectDiskFolderAdapter(List<ProjectDiskFolder> folders, IAdapterClickCallback clickCallback) {
        this.folders = folders;
        this.clickCallback = clickCallback;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_diskfolder_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, final int position) {
        // Matches getItemCount, which reports zero rows for a null list, so a bind should not
        // arrive in that state anyway.
        if (folders == null) return;

        holder.folderName.setText(folders.get(position).name);
        // creatorIdInfo must be non-null here, because the creator's full name is read from it
        // without a check.
        holder.creatorName.setText(folders.get(position).creatorIdInfo.fullname);
        holder.createTime.setText(DateUtils.formatDate(folders.get(position).createdOrUpdatedAt));
        // The listener captures the position at bind time and is replaced on every bind, so a
        // recycled holder reports its current row.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.clickPositionItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (folders == null) return 0;
        return folders.size();
    }

    /**
     * Looks up a row's child views once when the row is inflated; the creator label uses the view
     * with id "from", and the action button is a TextView with id "right_button".
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView folderIcon;
        TextView folderName;
        TextView creatorName;
        TextView createTime;
        TextView actionButton;

        public ViewHolder(View itemView) {
            super(itemView);
            folderIcon = (ImageView) itemView.findViewById(R.id.folder_icon);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            creatorName = (TextView) itemView.findViewById(R.id.from);
            createTime = (TextView) itemView.findViewById(R.id.folder_createtime);
            actionButton = (TextView) itemView.findViewById(R.id.right_button);
        }
    }
}
