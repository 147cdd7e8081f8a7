/*
 * Base list adapter that loads pictures into Fresco drawee views for its subclasses' rows. Each
 * call picks a placeholder and scaling set for a chat-side picture, an avatar or an action
 * emotion. init makes four hierarchy builders once from the Activity, and each load method builds
 * a fresh hierarchy from one of them, then a controller for the view. For pictures, the first
 * frame of a loaded GIF is saved to a file and its path kept in per-Activity preferences under the
 * URL, so later loads show that file as a low-resolution preview. Views laid out at exactly 59dp
 * square are resized to the picture's aspect once it arrives.
 */
package com.pelvara.app.oa.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.animated.gif.GifFrame;
import com.facebook.animated.gif.GifImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.lib.sdk.utils.Utils;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.file.utils.PhotoUtils;

public abstract class ImageListCacheAdapter<T> extends ArrayAdapter<T>
{
    /**
     * Picture hierarchies for messages on the left or right side; they differ only in placeholder,
     * and both use center-crop and the shared RoundingParams made in init.
     */
    private GenericDraweeHierarchyBuilder leftImageHierarchyBuilder;
    private GenericDraweeHierarchyBuilder rightImageHierarchyBuilder;
    //头像加载控制builder
    private GenericDraweeHierarchyBuilder mAvatarHierarchyBuilder;
    //动态表情Builder
    private GenericDraweeHierarchyBuilder actionEmotionHierarchyBuilder;

    /**
     * Maps a picture URL to the file path of its saved GIF first frame; a missing or empty entry
     * means no preview has been saved yet.
     */
    private SharedPreferences mGifPreviewCache;

    protected Activity mContext;

    /**
     * Direction values for getBitmap; any value other than LEFT gets the right-side placeholder.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Must run before any load method, since every one builds from these builders; the constructor
     * calls it right after super.
     */
    private void init(Activity context)
    {
        mContext = context;
        // Activity.getPreferences gives a preferences file tied to this Activity class, so
        // previews cached here are not seen from other Activities.
        mGifPreviewCache = context.getPreferences(Context.MODE_MULTI_PROCESS);
        // A RoundingParams with no corner radius or circle set, shared by the left, right and
        // emotion builders.
        RoundingParams roundingParams = new RoundingParams();
        leftImageHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setPlaceholderImage(R.drawable.ic_loading_image_left, ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams);
        
        rightImageHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setPlaceholderImage(R.drawable.ic_loading_image_right, ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams);
        
        // Avatars are clipped to a circle and fitted whole, unlike the cropped pictures.
        RoundingParams avatarRoundingParams = new RoundingParams();
        avatarRoundingParams.setRoundAsCircle(true);
        mAvatarHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setPlaceholderImage(R.drawable.man100, ScalingUtils.ScaleType.FIT_CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setRoundingParams(avatarRoundingParams);

        actionEmotionHierarchyBuilder = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setPlaceholderImage(R.drawable.emotion_load_error, ScalingUtils.ScaleType.CENTER)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(roundingParams);
    }
    
    public ImageListCacheAdapter(Activity context)
    {
        // -1 is passed as the row layout resource; LikerAdapter builds its rows in its own
        // getView.
        super(context, -1);
        init(context);
    }

    /**
     * No type is given, so the left or right picture hierarchy is always used.
     */
    public void getBitmap(final String imgURL, final SimpleDraweeView imageView, int direction)
    {
        getBitmap(imgURL, imageView, "", direction);
    }

    /**
     * Type "avatar" picks the circle hierarchy and ignores direction; any other type, null
     * included, uses direction.
     */
    public void getBitmap(final String imgURL, final SimpleDraweeView imageView, String type, int direction)
    {
        if("avatar".equals(type))
        {
            imageView.setHierarchy(mAvatarHierarchyBuilder.build());
        }
        else
        {
            if (direction == LEFT)
            {
                imageView.setHierarchy(leftImageHierarchyBuilder.build());
            }
            else
            {
                imageView.setHierarchy(rightImageHierarchyBuilder.build());
            }
        }

        ImageDecodeOptions decodeOptions = new ImageDecodeOptionsBuilder()
                .setDecodePreviewFrame(true).build();
        // A null or empty URL gives no request, so the placeholder shows.
        ImageRequest request = TextUtils.isEmpty(imgURL) ? null : ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgURL))
                .setAutoRotateEnabled(true)
                .setImageDecodeOptions(decodeOptions)
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // Handing over the view's current controller lets Fresco reuse it when a recycled row is
        // bound again.
        controllerBuilder.setOldController(imageView.getController());
        controllerBuilder.setAutoPlayAnimations(true);
        controllerBuilder.setImageRequest(request);
        // Looked up by the raw URL, the same key the listener below writes under; an empty result
        // means there is no saved first frame.
        String cachedGifPath = mGifPreviewCache.getString(imgURL, "");

