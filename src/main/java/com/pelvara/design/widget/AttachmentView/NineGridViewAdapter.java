package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the images a {@link NineGridView} shows, makes its cells and handles a tap on one.
 */
public class NineGridViewAdapter {

    protected Context context;
    private List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo != null ? imageInfo : new ArrayList<ImageInfo>();
    }

    /**
     * Called when an image of the grid is tapped; does nothing here, subclasses open a preview.
     *
     * @param index the position of the image tapped in imageInfo
     */
    public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
    }

    /**
     * @return a new cell: a Fresco view once Fresco is set up, else a plain ImageView
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView;
        if (Fresco.hasBeenInitialized()) {
            imageView = new SimpleDraweeView(context);
        } else {
            imageView = new ImageView(context);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFEEEEEE);
        return imageView;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    public void setImageInfoList(List<ImageInfo> imageInfo) {
        this.imageInfo = imageInfo != null ? imageInfo : new ArrayList<ImageInfo>();
    }
}
