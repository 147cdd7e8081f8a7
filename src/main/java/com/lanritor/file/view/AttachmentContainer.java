/*
 * Builds and manages an attachment panel for an Activity. It stacks a nine-image grid, fed from
 * selectedFiles, above a one-column file list, fed from attachments, in a vertical LinearLayout
 * with 10dp transparent gaps. Callers fill the two lists through setFiles, setPaths or addFile,
 * and through setAttachments or addAttachment. They then call refresh, or a setter that touches
 * the views, so the grid's ImageInfo list and the list adapter match the data. Both views are
 * built lazily and cached, so data set before createLayout is picked up when they are first built.
 * Tapping a grid image opens the configured previewer with the images' on-screen bounds, and
 * tapping a list row previews that file.
 */
package com.lanritor.file.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.MyGridView;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.AttachmentView.NineGridViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件容器
 */
public class AttachmentContainer {

    private Activity activity;
    private LinearLayout container;
    private NineGridView nineGridView;
    private NineGridViewAdapter nineGridAdapter;
    private MyGridView gridView;
    private FileAdapter fileAdapter;
    /**
     * Shown in the image grid. setFiles and addFiles keep it in the same order as imageInfos, but
     * addFile and addLocalFile append here only, so imageInfos matches again only after the next
     * setFiles or refresh.
     */
    private final List<CommonFileModel> selectedFiles; // 已选择的文件
    private final List<ImageInfo> imageInfos; // 显示用
    /**
     * Backs FileAdapter. getAttachments hands out this same list, so changes made through it
     * appear only after refresh or setAttachments notifies the adapter.
     */
    private final List<CommonFileModel> attachments; // 附件
    private EditListener editListener; // 编辑控制器
    /**
     * Read when rows are bound and when grid images are clicked. A change reaches list rows on the
     * next adapter notify and grid clicks immediately.
     */
    private boolean editable; // 是否可编辑
    /**
     * Defaults to MEDIUM; this class stores it for callers through setCompressLevel and
     * getCompressLevel.
     */
    private CompressLevel compressLevel = CompressLevel.MEDIUM;

    public enum CompressLevel {
        ORIGIN,
        MEDIUM,
        HIGH
    }

    public AttachmentContainer(Activity activity, boolean editable) {
        this.activity = activity;
        this.editable = editable;
        attachments = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        imageInfos = new ArrayList<>();
    }