        // 如果有缓存，直接用本地缓存。
        if (TextUtils.isEmpty(cachedGifPath))
        {
            // Only loads without a cached preview get this listener, so first-frame saving and the
            // 59dp resize happen only then.
            controllerBuilder.setControllerListener(new ControllerListener() {
                @Override
                public void onRelease(String id) {

                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    handleImageInfo(id, (ImageInfo) imageInfo);
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                // Runs once the full image is set: saves an animated image's first frame, then
                // resizes a view laid out at 59dp square.
                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable)
                {
                    // 缓存GIF第一帧作为预览图
                    if (imageInfo instanceof CloseableAnimatedImage)
                    {
                        GifImage gifImage = (GifImage) ((CloseableAnimatedImage) imageInfo).getImage();
                        if (gifImage != null)
                        {
                            // The first frame is drawn into a new bitmap the size of the whole
                            // image; only the saved file's path is kept, so the bitmap is recycled
                            // after saving.
                            Bitmap bmp = Bitmap.createBitmap(imageInfo.getWidth(), imageInfo.getHeight(), Bitmap.Config.ARGB_8888);
                            GifFrame gifFrame = gifImage.getFrame(0);
                            gifFrame.renderFrame(imageInfo.getWidth(), imageInfo.getHeight(), bmp);
                            gifFrame.dispose();

                            String gifPreviewPath = PhotoUtils.saveBitmap(bmp);
                            if (!TextUtils.isEmpty(gifPreviewPath))
                            {
                                // commit writes before returning, so the path is stored by the
                                // time the next getBitmap for this URL reads it.
                                mGifPreviewCache.edit().putString(imgURL, gifPreviewPath).commit();
                            }

                            bmp.recycle();
                        }
                    }

                    //调整图片大小
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
                    // A 59dp square layout marks a view for resizing; once resized it no longer
                    // matches, so a rebound view keeping these params is not resized again.
                    if(params.width == Utils.dpToPx(59) && params.height == Utils.dpToPx(59))
                    {
                        int picW = imageInfo.getWidth();
                        int picH = imageInfo.getHeight();
                        int minVal = Utils.dpToPx(60);
                        int maxLocalVal = Utils.dpToPx(130);
                        int width, height;
                        // The longer side is set to 130dp and the other is scaled by integer
                        // division, then raised to at least 60dp. With maxLocalVal 390 and minVal
                        // 180, a 400x100 picture gets width 390 and height 390*100/400 = 97,
                        // raised to 180; a square picture takes this branch and gets 390 by 390.
                        if(picW >= picH)
                        {
                            width = maxLocalVal;
                            height = maxLocalVal * picH / picW;
                            if(height < minVal)
                                height = minVal;
                        }
                        else
                        {
                            height = maxLocalVal;
                            width = maxLocalVal * picW /picH;
                            if(width < minVal)
                                width = minVal;
                        }
                        params.width = width;
                        params.height = height;
                        // The changed params take effect only after a new layout pass.
                        imageView.requestLayout();
                    }
                }

                public void handleImageInfo(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onSubmit(String id, Object imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }
            });
        }
        else
        {
            // The saved first-frame file shows as a low-resolution image while the full request
            // loads.
            ImageRequest lowResRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://"+cachedGifPath)).build();
            controllerBuilder.setLowResImageRequest(lowResRequest);
        }

        imageView.setController(controllerBuilder.build());
    }

