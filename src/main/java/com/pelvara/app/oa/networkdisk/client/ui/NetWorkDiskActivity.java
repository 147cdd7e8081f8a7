/*
 * A file-picking screen for the network disk that hosts either the disk fragment or the
 * recent-files fragment in content_frame and switches between them from a category selector in the
 * title. onCreate reads the intent extras into fields. When a level-2 folder is opened from
 * search, it first fetches that folder's path to learn whether the folder lies under a project
 * root; otherwise it goes straight to setting up the views and asking the presenter to load the
 * disk for the requested action. The INetWorkDiskView callbacks set the title, the flags and the
 * bottom bar for each mode. checkedFiles is shared by the activity, the selection dialog and the
 * current fragment, and it is returned as the result on submit or on back.
 */
package com.pelvara.app.oa.networkdisk.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDDiskPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskFragmentView;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INetWorkDiskView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskOnActivityResult;
import com.pelvara.app.oa.networkdisk.client.ui.recent.RecentFragment;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedAdapter;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedDialog;
import com.pelvara.app.oa.networkdisk.view.widget.OnMenuItemSelectedListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器:activity
 */
public class NetWorkDiskActivity extends MVPBaseActivity
        implements INetWorkDiskView, DiskOnActivityResult.OnActivityResultListener {

    private View bottomChooseView;
    private View titleView;
    private TextView titleText;
    private TextView chosenButton, submitButton;

    //已选择的文件
    private List<CommonFileModel> checkedFiles;
    /**
     * The fragment now attached in content_frame; menu, sort, selection and result handling all
     * dispatch on its runtime type.
     */
    private Fragment currentFragment;
    private FolderModel folder;
    private DiskOnActivityResult diskResultHandler;
    private ListPopupWindow sortPopup;
    /**
     * Sort order shared with the popup and DiskFragment: 0 sorts by name and 2 by time. It is
     * restored from the user preference and written back when changed.
     */
    private int sortType = 0;
    private String chatTitle;
    private boolean fromSearch;
    /**
     * Mode code from the intent, defaulting to 800. 801 makes back return the selection, and 804,
     * 806 and 807 leave the disk menu unset.
     */
    private int action;
    private boolean folderType;

    /**
     * Bit flags handed to initTitle. updateTitleFlags ORs in 4 and 0x80 when uploading is allowed,
     * so 10 becomes 10|4|128 = 142.
     */
    private int titleFlags = 10;

    @Override
    protected BasePresenter createPresenter() {
        return createDiskPresenter();
    }

    /**
     * createPresenter delegates here, so this protected method decides which presenter instance
     * backs the screen.
     */
    protected NDDiskPresenter createDiskPresenter() {
        return new NDDiskPresenter(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_activity);
        // The result handler exists before any branch, so onActivityResult can always delegate to
        // it.
        diskResultHandler = new DiskOnActivityResult(this, this);
        // Must run before the check below, because it sets folder and fromSearch.
        readIntentExtras(getIntent());
        // For a level-2 folder reached from search, isProjectFolderRoot can only be known from the
        // fetched path, so setup waits for that request.
        if (fromSearch && null != folder && folder.level == 2) {
            loadFolderPath(folder.id);
        } else {
            setupDiskView();
        }
    }

    /**
     * Only ORs bits in, so calling it again leaves titleFlags unchanged.
     */
    private void updateTitleFlags() {
        if (canUploadToFolder()) {
            titleFlags = titleFlags | 4 | 0x80;
        }
    }

    /**
     * True at the disk root (no folder). Otherwise the folder must not be a project root, must
     * have a level above 0 and must grant UPLOAD_Create; a level-0 folder, for example, gives
     * false.
     */
    private boolean canUploadToFolder() {
        return folder == null
                || (!folder.isProjectFolderRoot && folder.level > 0 && folder.hasAccess(Access.UPLOAD_Create));
    }

    private void setupDiskView() {
        // Flags are settled before any title is drawn, and initViews runs before loadDisk, because
        // the view callbacks use bottomChooseView, titleView and the buttons that initViews
        // assigns.
        updateTitleFlags();
        initViews();
        ((NDDiskPresenter) presenter).loadDisk(action, folderType);
        trackProjectEntry();
    }

    private void loadFolderPath(String folderId) {
        // Tagged with the activity; the path comes back as a list of folders.
        PelvaraRestClient.getRequest("onlinedisk/getFolderPath").setTag(this)
                .addParam("sourceFolder", folderId)
                .enqueue(new WbgResponseCallback<WbgResponse<List<FolderModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<FolderModel>> response) {
                        // If any folder on the path is named "项目", the opened folder is marked as
                        // a project root, which turns canUploadToFolder to false before
                        // setupDiskView computes the flags.
                        for (FolderModel model : response.data) {
                            if ("项目".equals(model.name))
                                folder.isProjectFolderRoot = true;
                        }
                        setupDiskView();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // Without the path the folder can't be shown with its rights: the failure
                        // is told and the screen closes.
                        showToastMessage(errorMessage);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    private void trackProjectEntry() {
        // A statistics event is sent only when the "_from" extra equals "_from_project".
        if (getIntent().hasExtra("_from")
                && getIntent().getStringExtra("_from").equals("_from_project"))
            PelvaraAgent.trackEvent("M00068");
    }

    private void readIntentExtras(Intent intent) {
        folder = (FolderModel) intent.getSerializableExtra("bundle");
        if (null != folder) {
            // A type "3" folder at level 1 is treated as a project root without any server
            // request.
            if ("3".equals(folder.type) && folder.level == 1) {
                folder.isProjectFolderRoot = true;
            }
        }

        action = intent.getIntExtra("action", 800);
        folderType = intent.getBooleanExtra("type_folder", false);
        checkedFiles = (List<CommonFileModel>) intent.getSerializableExtra("checked_file_list");
        chatTitle = intent.getStringExtra("chat_title_key");
        // The saved sort choice is read per user, with 0 (by name) when nothing is stored.
        sortType = SecurePref.getInstance().getUserIntOrDefault("key_disk_sort_type", 0);
        fromSearch = intent.getBooleanExtra("from_search", false);
    }

    private void initViews() {
        bottomChooseView = findViewById(R.id.bottom_choose_view);
        // The bottom choose bar stays hidden until a choose mode shows it.
        bottomChooseView.setVisibility(View.GONE);
        chosenButton = (TextView) findViewById(R.id.choosed_btn);
        submitButton = (TextView) findViewById(R.id.submit_btn);

        // Inflated without a parent; it is attached later when passed to initTitle.
        titleView = LayoutInflater.from(this).inflate(R.layout.net_disk_title_selector_view, null);
        titleText = (TextView) titleView.findViewById(R.id.title);

        CategorySelector selector = new CategorySelector(this, titleText, buildCategoryItems(),
                new CategorySelector.OnTypeChangedListener() {

                    @Override
                    public void onTypeChanged(int type, String categoryName) {
                        // The type ids come from buildCategoryItems and match the type argument of
                        // switchFragment: 1 is the disk and 3 is recent.
                        if (1 == type) {
                            showDiskFragment();
                        } else if (3 == type) {
                            showRecentFragment();
                        }
                    }
                });
        selector.setAnimate(true);
        // The disk fragment is the first one shown, whatever the mode.
        showDiskFragment();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs at least one file. The list goes back under
                // "on_result_checked_file_list" with RESULT_OK; with nothing selected, the user
                // gets a toast and the screen stays open.
                if (null != checkedFiles && checkedFiles.size() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToastMessage("请选择文件");
                }
            }
        });
        chosenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new FileCheckedDialog(NetWorkDiskActivity.this,
                        R.style.Theme_at_her, checkedFiles, new FileCheckedAdapter.OnFileCheckedChangeListener() {
                    @Override
                    public void onFileChecked(CommonFileModel fileModel, boolean isChecked) {
                        // When the dialog reports isChecked the file is taken out of the shared
                        // list, and otherwise it is added back. Both counters are then rewritten
                        // from the new size.
                        if (isChecked) {
                            checkedFiles.remove(fileModel);
                        } else {
                            checkedFiles.add(fileModel);
                        }
                        chosenButton.setText(String.format(
                                getString(R.string.disk_choosed), checkedFiles.size()
                        ));
                        submitButton.setText(String.format(
                                getString(R.string.choose_file_submit), checkedFiles.size()
                        ));

                        // The current fragment receives the updated list, so its own check marks
                        // follow the dialog.
                        if (currentFragment instanceof IDiskFragmentView) {
                            ((IDiskFragmentView) currentFragment).showFileList(checkedFiles);
                        } else if (currentFragment instanceof RecentFragment) {
                            ((RecentFragment) currentFragment).updateCheckedFiles(checkedFiles);
                        }
                    }
                }).show();
            }
        });
        setupMenuListener();
    }

    /**
     * Ids 1 and 3 must stay in step with onTypeChanged and switchFragment.
     */
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> typeItems = new ArrayList<CategorySelector.CategoryItem>();
        typeItems.add(new CategorySelector.CategoryItem(1, "网盘"));
        typeItems.add(new CategorySelector.CategoryItem(3, "最近"));
        return typeItems;
    }

    private void setupMenuListener() {
        setOnMenuItemSelectedListener(new OnMenuItemSelectedListener() {

            @Override
            public boolean onMenuItemSelected(int id) {

                switch (id) {
                    // Cancel ends the screen with result code 207 and an empty intent.
                    case R.id.cancel:
                        Intent intent = new Intent();
                        setResult(207, intent);
                        finish();
                        return true;
                    case R.id.rank:
                        // Falls through to return false after opening the popup.
                        showSortMenu();
                        break;
                    case R.id.create_folder:
                        // On the disk fragment this item calls cancelOperation; it is consumed in
                        // every case.
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).cancelOperation();
                        }
                        return true;

                    case R.id.netdisk_search:
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).openSearch();
                        } else if (currentFragment instanceof RecentFragment) {
                            ((RecentFragment) currentFragment).openSearchByType();
                        }
                        return true;

                    // The transmission list opens only while the disk fragment is current, but the
                    // item is consumed either way.
                    case R.id.netdisk_transmission_list:
                        if (currentFragment instanceof DiskFragment) {
                            NetDiskModule.getInstance().openTransmissionList(NetWorkDiskActivity.this,
                                    "key_netdisk", 0);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void showSortMenu() {
        // The popup is built once and reused, so its anchor and offsets are fixed from the
        // anchor's size on first use.
        if (null == sortPopup) {
            // The popup hangs under the sort menu item, or under the toolbar when the item sits in the overflow.
            View menuAnchorView = findViewById(R.id.rank);
            if (menuAnchorView == null) menuAnchorView = toolbar != null ? toolbar : getWindow().getDecorView();
            sortPopup = new ListPopupWindow(this);
            sortPopup.setWidth(ListPopupWindow.WRAP_CONTENT);
            sortPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
            sortPopup.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.net_disk_options_menu_sort_layout, new String[]{"按名称排序", "按时间排序"}) {

                @NonNull
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    final TextView by = (TextView) v.findViewById(R.id.rank_by);
                    // The check mark goes on the row whose mapped value equals sortType; with
                    // sortType 2, the second row ("按时间排序") is checked.
                    setCheckIcon(by, sortType == getItemViewType(position));
                    return v;
                }

                @Override
                public int getItemViewType(int position) {
                    // Maps row positions to the stored sort values: row 1 gives 2 (by time), and
                    // every other row gives 0 (by name).
                    if (position == 1) {
                        return 2;
                    }
                    return 0;
                }


            });

            sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each choice is applied three ways: to the disk fragment's load type if it is
                    // current, to the per-user preference, and to sortType so the next showing
                    // checks the right row.
                    if (position == 0) {
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).setLoadType(0);
                        }
                        SecurePref.getInstance().setUserInt("key_disk_sort_type", 0);
                        sortType = 0;
                    } else if (position == 1) {
                        if (currentFragment instanceof DiskFragment) {
                            ((DiskFragment) currentFragment).setLoadType(2);
                        }
                        SecurePref.getInstance().setUserInt("key_disk_sort_type", 2);
                        sortType = 2;
                    }
                    if (null != sortPopup) {
                        sortPopup.dismiss();
                    }
                }
            });
            sortPopup.setAnchorView(menuAnchorView);
            sortPopup.setModal(true);
            // This fixed width replaces the WRAP_CONTENT set above, so the offsets below are
            // computed from it.
            sortPopup.setWidth(
                    (int) (getResources().getDimension(R.dimen.action_button_min_width_overlay)));
            // Lines the popup's right side up with the anchor's right edge, less a dimension, and
            // shifts it up by the anchor height, plus a dimension, so it overlaps the anchor.
            sortPopup.setHorizontalOffset((int) (menuAnchorView.getWidth() -
                    sortPopup.getWidth() - getResources().getDimension(R.dimen.options_menu_top_offset)));
            sortPopup.setVerticalOffset((int) (-menuAnchorView.getHeight() +
                    getResources().getDimension(R.dimen.options_menu_right_offset)));
        }
        sortPopup.show();
    }

    /**
     * Both states set a left drawable, the transparent one when unchecked. Bounds are set from the
     * minimum size because setCompoundDrawables draws with the bounds it is given.
     */
    private void setCheckIcon(TextView menuTextView, boolean checked) {
        if (null == menuTextView) return;
        Drawable img;
        if (checked) {
            img = getResources().getDrawable(
                    R.drawable.ic_check_blue);
        } else {
            img = getResources().getDrawable(R.drawable.ic_transparent);
        }

        if (img != null) {
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            menuTextView.setCompoundDrawables(img, null, null, null);
        }
    }

    /**
     * Hides the bottom bar and shows the selector title with titleFlags; either value of disk
     * leads to the same call.
     */
    @Override
    public void normalDiskView(boolean disk) {
        bottomChooseView.setVisibility(View.GONE);
        if (disk) {
            initTitle(titleView, titleFlags);
        } else {
            initTitle(titleView, titleFlags);
        }
    }

    @Override
    public void normalDiskContentView(boolean content) {
        bottomChooseView.setVisibility(View.GONE);
        // Inside a folder, the disk fragment's extra view is shown only when uploading is allowed
        // there.
        if (currentFragment instanceof DiskFragment && canUploadToFolder()) {
            ((DiskFragment) currentFragment).setViewVisibility(View.VISIBLE);
        }
        // The title is the folder name, or empty when no folder was passed.
        initTitle(null == folder ? "" : folder.name,
                titleFlags);
    }

    @Override
    public void chooseDiskView() {
        bottomChooseView.setVisibility(View.VISIBLE);
        // Choose modes use the base flags 10, without the upload bits, and refresh the counters
        // from the current selection.
        initTitle(titleView, 10);

        setChooseFiles(checkedFiles);
    }

    @Override
    public void chooseDiskContentView() {
        bottomChooseView.setVisibility(View.VISIBLE);
        initTitle(null == folder ? "" : folder.name, 10);
        setChooseFiles(checkedFiles);
    }

    @Override
    public void actionView() {
        bottomChooseView.setVisibility(View.GONE);
        View actionTitle = LayoutInflater.from(this).inflate(R.layout.net_disk_action_title_view, null);
        // The action title uses flags 32, and its subtitle shows the folder name or "网盘" at the
        // root.
        initTitle(actionTitle, 32);
        ((TextView) actionTitle.findViewById(R.id.subtitle)).setText(null == folder ? "网盘" : folder.name);
        showDiskFragment();
    }

    @Override
    public void chatGroupView() {
        bottomChooseView.setVisibility(View.GONE);
        // Falls back to "群文档" when the chat title is null or empty, then shows the recent
        // fragment.
        initTitle(TextUtils.isEmpty(chatTitle) ? "群文档" : chatTitle, 8);
        showRecentFragment();
    }

    public void setChooseFiles(List<CommonFileModel> list) {
        // A non-null list replaces checkedFiles and its size fills both counters. A null list
        // shows zero and leaves checkedFiles as it was, and that list is what the fragment
        // receives below.
        if (null != list) {
            checkedFiles = list;
            chosenButton.setText(String.format(getString(R.string.disk_choosed), list.size()));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), list.size()));
        } else {
            chosenButton.setText(String.format(getString(R.string.disk_choosed), 0));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), 0));
        }

        if (currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).showFileList(checkedFiles);
        } else if (currentFragment instanceof RecentFragment) {
            ((RecentFragment) currentFragment).updateCheckedFiles(checkedFiles);
        }
    }

    public void showDiskFragment() {
        titleText.setText("网盘");
        // For actions 806, 807 and 804 the menu is left as it was; other actions get menu flags
        // 142.
        if (action != 806 &&
                action != 807 &&
                action != 804) {
            initMenu(142);
        }
        switchFragment(1, DiskFragment.class.getName());
    }

    public void showRecentFragment() {
        titleText.setText("最近");
        // The recent view uses menu flags 8.
        initMenu(8);
        switchFragment(3, RecentFragment.class.getName());
    }

    @Override
    public void onActionSuccess(Intent intent, int action) {
        // Once an upload/create action succeeds, the disk fragment's extra view is hidden again.
        if (action == Access.UPLOAD_Create.getIndex()
                && currentFragment instanceof DiskFragment) {
            ((DiskFragment) currentFragment).setViewVisibility(View.GONE);
        }
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> list) {
        // The selection coming back from the cancelled step is redrawn and pushed to the current
        // fragment.
        setChooseFiles(list);
    }

    private void switchFragment(int type, String targetTag) {
        // An empty tag does nothing. Fragments are looked up by class name, so each class has at
        // most one instance here.
        if (!TextUtils.isEmpty(targetTag)) {
            Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(targetTag);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (null != currentFragment) {
                // The outgoing fragment is detached, not removed, so it keeps its instance and
                // arguments for a later switch back.
                transaction.detach(currentFragment);
            }

            if (targetFragment == null) {
                // Arguments are built only when a fragment is first created; a reattached fragment
                // keeps the arguments from its first creation.
                targetFragment = Fragment.instantiate(this, targetTag);
                if (type == 3) {
                    targetFragment.setArguments(buildRecentArguments());
                } else if (type == 1) {
                    targetFragment.setArguments(buildDiskArguments());
                }
                transaction.add(R.id.content_frame, targetFragment, targetTag);
            } else {
                transaction.attach(targetFragment);
            }
            currentFragment = targetFragment;
            transaction.commit();
            // Runs the transaction at once, so callers such as setChooseFiles reach an attached
            // currentFragment right after switching.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * @return fragment传递的参数
     */
    private Bundle buildDiskArguments() {
        Bundle b = new Bundle();
        b.putInt("action", action);
        b.putBoolean("type_folder", folderType);
        b.putSerializable("bundle", folder);
        // These entries pass intent extras straight through. checked_file_list comes from the
        // intent, not from the activity's current checkedFiles.
        b.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        b.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        b.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        b.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        b.putSerializable("folder_path_list", getIntent().getSerializableExtra("folder_path_list"));
        b.putInt("disk_sort_type", sortType);
        // isProjectRoot is set only when a folder was passed.
        if (null != folder) {
            b.putBoolean("isProjectRoot", folder.isProjectFolderRoot);
        }
        return b;
    }

    /**
     * Recent gets the mode and pass-through lists but no folder, folder type or sort order.
     */
    private Bundle buildRecentArguments() {
        Bundle b = new Bundle();
        b.putInt("action", action);
        b.putString("chat_group_single", getIntent().getStringExtra("chat_group_single"));
        b.putSerializable("folder_list", getIntent().getSerializableExtra("folder_list"));
        b.putSerializable("file_list", getIntent().getSerializableExtra("file_list"));
        b.putSerializable("checked_file_list", getIntent().getSerializableExtra("checked_file_list"));
        b.putInt("max_choose_size", getIntent().getIntExtra("max_choose_size", 0));
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the handler first and then to the current fragment only; a detached
        // fragment never sees it.
        diskResultHandler.handleActivityResult(requestCode, resultCode, data);
        if (null != currentFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 801, back returns the current selection, even if it is null or empty, with
        // result code 212.
        if (action == 801) {
            Intent intent = new Intent();
            intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
            setResult(212, intent);
            finish();
        } else {
            if (currentFragment instanceof DiskFragment) {
                ((DiskFragment) currentFragment).collapseFabMenu();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != currentFragment) {
            // commitAllowingStateLoss is used because the state may already be saved this late.
            // The removal is run at once so it finishes before super.onDestroy.
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        super.onDestroy();
    }
}
