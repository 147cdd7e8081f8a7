/*
 * Binds recent-file rows for a pinned-header RecyclerView and answers section lookups from title
 * and start-position lists shared with its owner. getSectionForPosition and getPositionForSection
 * drive three things: whether a row shows its header text, the pinned header state, and the pinned
 * header title. In view mode 801, each row gets a check control. Its click listener toggles the
 * file's metadata in checkedFiles, caps the count at maxChooseSize, and reports the list through
 * OnCheckChangedListener. The scroll listener, once added to the RecyclerView, is what calls
 * configureHeaderView as the list scrolls.
 */
package com.pelvara.app.oa.networkdisk.client.ui.recent;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskUserAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.model.ScopeItem;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentRecyclerAdapter extends BaseRecyclerAdapter
        implements SectionIndexer, PinnedHeaderRecyclerView.PinnedHeaderAdapter {
    private static final String TAG = "RecentRecyclerAdapter";
    private IAction diskAction;
    /**
     * 801 turns on the check control and its arrow icon; every other value shows the plain row
     * with 16dp left padding.
     */
    private int viewMode;
    private int maxChooseSize;

    /**
     * These are the same list objects the owning fragment fills. sectionPositions must be
     * ascending for the binary search in getSectionForPosition.
     */
    private List<String> sectionTitles;
    private List<Integer> sectionPositions;
    private OnCheckChangedListener checkChangedListener;

    /**
     * Selection of metadata objects; setCheckedFiles can replace it, including with null.
     */
    private List<CommonFileModel> checkedFiles = new ArrayList<>();

    public RecentRecyclerAdapter(Context context, List<RecentFileModel> list,
                                 List<String> sectionTitles,
                                 List<Integer> sectionPositions,
                                 int viewMode,
                                 int maxChooseSize) {
        super(context, list);
        this.sectionTitles = sectionTitles;
        this.sectionPositions = sectionPositions;
        this.viewMode = viewMode;
        this.maxChooseSize = maxChooseSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        View itemView = inflater.inflate(R.layout.net_disk_recent_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    /**
     * A row shows header text only when it is the first row of its section: with starts [0,2],
     * rows 0 and 2 show titles and row 1 hides its header.
     */
    public void bindItemView(final ViewHolder holder, int position) {
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(sectionTitles.get(section));
        } else {
            holder.headerText.setVisibility(View.GONE);
        }

        holder.chooseView.setFocusable(false);
        holder.chooseView.setFocusableInTouchMode(false);
        final RecentFileModel model = (RecentFileModel) getItem(position);
        // The tag carries the row's model to the shared checkClickListener.
        holder.chooseView.setTag(model);
        if (this.viewMode == 801) {
            holder.chooseView.setVisibility(View.VISIBLE);
            holder.chooseView.setOnClickListener(this.checkClickListener);
            holder.moreButton.setImageResource(R.drawable.disk_move_arrow);
            holder.itemLayout.setPadding(Utils.dpToPx(0.0f), 0, 0, 0);
        } else {
            holder.chooseView.setVisibility(View.GONE);
            holder.moreButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.itemLayout.setPadding(Utils.dpToPx(16.0f), 0, 0, 0);
        }

        // Without metadata, the name, time, size and icon are cleared from this recycled holder.
        if (model.fileMetaDataDTO == null) {
            holder.nameText.setText("");
            holder.timeText.setText("");
            holder.sizeText.setText("");
            holder.sourceText.setText("");
            holder.fileImage.setImageURI((Uri) null);
            holder.editableTag.setVisibility(View.GONE);
            // Selection and the more-button listener are reset too, since the holder may still
            // carry them from another row.
            holder.chooseView.setSelected(false);
            holder.moreButton.setOnClickListener(null);
            return;
        }
        if (NetDiskFileUtils.isImageFile(model.fileMetaDataDTO)) {
            SimpleImageLoader.create()
                    .setPlaceholder(R.drawable.photo)
                    .setFailureImage(R.drawable.photo)
                    .setUri(Uri.parse(ImageUtil.toTypedUrl(model.fileMetaDataDTO.url, ImageUtil.ImageType.IAMGAE_SMALL)))
                    .setView(holder.fileImage)
                    .load();
        } else {
            SimpleImageLoader.create()
                    .setResourceUri(FileTools.getFileIcon(model.fileMetaDataDTO.name))
                    .setView((SimpleDraweeView) holder.fileImage)
                    .load();
        }

        // Editable files get a second load with an office icon into the same view, replacing the
        // icon requested above.
        if (model.fileMetaDataDTO.editable) {
            SimpleImageLoader.create()
                    .setResourceUri(FileTools.getOfficeFileIcon(model.fileMetaDataDTO.name))
                    .setView((SimpleDraweeView) holder.fileImage)
                    .load();
            holder.editableTag.setVisibility(View.VISIBLE);
        } else {
            holder.editableTag.setVisibility(View.GONE);
        }
        holder.nameText.setText(model.fileMetaDataDTO.name);

        List<ScopeItem> list = model.scopeList;
        String time = model.createdAt;
        // A missing creation time is displayed as the current time.
        if (time == null || TextUtils.isEmpty(time)) {
            time = String.valueOf(System.currentTimeMillis());
        }
        holder.timeText.setText(DateUtils.formatDateTime(time));
        holder.sourceText.setText(NetDiskFileUtils.buildShareDescription(
                model.commentUsername,
                model.createdByMe,
                list,
                model.carrierType,
                this.viewMode));
        holder.sizeText.setText(FileTools.formatFileSize(StringUtils.toLong(model.fileMetaDataDTO.length)));
        // Writes carrierId into the model's own metadata object and returns that object, so the
        // selection check below compares the row's live DTO.
        NDRecentFileMetaDataDTO fileMetaData = toFileMetaData(model);
        // A failure while logging is itself logged, so binding continues.
        try {
            PelvaraLog.debug(TAG, "        RecentFileModel carrierId = %s NDRecentFileMetaDataDTO id = %s", model.carrierId, fileMetaData.id);
        } catch (Exception e) {
            PelvaraLog.error(TAG, "", e);
        }
        // A null selection shows the row unchecked.
        if (checkedFiles != null) {
            holder.chooseView.setSelected(checkedFiles.contains(fileMetaData));
        } else {
            holder.chooseView.setSelected(false);
        }
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DiskUserAccess(context, diskAction).showCommonFileActions(model.fileMetaDataDTO);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Reads the holder's adapter position at click time, not the bound position,
                    // so the index follows later item moves.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Mutates and returns the model's DTO rather than a copy; checkedFiles ends up holding these
     * same objects.
     */
    private NDRecentFileMetaDataDTO toFileMetaData(RecentFileModel model) {
        NDRecentFileMetaDataDTO fileMetaDataDto = model.fileMetaDataDTO;
        fileMetaDataDto.carrierId = model.carrierId;
        return fileMetaDataDto;
    }

    /**
     * Only ever reset to -1 below; it starts at 0, so queries for position 0 return 0 until
     * another position has been queried.
     */
    private int lastHeaderPosition;

    @Override
    public int getHeaderState(int position) {
        // Returns 0 for a negative position or one equal to lastHeaderPosition. Returns 2 for the
        // last row before the next section starts, and 1 otherwise. Example: with starts [0,5],
        // position 4 gives next start 5, and 4 equals 5 - 1, so the result is 2.
        if (position < 0) {
            return 0;
        } else if (lastHeaderPosition != -1 && lastHeaderPosition == position) {
            return 0;
        } else {
            lastHeaderPosition = -1;
        }

        int section = getSectionForPosition(position);
        int next = getPositionForSection(section + 1);
        // For the last section, getPositionForSection returns -1, so its rows never report 2.
        if (next != -1 && position == next - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void updateHeaderView(View header, int position, int nextHeaderState) {
        // position must lie in a section. A -1 from getSectionForPosition would make
        // sectionTitles.get throw.
        int section = getSectionForPosition(position);
        String headerTitle = sectionTitles.get(section);
        TextView header_text = (TextView) header.findViewById(R.id.friends_list_header_text);
        header_text.setText(headerTitle);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An out-of-range index gives -1, which getHeaderState uses to recognise the last section.
        if (sectionIndex < 0 || sectionIndex >= sectionTitles.size()) {
            return -1;
        }
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return -1;
        }
        // A found index is the section itself. Otherwise binarySearch returns -(insertion) - 1,
        // and -index - 2 gives insertion - 1, the last section starting before position. Example:
        // starts [0,2,5] and position 3 give -3, so the result is section 1. With no sections, the
        // result is -1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index < 0 ? -index - 2 : index;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public SimpleDraweeView fileImage;
        public ImageView chooseView;
        public TextView nameText;
        public TextView editableTag;
        public TextView timeText;
        public TextView sizeText;
        public TextView sourceText;
        public ImageView moreButton;
        public RelativeLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_linear);
            headerText = (TextView) itemView.findViewById(R.id.filecenter_item_header_text);
            fileImage = (SimpleDraweeView) itemView.findViewById(R.id.file_image);
            chooseView = (ImageView) itemView.findViewById(R.id.file_choose);
            nameText = (TextView) itemView.findViewById(R.id.file_name);
            editableTag = (TextView) itemView.findViewById(R.id.tv_yiqixie);
            timeText = (TextView) itemView.findViewById(R.id.file_time);
            sizeText = (TextView) itemView.findViewById(R.id.file_size);
            sourceText = (TextView) itemView.findViewById(R.id.file_source);
            moreButton = (ImageView) itemView.findViewById(R.id.right_button);
        }
    }

    /**
     * Re-pins the header for the first visible row after every scroll; it only acts on a
     * PinnedHeaderRecyclerView.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView instanceof PinnedHeaderRecyclerView) {
                ((PinnedHeaderRecyclerView) recyclerView).configureHeaderView(
                        ((PinnedHeaderRecyclerView) recyclerView).getFirstVisiblePosition());
            }
        }
    };

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Keeps the caller's list object itself, so the owner's later in-place changes show after
     * notifyDataSetChanged.
     */
    public void setCheckedFiles(List<CommonFileModel> checkedFiles) {
        this.checkedFiles = checkedFiles;
        notifyDataSetChanged();
    }

    /**
     * Toggles the tagged row's file. A null selection list is replaced by a new one, which reaches
     * the owner through the listener. A new check is refused with a toast once maxChooseSize items
     * are held. With a maximum of 3 and 3 checked, a fourth check is refused, but any of the three
     * can still be unchecked.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentFileModel model = (RecentFileModel) v.getTag();
            if (model == null || model.fileMetaDataDTO == null) {
                return;
            }
            if (checkedFiles == null) {
                checkedFiles = new ArrayList<>();
            }
            boolean contained = checkedFiles.contains(toFileMetaData(model));
            if (!contained && checkedFiles.size() >= maxChooseSize) {
                Toast.makeText(context,
                        String.format(context.getString(R.string.selected_count_warning),
                                String.valueOf(maxChooseSize)),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            NDRecentFileMetaDataDTO dto = toFileMetaData(model);
            if (contained) {
                checkedFiles.remove(dto);
            } else {
                checkedFiles.add(dto);
                PelvaraLog.debug(TAG, "add file carrierId %s", dto.carrierId);
            }
            if (checkChangedListener != null) {
                checkChangedListener.onCheckChanged(checkedFiles);
            }
            // Rebinds every row so each check mark reflects the updated list.
            notifyDataSetChanged();
        }
    };

    public void setOnCheckChangedListener(OnCheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    /**
     * Receives the adapter's live selection list after each toggle, not a copy.
     */
    public static interface OnCheckChangedListener {
        public void onCheckChanged(List<CommonFileModel> list);
    }
}
