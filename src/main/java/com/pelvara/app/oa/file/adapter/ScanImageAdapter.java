/*
 * Shows a swipeable set of images in a ViewPager and offers long-press actions on the image
 * currently shown. The constructor keeps the non-empty URLs, and instantiateItem inflates one page
 * per URL and loads it through the Fresco pipeline. For remote images, a listener records width,
 * height and cached file size per URL once the final image is set. setCurrentIndex and that
 * listener both copy the current page's values into shared fields, which the forward, collect and
 * net-disk actions then read. A long press opens the action sheet and then tries to decode a QR
 * code from a screen capture, adding an item to that sheet when one is found.
 */
package com.pelvara.app.oa.file.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.photodraweeview.OnViewTapListener;
import com.pelvara.design.widget.photodraweeview.PhotoDraweeView;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.libzxing.QRCodeDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大图图片适配器
 */
public class ScanImageAdapter extends PagerAdapter implements View.OnLongClickListener {
    /**
     * Callback for a single tap on any page's image. It gets no position, so the receiver has to
     * track the current page itself.
     */
    public interface ImageClickListener {
        void onImageTap();
    }

    protected LayoutInflater inflater;
    /**
     * Holds only non-empty URLs, so page positions, currentIndex and the photoViews keys all index
     * this filtered list.
     */
    protected List<String> imageUrls = new ArrayList<>();
    /**
     * Filled by position in instantiateItem and not cleared in destroyItem, so it can still hold
     * views of pages the pager has already removed.
     */
    protected SparseArray<PhotoDraweeView> photoViews = new SparseArray<>();
    /**
     * Must be kept in step with the pager's selected page through setCurrentIndex, because every
     * action reads the image at this index.
     */
    protected int currentIndex = 0;
    /**
     * Overwritten on each instantiateItem, so it refers to the most recently created page, which
     * need not be the visible one.
     */
    protected ViewHolder viewHolder;
    protected Activity activity;
    /**
     * Decides how remote URLs are built (see isOutside). It is separate from fileSource, which
     * only filters the action-sheet entries.
     */
    protected FileSource source;
    private View primaryView;
    protected FileSource fileSource;
    protected ActionSheetAlertDialog actionSheetDialog;
    private int imageWidth;
    private int imageHeight;
    private long imageSize;
    /**
     * Maps a URL to {width, height, byte size} once its final image is set; applyCurrentImageInfo
     * reads it back.
     */
    private final Map<String, long[]> imageInfos = new HashMap<>();
    protected ImageClickListener clickListener;
    /**
     * When true, showActionSheet returns at once, so the download button does nothing and a long
     * press only runs QR decoding.
     */
    private boolean readOnly;

