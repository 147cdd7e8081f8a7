/*
 * Flattens a list of image groups into one RecyclerView sequence: each group gives a header row
 * followed by its image cells, and a single footer row closes the list. getItemCount,
 * getItemViewType, getHeaderName and getImgItem each walk the groups with the same running
 * position to map a flat position back to a group or image. In view mode a tap opens the image
 * preview. In select mode a tap toggles the image's isSelected flag, capped at eight, and shows
 * the running count in the TextView passed in. getSelectedItems reads those flags back from the
 * groups.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ImgItem;
import com.pelvara.app.oa.chat.model.ImgItemGroup;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览适配器
 */
public class ImgScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given, so the groups and their image lists are read live on every count, type and
     * bind call, and changes to them need a notify call.
     */
    private List<ImgItemGroup> groups;
    private Context context;
    @ModeType
    private int mode = MODE_VIEW;
    /**
     * Number of images selected by taps since select mode was last entered; it drives the cap and
     * the count label.
     */
    private int selectedCount = 0;

    private TextView countView;

    private String footerText = "";

    public ImgScanAdapter(Context context, List<ImgItemGroup> groups, TextView countView) {
        this.context = context;
        this.groups = groups;
        this.countView = countView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @TypeSupport int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.img_scan_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.img_scan_item, parent, false);
            holder = new ItemViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.img_scan_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        @TypeSupport int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            String headerName = getHeaderName(position);
            ((HeaderViewHolder) holder).headerText.setText(headerName);
        } else if (type == TYPE_ITEM) {
            final ImgItem item = getImgItem(position);
            // A null item means the position fell outside every group's image range, and the row
            // is left as it was.
            if (null == item) {
                return;
            }
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.picView.setImageURI(ImageUtil.buildUrl(item.getUrl(), ImageUtil.ImageType.IAMGAE_SMALL));
            if (item.isSelected) {
                itemHolder.checkBox.setImageResource(R.drawable.im_pic_pressed);
            } else {
                itemHolder.checkBox.setImageResource(R.drawable.im_pic_normal);
            }
            if (mode == MODE_VIEW) {
                itemHolder.checkBox.setVisibility(View.GONE);
            } else if (mode == MODE_SELECT) {
                itemHolder.checkBox.setVisibility(View.VISIBLE);
            }
            // The handler captures this row's item and holder, and it is replaced whenever the row
            // is bound again.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MODE_VIEW == mode) {
                        ScanImagesActivity.ActionForPreview(context, item.getUrl());
                    } else if (MODE_SELECT == mode) {
                        if (item.isSelected) {
                            item.isSelected = false;
                            selectedCount--;
                        } else {
                            // Deselecting is always allowed; only a new selection is refused once
                            // MAX_PHOTO_COUNT images are chosen, with a toast naming the limit.
                            if (selectedCount >= MAX_PHOTO_COUNT) {
                                App.showToast(context.getString(R.string.photo_max_select_tip, MAX_PHOTO_COUNT));
                                return;
                            }
                            item.isSelected = true;
                            selectedCount++;
                        }
                        // The checkbox is updated on the holder directly rather than through a
                        // notify call, so only this row changes.
                        if (item.isSelected) {
                            itemHolder.checkBox.setImageResource(R.drawable.im_pic_pressed);
                        } else {
                            itemHolder.checkBox.setImageResource(R.drawable.im_pic_normal);
                        }
                        if (selectedCount > 0) {
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(selectedCount + "");
                        } else {
                            countView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }else{
            FooterViewHolder itemHolder = (FooterViewHolder) holder;
            // TextUtils.isEmpty treats null as empty too, so a null footer text also hides the
            // footer row.
            if(TextUtils.isEmpty(footerText)){
                itemHolder.itemView.setVisibility(View.GONE);
            }else {
                itemHolder.itemView.setVisibility(View.VISIBLE);
                itemHolder.footerText.setText(footerText);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Each group counts one header plus its images, then one more for the footer; e.g. groups
        // of 3 and 2 images give 2 + 5 + 1 = 8: header 0, images 1-3, header 4, images 5-6, footer
        // 7.
        int totalCount = groups.size();
        for (ImgItemGroup group : groups) {
            totalCount += group.getAllList().size();
        }
        totalCount++;
        return totalCount;
    }

    public String getHeaderName(int position) {
        int positionCount = 0;
        for (ImgItemGroup group : groups) {
            // A group's header and images share its name. With the groups above, position 5 fails
            // 5 <= 3, so positionCount moves to 4; it then passes 5 <= 6 and returns the second
            // group's name. The footer position matches no group and yields an empty string.
            if (position <= positionCount + group.getAllList().size()) {
                return group.getHeadName();
            } else {
                positionCount += group.getAllList().size() + 1;
            }
        }
        return "";
    }

    @Nullable
    public ImgItem getImgItem(int position) {
        int positionCount = 0;
        for (ImgItemGroup group : groups) {
            // The strict lower bound excludes the header; position 5 with positionCount 4 gives
            // index 5 - 4 - 1 = 0, the second group's first image.
            if (positionCount < position && position <= positionCount + group.getAllList().size()) {
                return group.getAllList().get(position - positionCount - 1);
            } else {
                positionCount += group.getAllList().size() + 1;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int positionCount = 0;
        for (ImgItemGroup group : groups) {
            // Headers are tested before the footer, and only the last position is the footer; with
            // no groups the single position 0 is the footer.
            if (positionCount == position) {
                return TYPE_HEADER;
            } else {
                positionCount += group.getAllList().size() + 1;
            }
        }
        if(getItemCount() == position + 1){
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView picView;
        ImageView checkBox;

        ItemViewHolder(View v) {
            super(v);
            picView = (SimpleDraweeView) v.findViewById(R.id.ivPic);
            checkBox = (ImageView) v.findViewById(R.id.checkbox);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        HeaderViewHolder(View v) {
            super(v);
            headerText = (TextView) v.findViewById(R.id.tvHeader);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerText;

        FooterViewHolder(View v) {
            super(v);
            footerText = (TextView) v.findViewById(R.id.tvFooter);
        }
    }

    /**
     * Entering select mode calls resetAll on every group and zeroes the count; switching back to
     * view mode keeps the flags and the count. Either way every row is rebound so the checkboxes
     * show or hide.
     */
    public void setMode(@ModeType int mode) {
        this.mode = mode;
        if (MODE_SELECT == mode) {
            for (ImgItemGroup group : groups) {
                group.resetAll();
            }
            selectedCount = 0;
            countView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    public void setFooterText(String text){
        this.footerText = text;
        // The footer is always the last position, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * These source-only IntDef annotations let lint check that only the listed constants are
     * passed as mode and view type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_VIEW, MODE_SELECT})
    private @interface ModeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_HEADER, TYPE_ITEM,TYPE_FOOTER})
    private @interface TypeSupport {
    }

    public List<ImgItem> getSelectedItems() {
        List<ImgItem> selected = new ArrayList<>();
        for (ImgItemGroup group : groups) {
            List<ImgItem> items = group.getAllList();
            for (ImgItem item : items) {
                if (item.isSelected) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /**
     * Package-visible so DividerDecoration can tell image cells and headers apart.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_ITEM = 1;
    static final int TYPE_FOOTER = 2;

    private static final int MODE_VIEW = 0;
    private static final int MODE_SELECT = 1;
    private static final int MAX_PHOTO_COUNT = 8;
}
