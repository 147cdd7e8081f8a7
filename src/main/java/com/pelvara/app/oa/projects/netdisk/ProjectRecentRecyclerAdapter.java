/*
 * Shows a list of recent net-disk files grouped under section headings, with a pinned header and a
 * multi-select edit mode. Section layout comes from two parallel lists given to the constructor:
 * sectionPositions holds the first adapter position of each section in ascending order, and
 * sectionTitles holds the matching titles. getSectionForPosition and getPositionForSection map
 * between the two, and row binding, header state and header text all go through that pair.
 * Selection lives in selectedFiles, is changed by the check icon listener or selectAll, and is
 * read back on each bind; every change rebinds the whole list. The caller must add the listener
 * from getScrollListener to a PinnedHeaderRecyclerView for the pinned header to follow scrolling.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskUserAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectRecentRecyclerAdapter extends BaseRecyclerAdapter<RecentFileModel, RecyclerView.ViewHolder> implements SectionIndexer,
        PinnedHeaderRecyclerView.PinnedHeaderAdapter {
    /**
     * Titles indexed by section, with one entry per entry of sectionPositions, since
     * getPositionForSection bounds-checks against this list and then reads sectionPositions.
     */
    private List<String> sectionTitles;
    /**
     * First adapter position of each section, ascending, because it is searched with a binary
     * search; for example [0, 3, 7] means rows 0-2, 3-6 and 7 onward.
     */
    private List<Integer> sectionPositions;
    private boolean editMode;
    private IAction action;
    private OnCheckChangedListener checkChangedListener;
    /**
     * Read by getHeaderState, which resets it to -1 once a position gets past its first check.
     */
    private int lastPinnedPosition;
    /**
     * Holds the metadata objects of checked rows, matched by equals through contains and remove;
     * the same list instance goes to the check listener and out of getSelectedFiles, so those
     * holders see later changes.
     */
    private List<CommonFileModel> selectedFiles = new ArrayList<>();
    /**
     * On each scroll, asks the PinnedHeaderRecyclerView for its first visible position and has it
     * reconfigure the header for that row; any other RecyclerView is ignored.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView instanceof PinnedHeaderRecyclerView) {
                PinnedHeaderRecyclerView pinnedHeaderListView = (PinnedHeaderRecyclerView) recyclerView;
                int lastVisibleItem = pinnedHeaderListView.getFirstVisiblePosition();
                pinnedHeaderListView.configureHeaderView(lastVisibleItem);
            }
        }
    };
    /**
     * One shared listener serves every row, because the row's RecentFileModel is read from the
     * view tag set in bindFileItem.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentFileModel model = (RecentFileModel) v.getTag();
            boolean contains = selectedFiles.contains(model.fileMetaDataDTO);
            NDRecentFileMetaDataDTO file = model.fileMetaDataDTO;
            // A file already selected is removed, otherwise it is added, so two taps on the same
            // row leave the selection as it was.
            if (contains) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }

            if (checkChangedListener != null) {
                checkChangedListener.onCheckChanged(selectedFiles);
            }

            // Rebinds every row so the check icons, which bindFileItem derives from selectedFiles,
            // show the change.
            notifyDataSetChanged();
        }
    };

    /**
     * The cast holds because onCreateViewHolder always builds this class's ViewHolder; adding a
     * second holder type would need a change here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileItem((ViewHolder) holder, position);
    }

    /**
     * viewType is not used: every row has the same layout, with the section header inside each row
     * and hidden when not needed.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * sectionPositions must be sorted ascending and match sectionTitles in length, because
     * getSectionForPosition binary-searches it.
     */
    public ProjectRecentRecyclerAdapter(Context context, List<RecentFileModel> list,
                                        List<String> sectionTitles, List<Integer> sectionPositions) {
        super(context, list);
        this.sectionTitles = sectionTitles;
        this.sectionPositions = sectionPositions;
    }

    /**
     * Flips edit mode and empties the selection, so each entry into or exit from edit mode starts
     * with nothing checked.
     */
    public void toggleEditMode() {
        this.editMode = !editMode;
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    /**
     * Works as a toggle: with nothing selected it adds every row's metadata, otherwise it clears
     * the selection. For example, with 2 of 5 rows checked, one call empties the selection and a
     * second call checks all 5. Outside edit mode it does nothing.
     */
    public void selectAll() {
        if (editMode) {
            if (selectedFiles.isEmpty()) {
                for (RecentFileModel item : data) {
                    selectedFiles.add(item.fileMetaDataDTO);
                }
            } else {
                selectedFiles.clear();
            }

            if (checkChangedListener != null) {
                checkChangedListener.onCheckChanged(selectedFiles);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Caches the views of one net_disk_recent_item row, looked up once so that binding does not
     * search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public TextView nameView;
        public TextView timeView;
        public TextView sizeView;
        public TextView sourceView;
        public ImageView chooseView;
        public ImageView rightButton;
        public SimpleDraweeView fileImage;
        public RelativeLayout itemLayout;
        public TextView yiqixieView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_linear);
            headerText = (TextView) itemView.findViewById(R.id.filecenter_item_header_text);
            fileImage = (SimpleDraweeView) itemView.findViewById(R.id.file_image);
            chooseView = (ImageView) itemView.findViewById(R.id.file_choose);
            nameView = (TextView) itemView.findViewById(R.id.file_name);
            yiqixieView = (TextView) itemView.findViewById(R.id.tv_yiqixie);
            timeView = (TextView) itemView.findViewById(R.id.file_time);
            sizeView = (TextView) itemView.findViewById(R.id.file_size);
            sourceView = (TextView) itemView.findViewById(R.id.file_source);
            rightButton = (ImageView) itemView.findViewById(R.id.right_button);
        }
    }

    /**
     * Inflates against parent so the layout params resolve, with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.net_disk_recent_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    /**
     * Most views are set in both branches of each choice, because rows are recycled and would
     * otherwise keep values from an earlier file.
     */
    public void bindFileItem(final ViewHolder holder, int pos) {
        // The header shows only on a section's first row. With sectionPositions [0, 3, 7] and pos
        // 3, the section is 1 and its start is 3, so the second title shows. For pos 4 the start
        // is still 3, so the header is hidden.
        int sectionIndex = getSectionForPosition(pos);
        if (getPositionForSection(sectionIndex) == pos) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(sectionTitles.get(sectionIndex));
        } else {
            holder.headerText.setVisibility(View.GONE);
        }

        holder.chooseView.setFocusable(false);
        holder.chooseView.setFocusableInTouchMode(false);
        holder.chooseView.setImageResource(R.drawable.project_net_disk_file_img_selector);
        final RecentFileModel model = (RecentFileModel) getItem(pos);
        holder.chooseView.setTag(model);
        // Edit mode shows the check icon with the shared toggle listener, swaps the right-hand
        // icon, and drops the left padding from 16dp to 0.
        if (editMode) {
            holder.chooseView.setVisibility(View.VISIBLE);
            holder.chooseView.setOnClickListener(checkClickListener);
            holder.rightButton.setImageResource(R.drawable.disk_move_arrow);
            holder.itemLayout.setPadding(Utils.dpToPx(0.0F), 0, 0, 0);
        } else {
            holder.chooseView.setVisibility(View.GONE);
            holder.rightButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.itemLayout.setPadding(Utils.dpToPx(16.0F), 0, 0, 0);
        }

        // A row without metadata is blanked and returns early. Nulling the right button listener
        // stops a recycled row from opening actions for its previous file.
        if (model.fileMetaDataDTO == null) {
            holder.nameView.setText("");
            holder.timeView.setText("");
            holder.sizeView.setText("");
            holder.sourceView.setText("");
            holder.fileImage.setImageURI((android.net.Uri) null);
            holder.yiqixieView.setVisibility(View.GONE);
            holder.rightButton.setOnClickListener(null);
            return;
        }
        // Image files get a small thumbnail from the file URL, with the photo drawable as
        // placeholder and failure image; other files get an icon chosen by file name.
        if (NetDiskFileUtils.isImageFile(model.fileMetaDataDTO)) {
            SimpleImageLoader.create().setPlaceholder(R.drawable.photo).setFailureImage(R.drawable.photo)
                    .setUri(android.net.Uri.parse(ImageUtil.toTypedUrl(model.fileMetaDataDTO.url, ImageUtil.ImageType.IAMGAE_SMALL)))
                    .setView(holder.fileImage)
                    .load();
        } else {
            SimpleImageLoader.create()
                    .setResourceUri(FileTools.getFileIcon(model.fileMetaDataDTO.name))
                    .setView(holder.fileImage)
                    .load();
        }
        // Editable files load again with an office icon chosen by name, replacing the icon set
        // above, and show the extra label.
        if ((model.fileMetaDataDTO).editable) {
            SimpleImageLoader.create()
                    .setResourceUri(FileTools.getOfficeFileIcon(model.fileMetaDataDTO.name))
                    .setView(holder.fileImage)
                    .load();
            holder.yiqixieView.setVisibility(View.VISIBLE);
        } else {
            holder.yiqixieView.setVisibility(View.GONE);
        }

        holder.nameView.setText(model.fileMetaDataDTO.name);

        // A null or empty creation time falls back to the current time in milliseconds as a
        // string, so the formatter always gets a value.
        String createdAt = model.createdAt;
        if (createdAt == null || TextUtils.isEmpty(createdAt)) {
            createdAt = String.valueOf(System.currentTimeMillis());
        }
        holder.timeView.setText(DateUtils.formatChineseMonthDayTime(createdAt));
        if (model.createdByIdInfo != null) {
            holder.sourceView.setText("来自" + model.createdByIdInfo.fullname);
        } else {
            holder.sourceView.setText("");
        }
        holder.sizeView.setText(FileTools.formatFileSize(StringUtils.toLong(model.fileMetaDataDTO.length)));

        final NDRecentFileMetaDataDTO file = model.fileMetaDataDTO;
        // Check state is derived from selectedFiles on every bind, so recycled rows stay correct
        // after any selection change.
        if (selectedFiles != null) {
            holder.chooseView.setSelected(selectedFiles.contains(file));
        } else {
            holder.chooseView.setSelected(false);
        }

        holder.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DiskUserAccess(context, action).showCommonFileActions(model.fileMetaDataDTO);
            }
        });

        // Reads getAdapterPosition at click time instead of the bound pos, so the reported
        // position follows later inserts or moves without a rebind.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Returns the live selection list; later toggles, selectAll or toggleEditMode change what the
     * caller holds.
     */
    public List<CommonFileModel> getSelectedFiles() {
        return selectedFiles;
    }

    // header state codes as expected by PinnedHeaderRecyclerView
    @Override
    public int getHeaderState(int position) {
        // Returns 0 for a negative position, or for the position stored in lastPinnedPosition
        // while that is not -1; any other position first resets lastPinnedPosition to -1.
        if (position < 0 || (lastPinnedPosition!=-1 && lastPinnedPosition == position)) {
            return 0;
        }
        lastPinnedPosition = -1;
        int section = getSectionForPosition(position);
        // Returns 2 when position is the last row before the next section begins, else 1. With
        // sections at [0, 3, 7], position 6 is in section 1, the next section starts at 7, and 6
        // is 7 - 1, so the result is 2. Position 5 gives 1. Rows in the last section give 1,
        // because getPositionForSection returns -1 past the end.
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void updateHeaderView(View headerView, int position, int index) {
        // Writes the title of the section holding position into the pinned header's text view;
        // index is not used.
        int sectionIndex = getSectionForPosition(position);
        String title = sectionTitles.get(sectionIndex);
        ((TextView) headerView.findViewById(R.id.friends_list_header_text)).setText(title);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes give -1, which getHeaderState relies on when it asks for the
        // section after the last.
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
        // binarySearch returns either an exact section start or -(insertion point) - 1, and for a
        // miss, -index - 2 is the insertion point minus one, the section that starts before
        // position. With [0, 3, 7] and position 5, the search returns -3, and 3 - 2 gives section
        // 1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index < 0 ? -index - 2 : index;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    /**
     * Called after each check toggle and each selectAll with the adapter's own selection list.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(List<CommonFileModel> newList);
    }
}
