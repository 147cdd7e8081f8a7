/*
 * Shows a list of images full screen in a swipeable pager. The static launchers pack a window of
 * image URLs, optional thumbnail geometry, a start index and a mode into an Intent, and onCreate
 * unpacks them. onCreate then builds the views and a ViewPager backed by ScanImageAdapter. When
 * thumbnail geometry is present, a one-shot pre-draw listener grows the image from its thumbnail
 * rectangle to full screen, and finishActivityAnim plays the reverse on exit; computeScale and the
 * evaluate helpers feed both animations. In mode 2 pages can be deleted, and the back key, an
 * image tap and the confirm button all go through finishWithResult, which reports the remaining
 * paths when something was deleted.
 */
package com.pelvara.app.oa.file.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.ScanImHistoryActivity;
import com.pelvara.app.oa.file.adapter.ScanImageAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.FileSource;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnPreDrawListener so that rootView can call onPreDraw once, after layout but before
 * the first frame, to start the enter animation.
 */
public class ScanImagesActivity extends BaseActivity implements ViewTreeObserver.OnPreDrawListener {
    public final static String INTENT_URL_LIST = "image_url_list";
    public final static String INTENT_IMAGEINFO_LIST = "_imageinfo_list"; // 显示的图片信息列表
    public final static String INTENT_KEY = "_intent_key"; // 跳转到预览页面的key
    public final static String INTENT_INIT_POSITION = "initPosition"; // 初始位置
    public final static String INTENT_ORIGIN_SHOW = "_intent_origin_btn_show";     // 原图选项是否显示
    public final static String INTENT_ORIGIN_CHECKED = "_intent_origin_btn_checked";     // 原图选项是否选中
    public final static String INTENT_FILE_SOURCE = "_intent_file_source";              // 文件来源
    public final static String HIDE_OPERATE_BTN = "hide_operate_btn";                   // 隐藏操作按钮

    /**
     * The value 0x100 sits in bits 8 to 15, the byte onRequestPermissionsResult masks with 0xFF00,
     * so a request code such as 0x101 decodes to this permission plus operation 1.
     */
    public final static int PERMISSION_WRITE_EXTERNAL_STORAGE = 0x100;

    public final static String IMAGES_AFTER_DELTE = "images_after_delte";   // ACTION_FOR_DELETE结束后返回的图片路径
    public final static String IMAGES_ORIGIN_UPLOAD = "images_origin_upload";   // ACTION_FOR_DELETE结束后返回的是否上传原图
    /**
     * Used only for mode 2 launches; the result Intent then carries IMAGES_AFTER_DELTE and
     * IMAGES_ORIGIN_UPLOAD.
     */
    public final static int REQUEST_IMAGE_DELETE = 2001;   // 删除图片
    public final static String SHOW_ALL_IMAGE = "show_all_image"; // 是否查看群的图片
    public final static String INTENT_MODE = "mode";

    /**
     * Modes 2 and 3 appear only as literals: 1 shows the download view, 2 shows delete and
     * confirm, and 3 hides all three.
     */
    public final static int ACTION_DOWNLOAD = 1;

    /**
     * Per-image thumbnail geometry, index-aligned with the URL window and indexed by
     * currentPosition in both animations; an empty list turns the animations off.
     */
    private List<ImageInfo> imageInfos;
    /**
     * Static, so one value is shared by every instance; it is read when the scan-all icon is
     * tapped and passed on to ScanImHistoryActivity together with targetType.
     */
    public static String targetId;//查看群图片所需要的
    public static String targetType;


    private int mode = ACTION_DOWNLOAD;         //模式
    private RelativeLayout rootView;
    private View bannerView;
    private View downloadView;

    /**
     * Filled by computeScale with the size the current image has when fitted to the screen, and
     * read right after to derive the thumbnail-to-full-size scale.
     */
    private int scaledWidth;
    private int scaledHeight;

    private MyViewPager viewPager;
    private TextView indicatorText;
    private CheckBox originBtn;
    private ScanImageAdapter adapter;

