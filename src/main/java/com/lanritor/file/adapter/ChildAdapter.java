/*
 * Backs a grid of local image files, each cell with a tap-to-select checkbox, and caps how many
 * files may be chosen. Selection is tracked in two places: mSelectMap by grid position, which
 * decides how each cell's checkbox is drawn, and selectPicPathStrings by path, which
 * getSelectPhotoPaths hands back. initSelectMap and setSelectPicPathStrings seed these from an
 * earlier selection, and neither updates the other, so each record must be seeded on its own.
 * Every toggle runs through selectAction, which enforces the cap, updates both records, and
 * refreshes the count and edit labels passed to the constructor.
 */
package com.lanritor.file.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    /**
     * Maps a grid position to its selected state; a position with no key counts as unselected.
     */
    private SparseBooleanArray mSelectMap = new SparseBooleanArray();
    private TextView picNumText;
    private TextView picEdit;
    private ArrayList<String> selectPicPathStrings = new ArrayList<String>();
    /**
     * selectedNum is subtracted from this cap to get how many paths may be picked here; for
     * example, 9 and 3 allow 6 picks.
     */
    private int maxImageNum = 24;
    private int selectedNum =0;
    protected LayoutInflater mInflater;
    /**
     * When true, selectAction skips the cap entirely.
     */
    private boolean mBoolIsNetworkDisk;

    public ChildAdapter(Context context, List<String> list, int selectedNum ,int maxImageNum, TextView picNumText, TextView picEdit) {
        this.list = list;
        this.picNumText = picNumText;
        this.context = context;
        this.selectedNum = selectedNum;
        this.maxImageNum = maxImageNum;
        this.picEdit = picEdit;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 初始化选中
     */
    public void initSelectMap(ArrayList<String> tmpList) {

        for (String path : tmpList) {
            // indexOf marks only the first grid position that holds the path; a path not found in
            // the grid is skipped.
            int index = list.indexOf(path);

            if (index != -1) {
                mSelectMap.put(index, true);
            }
        }
    }

    public void setSelectPicPathStrings(ArrayList<String> list) {
        this.selectPicPathStrings.addAll(list);
        this.picNumText.setVisibility(View.VISIBLE);
        // The label shows the size of the list passed in, not the size of selectPicPathStrings
        // after the addAll.
        this.picNumText.setText("" + list.size());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String path = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.grid_child_item, parent, false);

            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.child_image);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled cell may still show the previous item's checked state; it is reset here
            // and then set from mSelectMap further down.
            holder.checkBox.setBackgroundResource(R.drawable.im_pic_normal);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.image.setTag(path);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // File.length() is 0 for an empty or a missing file, so such a file cannot be
                // selected.
                if (new File(path).length() ==0){
                    Toast.makeText(context, context.getString(R.string.file_length_error),Toast.LENGTH_SHORT).show();
                    return;
                }
                selectAction(position, holder, path);
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image toggles the selection only while the checkbox is visible.
                if (holder.checkBox.getVisibility() == View.VISIBLE) {
                    if (new File(path).length() ==0){
                        Toast.makeText(context, context.getString(R.string.file_length_error),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectAction(position, holder, path);
                }
            }
        });

        // indexOfKey keeps a position that was never recorded from counting as selected.
        if (mSelectMap.indexOfKey(position) >= 0 && mSelectMap.get(position)) {
            holder.checkBox.setBackgroundResource(R.drawable.im_pic_pressed);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.im_pic_normal);
        }
        // Thumbnails are decoded at a third of the screen width less 15px; for example, a
        // 1080px-wide screen gives 355x355.
        int width = (int) ((Utils.getScreenWidth(context) - 15f) / 3f);
        int height = (int) ((Utils.getScreenWidth(context) - 15f) / 3f);
        ResizeOptions options = new ResizeOptions(width, height);

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + path))
                .setResizeOptions(options)
                .build();

        // Passing the old controller lets Fresco reuse it when the cell is recycled for another
        // path.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true).build();

        holder.image.setController(controller);
        return convertView;
    }

    /**
     * Toggles one cell. Deselecting always succeeds. Selecting is refused with a toast once
     * selectPicPathStrings already holds maxImageNum - selectedNum paths, unless network-disk mode
     * is on; for example, with a cap of 9 and 3 already chosen, the 7th pick here is refused.
     */
    private void selectAction(int position, ViewHolder holder, String path) {
        if (mSelectMap.indexOfKey(position) >= 0 && mSelectMap.get(position)) {
            holder.checkBox.setBackgroundResource(R.drawable.im_pic_normal);
            mSelectMap.put(position, false);
            selectPicPathStrings.remove(path);
        } else {
            //若是是网盘上传界面，无最大值限制
            if (selectPicPathStrings.size() >= maxImageNum- selectedNum && !mBoolIsNetworkDisk) {
                Toast.makeText(context, context.getString(R.string.photo_max_select_tip, maxImageNum -selectedNum), Toast.LENGTH_SHORT).show();
                return;
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.im_pic_pressed);
                mSelectMap.put(position, true);
                // The contains check stops the same path from being listed twice.
                if (!selectPicPathStrings.contains(path)) {
                    selectPicPathStrings.add(path);
                }
            }
        }

        // The count label is hidden when nothing is picked.
        if (selectPicPathStrings.size() > 0) {
            picNumText.setVisibility(View.VISIBLE);
            picNumText.setText(String.valueOf(selectPicPathStrings.size()));
        } else {
            picNumText.setVisibility(View.GONE);
        }

        // The edit label gets the darker color only when exactly one image is chosen; zero or
        // several use the lighter grey.
        if (selectPicPathStrings.size() == 1) {
            picEdit.setTextColor(Color.parseColor("#606568"));
        } else {
            picEdit.setTextColor(Color.parseColor("#999999"));
        }

    }

    /**
     * Returns the live list, so later toggles change what the caller already holds.
     */
    public ArrayList<String> getSelectPhotoPaths() {
        return selectPicPathStrings;
    }

    public void setIsNetworkDisk(boolean isNetworkDisk) {
        this.mBoolIsNetworkDisk = isNetworkDisk;
    }

    public static class ViewHolder {
        public SimpleDraweeView image;
        public ImageView checkBox;
    }

}
