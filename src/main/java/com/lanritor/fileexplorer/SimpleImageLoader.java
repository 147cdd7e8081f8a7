/*
 * Fluent wrapper over Fresco that loads one image into a SimpleDraweeView. Each setter stores its
 * value in a private Builder and returns this, so calls can be chained. load() must come last and
 * needs a target view and a source URI. It builds or reuses the view's hierarchy, applies
 * placeholder and failure drawables, adds resize options when both sizes are given, and then
 * installs a new controller on the view.
 */
package com.lanritor.fileexplorer;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class SimpleImageLoader {

    /**
     * Fields left at their default of zero mean "not set", and load() skips them.
     */
    private static class Builder {
        private Uri                 uri;
        private SimpleDraweeView    view;
        private
        @DrawableRes
        int placeholderResId;
        private
        @DrawableRes
        int failureResId;
        private int    width;
        private int    height;
    }

    private Builder builder = new Builder();

    private SimpleImageLoader() {}

    public static SimpleImageLoader create() {
        return new SimpleImageLoader();
    }

    public SimpleImageLoader setPlaceholderResId(@DrawableRes int placeholderResId) {
        builder.placeholderResId = placeholderResId;
        return this;
    }

    public SimpleImageLoader setFailureResId(@DrawableRes int failureResId) {
        builder.failureResId = failureResId;
        return this;
    }

    public SimpleImageLoader setResize(int width, int height) {
        builder.width   = width;
        builder.height  = height;
        return this;
    }

    public SimpleImageLoader setResourceId(int resId) {
        builder.uri = Uri.parse("res:///" + resId);
        return this;
    }

    public SimpleImageLoader setUri(String url) {
        builder.uri = Uri.parse(url);
        return this;
    }

    public SimpleImageLoader setUri(Uri uri) {
        builder.uri = uri;
        return this;
    }

    public SimpleImageLoader setTargetView(SimpleDraweeView view) {
        builder.view = view;
        return this;
    }

    public void load() {
        GenericDraweeHierarchy hierarchy    = builder.view.getHierarchy();
        // When the view has no hierarchy yet, a default one is built from the view's resources, so
        // the placeholder and failure calls below have something to act on.
        if (hierarchy == null) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(this.builder.view.getResources());
            hierarchy = builder.build();
        }
        // Only positive ids are applied; 0 is the unset default, so a view keeps its existing
        // placeholder or failure image.
        if (this.builder.placeholderResId > 0) hierarchy.setPlaceholderImage(this.builder.placeholderResId);
        if (this.builder.failureResId > 0) hierarchy.setFailureImage(this.builder.failureResId);

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(builder.uri);
        // Resize needs both sizes; setResize(200, 0) requests the image at full size.
        if (this.builder.width > 0 && this.builder.height > 0) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(this.builder.width, this.builder.height));
        }

        // Passing the view's current controller lets Fresco reuse it, for example when a list row
        // is recycled. The cast is needed because setOldController returns the generic builder
        // type.
        PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(this.builder.view.getController());
        controller.setImageRequest(imageRequestBuilder.build());

        // The hierarchy is installed before the controller so the controller draws into the
        // configured hierarchy.
        this.builder.view.setHierarchy(hierarchy);
        this.builder.view.setController(controller.build());
    }
}
