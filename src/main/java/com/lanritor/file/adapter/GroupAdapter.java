/*
 * Backs a list of photo albums, one row per PhotoAlbum showing a thumbnail, a title and a second
 * text line. getView reuses inflated rows through ViewHolder tags and loads each thumbnail through
 * Fresco at one fixed square size.
 */
package com.lanritor.file.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;
import com.lanritor.file.model.PhotoAlbum;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private List<PhotoAlbum> list;
    private int size;
    protected LayoutInflater mInflater;

    public GroupAdapter(Context context, List<PhotoAlbum> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        // Thumbnails are decoded at a 70dp square; the pixel size is worked out once here and
        // reused for every row.
        this.size = Utils.dpToPx(70);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoAlbum photoAlbum = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.grid_group_item, parent, false);

            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.count = (TextView) convertView.findViewById(R.id.group_count);

            convertView.setTag(holder);
        } else {
            // A recycled row keeps its views in the tag, so no findViewById lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(photoAlbum.albumName);
        // The second text line shows coverPath, while the thumbnail below is loaded from
        // folderPath.
        holder.count.setText(photoAlbum.coverPath);
        holder.image.setTag(photoAlbum.folderPath);

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse("file://" + photoAlbum.folderPath))
                .setResizeOptions(new ResizeOptions(size, size))
                .build();

        // Passing the old controller lets Fresco reuse it when the row is recycled for another
        // album.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true).build();

        holder.image.setController(controller);
        return convertView;
    }

    public static class ViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView count;
    }

}
