/*
 * Binds a mixed list of folders and files to RecyclerView rows, choosing the folder or file branch
 * by whether the item is a FolderModel. Each bind resets the recycled row and sets up the trailing
 * action button through bindRightButton. It then fills the icon, texts and colours, plus an
 * optional cover whose visibility later decides whether a row click goes through. In list type
 * 801, file rows show a check control whose clicks edit the caller's selectedFiles list in place
 * and report it to OnCheckChangedListener. The right button opens a DiskUserAccess popup built
 * from the action, permission flag and user id given through setters.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskUserAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class FileAdapter extends BaseRecyclerAdapter {

    /**
     * Folder currently being listed; it is read only to let an archive-type parent (type "3")
     * suppress the cover in modes 806 and 807.
     */
    private FolderModel currentFolder;

    /**
     * Caller-owned selection: the check listener adds to and removes from this same list, and
     * binding uses contains() to show the tick, so element equality decides what counts as
     * selected.
     */
    private List<CommonFileModel> selectedFiles;

    /**
     * Chooses behaviour: 800 wires the action button, 801 shows check controls, 803 forces plain
     * white folder rows, and 806 and 807 swap the button image.
     */
    private int listType;

    /**
     * Upper bound on selectedFiles size, enforced only when adding through the check listener.
     */
    private int maxSelectCount;
    private boolean hideRightButton = false;
    private DiskUserAccess diskUserAccess;
    private OnCheckChangedListener checkChangedListener;
    private boolean hasPermission;
    private String userId;
    /**
     * Boxed so that null means no mode has been set; the folder cover logic and the file cover in
     * list type 801 are both skipped while it is null.
     */
    private Integer mode;
    /**
     * Passed to each new DiskUserAccess popup, so it must be set before the right button is
     * tapped.
     */
    private IAction action;

    /**
     * 文件选择变化时回调
     */
    public interface OnCheckChangedListener {
        void onSelectionChanged(List<CommonFileModel> targetFiles);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateViewHolder, so the cast to this adapter's ViewHolder
        // holds.
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * 文件列表的类型:
     * 800: 网盘模块
     * 801: 勾选模式
     */
    public FileAdapter(Context context, FolderModel currentFolder, List<CommonFileModel> selectedFiles, int listType, int cnt) {
        super(context);
        this.currentFolder = currentFolder;
        this.listType = listType;
        this.maxSelectCount = cnt;
        this.selectedFiles = selectedFiles;
    }

    public void setCurrentFolder(FolderModel folderModel) {
        this.currentFolder = folderModel;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.net_disk_list_items, parent, false);
        ViewHolder itemRecruit = new ViewHolder(v);
        return itemRecruit;
    }

    /**
     * Rows are recycled, so every view whose state can differ between items is set or reset on
     * each call, not only for the items that need it.
     */
    public void bindItemView(final ViewHolder holder, final int position) {
        if (hideRightButton) {
            holder.rightButton.setVisibility(View.GONE);
        } else {
            holder.rightButton.setVisibility(View.VISIBLE);
        }
        holder.rightButton.setFocusable(false);
        holder.rightButton.setFocusableInTouchMode(false);
        // The item is stored as a tag on both the button and its layout, so the shared
        // onRightButtonClickListener can tell which row was tapped.
        holder.rightButton.setTag(getItem(position));
        holder.rightButtonLayout.setTag(getItem(position));
        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);
        // The check area and cover start hidden; the type branches below turn them on only where
        // they apply.
        holder.checkLayout.setVisibility(View.GONE);
        holder.coverLayout.setVisibility(View.GONE);

        // Runs after the hideRightButton step, so in list type 800 its own visibility choice
        // replaces that flag's.
        bindRightButton(holder, position);

        switch (getItemViewType(position)) {
            case 0:
                FolderModel folderModel = (FolderModel) getItem(position);
                // Type "2" is checked first and gets the upload icon. Because && binds tighter
                // than ||, the archive icon is then used for type "3", or for a type "0" folder at
                // level 2 named 归档项目 under 项目.
                if (TextUtils.equals(folderModel.type, "2")) {
                    holder.icon.setImageURI("res:///" + R.drawable.icon_disk_cell_shangchuan);
                } else if (TextUtils.equals(folderModel.type, "3") || folderModel.level == 2 && TextUtils.equals(folderModel.parentName, "项目") && TextUtils.equals(folderModel.name, "归档项目") && TextUtils.equals(folderModel.type, "0")) {
                    holder.icon.setImageURI("res:///" + R.drawable.icon_disk_cell_gdwj);
                } else {
                    holder.icon.setImageURI("res:///" + R.drawable.icon_disk_cell_folder);
                }

                holder.folderName.setText(folderModel.name);
                holder.createTime.setText(DateUtils.formatDate(folderModel.createdOrUpdatedAt));
                holder.size.setVisibility(View.GONE);
                // A folder with id "0", or one without creator info, is shown as coming from the
                // system.
                if (folderModel.creatorIdInfo != null && !TextUtils.equals("0", folderModel.id)) {
                    holder.from.setText(String.format(context.getString(R.string.file_from_prefix), folderModel.creatorIdInfo.fullname));
                } else {
                    holder.from.setText(String.format(context.getString(R.string.file_from_prefix), context.getString(R.string.from_system)));
                }
                if (mode != null) {
                    // Cover the folder when mode is 807 and it grants neither UPLOAD_Create nor
                    // COPY, or when mode is 806 and it grants neither UPLOAD_Create nor MOVE. For
                    // example, in mode 806 a folder with COPY only is covered.
                    if (mode == 807 && !folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.COPY) ||
                            mode == 806 && !folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.MOVE)) {
                        holder.coverLayout.setVisibility(View.VISIBLE);

                        // '归档文件'一直不显示遮罩
                        if (TextUtils.equals("3", folderModel.type) || (null != currentFolder && TextUtils.equals("3", currentFolder.type))) {
                            holder.coverLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.coverLayout.setVisibility(View.GONE);
                    }
                }

                holder.downloadTimes.setVisibility(View.GONE);
                holder.lookTimes.setVisibility(View.GONE);

                // Folders deeper than level 1, folders that are neither type "2" nor top-marked,
                // and every folder in list type 803 get the plain white style; break leaves the
                // switch early.
                if (folderModel.level > 1 || (!TextUtils.equals(folderModel.type, "2") && !folderModel.topMarked) || listType == 803) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                    break;
                }
                // Remaining rows are top-level pinned or type "2" folders drawn on grey. The
                // divider darkens only when the next item is also a top-marked folder, so with two
                // pinned folders in a row the first gets a dcdcdc divider and the second blends
                // into the grey.
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_F2F2F2));
                if (position == getItemCount() - 1) {
                    folderModel = null;
                } else {
                    folderModel = getItem(position + 1) instanceof FolderModel ? (FolderModel) getItem(position + 1) : null;
                }
                if (folderModel != null && folderModel.topMarked) {
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_dcdcdc));
                    break;
                }
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_F2F2F2));
                break;
            case 1:
                // In list type 801, any set mode covers every file row, which the click handler
                // then treats as no permission.
                if (listType == 801) {
                    holder.checkLayout.setVisibility(View.VISIBLE);
                    if (mode != null) {
                        holder.coverLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.checkLayout.setVisibility(View.GONE);
                }
                final NetDiskFileModel netDiskFileModel = (NetDiskFileModel) getItem(position);
                if (NetDiskFileUtils.isImageFile(netDiskFileModel)) {
                    String uri = "res:///" + R.drawable.photo;
                    // Without PREVIEW access the thumbnail stays the local placeholder resource
                    // instead of the remote small image.
                    if (netDiskFileModel.hasAccess(Access.PREVIEW)) {
                        uri = ImageUtil.toTypedUrl(netDiskFileModel.url, ImageUtil.ImageType.IAMGAE_SMALL);
                    }
                    SimpleImageLoader.create()
                            .setPlaceholder(R.drawable.photo)
                            .setFailureImage(R.drawable.photo)
                            .setUriString(uri)
                            .setView(holder.icon)
                            .load();
                } else {
                    SimpleImageLoader.create()
                            .setResourceUri(FileTools.getFileIcon(netDiskFileModel.name))
                            .setView(holder.icon)
                            .load();
                }

                // The office icon loaded here replaces the icon chosen above; editable files also
                // hide size and view count and show the label instead.
                if (netDiskFileModel.editable) {
                    SimpleImageLoader.create()
                            .setResourceUri(FileTools.getOfficeFileIcon(netDiskFileModel.name))
                            .setView(holder.icon)
                            .load();
                    holder.yiqixieLabel.setVisibility(View.VISIBLE);
                    holder.lookTimes.setVisibility(View.GONE);
                    holder.size.setVisibility(View.GONE);
                } else {
                    holder.yiqixieLabel.setVisibility(View.GONE);
                    holder.lookTimes.setVisibility(View.VISIBLE);
                    holder.size.setVisibility(View.VISIBLE);
                    holder.size.setText(FileTools.formatFileSize(StringUtils.toLong(netDiskFileModel.length)));
                    // A null previewTimes is shown as 0.
                    holder.lookTimes.setText(String.format(context.getString(R.string.file_looktimes), Integer.toString(netDiskFileModel.previewTimes == null ? 0 : netDiskFileModel.previewTimes)));
                }
                holder.folderName.setText(netDiskFileModel.name);
                holder.createTime.setText(DateUtils.formatDate(netDiskFileModel.createdAt));

                holder.size.setVisibility(netDiskFileModel.editable ? View.GONE : View.VISIBLE);
                holder.from.setVisibility(View.VISIBLE);
                if (netDiskFileModel.creatorIdInfo == null) {
                    holder.from.setText(context.getString(R.string.file_from_default));
                } else {
                    holder.from.setText(String.format(context.getString(R.string.file_from_prefix), netDiskFileModel.creatorIdInfo.fullname));
                }

                holder.downloadTimes.setVisibility(View.VISIBLE);
                holder.downloadTimes.setText(String.format(context.getString(R.string.file_downoadtimes), Integer.toString(netDiskFileModel.downloadTimes)));

                // The check state is read from selectedFiles on every bind, which is how
                // notifyDataSetChanged after a toggle refreshes the ticks.
                if (selectedFiles != null) {
                    holder.checkBox.setSelected(selectedFiles.contains(netDiskFileModel));
                } else {
                    holder.checkBox.setSelected(false);
                }

                holder.checkBox.setTag(netDiskFileModel);
                holder.checkLayout.setTag(netDiskFileModel);
                // Both the check box and its wider layout carry the file as a tag and share one
                // listener, so tapping either area toggles it.
                holder.checkLayout.setOnClickListener(onCheckClickListener);
                holder.checkBox.setOnClickListener(onCheckClickListener);
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                break;
        }
        // The listener captures this item and position at bind time but reads the cover at click
        // time, so a visible cover blocks the click.
        final Object item = getItem(position);
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 没有权限
                if (holder.coverLayout != null && holder.coverLayout.getVisibility() == View.VISIBLE) {
                    PelvaraLog.info("netdisk", "no permission...");
                    return;
                }

                boolean bItem;
                // Folders always open; files open only with PREVIEW access, otherwise a toast is
                // shown.
                if (item instanceof FolderModel) {
                    bItem = true;
                } else if (((NetDiskFileModel) item).hasAccess(Access.PREVIEW)) {
                    bItem = true;
                } else {
                    bItem = false;
                }


                if (bItem) {
                    onItemClickListener.onItemClick(v, position);
                } else {
                    App.showToast("没有查看此文件的权限！");
                }
            }
        });

    }


    @Override
    public int getItemViewType(int position) {
        // Returns 0 for folders and 1 for any other item. bindItemView casts type 1 items to
        // NetDiskFileModel, so the list must hold only those two kinds.
        return (getItem(position) instanceof FolderModel) ? 0 : 1;
    }

    /**
     * Caches the row's child views once per inflated row, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView folderName, yiqixieLabel, createTime, size, downloadTimes, lookTimes, from;
        public ImageView rightButton;
        public LinearLayout rightButtonLayout, checkLayout;
        public View coverLayout;
        public View divider;
        public ImageView checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            yiqixieLabel = (TextView) itemView.findViewById(R.id.tv_yiqixie);
            createTime = (TextView) itemView.findViewById(R.id.folder_createtime);
            size = (TextView) itemView.findViewById(R.id.folder_size);
            downloadTimes = (TextView) itemView.findViewById(R.id.tv_downloadtimes);
            lookTimes = (TextView) itemView.findViewById(R.id.tv_looktimes);
            from = (TextView) itemView.findViewById(R.id.from);
            rightButton = (ImageView) itemView.findViewById(R.id.right_button);
            rightButtonLayout = (LinearLayout) itemView.findViewById(R.id.right_btn_linear);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.check_linear);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
            coverLayout = itemView.findViewById(R.id.cover_layout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only list type 800 attaches the click listeners; in 806 and 807 the arrow image is set but
     * no listener is attached here.
     */
    private void bindRightButton(final ViewHolder holder, final int position) {
        if (listType == 800) {
            holder.rightButton.setOnClickListener(onRightButtonClickListener);
            holder.rightButtonLayout.setOnClickListener(onRightButtonClickListener);
            holder.rightButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.rightButton.setVisibility(View.VISIBLE);
            switch (getItemViewType(position)) {
                case 0:
                    FolderModel folderModel = (FolderModel) getItem(position);
                    // Below the top level, the button is hidden when the adapter-wide
                    // hasPermission is false and the folder grants none of the six listed actions;
                    // any single one of them keeps it visible.
                    if (folderModel.level > 1 && !hasPermission && !folderModel.hasAccess(Access.PREVIEW)
                            && !folderModel.hasAccess(Access.SETTING) && !folderModel.hasAccess(Access.COPY)
                            && !folderModel.hasAccess(Access.MOVE) && !folderModel.hasAccess(Access.RENAME)
                            && !folderModel.hasAccess(Access.DELETE)) {
                        holder.rightButton.setVisibility(View.GONE);
                        break;
                    }
                    holder.rightButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    NetDiskFileModel netDiskFileModel = (NetDiskFileModel) getItem(position);
                    // A file with at most one authority gets no action button.
                    if (CollectionUtils.sizeOf(netDiskFileModel.currentUserAuthorities) <= 1) {
                        holder.rightButton.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else if (listType == 801) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            holder.rightButton.setVisibility(View.INVISIBLE);
        } else if (listType == 806 || listType == 807) {
            holder.rightButton.setImageResource(R.drawable.disk_move_arrow);
        }
    }

    /**
     * Toggles a file in selectedFiles. Adding is refused once the list already holds
     * maxSelectCount entries: with a limit of 3 and 3 selected, tapping a fourth file shows the
     * warning, while tapping a selected one still removes it.
     */
    private View.OnClickListener onCheckClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetDiskFileModel file = (NetDiskFileModel) v.getTag();

            boolean isContained = selectedFiles.contains(file);
            if (!isContained && selectedFiles.size() >= maxSelectCount) {
                // 如果超过最大限制, 则提示用户
                Toast.makeText(context, String.format(context.getString(R.string.selected_count_warning), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                return;
            }

            //改变当前状态
            if (isContained) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }

            if (checkChangedListener != null) {
                // The listener receives the live list, not a copy.
                checkChangedListener.onSelectionChanged(selectedFiles);
            }

            // A full rebind refreshes every row's tick from selectedFiles.
            notifyDataSetChanged();
        }
    };

    View.OnClickListener onRightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses any popup left from an earlier tap before building a new one, so only one
            // is shown at a time. The tag set in bindItemView selects folder or file actions, and
            // hasPermission and userId are read at tap time.
            if (diskUserAccess != null) diskUserAccess.dismiss();
            diskUserAccess = new DiskUserAccess(context, action, hasPermission,userId);
            if (v.getTag() instanceof FolderModel) {
                FolderModel content = (FolderModel) v.getTag();
                diskUserAccess.showFolderActions(content);
            } else if (v.getTag() instanceof NetDiskFileModel) {
                NetDiskFileModel content = (NetDiskFileModel) v.getTag();
                diskUserAccess.showFileActions(content);
            }
        }
    };

    public void setAction(IAction action) {
        this.action = action;
    }

    public void setHideRightButton(boolean hideRightButton) {
        this.hideRightButton = hideRightButton;
    }

    public void setCheckChangedListener(OnCheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Rebinds all rows so cover states follow the new mode.
        notifyDataSetChanged();
    }
}