    /**
     * Empty or null entries are dropped before init runs, so three URLs with one empty give a
     * two-page adapter.
     */
    public ScanImageAdapter(Activity activity, List<String> imageUrls, FileSource source) {
        inflater = activity.getLayoutInflater();
        this.source = source;
        for (String imageUrl : imageUrls) {
            if (!TextUtils.isEmpty(imageUrl)) {
                this.imageUrls.add(imageUrl);
            }
        }
        // init looks up the download button in the activity, so the activity's content view must
        // already be set when the adapter is built.
        init(activity);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setClickListener(ImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Local files get a single request with no listener, so no info is recorded for them and the
     * shared width, height and size keep their earlier values. Remote images get three variants of
     * the same URL.
     */
    protected void loadImage(String imageUrl, final PhotoDraweeView photoView) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Passed to ResizeOptions as width, height and max bitmap size, so decoded images are
        // scaled down to fit within 5120 pixels per side.
        int mMaxMarkWidth = 5120;
        if (FileUtils.isLocalFilePath(imageUrl)) {
            builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource
                    (Uri.parse(imageUrl)).setProgressiveRenderingEnabled(true).
                    setResizeOptions(new ResizeOptions(mMaxMarkWidth, mMaxMarkWidth, mMaxMarkWidth)).build()).setOldController(photoView.getController()).setAutoPlayAnimations(true);
        } else {
            // Captured so the listener stores info under the URL exactly as given, which is the
            // key applyCurrentImageInfo looks up through imageUrls.
            final String loadedUrl = imageUrl;
            // For an OUTSIDE source all three requests use the raw URL; otherwise
            // ImageUtil.buildUrl derives one variant per image type from it.
            final ImageRequest thumbRequest = ImageRequestBuilder.newBuilderWithSource
                    (Uri.parse(isOutside() ? imageUrl : ImageUtil.buildUrl(imageUrl, ImageUtil.ImageType.IAMGAE_NOMARL))).
                    setResizeOptions(new ResizeOptions(mMaxMarkWidth, mMaxMarkWidth, mMaxMarkWidth)).build();
            final ImageRequest originRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(
                    isOutside() ? imageUrl : ImageUtil.buildUrl(imageUrl, ImageUtil.ImageType.IMAGE_ORIGINAL))).
                    setResizeOptions(new ResizeOptions(mMaxMarkWidth, mMaxMarkWidth, mMaxMarkWidth)).build();//原图
            final ImageRequest middleRequest = ImageRequestBuilder.newBuilderWithSource
                    (Uri.parse(isOutside() ? imageUrl : ImageUtil.buildUrl(imageUrl, ImageUtil.ImageType.IMAGE_MID))).
                    setResizeOptions(new ResizeOptions(mMaxMarkWidth, mMaxMarkWidth, mMaxMarkWidth)).build();//低分辨率
            // The middle request serves as the low-resolution placeholder. The final image comes
            // from the first of thumb and original that Fresco can supply, tried in that order.
            builder.setLowResImageRequest(middleRequest).setFirstAvailableImageRequests(new ImageRequest[]{thumbRequest, originRequest});
            // Reusing the page's old controller lets Fresco recycle it when a view is rebound. Of
            // the listener callbacks, only onFinalImageSet does any work.
            builder.setOldController(photoView.getController()).setAutoPlayAnimations(true).setControllerListener(new ControllerListener() {
                @Override
                public void onRelease(String id) {
                }

                @Override
                public void onSubmit(String id, Object imageInfo) {
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    onImageLoaded(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    onIntermediateImageLoaded(id, (ImageInfo) imageInfo);

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                }

                // Reads the encoded file from the disk cache, so the recorded size is the cached
                // file's byte length, not the size of the decoded bitmap.
                protected void onImageLoaded(String id, ImageInfo imageInfo, Animatable animatable) {
                    CacheKey originCacheKey = DefaultCacheKeyFactory.getInstance().
                            getEncodedCacheKey(originRequest, null);
                    BinaryResource resource = ImagePipelineFactory.getInstance().
                            getMainFileCache().getResource(originCacheKey);
                    // The disk cache is probed in the order original, thumb, middle. Each key is
                    // built from the same request object that was loaded, so the URLs must stay
                    // identical. If none of them is cached, the size keeps the value previously
                    // recorded for this URL, or 0.
                    if (resource == null) {//没有原图
                        CacheKey thumbCacheKey = DefaultCacheKeyFactory.getInstance().
                                getEncodedCacheKey(thumbRequest, null);
                        resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(thumbCacheKey);
                        if (resource == null) {//没有原图，缩略图
                            CacheKey middleCacheKey = DefaultCacheKeyFactory.getInstance().
                                    getEncodedCacheKey(middleRequest, null);
                            resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(middleCacheKey);
                        }
                    }
                    // Example: a first load recorded 204800 bytes. If a later final-image event
                    // finds no cached file, the entry keeps 204800 instead of dropping to 0.
                    long[] previous = imageInfos.get(loadedUrl);
                    long size = previous != null ? previous[2] : 0;
                    if (resource != null) {
                        size = ((FileBinaryResource) resource).getFile().length();
                    }
                    // Sizes are recorded per URL. imageWidth, imageHeight and imageSize are only
                    // taken from the page at currentIndex. Collect and forward send these values.
                    imageInfos.put(loadedUrl, new long[]{imageInfo.getWidth(), imageInfo.getHeight(), size});
                    applyCurrentImageInfo();
                }

                protected void onIntermediateImageLoaded(String id, ImageInfo imageInfo) {
                }
            });
        }
        // Setting the controller starts the load; for remote images the listener above fires
        // later, when the final image is set.
        photoView.setController(builder.build());
    }

    /**
     * 初始化
     */
    protected void init(final Activity activity) {
        this.activity = activity;
        // The download button sits in the activity layout, outside the pager, and opens the same
        // sheet as a long press.
        View imageDownload = this.activity.findViewById(R.id.imagedownload);
        imageDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
    }