    private List<String> imageUrls;
    /**
     * Index of the visible page; it starts from the intent's initial position and is updated by
     * the page-change listener.
     */
    private int currentPosition;

    private String intentKey;
    private boolean showOriginButton = false;    // 是否展示原图按钮

    private FileSource fileSource;
    /**
     * Set only by the delete button; finishWithResult sets a result and posts an event only when
     * this is true.
     */
    private boolean imageDeleted;           // 图片被删除过
    private boolean showAllImage;             // 是否展示查看群图片
    private boolean hideOperateButton;        // 隐藏底部的操作按钮

    private int screenWidth;
    private int screenHeight;

    /**
     * @param context   上下文
     * @param imagePath 图片地址
     */
    public static void ActionForPreview(Context context, String imagePath) {
        // A single path becomes a one-element list with source NORMAL, start 0 and download mode.
        ActionForPreview(context, Collections.singletonList(imagePath));
    }

    /**
     * @param context    上下文
     * @param imagePath  图片地址
     * @param fileSource 文件类别
     */
    public static void ActionForPreview(Context context, String imagePath, FileSource fileSource) {
        ActionStart(context, Collections.singletonList(imagePath), null, 0, ACTION_DOWNLOAD, null,
                fileSource, false, false, false, false);
    }

    /**
     * @param context 上下文
     * @param images  图片地址
     */
    public static void ActionForPreview(Context context, List<String> images) {
        ActionStart(context, images, null, 0, ACTION_DOWNLOAD, null, FileSource.NORMAL,
                false, false, false, false);
    }

    /**
     * @param context  上下文
     * @param images   图片地址
     * @param position 开始位置
     */
    public static void ActionForPreview(Context context, List<String> images, int position) {
        ActionStart(context, images, null, position, ACTION_DOWNLOAD, null, FileSource.NORMAL,
                false, false, false, false);
    }

    /**
     * @param context       上下文
     * @param images        图片地址
     * @param showAllImage  是否展示查看当前群的图片
     * @param position      开始位置
     */
    public static void ActionForPreview(Context context, List<String> images, int position, boolean showAllImage) {
        ActionStart(context, images, null, position, ACTION_DOWNLOAD, null, FileSource.NORMAL,
                false, false, showAllImage, false);
    }
    /**
     * @param context    上下文
     * @param images     图片地址
     * @param position   开始位置
     * @param fileSource 文件来源
     */
    public static void ActionForPreview(Context context, List<String> images, int position, FileSource fileSource) {
        ActionStart(context, images, null, position, ACTION_DOWNLOAD, null, fileSource,
                false, false, false, false);
    }


    /**
     * @param context
     * @param images
     * @param position
     * @param intentKey 页面交互
     */
    public static void ActionForDelete(Context context, List<String> images, int position, String intentKey,
                                       boolean showOriginButton, boolean isOriginChecked) {
        // Launches in mode 2, which ActionStart starts for a result, so the context passed here
        // must be an Activity.
        ActionStart(context, images, null, position, 2, intentKey, FileSource.NORMAL,
                showOriginButton, isOriginChecked, false, false);
    }

    /**
     * @param context    上下文
     * @param imagePath  图片地址
     * @param fileSource 图片来源
     */
    public static void ActionForPreviewWithFileSource(Context context, String imagePath, FileSource fileSource) {
        List<String> images = new ArrayList<>();
        images.add(imagePath);
        ActionForPreviewWithFileSource(context, images, 0, fileSource);
    }

    public static void ActionForPreviewWithFileSource(Context context, List<String> images, int position, FileSource fileSource) {
        ActionStart(context, images, null, position, ACTION_DOWNLOAD, null, fileSource,
                false, false, false, false);
    }

