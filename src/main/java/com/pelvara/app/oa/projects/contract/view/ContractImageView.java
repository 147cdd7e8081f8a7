package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class ContractImageView extends LinearLayout {

    /**
     * Public and true by default; assigning it directly skips updating the list's add mode, which
     * setAddMode does.
     */
    public boolean isEdit = true;
    DeleteableListView deleteableListView;
    private Context mContext;
    /**
     * Passed to the list with paths in edit mode; preview mode passes null instead.
     */
    private static final String SCHEME = "file://";
    private Callback callback;

    public ContractImageView(Context context) {
        this(context, null);
    }

    public ContractImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        View view = generalView();
        addView(view);
    }

    /**
     * Clears the current images first, so each call replaces the list rather than appending.
     */
    public void setImageUrls(List<String> pathOrUrls) {
        if(deleteableListView == null){
            return;
        }
        deleteableListView.clearImages();
        if(isEdit){
            deleteableListView.addImageView(pathOrUrls, SCHEME);
        }else{
            deleteableListView.addImageView(pathOrUrls, null);
        }
    }

    private DeleteableListView generalView() {
        deleteableListView = new DeleteableListView(mContext);
        deleteableListView.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View view, int position) {
                // A copy of the path list goes to the viewer with the tapped position; an empty or
                // null list makes the tap do nothing.
                List<String> imageUrls = deleteableListView.getPathList();
                if (imageUrls != null && imageUrls.size() > 0) {
                    if (isEdit) {
                        ScanImagesActivity.ActionForDelete(mContext, new java.util.ArrayList<>(imageUrls), position,
                                "CONTRACT_IMG_KEY", true, false);
                    } else {
                        ScanImagesActivity.ActionForPreview(mContext, new java.util.ArrayList<>(imageUrls), position);
                    }
                }
            }
        });

        deleteableListView.setImageAddListener(new DeleteableListView.ImageAddListener() {
            @Override
            public void onImageAdd(View view) {
                // Add taps are ignored in preview mode.
                if(!isEdit){
                    return;
                }
                // At or above MAX_IMAGE_NUM paths, a limit dialog is shown. Otherwise the
                // callback, if one is set, receives the current image count.
                if (deleteableListView.getPathList().size() >= DeleteableListView.MAX_IMAGE_NUM) {
                    showAttachmentAlermDialog(R.string.image_max_size);
                } else {
                    if(callback != null){
                        callback.onResult(deleteableListView.getImageNum());
                    }
                }
            }
        });
        return deleteableListView;
    }

    private void showAttachmentAlermDialog(@StringRes int resId) {
        // One-button alert showing the given string resource, dismissed with "知道了".
        new MaterialDialog.Builder(mContext).content(resId).positiveText("知道了").build().show();
    }

    /**
     * Stores the mode and forwards it to the list so its add control matches the mode.
     */
    public void setAddMode(boolean isEdit) {
        this.isEdit = isEdit;
        if (deleteableListView != null) {
            deleteableListView.setAddMode(this.isEdit);
        }
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

}
