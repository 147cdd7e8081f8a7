/*
 * Shows images as square tiles in a CustomGridLayout, optionally followed by a plus tile that asks
 * the caller for more images. The grid is created on first use. Each image goes through addImage,
 * which takes off a trailing plus tile, builds a Fresco view that loads a URL or a drawable
 * resource, wraps it in an inflated item with a delete button, and then appends the plus tile
 * again. URL tiles carry an increasing integer tag that is passed as the position to the click and
 * delete listeners, and the plus tile carries -1. Border and delete-mode flags are read while a
 * tile is built, so they only affect tiles added afterwards.
 */
package com.pelvara.design.widget.DeleteableListView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.design.utils.ImageUtil;
import com.pelvara.design.utils.ImageUtil.ImageType;
import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteableListView extends LinearLayout {

    public static final int IMAGE_TYPE_RES = 0x01;
    public static final int IMAGE_TYPE_URL = 0x02;
    public static final int PLACEHOLDER_TAG = R.id.image_placeholder;

    /**
     * Compared with the grid's child count when a single image is added, and with the list size in
     * the bulk add. It is static, so setMaxImageNum changes the cap for every instance.
     */
    public static int MAX_IMAGE_NUM = 24;

    private CustomGridLayout gridLayout;

    /**
     * Starts true, so construction always creates the grid and a plus tile; setAddMode(false)
     * takes that tile off afterwards.
     */
    private boolean isAddMode = true;
    private boolean isDeleteMode = false;
    private boolean showDeleteBtn = false;

    //图片是否有描边
    private boolean showPicBorder = false;

    private ScalingUtils.ScaleType mScaleType = ScalingUtils.ScaleType.CENTER_CROP;

    private ImageListener mImageListener;

    private ImageAddListener mImageAddListener;

    private ImageDeleteListener mImageDeleteListener;

    private List<String> mPathlist = new ArrayList<>();

    private Context context;

    /**
     * Next tag for a URL tile. Only clearImages resets it, and removing a tile does not renumber
     * the tags that remain.
     */
    private int index = 0;

    public void setMaxImageNum(int max) {
        this.MAX_IMAGE_NUM = max;
    }

    public void setImageScaleType(ScalingUtils.ScaleType scaleType) {
        this.mScaleType = scaleType;
    }

    public DeleteableListView(Context context) {
        super(context);
        initView(context);
    }

    public DeleteableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        if (isAddMode) {
            addAddImage();
        }
    }

    /**
     * 设置是否为删除模式
     */
    public void setDeleteMode(boolean isDeleteMode) {
        // Zero spacing is only written to the grid's fields, so it shows up on the next measure
        // pass.
        this.isDeleteMode = isDeleteMode;
        if (isDeleteMode) {
            gridLayout.setColumnSpace(0);
            gridLayout.setLineSpace(0);
        }
    }

    public void setShowPicBorder(boolean showPicBorder) {
        this.showPicBorder = showPicBorder;
    }

    public void setAddMode(boolean isAddMode) {
        if (!isAddMode && gridLayout != null) {
            int count = gridLayout.getChildCount();
            // The plus tile is recognized by its tag -1, and it is only looked for in the last
            // slot.
            if (count > 0 && Integer.valueOf(-1).equals(gridLayout.getChildAt(count - 1).getTag())) {
                gridLayout.removeViewAt(count - 1);
            }
        }
        this.isAddMode = isAddMode;
    }

    public void setImageListener(ImageListener listener) {
        this.mImageListener = listener;
    }

    public void setImageDeleteListener(ImageDeleteListener listener) {
        this.mImageDeleteListener = listener;
    }

    public void removeAddImage() {
        if (isAddMode && gridLayout != null) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                gridLayout.removeViewAt(count - 1);
            }
        }
    }

    /**
     * Subtracts a trailing plus tile from the child count. The result is 0 unless the last child's
     * tag is an Integer.
     */
    public int getImageNum() {
        if (gridLayout != null) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                View view = gridLayout.getChildAt(count - 1);
                if (view.getTag( ) instanceof Integer) {
                    if (-1 == (Integer) view.getTag()) {//为加号按钮
                        return count - 1;
                    } else {
                        return count;
                    }
                }
            }
        }
        return 0;
    }

    public void addPlaceHolderImageView() {
        // Adds a resource tile flagged through PLACEHOLDER_TAG, which deleteLastImageView searches
        // for. Plus-tile handling is requested whatever the add mode.
        addImage(IMAGE_TYPE_RES, null, R.drawable.friends_sends_pictures_no, null, true, true);
    }

    /**
     * The index counts grid children, plus tile included; mPathlist and the remaining tags are not
     * touched.
     */
    public void removeImageView(int index) {
        gridLayout.removeViewAt(index);
    }

    public void addImageView(String path, String host) {
        // Null or empty paths are skipped. In add mode the plus tile is moved so that it stays
        // last.
        if ((path != null) && (path.length() > 0)) {
            if (isAddMode) {
                addImage(IMAGE_TYPE_URL, path, 0, host, true);
            } else {
                addImage(IMAGE_TYPE_URL, path, 0, host);
            }
        }
    }

    private void addImage(int type, String path, int res, String host) {
        addImage(type, path, res, host, false);
    }

    private void addImage(final int type, String path, int res, String host, boolean isAdd) {
        addImage(type, path, res, host, isAdd, false);
    }

    /**
     * add images to GridLayout
     *
     * @param isAdd     be true if followed by AddImage
     */
    private void addImage(final int imageType, String path, int res, String host, boolean isAdd, boolean isPlaceHolder) {
        if (gridLayout == null) {
            addGridView();
        }
        gridLayout.setVisibility(VISIBLE);

        // Takes off the trailing plus tile so the new image lands in its slot; the plus tile is
        // appended again after the image.
        if (isAdd) {
            int count = gridLayout.getChildCount();
            if (count > 0) {
                View addview = gridLayout.getChildAt(count - 1);
                if (addview.getTag( ) instanceof Integer) {
                    if (-1 == (Integer) addview.getTag()) {//为加号按钮
                        gridLayout.removeView(addview);
                    }
                }
            }
        }
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(mScaleType)
                .setPlaceholderImage(getResources().getDrawable(R.drawable.design_ic_loading_image))
                .build();
        final SimpleDraweeView imageView = new SimpleDraweeView(context, hierarchy);
        // Uses the column width the grid holds right now. In flexible mode that is the last
        // measured value, or the initial 230 before any measure.
        imageView.setMinimumHeight(gridLayout.getColumnWidth());
        imageView.setMinimumWidth(gridLayout.getColumnWidth());
        imageView.setAspectRatio(1.0F);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageListener != null) {
                    // Resource tiles are made non-clickable below, so only URL tiles, which carry
                    // an Integer tag, report clicks here.
                    mImageListener.onImageClick(v, (Integer) v.getTag());
                }
            }
        });

        // The cap is checked against the current child count, after a plus tile was taken off
        // above. When the cap is reached, only a toast is shown and no tile is added.
        if (gridLayout.getChildCount() >= MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
        } else {
            switch (imageType) {
                case IMAGE_TYPE_URL:
                    String fullPath = host != null ? (host + path) : path;
                    Uri uri = fullPath.startsWith("file://") ? Uri.parse(fullPath) : Uri.parse(ImageUtil
                            .buildImageUrl(fullPath, ImageType.IAMGAE_SMALL));

                    imageView.setTag(index++);
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(gridLayout.getColumnWidth(), gridLayout.getColumnWidth())).build();
                    PipelineDraweeControllerBuilder controller = Fresco.
                            newDraweeControllerBuilder().
                            setOldController(imageView.getController());
                    DraweeController draweeController = controller.setImageRequest(request).setAutoPlayAnimations(true).build();
                    imageView.setController(draweeController);
                    // Stores the path without the host, so getPathList returns what the caller
                    // passed, in the order the tiles were added.
                    mPathlist.add(path);
                    imageView.setClickable(true);
                    break;
                case IMAGE_TYPE_RES:
                    ImageRequest request1 = ImageRequestBuilder.newBuilderWithSource(Uri.parse("res:///" + res))
                            .setResizeOptions(new ResizeOptions(gridLayout.getColumnWidth(), gridLayout.getColumnWidth())).build();
                    PipelineDraweeControllerBuilder controller1 = Fresco.
                            newDraweeControllerBuilder().
                            setOldController(imageView.getController());
                    DraweeController draweeController1 = controller1.setImageRequest(request1).setAutoPlayAnimations(true).build();
                    imageView.setController(draweeController1);

                    // The flag is stored under its own key, so it does not conflict with the plain
                    // tag that holds positions.
                    if (isPlaceHolder) {
                        imageView.setTag(PLACEHOLDER_TAG, true);
                    }
                    imageView.setClickable(false);
                    break;
                default:
                    break;
            }
            // The item wrapper is added to the grid; the position tag stays on the inner image
            // view, not on the wrapper.
            gridLayout.addView(generateDisplayView(imageView));

            if (isAdd) {
                addAddImage();
            }
        }
    }

    /**
     * 在结尾添加加号图标
     */
    private void addAddImage() {
        // Builds the plus tile: a centered icon on the add background, tagged -1, with clicks
        // forwarded to the add listener. It also creates the grid if needed, so it can run before
        // any image exists.
        GenericDraweeHierarchy gh;
        gh = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER)
                .build();
        SimpleDraweeView addImage = new SimpleDraweeView(context, gh);
        addImage.setImageURI(Uri.parse("res:///" + R.drawable.attachment_plus_icon));
        addImage.setBackgroundResource(R.drawable.attachments_add_bg);

        addImage.setTag(-1);//加号按钮的tag为-1
        addImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mImageAddListener != null) {
                    mImageAddListener.onImageAdd(v);
                }
            }
        });
        if (gridLayout == null) {
            addGridView();
        }
        gridLayout.setVisibility(VISIBLE);
        gridLayout.addView(addImage);
    }

    public void setImageAddListener(ImageAddListener listener) {
        // The listener is kept only if add mode is on at the time of this call; turning add mode
        // on later does not restore it.
        if (isAddMode) {
            this.mImageAddListener = listener;
        }
    }

    public void addImageView(List<String> pathlist, String hostUrl) {
        if (pathlist == null) {
            return;
        }

        int size = pathlist.size();
        // An empty list in add mode restores the plus tile when the grid exists but has no
        // children, as after clearImages.
        if (size == 0 && isAddMode) {

            if (gridLayout != null && gridLayout.getChildCount() == 0) {
                addAddImage();
            }
        }
        // A list over the cap is cut to its first MAX_IMAGE_NUM entries, and a toast is shown.
        if (pathlist.size() > MAX_IMAGE_NUM) {
            showText(R.string.max_image_num_waring);
            size = MAX_IMAGE_NUM;
        }
        for (int i = 0; i < size; i++) {
            if (hostUrl != null) {
                if (pathlist.get(i).startsWith("http://") || pathlist.get(i).startsWith("https://")) {
                    addImageView(pathlist.get(i), null);
                } else if (pathlist.get(i).startsWith("/")) {
                    addImageView(pathlist.get(i), "file://");
                } else {
                    addImageView(pathlist.get(i), hostUrl);
                }
            } else {
                addImageView(pathlist.get(i), null);
            }
        }
        invalidate();
    }

    public void deleteLastImageView() {
        // In add mode this removes the first tile flagged as a placeholder, and only when the grid
        // has more than one child and no more than the cap. Outside add mode it removes the last
        // child.
        if (isAddMode) {
            if (gridLayout != null && gridLayout.getChildCount() > 1 && gridLayout.getChildCount() <= MAX_IMAGE_NUM) {
                int placeHolderIndex = -1;
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    View child = gridLayout.getChildAt(i);
                    Object placeHolder = child.getTag(PLACEHOLDER_TAG);
                    if (placeHolder != null && placeHolder instanceof Boolean) {
                        if ((Boolean) placeHolder) {
                            placeHolderIndex = i;
                            break;
                        }
                    }
                }
                if (placeHolderIndex >= 0) {
                    gridLayout.removeViewAt(placeHolderIndex);
                }
            }
        } else {
            if (gridLayout != null && gridLayout.getChildCount() > 0) {
                gridLayout.removeViewAt(gridLayout.getChildCount() - 1);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addGridView() {
        // The grid fills the parent and uses 4 flexible columns with spacing 20, so the cell side
        // follows the available width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        gridLayout = new CustomGridLayout(context);
        gridLayout.setLayoutParams(layoutParams);
        gridLayout.setColumnNum(4);
        gridLayout.setColumnSpace(20);
        gridLayout.setLineSpace(20);
        gridLayout.setColumnMode(false);
        addView(gridLayout);
    }

    /**
     * get images' paths
     *
     * @return list of images' path
     */
    public List<String> getPathList() {
        return mPathlist;
    }

    private void showText(int resource) {
        Toast.makeText(context, context.getString(resource),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every tile, the plus tile included, and hides the grid. Positions restart at 0.
     */
    public void clearImages() {
        if (gridLayout != null) {
            mPathlist.clear();
            index = 0;
            gridLayout.removeAllViews();
            gridLayout.setVisibility(GONE);
        }

    }

    /**
     * Updates the tiles already shown and sets the flag for later tiles. The plus tile has no
     * delete view, so it is skipped.
     */
    public void showDeleteBtn(boolean show) {
        this.showDeleteBtn = show;
        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View image = gridLayout.getChildAt(i);
            View deleteView = image.findViewById(R.id.delete_view);
            if (deleteView != null) {
                deleteView.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Wraps the image in an inflated item. The delete button reports the inner image's tag, so
     * resource tiles, which have no Integer tag, produce no delete event.
     */
    private View generateDisplayView(final ImageView imageView) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_deletable_list, this, false);
        LinearLayout rootView = (LinearLayout) contentView.findViewById(R.id.signature_container);
        ImageView deleteView = (ImageView) contentView.findViewById(R.id.delete_view);
        rootView.addView(imageView);

        deleteView.setVisibility(showDeleteBtn ? VISIBLE : GONE);
        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = imageView.getTag();
                if (mImageDeleteListener != null && tag instanceof Integer) {
                    mImageDeleteListener.onImageDelete(v, (Integer) tag);
                }
            }
        });

        // Outside delete mode the container gets wrap-content RelativeLayout params with zero
        // margins.
        if (!isDeleteMode) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            rootView.setLayoutParams(layoutParams);
        }

        if (showPicBorder) {
            rootView.setBackground(getResources().getDrawable(R.drawable.signature_background));
        }

        return contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 获取图片显示整个View的高度
     */
    public int getTotalHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Estimates a tile from the screen width: 1080 px gives (1080 - 75) / 4 = 251. More than 4
        // children, plus tile included, give 251 * 5 / 2 = 627; otherwise 251 * 3 / 2 = 376.
        int midWidth = (wm.getDefaultDisplay().getWidth() - 75) / 4;
        return gridLayout.getChildCount() > 4 ? midWidth * 5 / 2 : midWidth * 3 / 2;
    }

    /**
     * The position is the tag of the clicked URL tile, which follows the order in which the images
     * were added.
     */
    public interface ImageListener {
        void onImageClick(View view, int position);
    }

    public interface ImageAddListener {
        void onImageAdd(View addView);
    }

    public interface ImageDeleteListener {
        void onImageDelete(View view, int position);
    }

}
