/*
 * Hosts the file picker. It reads preselected files, the event key and the maximum count from its
 * Intent, requests storage access, then shows the category page and swaps in a directory or
 * category list page on request. Pages call back through the FileExplorerContact methods it
 * implements: showCategory and showContent switch fragments, showLoading and dismissLoading drive
 * the dialog, and onSelectedFilesChanged updates the selection and submit label. Submitting
 * returns the chosen CommonFileModel items in the "fileList" extra and, when an event key exists,
 * also posts them on EventBus.
 */
package com.lanritor.fileexplorer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.R;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件浏览
 */
public class FileExplorerActivity extends BaseActivity implements FileExplorerContact.FileCategoryContact, FileExplorerContact.FileContentContact {

    /**
     * These extra keys are shared by startFileExplorer and readIntentExtras.
     */
    public static final String INTENT_KEY = "_intent_key";
    public static final String SELECTED_FILES_NAME = "selected_files";
    public static final String INTENT_MAX_COUNT = "_intent_max_count";
    public static final String INTENT_MODE = "_intent_mode";
    /**
     * The field is static and shared by every instance. readIntentExtras overwrites it only when
     * the extra is present, and showContent copies it into each new FileSelectionInfo.
     */
    static int maxCount = Integer.MAX_VALUE;
    private TextView submitButton;
    /**
     * The list is typed as Object because pages report selections untyped; submit returns only its
     * CommonFileModel entries.
     */
    private List<Object> selectedFiles;
    private EmptyView emptyView;
    private Fragment currentFragment;
    private String eventKey;

    static void startFileExplorer(Context context, List<CommonFileModel> fileModels, String eventKey, int maxCount, int mode) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        if (fileModels != null) {
            intent.putExtra(SELECTED_FILES_NAME, (Serializable) fileModels);
        }
        if (eventKey != null && !TextUtils.isEmpty(eventKey)) {
            intent.putExtra(INTENT_KEY, eventKey);
        }
        intent.putExtra(INTENT_MAX_COUNT, maxCount);
        intent.putExtra(INTENT_MODE, mode);
        // Nothing starts unless the context is an Activity, because the picker reports back
        // through startActivityForResult with request code 1001.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer_activity);
        initToolbar();
        // This must run before initViews, because the submit label is built from the size of
        // selectedFiles.
        readIntentExtras(getIntent());
        initViews();

        // 只要Android是11+，都走这里
        if (android.os.Build.VERSION.SDK_INT >= 30 && !android.os.Environment.isExternalStorageManager()) {
            showToast("需要所有文件访问权限，请点击开通");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:com.weibangong.engineering"));
            startActivity(intent);
        }