    /**
     * Central launcher that every overload funnels into; it trims the inputs to at most 500
     * entries around the tapped image and writes every option as an Intent extra.
     */
    public static void ActionStart(final Context context, final List<String> images, List<ImageInfo> imageInfos, int position,
                                    int actionMode, String intentKey, FileSource fileSource, boolean showOriginButton, boolean isOriginChecked,
                                    boolean showAllImage, boolean isHideOperateButton) {
        // Returns silently on a null context, a null or empty list, or a negative position, so no
        // screen opens in those cases.
        if (null == context || CollectionUtils.isNullOrEmpty(images) || position < 0) {
            return;
        }

        int imageSize = CollectionUtils.sizeOf((Collection<?>) images);
        PelvaraLog.debug(ScanImagesActivity.class, "data size : " + imageSize);
        PelvaraLog.startTiming("----------------->put");
        // A null source becomes NORMAL, so fileSource.name() always has a value to write and
        // onCreate's valueOf gets a valid name.
        if (null == fileSource) {
            fileSource = FileSource.NORMAL;
        }

        Intent intent = new Intent(context, ScanImagesActivity.class);

        if(imageInfos == null){
            imageInfos = new ArrayList<>();
        }

        List<ImageInfo> requirePreviewImageInfos = new ArrayList<>();  // 添加预览图片位置信息

        int size = images.size();
        // Only a window of up to 500 entries is sent, with the end exclusive. For example,
        // position 300 in 1000 images gives start 50 and end 550, and the position becomes 250 in
        // the window.
        int startIndex = Math.max(0, position - 250);
        int endIndex = Math.min(size, position + 250);
        String imageUri = images.get(position);
        List<String> requirePreviewImages = new ArrayList<>(images.subList(startIndex, endIndex));    // 添加预览图片
        // The position is re-derived relative to the start of the window, so the tapped entry is
        // kept even when the same URL appears more than once.
        position = position - startIndex;

        // imageInfos is cut with the same indices so that entry i in both lists describes the same
        // image; if it is shorter than endIndex, subList throws, the exception is caught, an empty
        // list is sent and no animations run.
        if (imageInfos.size() > 0) {
            try {
                requirePreviewImageInfos = new ArrayList<ImageInfo>(imageInfos.subList(startIndex, endIndex));
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        intent.putCharSequenceArrayListExtra(INTENT_URL_LIST, new ArrayList<CharSequence>(requirePreviewImages));
        intent.putParcelableArrayListExtra(INTENT_IMAGEINFO_LIST, new ArrayList<ImageInfo>(requirePreviewImageInfos));
        intent.putExtra(INTENT_INIT_POSITION, position);
        intent.putExtra(INTENT_MODE, actionMode);
        intent.putExtra(INTENT_KEY, intentKey);
        intent.putExtra(INTENT_ORIGIN_SHOW, showOriginButton);
        intent.putExtra(INTENT_ORIGIN_CHECKED, isOriginChecked);
        intent.putExtra(INTENT_FILE_SOURCE, fileSource.name());
        intent.putExtra(SHOW_ALL_IMAGE, showAllImage);
        intent.putExtra(HIDE_OPERATE_BTN, isHideOperateButton);
        // Mode 2 casts the context to Activity so that startActivityForResult can deliver
        // REQUEST_IMAGE_DELETE back to the caller; other modes use a plain start.
        if (actionMode == ACTION_DOWNLOAD) {
            context.startActivity(intent);
        } else if (actionMode == 2) {
            ((Activity) context).startActivityForResult(intent, REQUEST_IMAGE_DELETE);
        } else {
            context.startActivity(intent);
        }
        PelvaraLog.stopTiming("----------------->put");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the full-screen setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scan_images_layout);
        View decorView = getWindow().getDecorView();
        // The layout-fullscreen flag is applied only above API 19.
        if (Build.VERSION.SDK_INT > 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        PelvaraLog.startTiming("----------------->get");
        Intent intent = getIntent();
        // The extra must hold a FileSource name, as ActionStart always writes; a missing one makes
        // valueOf fail.
        fileSource = FileSource.valueOf(getIntent().getStringExtra(INTENT_FILE_SOURCE));
        // OUTSIDE URLs are kept exactly as given, while any other source goes through
        // normalizeImageUrls, which can drop empty entries and so shorten the list.
        if (fileSource == FileSource.OUTSIDE) {
            imageUrls = intent.getStringArrayListExtra(INTENT_URL_LIST);
        } else {
            imageUrls = normalizeImageUrls(intent.getStringArrayListExtra(INTENT_URL_LIST));
        }
        imageInfos = intent.getParcelableArrayListExtra(INTENT_IMAGEINFO_LIST);
        currentPosition = intent.getIntExtra(INTENT_INIT_POSITION, 0);
        mode = intent.getIntExtra(INTENT_MODE, ACTION_DOWNLOAD);
        intentKey = getIntent().getStringExtra(INTENT_KEY);
        showOriginButton = getIntent().getBooleanExtra(INTENT_ORIGIN_SHOW, false);
        showAllImage = getIntent().getBooleanExtra(SHOW_ALL_IMAGE, false);
        hideOperateButton = getIntent().getBooleanExtra(HIDE_OPERATE_BTN, false);
        PelvaraLog.stopTiming("----------------->get");

        // The screen size is cached once here for computeScale.
        screenWidth = (int) (Utils.getScreenWidth((Context) this));
        screenHeight = (int) (Utils.getScreenHeight((Context) this));
        initViews();
        initViewPager();
    }


    /**
     * Single exit path used by back, image tap and confirm; when nothing was deleted it only plays
     * the exit.
     */
    protected void finishWithResult() {
        if (imageDeleted) {
            // With a key, listeners on the EventBus get the remaining paths and the origin flag as
            // a PreviewEvent, in addition to the activity result set below.
            if (intentKey != null && !TextUtils.isEmpty(intentKey)) {      // 存在intentKey则发送消息主动通知
                PreviewEvent event = new PreviewEvent(intentKey);
                event.paths = getImagePaths();
                event.originChecked = originBtn != null && originBtn.isChecked();
                EventBus.getDefault().post(event);
            }
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // The cast holds because getImagePaths always builds an ArrayList.
            bundle.putStringArrayList(IMAGES_AFTER_DELTE, (ArrayList<String>) getImagePaths());
            bundle.putBoolean(IMAGES_ORIGIN_UPLOAD, originBtn != null && originBtn.isChecked());
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
        }
        // Runs on every exit, whether or not a result was set.
        finishActivityAnim();
    }

    protected void initViews() {
        final ImageView imgScanAll = (ImageView) findViewById(R.id.imgScanAll);
        if (showAllImage) {
            imgScanAll.setVisibility(View.VISIBLE);
        } else {
            imgScanAll.setVisibility(View.GONE);
        }
        imgScanAll.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                PelvaraAgent.trackEvent("M10601");
                ScanImHistoryActivity.runActivity(ScanImagesActivity.this, targetId, targetType);
            }
        });
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        bannerView = findViewById(R.id.layout_banner);
        downloadView = findViewById(R.id.imagedownload);
        // Only with thumbnail geometry does the screen defer to onPreDraw, which fades the
        // background from transparent to black; otherwise it turns opaque black at once.
        if (CollectionUtils.sizeOf((Collection<?>) imageInfos) > 0) {
            rootView.getViewTreeObserver().addOnPreDrawListener(this);
        } else {
            rootView.setBackgroundColor(0xFF000000);
        }
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // A long press opens the adapter's action sheet in every mode but 2; returning false
        // leaves the event unconsumed.
        if (mode != 2) {
            viewPager.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (adapter != null) {
                        adapter.showActionSheet();
                    }
                    return false;
                }
            });
        }
        indicatorText = (TextView) findViewById(R.id.viewflowindic);
        originBtn = (CheckBox) findViewById(R.id.origin_img_btn);
        final ImageView imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The page index is checked against imageUrls, so a stale or empty pager cannot
                // cause a removal.
                final int pos = viewPager.getCurrentItem();  // 当前pager的position
                if (imageUrls == null || pos >= imageUrls.size()) {
                    return;
                }
                imageDeleted = true;
                removeImage(pos);
            }
        });
        originBtn.setVisibility(showOriginButton ? View.VISIBLE : View.GONE);
        originBtn.setChecked(getIntent().getBooleanExtra(INTENT_ORIGIN_CHECKED, false));
        final TextView tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finishWithResult();
            }
        });
        // Mode decides which controls show. Mode 1 shows download, mode 2 shows delete and
        // confirm, and mode 3 shows none of them.
        if (mode == ACTION_DOWNLOAD) {
            downloadView.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
        } else if (mode == 2) {
            downloadView.setVisibility(View.GONE);
            imgDelete.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            downloadView.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
        }

        // hideOperateButton hides only the download view here, and it is also passed to the
        // adapter as read-only.
        if (hideOperateButton) {
            downloadView.setVisibility(View.GONE);
        }
    }

    protected void initViewPager() {
        if (imageUrls == null || imageUrls.isEmpty()) {
            indicatorText.setVisibility(View.INVISIBLE);
            return;
        }
        // A single image hides the indicator; otherwise it is 1-based, so currentPosition 0 of 5
        // shows "1/5".
        if (imageUrls.size() == 1) {
            indicatorText.setVisibility(View.INVISIBLE);
        } else {
            indicatorText.setText(currentPosition + 1 + "/" + imageUrls.size());
        }

        adapter = new ScanImageAdapter(this, imageUrls, fileSource);
        adapter.setReadOnly(hideOperateButton);
        // A tap on the image closes through the same path as the back key.
        adapter.setClickListener(new ScanImageAdapter.ImageClickListener() {
            @Override
            public void onImageTap() {
                finishWithResult();
            }
        });
        adapter.setFileSource(fileSource);
        // The adapter is told the current index here and again on every page change, so it always
        // knows which page is primary.
        adapter.setCurrentIndex(currentPosition);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                adapter.setCurrentIndex(position);
                indicatorText.setText(position + 1 + "/" + imageUrls.size());
            }
        });
    }

    /**
     * Removes one page and refreshes the pager. When the last page goes, it returns an empty path
     * list and closes.
     */
    private void removeImage(int pos) {
        // The entry is removed both from this activity's list and from the list the adapter
        // reports, before notifyDataSetChanged re-reads the data.
        CollectionUtils.removeAt(imageUrls, pos);
        CollectionUtils.removeAt(adapter.getImageUrls(), pos);
        adapter.notifyDataSetChanged();
        if (imageUrls.isEmpty()) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(IMAGES_AFTER_DELTE, (ArrayList<String>) getImagePaths());
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finishWithResult();
            return;
        }
        // The indicator is rebuilt from the adapter count after removal, so deleting from "3/5"
        // yields a total of 4.
        String indicatorStr = (viewPager.getCurrentItem() + 1) + "/" + adapter.getCount();
        indicatorText.setText(indicatorStr);
    }

    /**
     * Null or empty entries are skipped. Each remaining path is turned into a local path, and that
     * local path is used if the file exists there.
     */
    private ArrayList<String> normalizeImageUrls(List<String> images) {
        ArrayList<String> normalizedImages = new ArrayList<>();
        if (images == null) {
            return normalizedImages;
        }
        for (String imagePath : images) {
            if (imagePath == null || TextUtils.isEmpty(imagePath)) {
                continue;
            }
            String localImagePath = FileUtils.toLocalPath(imagePath);
            if (FileUtils.isFileExist(localImagePath)) {
                normalizedImages.add(localImagePath);
            } else {
                // A path with no local file becomes an original-size image URL through
                // ImageUtil.buildUrl.
                String normalizedImagePath = ImageUtil.buildUrl(localImagePath, ImageUtil.ImageType.IMAGE_ORIGINAL);
                normalizedImages.add(normalizedImagePath);
            }
        }

        return normalizedImages;
    }

    /**
     * The request code is passed on unchanged, so callers must encode both the permission byte and
     * the operation byte in it.
     */
    public void checkStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 低8位为操作类型，高8位为权限请求类型
        int appRequestCode = requestCode & 0x000000FF;
        int checkPermissionCode = requestCode & 0x0000FF00;
        if (checkPermissionCode != PERMISSION_WRITE_EXTERNAL_STORAGE) {
            return;
        }
        // Only operation 1 is acted on; other granted operations do nothing, and a denial shows a
        // toast.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (appRequestCode) {
                case 1:
                    adapter.saveToLocal();
                    break;
            }
        } else {
            App.showToast("未授予存储权限");
        }
    }

    private List<String> getImagePaths() {
        List<String> imagePaths = new ArrayList<>();
        final String FILE_PREFIX = "file://";
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.size(); i++) {
                String path = imageUrls.get(i);
                if (path.startsWith(FILE_PREFIX)) {
                    path = path.substring(FILE_PREFIX.length(), path.length());
                    imagePaths.add(path);
                } else {
                    imagePaths.add(path);
                }
            }
        }
        return imagePaths;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to finishWithResult, so the exit animation and any result
        // happen instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPreDraw() {
        if (CollectionUtils.sizeOf((Collection<?>) imageInfos) == 0) {
            return true;
        }
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);

        if (adapter == null) {
            return true;
        }

        final View primaryView = adapter.getPrimaryView();
        if (primaryView == null) {
            return true;
        }
        final ImageView scanImageView = adapter.getScanImageView();
        computeScale(scanImageView);

        final ImageInfo imageInfo = imageInfos.get(currentPosition);

        // Each scale is the thumbnail size over the fitted size. For example, a 200 px wide
        // thumbnail and a 1080 px fitted width start at about 0.185.
        final float scaleX = imageInfo.imageViewWidth * 1.0f / scaledWidth;
        final float scaleY = imageInfo.imageViewHeight * 1.0f / scaledHeight;

        ValueAnimator enterAnimator = ValueAnimator.ofFloat(0f, 1f);
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final long duration = animation.getDuration();
                final long playTime = animation.getCurrentPlayTime();
                // The fraction comes from play time over duration, so the motion is linear
                // whatever interpolator the animator has, and it is clamped at 1.
                float fraction = duration > 0 ? (float) playTime / duration : 1f;
                if (fraction > 1f) {
                    fraction = 1f;
                }
                // The start offset moves the view's centre onto the thumbnail's centre. For
                // example, x 100, width 200 and view width 1080 give 100 + 100 - 540 = -340,
                // easing to 0.
                scanImageView.setTranslationX(
                        evaluateInt(fraction, imageInfo.imageViewX + imageInfo.imageViewWidth / 2 - scanImageView.getWidth() / 2, 0));
                scanImageView.setTranslationY(
                        evaluateInt(fraction, imageInfo.imageViewY + imageInfo.imageViewHeight / 2 - scanImageView.getHeight() / 2, 0));
                scanImageView.setScaleX(evaluateFloat(fraction, scaleX, 1));
                scanImageView.setScaleY(evaluateFloat(fraction, scaleY, 1));
                primaryView.setAlpha(fraction);
                bannerView.setAlpha(fraction);

                rootView.setBackgroundColor(evaluateArgb(fraction, 0, 0xFF000000));
            }
        });
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scanImageView.setTranslationX(
                        evaluateInt(1f, imageInfo.imageViewX + imageInfo.imageViewWidth / 2 - scanImageView.getWidth() / 2, 0));
                scanImageView.setTranslationY(
                        evaluateInt(1f, imageInfo.imageViewY + imageInfo.imageViewHeight / 2 - scanImageView.getHeight() / 2, 0));
                scanImageView.setScaleX(evaluateFloat(1f, scaleX, 1));
                scanImageView.setScaleY(evaluateFloat(1f, scaleY, 1));
                primaryView.setAlpha(1f);
                bannerView.setAlpha(1f);
                rootView.setBackgroundColor(evaluateArgb(1f, 0, 0xFF000000));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Both animations last 200 ms.
        enterAnimator.setDuration(200);
        enterAnimator.start();

        return true;
    }

    /**
     * Plays the enter animation in reverse, then finishes; with no thumbnail geometry it finishes
     * at once without animating.
     */
    public void finishActivityAnim() {
        if (CollectionUtils.sizeOf((Collection<?>) imageInfos) == 0) {
            finish();
            return;
        }

        if (adapter == null) {
            return;
        }

        final View primaryView = adapter.getPrimaryView();
        if (primaryView == null) {
            return;
        }
        final ImageView scanImageView = adapter.getScanImageView();
        computeScale(scanImageView);
        // Geometry is taken at currentPosition, so the image shrinks back toward the thumbnail of
        // the page being viewed.
        final ImageInfo imageInfo = imageInfos.get(currentPosition);
        final float scaleX = imageInfo.imageViewWidth * 1.0f / scaledWidth;
        final float scaleY = imageInfo.imageViewHeight * 1.0f / scaledHeight;

        ValueAnimator finishAnimator = ValueAnimator.ofFloat(0f, 1f);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final long duration = animation.getDuration();
                final long currentDuration = animation.getCurrentPlayTime();
                float fraction = duration > 0 ? (float) currentDuration / duration : 1f;
                if (fraction > 1) {
                    fraction = 1f;
                }
                scanImageView.setTranslationX(evaluateInt(fraction,
                        0,
                        imageInfo.imageViewX + imageInfo.imageViewWidth / 2 - scanImageView.getWidth() / 2));
                scanImageView.setTranslationY(evaluateInt(fraction,
                        0,
                        imageInfo.imageViewY + imageInfo.imageViewHeight / 2 - scanImageView.getHeight() / 2));
                scanImageView.setScaleX(evaluateFloat(fraction, 1, scaleX));
                scanImageView.setScaleY(evaluateFloat(fraction, 1, scaleY));
                primaryView.setAlpha(1f - fraction);
                bannerView.setAlpha(1f - fraction);

                // The background fades from opaque black to fully transparent, revealing the
                // screen underneath.
                rootView.setBackgroundColor(evaluateArgb(fraction, 0xFF000000, 0));
            }
        });
        addFinishListener(finishAnimator);
        finishAnimator.setDuration(200);
        finishAnimator.start();
    }

    /**
     * Fits the drawable inside the screen, keeping its aspect ratio, by taking the smaller ratio.
     * For example, a 1000x2000 image on a 1080x1920 screen gives 0.96 and 1.08, so the result is
     * 960x1920.
     */
    private void computeScale(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        float widthScale = screenHeight * 1.0f / intrinsicHeight;
        float heightScale = screenWidth * 1.0f / intrinsicWidth;
        float scale;
        if (widthScale > heightScale) {
            scale = heightScale;
        } else {
            scale = widthScale;
        }
        scaledHeight = (int) (intrinsicHeight * scale);
        scaledWidth = (int) (intrinsicWidth * scale);
    }

    /**
     * The activity finishes only when the reverse animation ends, and overridePendingTransition(0,
     * 0) suppresses the default window transition so it does not stack on the custom one.
     */
    private void addFinishListener(ValueAnimator finishAnimator) {
        finishAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Linear interpolation truncated toward zero. For example, fraction 0.5 from -340 to 0 gives
     * -170.
     */
    public Integer evaluateInt(float fraction, Integer startValue, Integer endValue) {
        int start = (startValue).intValue();
        int end = (endValue).intValue();
        return (int) (start + fraction * (end - start));
    }

    /**
     * Linear interpolation without rounding. For example, fraction 0.25 from 1 to 0.185 gives
     * about 0.796.
     */
    public Float evaluateFloat(float fraction, Number startValue, Number endValue) {
        float start = startValue.floatValue();
        float end = endValue.floatValue();
        return start + fraction * (end - start);
    }

    /**
     * Interpolates each 8-bit channel separately, and the & 0xff after each shift drops the sign
     * bits.
     */
    public int evaluateArgb(float fraction, int startValue, int endValue) {
        int startInt = (startValue);
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (endValue);
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // For example, fraction 0.5 from 0 to 0xFF000000 gives alpha 0 + (int) 127.5 = 127, so the
        // result is 0x7F000000, a half-transparent black.
        return (int) ((startA + (int) (fraction * (endA - startA))) << 24) |
                (int) ((startR + (int) (fraction * (endR - startR))) << 16) |
                (int) ((startG + (int) (fraction * (endG - startG))) << 8) |
                (int) ((startB + (int) (fraction * (endB - startB))));
    }
}