    /**
     * 创建布局
     */
    public LinearLayout createLayout() {
        // The old container's children must be detached because getNineGridView and getGridView
        // return the same cached views, and Android refuses to add a view that still has a parent.
        if (container != null) {
            container.removeAllViews();
        }
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL); // 内容垂直排列
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE); // 中间分隔
        // 内容分隔
        Drawable divider = ImageUtil.createSolidDrawable(Color.TRANSPARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dpToPx(10.0F));
        // With SHOW_DIVIDER_MIDDLE, this transparent 10dp-tall drawable only adds a gap between
        // the grid and the list.
        container.setDividerDrawable(divider);
        container.addView(getNineGridView());
        container.addView(getGridView());
        return container;
    }

    public LinearLayout getLayout() {
        // createLayout assigns container itself, so this assignment stores the same object again.
        if (container == null) {
            container = createLayout();
        }
        return container;
    }

    public NineGridView getNineGridView() {
        if (nineGridView == null) {
            nineGridView = new NineGridView(activity);
            nineGridView.setGridSpacing(10);
            // The adapter starts with no data. The setFiles call below fills and attaches it, and
            // that works only because both fields are non-null by now.
            nineGridAdapter = new NineGridViewClickAdapter(activity, null);
            // A copy is passed because setFiles clears selectedFiles before it reads its argument;
            // passing the list itself would empty it.
            setFiles(new ArrayList<>(selectedFiles));
        }
        return nineGridView;
    }

    public NineGridViewAdapter getNineGridAdapter() {
        return nineGridAdapter;
    }

    public GridView getGridView() {
        if (gridView == null) {
            gridView = new MyGridView(activity);
            // One column makes each attachment a full-width row.
            gridView.setNumColumns(1);
            gridView.setVerticalSpacing(20);
            gridView.setSelector(R.drawable.transparent);
            gridView.setCacheColorHint(0);
            gridView.setFocusable(false);
            fileAdapter = new FileAdapter();
            gridView.setAdapter(fileAdapter);
            // The list starts hidden when there are no attachments yet; setAttachments and refresh
            // toggle it later.
            if (attachments.isEmpty()) {
                gridView.setVisibility(View.GONE);
            }
        }
        return gridView;
    }

    public List<CommonFileModel> getSelectedFiles() {
        return selectedFiles;
    }

    public List<CommonFileModel> getUploadedFiles() {
        return CommonFileModel.filterUploadedFileModel(selectedFiles);
    }

    public List<String> getUrls() {
        return CommonFileModel.convert2UrlList(selectedFiles);
    }

    private List<String> getUriList() {
        return CommonFileModel.convert2URIList(selectedFiles);
    }

    /**
     * 压缩等级
     */
    public void setCompressLevel(CompressLevel level) {
        compressLevel = level;
    }

    public CompressLevel getCompressLevel() {
        return compressLevel;
    }

    /**
     * 初始化
     */
    public void setPaths(List<String> paths) {
        // Each path is converted through fromConfusePath. Null or empty input yields an empty
        // list, which setFiles treats as clearing the grid.
        List<CommonFileModel> list = new ArrayList<>();
        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                list.add(CommonFileModel.fromConfusePath(path));
            }
        }
        setFiles(list);
    }

    /**
     * 设置文件
     */
    public void setFiles(@Nullable List<? extends CommonFileModel> files) {
        // Both lists are cleared first, so callers must pass a copy rather than selectedFiles
        // itself.
        selectedFiles.clear();
        imageInfos.clear();
        // Null entries are dropped: [a, null, b] yields two ImageInfos at indexes 0 and 1,
        // matching selectedFiles.
        List<? extends CommonFileModel> list = CollectionUtils.copyWithoutNulls(files);
        if (CollectionUtils.isNullOrEmpty(list)) {
            // View updates are skipped until getNineGridView has built both objects; the data
            // still lands in the lists for that later build.
            if (nineGridAdapter != null && nineGridView != null) {
                nineGridAdapter.setImageInfoList(imageInfos);
                nineGridView.setAdapter(nineGridAdapter);
            }
            return;
        }
        for (CommonFileModel file : list) {
            ImageInfo imageInfo = new ImageInfo();
            // The model url serves as both the thumbnail and the full image.
            imageInfo.setThumbnailUrl(file.url);
            imageInfo.setBigImageUrl(file.url);
            imageInfos.add(imageInfo);
            selectedFiles.add(file);
        }
        if (nineGridAdapter != null && nineGridView != null) {
            nineGridAdapter.setImageInfoList(imageInfos);
            nineGridView.setAdapter(nineGridAdapter);
        }
    }

    /**
     * 添加文件
     */
    public void addFiles(List<? extends CommonFileModel> files) {
        // Appends to both lists in step without touching the views; the grid shows the new entries
        // after refresh.
        for (CommonFileModel file : files) {
            ImageInfo ii = new ImageInfo();
            ii.setThumbnailUrl(file.url);
            ii.setBigImageUrl(file.url);
            imageInfos.add(ii);
            selectedFiles.add(file);
        }
    }

    public void addFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Only the file name is logged, not the full path.
        PelvaraLog.error("Orlek", "addFile: " + new File(path).getName());
        selectedFiles.add(CommonFileModel.fromConfusePath(path));
    }

    /**
     * 添加图片
     */
    public void addFilePaths(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            addFile(path);
        }
    }

    public void addLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        LocalFileWrapper local = CommonFileModel.fromLocalPath(path);
        local.setFileFrom(1);
        selectedFiles.add(local);
    }

    public List<String> getImageUrls() {
        List<String> selectedImageUrls = new ArrayList<>();
        for (CommonFileModel model : selectedFiles) {
            // One entry per selected file, in order, holding what ImageUtil.getFileName extracts
            // from its url.
            selectedImageUrls.add(ImageUtil.getFileName(model.url));
        }
        return selectedImageUrls;
    }

    /**
     * 是否有本地图片
     */
    public boolean hasLocalFiles() {
        return !CommonFileModel.filterLocalFileWrapper(selectedFiles).isEmpty();
    }

    public void setAttachments(@Nullable List<CommonFileModel> list) {
        attachments.clear();
        List<? extends CommonFileModel> models = CollectionUtils.copyWithoutNulls(list);
        if (models != null) {
            attachments.addAll(models);
        }
        // The list is GONE when it has no attachments, so no empty area remains, and VISIBLE
        // otherwise.
        if (gridView != null) {
            if (attachments.isEmpty()) {
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取已上传的附件
     */
    public List<CommonFileModel> getUploadedAttachments() {
        return CommonFileModel.filterUploadedFileModel(attachments);
    }

    /**
     * 增加文件
     */
    public void addAttachment(CommonFileModel file) {
        attachments.add(file);
    }

    /**
     * 清空文件列表
     */
    public void clearAttachments(boolean forced) {
        attachments.clear();
        // Without forced, only the data is cleared. The list keeps its old rows and visibility
        // until refresh or setAttachments runs.
        if (forced && fileAdapter != null && gridView != null) {
            gridView.setVisibility(View.GONE);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取附件列表的引用
     * 直接操作该引用即可
     */
    public List<CommonFileModel> getAttachments() {
        return attachments;
    }

    /**
     * 是否有本地附件
     */
    public boolean hasLocalAttachments() {
        return !CommonFileModel.filterLocalFileWrapper(attachments).isEmpty();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * 是否有相机所照片
     */
    public boolean hasCameraFile(String path) {
        // Returns true only for a LocalFileWrapper whose path equals the argument and which
        // reports isFromCamera; other model types never match.
        for (CommonFileModel model : selectedFiles) {
            if (model instanceof LocalFileWrapper) {
                if (model.getPath().equals(path)) {
                    if (((LocalFileWrapper) model).isFromCamera()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置是否可以编辑
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Rebuilds the grid from a copy of selectedFiles, so entries added with addFile or
        // addLocalFile get their ImageInfo. It then syncs the list's visibility and rows.
        setFiles(new ArrayList<>(selectedFiles));
        if (gridView != null) {
            if (attachments == null || attachments.isEmpty()) {
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
            if (fileAdapter != null) {
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }

    public interface EditListener {
        void onEditChanged();
    }

    // 文件标签
    private class FileAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public FileAdapter() {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return attachments == null ? 0 : attachments.size();
        }

        @Override
        public Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CommonFileModel getModel(int position) {
            // Returns null past the end, so the row click handler does nothing for an index that
            // no longer exists.
            return position < attachments.size() ? attachments.get(position) : null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommonFileModel model = getModel(position);
            View view = inflater.inflate(com.pelvara.lib.design.R.layout.attach_list_item, parent, false);
            TextView itemInfoName = (TextView) view.findViewById(com.pelvara.lib.design.R.id.item_info_name);
            TextView itemInfoExtra = (TextView) view.findViewById(com.pelvara.lib.design.R.id.item_info_extra);
            ImageView itemTypeIcon = (ImageView) view.findViewById(com.pelvara.lib.design.R.id.item_type_icon);
            ImageView itemEnterIcon = (ImageView) view.findViewById(com.pelvara.lib.design.R.id.item_enter_icon);
            // In editable mode the end icon removes the entry at this row's bind-time position,
            // refreshes the list and notifies editListener. Otherwise it becomes a non-clickable
            // preview marker.
            if (isEditable()) {
                itemEnterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attachments.remove(position);
                        notifyDataSetChanged();
                        if (editListener != null) {
                            editListener.onEditChanged();
                        }
                    }
                });
            } else {
                itemEnterIcon.setImageResource(R.drawable.attachment_preview_icon);
                itemEnterIcon.setClickable(false);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is looked up again at click time rather than reusing the one bound
                    // above, so a removed index yields null and no preview opens.
                    CommonFileModel model = getModel(position);
                    if (model != null) {
                        FileConfig.getPreviewer().previewFile(model, FileSource.NORMAL);
                    }
                }
            });


            itemInfoName.setText(model.name);
            itemInfoExtra.setText(FileUtils.formatSizeWhole(model.length()));
            itemTypeIcon.setImageResource(FileUtils.getFileIcon(model.name));

            return view;
        }
    }

    /**
     * 点击事件
     */
    public class NineGridViewClickAdapter extends NineGridViewAdapter {

        private int statusHeight;

        public NineGridViewClickAdapter(Context context, List<ImageInfo> datas) {
            super(context, datas);
            this.statusHeight = Utils.getStatusBarHeight(context);
        }

        @Override
        public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> datas) {
            // Records each image's on-screen size and window position for the previewer. Images
            // beyond the grid's capacity borrow the last visible cell: with getMaxSize() 9, images
            // 9 to 11 all use child 8.
            for (int i = 0; i < datas.size(); i++) {
                ImageInfo info = datas.get(i);
                View imageView;
                if (i < nineGridView.getMaxSize()) {
                    imageView = nineGridView.getChildAt(i);
                } else {
                    imageView = nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
                }
                info.imageViewWidth = imageView.getWidth();
                info.imageViewHeight = imageView.getHeight();

                int[] points = new int[2];
                imageView.getLocationInWindow(points);
                info.imageViewX = points[0];
                // Window Y minus the status bar height: window Y 300 with a 75 px status bar gives
                // 225.
                info.imageViewY = points[1] - statusHeight;
            }

            // Mode 2 is passed when editable and 1 otherwise. The uri list comes from
            // selectedFiles, which lines up with datas by index after setFiles or refresh.
            int mode = isEditable() ? 2 : 1;
            FileConfig.getPreviewer().previewImages(context, getUriList(), datas, index, mode,
                            null, FileSource.NORMAL, false, false);
            ((Activity) context).overridePendingTransition(0, 0);
            // The context is cast to Activity, so this adapter needs an Activity context, which
            // getNineGridView supplies. Its transition is turned off, and the same zero/zero
            // request is posted over EventBus.
            EventBus.getDefault().post(new BaseActivity.OverridePendingTransitionEvent(0, 0));
        }

    }

}
