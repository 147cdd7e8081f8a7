package com.pelvara.design.widget.AttachmentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Puts the images of a {@link NineGridView} into its cells: through Fresco where the cell is a
 * Drawee view, otherwise by decoding a local file. Set once with
 * {@link NineGridView#setImageLoader(NineGridImageLoader)}.
 */
public class NineGridImageLoader {

    /**
     * Shows the image at url (an http(s), file, res or content address, or a plain file path) in
     * imageView.
     */
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Uri uri = toUri(url);
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(uri);
            return;
        }
        if (imageView instanceof DraweeView) {
            return;
        }
        Bitmap bitmap = getCacheImage(url);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * @return the image of a local file, decoded at most 1024 pixels a side; null for any other
     * address or a file that can't be read
     */
    public Bitmap getCacheImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = toUri(url);
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null || !new File(uri.getPath()).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    static Uri toUri(String url) {
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        return Uri.parse(url);
    }
}