    /**
     * Unlike the four-argument form, this sets the placeholder on the shared avatar builder
     * itself. The group or person icon chosen here stays for later avatar hierarchies, including
     * those built by the other getBitmap. Any other type uses the left picture hierarchy, with no
     * GIF preview or resize.
     */
    public void getBitmap(final String imgURL, final SimpleDraweeView imageView, String type)
    {
        if(TextUtils.equals("avatar_group", type))
        {
            mAvatarHierarchyBuilder.setPlaceholderImage(R.drawable.contacts_icon_group, ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setHierarchy(mAvatarHierarchyBuilder.build());
        }
        else if("avatar".equals(type))
        {
            mAvatarHierarchyBuilder.setPlaceholderImage(R.drawable.man100, ScalingUtils.ScaleType.FIT_CENTER);
            imageView.setHierarchy(mAvatarHierarchyBuilder.build());
        }
        else
        {
            imageView.setHierarchy(leftImageHierarchyBuilder.build());
        }
        // An empty URL gives no request, so the placeholder shows (Fresco 1.x refuses a null source).
        ImageRequest request = TextUtils.isEmpty(imgURL) ? null : ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgURL))
                .setAutoRotateEnabled(true)
                .build();

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setOldController(imageView.getController());
        controllerBuilder.setAutoPlayAnimations(true);
        controllerBuilder.setImageRequest(request);

        imageView.setController(controllerBuilder.build());
    }

    /**
     * Shows a bundled drawable for the emotion code, scaled to 120dp square, as placeholder, then
     * loads the emotion from the path ActionEmotion gives, playing it if animated.
     */
    public void getActionEmotionBitmap(final String emotionCode, final SimpleDraweeView imageView){

        //先加载一个背景占位图
        int fileId = mContext.getResources().getIdentifier("hz_action_emotion"+emotionCode,"drawable", ContextUtil.getPackageName("design"));
        Drawable bitmapTemp = getLargeBitmap(Utils.dpToPx(120), Utils.dpToPx(120), fileId);
        // The placeholder lives on the shared builder, so it is replaced on every call before
        // build.
        actionEmotionHierarchyBuilder.setPlaceholderImage(bitmapTemp, ScalingUtils.ScaleType.CENTER);

        String emotionPath = ActionEmotion.getAssetPathFor(emotionCode);

        imageView.setHierarchy(actionEmotionHierarchyBuilder.build());

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(emotionPath))
                .setAutoRotateEnabled(true)
                .build();

        // No old controller is passed here, so each call makes a new controller.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setAutoPlayAnimations(true);
        controllerBuilder.setImageRequest(request);

        imageView.setController(controllerBuilder.build());
    }

    /**
     * Decodes a drawable resource and scales it to exactly w by h pixels, stretching if the aspect
     * differs: a 60x40 bitmap with w and h of 360 gets scales 6 and 9. Returns null only when the
     * load-error drawable also fails to decode.
     */
    private Drawable getLargeBitmap(float w, float h, int fileId)
    {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), fileId);
        if( bm == null ) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.emotion_load_error);
        }

        if(bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            Matrix matrix = new Matrix();
            float scalex = w / width;
            float scaley = h / height;
            matrix.postScale(scalex, scaley); // 长和宽放大缩小的比例
            Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            // The source is recycled once a separate scaled copy exists, and only the copy is returned.
            if (resizeBitmap != bm) {
                bm.recycle();
            }
            return new BitmapDrawable(resizeBitmap);
        }else {
            return null;
        }
    }

}
