/*
 * Keeps its own copy of the given addresses and builds one ImageInfo per address, using it as both
 * thumbnail and full-size address, then passes them to the inherited setAdapter. The constructor
 * installs a click listener on the grid once. Each tap is then forwarded to the caller's listener,
 * if one is set, with the tapped child, a copy of the address list and the index.
 */
package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link NineGridView} fed with a list of image addresses; a tap on an image reports the list
 * and the position tapped.
 */
public class ImageGridView extends NineGridView {

    private final List<String> imageUrls = new ArrayList<>();
    private OnImageItemClickListener onImageClickListener;

    public ImageGridView(Context context) {
        this(context, null);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnImageItemClickListener(new ImageItemClickListener() {
            @Override
            public void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
                if (onImageClickListener != null) {
                    // The caller gets a fresh list on each tap, so changing it does not touch
                    // imageUrls.
                    onImageClickListener.onImageItemClick(nineGridView.getChildAt(index),
                            new ArrayList<>(imageUrls), index);
                }
            }
        });
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(android.view.View v, List<String> imageList, int clickPosition);
    }

    public void setOnImageClickListener(OnImageItemClickListener listener) {
        this.onImageClickListener = listener;
    }

    public void setImageUrls(List<String> urls) {
        imageUrls.clear();
        List<ImageInfo> infos = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                imageUrls.add(url);
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                infos.add(info);
            }
        }
        setAdapter(new NineGridViewAdapter(getContext(), infos));
    }

    public List<String> getImageUrls() {
        // Returns the live list rather than a copy.
        return imageUrls;
    }
}
