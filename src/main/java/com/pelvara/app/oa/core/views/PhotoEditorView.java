/*
 * A Fresco image view serves as a tappable photo slot: a tap asks the registered EditorListener to
 * pick a photo, passing REQUEST_PICK_PHOTO. The host then shows the result with setPhotoBitmap or
 * clears it with resetDefaultPhoto. mHasSetPhoto records which of the two ran last, so hasSetPhoto
 * reports whether a photo is shown.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoEditorView extends SimpleDraweeView implements View.OnClickListener {

    public static final int REQUEST_PICK_PHOTO = 1;

    public interface EditorListener {
        void onRequest(int requestCode);
    }

    private EditorListener mListener;
    private boolean mHasSetPhoto = false;

    public PhotoEditorView(Context context) {
        super(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The click handler is attached only after inflation from XML, so a view built in code
        // with the plain constructors does not react to taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mListener != null) {
            mListener.onRequest(REQUEST_PICK_PHOTO);
        }
    }

    public void setEditorListener(EditorListener listener) {
        mListener = listener;
    }

    public boolean hasSetPhoto() {
        return mHasSetPhoto;
    }

    public void resetDefaultPhoto() {
        // Clearing the URI removes the image, and FIT_CENTER scaling is set for the empty state.
        setImageURI((Uri) null);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        setEnabled(true);
        mHasSetPhoto = false;
    }

    public void setPhotoBitmap(String path) {
        // An empty or null path clears the photo instead of loading a file.
        if(TextUtils.isEmpty(path)){
            resetDefaultPhoto();
            return;
        }
        // Treats path as a local file path by prefixing the file scheme.
        setImageURI(Uri.parse("file://" + path));
        setEnabled(true);
        mHasSetPhoto = true;
    }
}