    private boolean isOutside() {
        return FileSource.OUTSIDE == source;
    }


    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    /**
     * Builds a new dialog on every call and stores it in actionSheetDialog, which the item
     * handlers dismiss and decodeQrCode extends. The optional items depend on fileSource; while it
     * is unset (null), all of them appear.
     */
    public void showActionSheet() {
        if (readOnly) {
            return;
        }
        List<ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetItem("转发给联系人", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                actionSheetDialog.dismiss();
                forwardToContact();

            }
        }));
        // Images opened from the net disk are already stored there, so the save-to-net-disk item
        // is left out.
        if (fileSource != FileSource.NET_DISK) {
            items.add(new ActionSheetItem("保存至网盘", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    actionSheetDialog.dismiss();
                    saveToNetDisk();
                }
            }));
        }

        if (fileSource != FileSource.COLLECTION) {//上次收藏点击长按 不能再收藏
            items.add(new ActionSheetItem(activity.getString(R.string.actionsheet_collection), new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    actionSheetDialog.dismiss();
                    // Uses the width, height and size last applied for the current page; if that
                    // page has no recorded info yet, the values from an earlier page remain.
                    String url = imageUrls.get(currentIndex);
                    CollectionUtil.collectPicPreview(activity, url, String.valueOf(imageWidth), String.valueOf(imageHeight), String.valueOf(imageSize));
                }
            }));
        }

        // Without storage permission nothing is saved here. A ScanImagesActivity is asked to check
        // permission with code 0; any other activity gets no prompt.
        items.add(new ActionSheetItem(activity.getString(R.string.folder_actionsheet_save_to_local), new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                if (Utils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveToLocal();
                } else if (activity instanceof ScanImagesActivity) {
                    ((ScanImagesActivity) activity).checkStoragePermission(0);
                }
                actionSheetDialog.dismiss();
            }
        }));
        // The item list is passed before show; later entries such as the QR item reach this same
        // dialog through addItem.
        actionSheetDialog = new ActionSheetAlertDialog(activity, items, true);
        actionSheetDialog.show();
    }

    /**
     * 保存到网盘
     */
    public void saveToNetDisk() {
        // Net-disk save and forward both take the last path segment as the file id. For "a/b/c123"
        // the id is "c123"; a URL ending in '/' gives an empty id, and nothing happens.
        String imageUrl = imageUrls.get(currentIndex);
        String id = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final NetDiskFileModel fileItemModel = new NetDiskFileModel();
        fileItemModel.id = id;
        fileItemModel.name = id;
        fileItemModel.type = "image/jpeg";
        // The file URL is rebuilt from the id by NetConstants rather than reused from the viewed
        // URL. The type is always image/jpeg, and length is the recorded size, or 0 if none was
        // found.
        fileItemModel.url = NetConstants.getQiniuUrl(id);
        fileItemModel.length = imageSize + "";
        NetDiskModule.getInstance().copyFiles(activity, new ArrayList(), Collections.singletonList(fileItemModel));
        // getScanImageView returns null until the pager has set a primary item.
        Snackbar.make(getScanImageView(), "保存到网盘成功", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 转发给联系人
     */
    public void forwardToContact() {
        String imageUrl = imageUrls.get(currentIndex);
        String id = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // These settings go on the MessageAction singleton before the contact picker is launched,
        // together with the message list built below.
        MessageAction.getInstance().forwardType = 1;
        MessageAction.getInstance().openChatmsgPage = false;
        List<ChatMessage> forwardMessages = new ArrayList<>();
        // Height is passed before width, in the argument order buildPicMessage is called with
        // here; no recipient has been chosen yet at this point.
        ChatMessage message = MessageAction.getInstance().buildPicMessage(
                id, imageHeight + "", imageWidth + "", imageSize + "");
        message.targetId = "";
        message.targetType = "";
        forwardMessages.add(message);
        MessageAction.getInstance().forwardMessages = forwardMessages;
        ContactBookParam param = ContactBookParam.buildSingleSelectForForword(
                "选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
        // Launched from WbgApplicationLike.topActivity rather than the adapter's activity, with
        // the currently visible chat ids handed to the picker.
        ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
    }

    /**
     * 保存到本地
     */
    public void saveToLocal() {
        // Saving proceeds only once the current page's view has been created; the album save
        // itself works from the URL string, not from the view.
        if (photoViews.size() == 0) {
            return;
        }
        PhotoDraweeView photoDraweeView = photoViews.get(currentIndex);
        if (photoDraweeView != null) {
            PhotoUtils.saveImageToAlbum(Uri.parse(imageUrls.get(currentIndex))
                    , activity);
        }
    }

    /**
     * Call whenever the pager's selected page changes; this refreshes the shared size fields from
     * imageInfos for the new page.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        applyCurrentImageInfo();
    }

    /**
     * An out-of-range index, such as 0 on an empty list, leaves the fields unchanged, and so does
     * a page with no recorded info.
     */
    private void applyCurrentImageInfo() {
        if (currentIndex < 0 || currentIndex >= imageUrls.size()) {
            return;
        }
        // Example: with info {1080, 1920, 204800}, imageWidth becomes 1080, imageHeight 1920 and
        // imageSize 204800.
        long[] info = imageInfos.get(imageUrls.get(currentIndex));
        if (info != null) {
            imageWidth = (int) info[0];
            imageHeight = (int) info[1];
            imageSize = info[2];
        }
    }

    /**
     * Each page's root view carries one of these as its tag, so destroyItem can find pages by
     * position.
     */
    protected class ViewHolder {
        public int position = 0;
        public PhotoDraweeView photoView;
    }

    /**
     * 预防删除一张时 其他的复用viewpager时 没有被清除
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Matches on the tag's position rather than on the object passed in, so any child created
        // for that position is removed.
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                if (holder.position == position) {
                    container.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String imageUrl = imageUrls.get(position);
        viewHolder = new ViewHolder();
        View viewContainer = inflater.inflate(R.layout.scan_image_item, container, false);
        viewContainer.setTag(viewHolder);
        viewHolder.position = position;
        viewHolder.photoView = (PhotoDraweeView) viewContainer.findViewById(R.id.scan_image);
        if (!TextUtils.isEmpty(imageUrl)) {
            loadImage(imageUrl, viewHolder.photoView);
            photoViews.put(position, viewHolder.photoView);
        }
        // The adapter itself handles long clicks, so every page opens the same sheet, which acts
        // on currentIndex rather than on the page's own position.
        viewHolder.photoView.setOnLongClickListener(this);
        viewHolder.photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (clickListener != null) {
                    clickListener.onImageTap();
                }
            }
        });
        container.addView(viewContainer);
        return viewContainer;
    }

    /**
     * POSITION_NONE makes the ViewPager drop and recreate every page on notifyDataSetChanged, so a
     * changed list rebuilds all pages from imageUrls.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * The sheet is shown before decoding starts, so actionSheetDialog already exists when a QR
     * result arrives. Returning true consumes the long click.
     */
    @Override
    public boolean onLongClick(View v) {
        showActionSheet();
        decodeQrCode();
        return true;
    }


    /**
     * Tracks the page the pager currently shows; getScanImageView finds the image view inside it.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryView = ((View) object);
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public ImageView getScanImageView() {
        if (primaryView == null) {
            return null;
        }
        return (ImageView) primaryView.findViewById(R.id.scan_image);
    }

    /**
     * Decodes from the bitmap that Utils.captureScreen returns for the activity, not from the
     * image the pipeline loaded.
     */
    private void decodeQrCode() {
        final Bitmap bitmap = Utils.captureScreen(activity);
        if (bitmap == null) {
            return;
        }

        QRCodeDecoder.decodeQRCode(bitmap, new QRCodeDecoder.DecodeQRCodeListener() {
            @Override
            public void onDecodeSuccess(final String result) {
                // The bitmap is recycled on both outcomes because nothing uses it after decoding.
                bitmap.recycle();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // in read-only mode no action sheet has been created
                if (actionSheetDialog == null) {
                    return;
                }
                // Added to the sheet that is already open. Choosing it passes the decoded text to
                // ZXingScanUtils and then closes this activity.
                actionSheetDialog.addItem(new ActionSheetItem(activity.getString(R.string.actionsheet_decode_qrcode), new ActionSheetItem.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(View view, Dialog dialog) {
                        actionSheetDialog.dismiss();
                        new ZXingScanUtils().onScanQRCodeSuccess(activity, result);
                        activity.finish();
                    }
                }));
            }

            @Override
            public void onDecodeFailure() {
                bitmap.recycle();
            }
        });
    }

}