        // Without read permission, the category page waits for onRequestPermissionsResult;
        // otherwise it is shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !Utils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        } else {
            showCategory();
        }
    }

    private void initViews() {
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setText(getString(R.string.file_choose_submit, CollectionUtils.sizeOf(selectedFiles)));
        submitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 返回选择的数据
                List<CommonFileModel> fileList = new ArrayList<>();
                for (Object object : selectedFiles) {
                    if (object instanceof CommonFileModel) {
                        fileList.add((CommonFileModel) object);
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("fileList", (Serializable) fileList);
                // Result code 1002 carries the "fileList" extra that FileExplorer.getSelectedFiles
                // reads.
                setResult(1002, intent);
                // 通过对应的key发送出去
                if (eventKey != null && !TextUtils.isEmpty(eventKey)) {
                    LocalFileEvent event = new LocalFileEvent(eventKey, fileList);
                    EventBus.getDefault().post(event);
                }
                finish();
            }
        });
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        hideEmptyView();
    }

    private void readIntentExtras(Intent intent) {
        // The selection starts as this activity's own list, and a missing extra leaves it empty.
        selectedFiles = new ArrayList<>();
        ArrayList<Object> selectFile = (ArrayList<Object>) intent.getSerializableExtra(FileExplorerActivity.SELECTED_FILES_NAME);
        if (selectFile != null)
            selectedFiles.addAll(selectFile);

        if (getIntent().hasExtra(INTENT_KEY)) {
            eventKey = getIntent().getStringExtra(INTENT_KEY);
        }
        if (getIntent().hasExtra(INTENT_MAX_COUNT)) {
            maxCount = getIntent().getIntExtra(INTENT_MAX_COUNT, Integer.MAX_VALUE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        if (!Utils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHintDialog dialog = PermissionHintDialog.getInstance();
            dialog.requestPermissionWithHint(this,
                    "此功能需要读取权限",
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    105);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a denial. Every other result, including one for a
        // different request code, shows the category page.
        if (requestCode == 105 && (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            showEmptyView(getString(R.string.no_permission), getString(R.string.no_permission_description));
        } else {
            showCategory();
        }
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    /**
     * Detaches rather than removes the previous page, so a page found again by tag is reattached
     * with its state. A new page is added under its class name as tag, followed by the category
     * name when a category is passed first. executePendingTransactions
     * applies the switch immediately.
     */
    private void switchFragment(Fragment fragment, Class fragmentClass, Object... objects) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.detach(currentFragment);
        }
        if (fragment == null) {
            fragment = FragmentFactory.create(fragmentClass, objects);
            String tag = fragmentClass.getName();
            // For example, FileListFragment with Image gets the tag "<class name>.Image", which
            // matches the lookup in showContent; FileExplorerFragment gets only its class name
            // because its first argument is a path.
            if (objects.length > 0 && objects[0] instanceof FileCategory) {
                tag += "." + ((FileCategory) objects[0]).name();
            }
            transaction.add(R.id.content_frame, fragment, tag);
        } else {
            transaction.attach(fragment);
        }
        currentFragment = fragment;
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void finishCurrentPage() {
        finish();
    }

    @Override
    public void showCategory() {
        setTitle(R.string.file_category_title);
        String tag = FileCategoryFragment.class.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment found by tag is reattached with its state, and null makes switchFragment
        // create a new one.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        switchFragment(fragment, FileCategoryFragment.class);
    }

    @Override
    public void showContent(FileCategory fileCategory, String path) {
        // The title uses the category's display name field, while tags use the enum constant name.
        setTitle(fileCategory.name);
        FileSelectionInfo selectionInfo;
        // All uses a single directory page found by class-name tag, and every other category has
        // its own list page. A found page keeps its own selection info when it has one. Otherwise
        // a new FileSelectionInfo is built from the current selectedFiles and maxCount.
        if (fileCategory == FileCategory.All) {
            String tag = FileExplorerFragment.class.getName();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof FileExplorerContact.FileExplorerFragment) {
                FileExplorerContact.FileExplorerFragment explorerFragment = (FileExplorerContact.FileExplorerFragment) fragment;
                if (explorerFragment.getSelectionInfo() != null) {
                    selectionInfo = explorerFragment.getSelectionInfo();
                } else {
                    selectionInfo = FileSelectionInfo.newBuilder().setMaxCount(maxCount).setFiles(selectedFiles).build();
                }
            } else {
                selectionInfo = FileSelectionInfo.newBuilder().setMaxCount(maxCount).setFiles(selectedFiles).build();
            }
            // A reused fragment is only reattached, so path and selectionInfo take effect only
            // when a new fragment is created.
            switchFragment(fragment, FileExplorerFragment.class, path, selectionInfo);
        } else {
            String tag = FileListFragment.class.getName() + "." + fileCategory.name();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof FileExplorerContact.FileExplorerFragment) {
                FileExplorerContact.FileExplorerFragment explorerFragment = (FileExplorerContact.FileExplorerFragment) fragment;
                if (explorerFragment.getSelectionInfo() != null) {
                    selectionInfo = explorerFragment.getSelectionInfo();
                } else {
                    selectionInfo = FileSelectionInfo.newBuilder().setMaxCount(maxCount).setFiles(selectedFiles).build();
                }
            } else {
                selectionInfo = FileSelectionInfo.newBuilder().setMaxCount(maxCount).setFiles(selectedFiles).build();
            }
            switchFragment(fragment, FileListFragment.class, fileCategory, selectionInfo);
        }
    }

    public void showEmptyView(String title, String message) {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setTitle(title);
        emptyView.setMessage(message);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (currentFragment != null) {
            // commitAllowingStateLoss avoids the exception a plain commit throws once state has
            // been saved. executePendingTransactions applies the removal before the activity
            // finishes destroying.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always ends the picker without setting a result.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and sent to the current page's onBackPressed. Pages that
        // are not FileExplorerContact.Fragment ignore it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment instanceof FileExplorerContact.Fragment) {
                ((FileExplorerContact.Fragment) currentFragment).onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSelectedFilesChanged(List<Object> selectedFiles) {
        // The field now holds the page's own list, so a later submit reads whatever that list then
        // contains.
        this.selectedFiles = selectedFiles;
        submitButton.setText(getString(R.string.file_choose_submit, CollectionUtils.sizeOf(this.selectedFiles)));
    }

}
