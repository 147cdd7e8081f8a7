/*
 * Shows one album's image paths in a grid and hands the user's choice back to the caller. Paths
 * come from the intent or from WeakDataHolder. ChildAdapter keeps the selection, and it can start
 * out with paths passed in by the caller. A choice is delivered in two ways at once: setResult
 * with a "pathList" extra, and a PhotoAlbumEvent on the default EventBus tagged with albumKey. The
 * preview screen (request code 1003) and PhotoEditorActivity (its REQUEST_CODE) report back
 * through onActivityResult, which forwards their paths the same way.
 */
package com.lanritor.file.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.R;
import com.lanritor.file.adapter.ChildAdapter;
import com.lanritor.file.adapter.PreviewAdapter;
import com.lanritor.file.event.PhotoAlbumEvent;
import com.lanritor.file.utils.WeakDataHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册GridView页面
 */
public class PhotoAlbumImagesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the album key; the value ends up in albumKey and is attached to every
     * PhotoAlbumEvent posted here.
     */
    public static final String INTENT_KEY = "_key";
    private GridView childGrid;
    private ChildAdapter childAdapter;
    private View sendButton;
    private View scanButton;
    private TextView picNumText;
    private String albumKey;
    private TextView editButton;
    /**
     * Stays false unless the FLAG_ISNETWORKDISK extra is present; it is only passed on to the
     * adapter.
     */
    private boolean isNetworkDisk;
    public static final String FLAG_ISNETWORKDISK = "isNetworkDisk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_images_layout);
        // initViews must run before initData, because initData hands picNumText and editButton to
        // the adapter.
        initToolbar();
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setTitle("取消");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "取消" item still finishes with RESULT_OK, but with an empty "pathList", and posts
        // that same empty list as an event.
        if (item.getItemId() == R.id.next_step) {
            ArrayList<String> pathList = new ArrayList<String>();
            Intent backIntent = new Intent();
            backIntent.putStringArrayListExtra("pathList", pathList);
            setResult(RESULT_OK, backIntent);
            EventBus.getDefault().post(new PhotoAlbumEvent(albumKey, pathList));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        childGrid = (GridView) findViewById(R.id.child_grid);
        picNumText = (TextView) findViewById(R.id.pic_num);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        scanButton = findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);
        editButton = (TextView) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
    }

    private void initData() {
        if (getIntent().hasExtra(INTENT_KEY))
            albumKey = getIntent().getStringExtra(INTENT_KEY);
        if (getIntent().hasExtra(FLAG_ISNETWORKDISK))
            isNetworkDisk = getIntent().getBooleanExtra(FLAG_ISNETWORKDISK, true);

        // A missing or empty "data" extra falls back to the list stored in WeakDataHolder under
        // "phoneList".
        ArrayList<String> filePathList = getIntent().getStringArrayListExtra("data");
        if (CollectionUtils.isNullOrEmpty(filePathList))
            filePathList = (ArrayList<String>) WeakDataHolder.getInstance().get("phoneList");
        ArrayList<String> selectPicPathStrings = getIntent().getStringArrayListExtra("selectData");
        // Without extras, no photos count as already chosen and at most 24 may be chosen.
        int currentPicNum = getIntent().getIntExtra("selectNum", 0);
        int maxPicNum = getIntent().getIntExtra("maxImageNum", 24);
        setTitle(getIntent().getStringExtra("title"));
        // With no paths, childAdapter stays null, and every click and back handler checks for
        // that.
        if (filePathList != null && filePathList.size() > 0) {
            childAdapter = new ChildAdapter(this, filePathList, currentPicNum, maxPicNum, picNumText, editButton);
            childAdapter.setIsNetworkDisk(isNetworkDisk);
            // Paths passed as "selectData" are restored as the starting selection.
            if (selectPicPathStrings != null && selectPicPathStrings.size() > 0) {
                childAdapter.setSelectPicPathStrings(selectPicPathStrings);
                childAdapter.initSelectMap(selectPicPathStrings);
            }
            childGrid.setAdapter(childAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        ArrayList<String> paths = childAdapter == null ? null : childAdapter.getSelectPhotoPaths();
        // Only a non-empty selection sets result code 200 with "backData"; otherwise the result is
        // left as it was.
        if (paths != null && paths.size() > 0) {
            Intent backIntent = new Intent();
            backIntent.putStringArrayListExtra("backData", paths);
            setResult(200, backIntent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            ArrayList<String> paths = childAdapter == null ? new ArrayList<String>() : childAdapter.getSelectPhotoPaths();
            // Walks backward so that removing index i cannot shift entries not yet visited. For
            // [a, b, c] with b's file gone: i=2 keeps c, i=1 removes b, and c moving to index 1 is
            // harmless.
            for (int i = paths.size() - 1; i >= 0; i--) {
                String photoPath = paths.get(i);
                if (!Utils.fileExists(photoPath))
                    paths.remove(i);
            }
            Intent backIntent = new Intent();
            backIntent.putStringArrayListExtra("pathList", paths);
            setResult(RESULT_OK, backIntent);
            EventBus.getDefault().post(new PhotoAlbumEvent(albumKey, paths));
            finish();
        } else if (v == scanButton) {
            List<String> paths = childAdapter == null ? null : childAdapter.getSelectPhotoPaths();
            // Preview needs at least one chosen photo. Each path becomes a PreviewItem with only
            // originPath set, and the preview opens at position 0.
            if (paths != null && paths.size() > 0) {
                ArrayList<PreviewAdapter.PreviewItem> items = new ArrayList<>();
                for (String path : paths) {
                    PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
                    item.originPath = path;
                    items.add(item);
                }
                Intent intent = new Intent(this, ImPhotoScanActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("items", items);
                intent.putExtra("position", 0);
                intent.putExtra("_intent_key", albumKey);
                startActivityForResult(intent, 1003);
            }
        } else if (v == editButton) {
            List<String> paths = childAdapter == null ? null : childAdapter.getSelectPhotoPaths();
            // Editing needs exactly one chosen photo.
            if (paths == null || paths.size() != 1) return;
            PelvaraAgent.trackTimedEvent("M10591");
            PhotoEditorActivity.runActivity(PhotoAlbumImagesActivity.this, paths.get(0));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Keeps only the preview items still marked selected, preferring filterPath. An item with
        // an empty filterPath and originPath "/a.jpg" adds "/a.jpg". The list is then returned and
        // posted like a send.
        if (RESULT_OK == resultCode && 1003 == requestCode) {
            ArrayList<PreviewAdapter.PreviewItem> items = data.getParcelableArrayListExtra("items");
            ArrayList<String> pathList = new ArrayList<>();
            if (items != null && !items.isEmpty()) {
                for (PreviewAdapter.PreviewItem item : items) {
                    if (item.selected) {
                        String path = item.filterPath;
                        if (TextUtils.isEmpty(path))
                            path = item.originPath;
                        pathList.add(path);
                    }
                }
            }

            Intent backIntent = new Intent();
            backIntent.putStringArrayListExtra("pathList", pathList);
            setResult(RESULT_OK, backIntent);
            EventBus.getDefault().post(new PhotoAlbumEvent(albumKey, pathList));
            finish();
        } else if (RESULT_OK == resultCode && PhotoEditorActivity.REQUEST_CODE == requestCode) {
            // The editor returns its saved file path under "path"; it is wrapped in a one-element
            // list and delivered the same way.
            String path = data.getStringExtra("path");
            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(path);
            Intent backIntent = new Intent();
            backIntent.putStringArrayListExtra("pathList", pathList);
            setResult(RESULT_OK, backIntent);
            EventBus.getDefault().post(new PhotoAlbumEvent(albumKey, pathList));
            finish();
        }
    }
}
