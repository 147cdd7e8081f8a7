/*
 * Shows one collected image message and defines the intent key that all three detail screens read
 * their model from. onCreate binds views, reads the model, and fills the creator header as the
 * other detail screens do. It then loads the picture through a Fresco controller whose listener,
 * once the final image is decoded, stretches the view to screen width and matches its height to
 * the image's proportions. Tapping the picture opens a single-image preview of the message URL.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.FileSource;

import java.util.ArrayList;

/**
 * 图片详情界面
 */
public class CollectionIMPictureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Callers must put a Serializable CollectionModel under this key; the audio and text detail
     * screens read the same key.
     */
    public static final String INTENT_EXTRA_FLAG_COLLECTION_MODEL = "collection_model";
    private SimpleDraweeView avatar;
    private TextView createrName;
    private TextView date;
    private SimpleDraweeView picture;

    private CollectionModel collectionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout_im_picture_detail);
        initToolbar();
        initViews();
        loadIntentData();
        bindData();
    }

    private void initViews() {
        avatar = (SimpleDraweeView) findViewById(R.id.avatar_collection_detail);
        createrName = (TextView) findViewById(R.id.createrName_collection_detail);
        date = (TextView) findViewById(R.id.date_collection_detail);
        picture = (SimpleDraweeView) findViewById(R.id.collection_picture);
        picture.setOnClickListener(this);

        setTitle("详情");
    }

    private void loadIntentData() {
        collectionModel = (CollectionModel) getIntent().getSerializableExtra(
                INTENT_EXTRA_FLAG_COLLECTION_MODEL);
    }

    private void bindData() {
        if (collectionModel != null) {
            if (collectionModel.createdByIdInfo != null) {
                avatar.setImageURI(ImageUtil.buildUrl(collectionModel.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                createrName.setText(collectionModel.createdByIdInfo.fullname);
            } else {
                // Placeholder avatar and blank name stand in when there is no creator info.
                avatar.setImageURI(Uri.parse("res:///2130839336"));
                createrName.setText("");
            }
            if (!TextUtils.isEmpty(collectionModel.createdAt)) {
                date.setText(DateUtils.formatChineseSmartDateTime(collectionModel.createdAt));
            }

            // Only onFinalImageSet does any work; intermediate images and failures are ignored.
            BaseControllerListener listener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    // Fresco passes an ImageInfo for static pipeline images; the cast relies on
                    // that.
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }


                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                    handleImageUpdate(id, (ImageInfo) imageInfo);
                }

                public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    // With no image info there is no size to work from, so the layout is left
                    // unchanged.
                    if (imageInfo == null) {
                        return;
                    }
                    // 宽度铺满屏幕（减去左右边距），高度按图片宽高比缩放
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) picture.getLayoutParams();
                    // Width is the screen width minus the view's side margins; for example, 1080
                    // minus 30 and 30 gives 1020.
                    int width = (int) (Utils.getScreenWidth((Context) CollectionIMPictureActivity.this) - layoutParams.leftMargin - layoutParams.rightMargin);
                    // Width over height: an 800x600 image gives about 1.33, so a 1020-wide view
                    // gets a height near 765 once the ratio is applied.
                    float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
                    // The layout params object is changed in place; setAspectRatio then lets the
                    // view derive its height from this width.
                    layoutParams.width = width;
                    picture.setAspectRatio(aspectRatio);
                }

                public void handleImageUpdate(String id, @Nullable ImageInfo imageInfo) {

                }


                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            };

            String url;
            // A missing message or empty URL falls back to a bundled placeholder image, so the
            // controller always has a URI.
            if (collectionModel.msgObject != null && !TextUtils.isEmpty(collectionModel.msgObject.url)) {
                url = collectionModel.msgObject.url;
            } else {
                url = "res:///2130838501";
            }
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url));
            ((PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) builder
                    .setAutoPlayAnimations(true)).setControllerListener(listener)).getClass();
            AbstractDraweeController controller = builder.build();
            picture.setController(controller);
        } else {
            Toast.makeText(this, "数据解析出错", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.collection_picture) {
            openPreview();
        }
    }

    private void openPreview() {
        // Nothing to preview without a message object or a URL.
        if (collectionModel == null || collectionModel.msgObject == null){
            return;
        }
        String url = collectionModel.msgObject.url;
        if (!TextUtils.isEmpty(url)) {
            // The preview receives a one-element list opened at index 0 and is tagged as coming
            // from the collection.
            ArrayList<String> urls = new ArrayList<>();
            urls.add(url);
            ScanImagesActivity.ActionForPreviewWithFileSource(this, urls, 0, FileSource.COLLECTION);
        }
    }
}
