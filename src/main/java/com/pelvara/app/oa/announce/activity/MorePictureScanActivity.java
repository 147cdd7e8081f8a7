/*
 * Shows the images passed in the "info" extra as a read-only grid with a count above it, and opens
 * a full preview when one is tapped. readImageInfos fills imageUrls from the thumbnail URLs before
 * initImageList uses the list both for the grid and for the preview.
 */
package com.pelvara.app.oa.announce.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看更多公告图片
 */
public class MorePictureScanActivity extends BaseActivity {
    private List<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_pic);
        initToolbar();
        setTitle("图片");
        readImageInfos();
        initImageList();
    }

    /**
     * Entries that are not ImageInfo are skipped; a missing or non-List extra leaves the list
     * empty and the count reads 0.
     */
    private void readImageInfos() {
        Serializable serializable = getIntent().getSerializableExtra("info");
        if (serializable instanceof List) {
            List<Object> obList = (List) serializable;
            for (Object object : obList) {
                if (object instanceof ImageInfo) {
                    imageUrls.add(((ImageInfo) object).getThumbnailUrl());
                }
            }
        }
    }

    private void initImageList() {
        ((TextView)findViewById(R.id.image_num)).setText(String.format("共%s张", imageUrls.size()));
        DeleteableListView imageList = (DeleteableListView) findViewById(R.id.image_list);
        // Adding and deleting are switched off and the limit is raised to Integer.MAX_VALUE, so
        // every passed image is shown.
        imageList.removeAddImage();
        imageList.setAddMode(false);
        imageList.setDeleteMode(false);
        imageList.setShowPicBorder(true);
        imageList.setMaxImageNum(Integer.MAX_VALUE);
        imageList.addImageView(imageUrls, null);
        imageList.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View view, int position) {
                // The tapped position indexes the same imageUrls list, so the preview opens at
                // that image.
                ScanImagesActivity.ActionForPreview(MorePictureScanActivity.this, imageUrls, position);
            }
        });
    }
}
