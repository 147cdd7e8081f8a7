/*
 * Loads an image into a Fresco SimpleDraweeView through a chained setup. create returns an
 * instance whose setters record placeholder, failure image, resize size, source URI and target
 * view in a private holder, each returning this. load then applies them to the view's hierarchy
 * and attaches a new controller built from the recorded URI. setView must be called before load,
 * because load dereferences the view directly.
 */
package com.pelvara.app.oa.file.utils;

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

    private Builder options;

    private SimpleImageLoader() {
        this.options = new Builder();
    }

    public static SimpleImageLoader create() {
        return new SimpleImageLoader();
    }

    public SimpleImageLoader setPlaceholder(@DrawableRes final int resId) {
        this.options.placeholderRes = resId;
        return this;
    }

    public SimpleImageLoader setFailureImage(@DrawableRes final int resId) {
        this.options.failureRes = resId;
        return this;
    }

    /**
     * Sizes are rounded, so 99.5 becomes 100 and 99.4 becomes 99. Resizing is applied only when
     * both results are above zero.
     */
    public SimpleImageLoader setResize(final float width, final float height) {
        this.options.width = Math.round(width);
        this.options.height = Math.round(height);
        return this;
    }

    public SimpleImageLoader setResourceUri(@DrawableRes final int resId) {
        this.options.uri = Uri.parse("res:///" + resId);
        return this;
    }

    public SimpleImageLoader setUriString(final String url) {
        this.options.uri = Uri.parse(url);

        return this;
    }

    public SimpleImageLoader setUri(final Uri url) {
        this.options.uri = url;

        return this;
    }

    public SimpleImageLoader setView(final SimpleDraweeView view) {
        this.options.view = view;
        return this;
    }

    /**
     * Resource ids of 0 leave the hierarchy's current placeholder and failure images untouched.
     * Passing the old controller lets Fresco reuse it instead of creating a fresh one on every
     * load, and the hierarchy is set on the view before the controller that will draw into it.
     */
    public void load() {
        GenericDraweeHierarchy hierarchy = this.options.view.getHierarchy();
        if(hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(this.options.view.getResources()).build();
        }

        if (this.options.placeholderRes > 0) {
            hierarchy.setPlaceholderImage(this.options.placeholderRes);
        }
        if (this.options.failureRes > 0) {
            hierarchy.setFailureImage(this.options.failureRes);
        }

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(this.options.uri);
        if (this.options.width > 0 && this.options.height > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(this.options.width, this.options.height));
        }

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                .setOldController(this.options.view.getController())
                .setImageRequest(requestBuilder.build());
        this.options.view.setHierarchy(hierarchy);
        this.options.view.setController(controller.build());
    }


    /**
     * A plain holder of load settings with no build step. Values of 0 or null mean the option was
     * never set.
     */
    private static class Builder {
        private int placeholderRes;
        private int failureRes;
        private int width;
        private int height;
        private Uri uri;
        private SimpleDraweeView view;
    }
}
