/*
 * Searches the network disk within one folder and lets the user open, preview or pick the results.
 * Typing is debounced through WRHandler, which calls search 500 ms after the last edit. Pressing
 * the keyboard's search action queries at once. NDSearchPresenter answers through setData or
 * onSearchEmptyData. In pick mode (action 801) the shared checkedFiles list is updated by the
 * adapter and by the chosen-files dialog, and it is returned with RESULT_OK on submit or with
 * result 212 on back.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WeakReferenceHandler;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseActivity;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDSearchPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskSearchView;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedAdapter;
import com.pelvara.app.oa.networkdisk.view.dialog.FileCheckedDialog;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class DiskSearchActivity extends MVPBaseActivity implements TextWatcher, IDiskSearchView {
    private EditText searchView;
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    private ViewStub viewStub;
    private View emptyView;
    /**
     * Created at the end of onCreate; afterTextChanged and onDestroy use it without a null check.
     */
    private WRHandler handler;
    /**
     * 所在文件夹
     */
    private FolderModel folder;
    /**
     * 该文件夹ID
     */
    private String folderId;
    /**
     * 跳转方式
     */
    private int action;
    /**
     * Shared by reference with the adapter and FileCheckedDialog, so their edits and this field
     * refer to the same list. It stays null when the launching intent carried no list.
     */
    private List<CommonFileModel> checkedFiles;
    private TextView submitButton;
    private TextView chosenButton;
    private int maxChooseSize;

    @Override
    protected BasePresenter createPresenter() {
        return createSearchPresenter();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending debounced search so it cannot run after the activity is gone.
        handler.removeMessages(2333333);
        super.onDestroy();
    }

    /**
     * Starts with request code 210. DiskOnActivityResult forwards a RESULT_OK or 211 answer to
     * that code to chooseMiddleFileCancel.
     */
    public static void runActivityForResult(Context context, int action, FolderModel folder, List<CommonFileModel> checkedFiles, int maxChooseSize) {
        Intent intent = new Intent(context, DiskSearchActivity.class);
        intent.putExtra("bundle", folder);
        intent.putExtra("action", action);
        intent.putExtra("checked_file_list", (Serializable) checkedFiles);
        intent.putExtra("max_choose_size", maxChooseSize);
        ((Activity) context).startActivityForResult(intent, 210);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_search_activity);
        initData();
        initViews();
        handler = new WRHandler(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            checkedFiles = (List<CommonFileModel>) intent.getSerializableExtra("checked_file_list");
            // Missing extras fall back to action 800 and a limit of 8 chosen files.
            action = intent.getIntExtra("action", 800);
            maxChooseSize = intent.getIntExtra("max_choose_size", 8);
            folder = (FolderModel) intent.getSerializableExtra("bundle");
            folderId = folder == null ? "" : folder.id;
            // A folder of type "3" at level 1 is flagged as a project root. Item clicks copy that
            // flag onto the subfolders opened from here.
            if (null != folder && "3".equals(folder.type)
                    && folder.level == 1) {
                folder.isProjectFolderRoot = true;
            }
        }
    }

    protected NDSearchPresenter createSearchPresenter() {
        return new NDSearchPresenter(this, this);
    }

    private void initViews() {
        initTitleView();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new FileAdapter(this, folder, checkedFiles, action, maxChooseSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setHideRightButton(true);
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        chosenButton = (TextView) findViewById(R.id.choosed_btn);
        View bottomBar = findViewById(R.id.bottom_bar);
        // The bottom bar with the submit and chosen buttons is shown only in pick mode (801).
        if (action == 801) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // Runs before any selection change so both button labels show a count, which is 0 when no
        // list was passed.
        setChooseFiles(checkedFiles);
        adapter.setCheckChangedListener(new FileAdapter.OnCheckChangedListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> list) {
                setChooseFiles(list);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns whatever list is currently held, including null if nothing was ever
                // passed or chosen.
                intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        chosenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileCheckedDialog(DiskSearchActivity.this, R.style.Theme_at_her, checkedFiles, new FileCheckedAdapter.OnFileCheckedChangeListener() {
                    @Override
                    public void onFileChecked(CommonFileModel fileModel, boolean isChecked) {
                        // When the dialog reports isChecked true the file is removed from the
                        // shared list, otherwise it is added back. Both counters and the result
                        // list are then redrawn from the list's new size.
                        if (isChecked) {
                            checkedFiles.remove(fileModel);
                        } else {
                            checkedFiles.add(fileModel);
                        }
                        chosenButton.setText(String.format(getString(R.string.disk_choosed), checkedFiles.size()));
                        submitButton.setText(String.format(getString(R.string.choose_file_submit), checkedFiles.size()));
                        adapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object object = adapter.getItem(position);
                if (object != null) {
                    if (object instanceof FolderModel) {
                        FolderModel folder = (FolderModel) object;
                        // The project-root flag is inherited only when the searched folder itself
                        // carries it.
                        if (DiskSearchActivity.this.folder != null && DiskSearchActivity.this.folder.isProjectFolderRoot) {
                            folder.isProjectFolderRoot = true;
                        }
                        // Records the click with the query, the fixed type "8", the item id and
                        // its position before acting on it.
                        SearchActivity.searchCollection(DiskSearchActivity.this, mSearchView.getQuery().toString(),
                                "8",
                                folder.id + "",
                                position + "");
                        // The upload-permission check applies only to actions 806 and 807. Any
                        // other action opens the folder without a check.
                        if (action == 806 || action == 807) {
                            //这两种操作下只有有上传权限的文件夹才能进入
                            if (folder.hasAccess(Access.UPLOAD_Create)) {
                                onFolderClick(action, folder);
                            } else {
                                Toast.makeText(DiskSearchActivity.this, DiskSearchActivity.this.getString(R.string.read_auth_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            onFolderClick(action, folder);
                        }

                    } else if (object instanceof NetDiskFileModel) {
                        // Preview opens over the file entries of the current results. The start
                        // index is the item's position in that extracted list, not its adapter
                        // position, so folders ahead of it do not shift it.
                        SearchActivity.searchCollection(DiskSearchActivity.this, mSearchView.getQuery().toString(),
                                "8",
                                ((CommonFileModel) object).id + "",
                                position + "");
                        //查看文件操作
                        OpenFiles.previewFile(DiskSearchActivity.this, PreviewParam.create()
                                .addFiles(NetDiskFileUtils.extractFileModels(adapter.getData()))
                                .setSource(FileSource.NET_DISK)
                                .setStartIndex(NetDiskFileUtils.extractFileModels(adapter.getData()).indexOf(object)));
                    }
                }
            }

            // Only 803 (browse) and 801 (pick) do anything. In pick mode the current selection and
            // limit are passed on so choices made in the subfolder add to the same list.
            public void onFolderClick(int action, FolderModel folderModel) {
                if (action == 803) {
                    NetDiskModule.getInstance().openFolder(DiskSearchActivity.this, folderModel);
                } else if (action == 801) {
                    NetDiskModule.getInstance().chooseFilesInFolder(DiskSearchActivity.this, checkedFiles, folderModel, maxChooseSize);
                }
            }
        });
    }

    private void initTitleView() {
        View view = LayoutInflater.from(this).inflate(R.layout.net_disk_search_titleview, null);
        initTitle(view, 1);
        searchView = (EditText) view.findViewById(R.id.search_view);
        searchView.addTextChangedListener(this);

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action skips the debounce: it cancels in-flight requests and queries
                // at once. Returning false lets the editor carry on with its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(v);
                    PelvaraRestClient.cancelRequests(DiskSearchActivity.this);
                    if (!TextUtils.isEmpty(searchView.getText().toString())) {
                        ((NDSearchPresenter) presenter).search(searchView.getText().toString().trim(), folderId, action);
                    } else {
                        Toast.makeText(DiskSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit cancels in-flight requests, so a reply for an older keyword cannot overwrite
        // newer results.
        PelvaraRestClient.cancelRequests(this);
        if (!TextUtils.isEmpty(s.toString().trim())) {
            if (handler.hasMessages(2333333)) {
                handler.removeMessages(2333333);
            }
            // Debounce: any pending search is removed before a new one is posted 500 ms ahead.
            // Typing "a", "ab", "abc" quickly therefore sends one search, for "abc".
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("keyWord", s.toString().trim());
            msg.setData(data);
            msg.what = 2333333;
            handler.sendMessageDelayed(msg, 500L);
        } else {
            // Clearing the text (or entering only spaces) cancels the pending search and hides the
            // list instead of querying.
            if (handler.hasMessages(2333333)) {
                handler.removeMessages(2333333);
                PelvaraRestClient.cancelRequests(this);
            }
            if (adapter != null) {
                adapter.clear();
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides a previous "no results" view so it does not stay over the new results.
     */
    private void search(String keyWord) {
        ((NDSearchPresenter) presenter).search(keyWord, folderId, action);
        if (emptyView != null) {
            hideView(emptyView);
        }
    }

    @Override
    public void setData(List<Object> list) {
        // Each result set replaces the previous one rather than being appended.
        recyclerView.setVisibility(View.VISIBLE);
        adapter.clear();
        adapter.addData(list);
    }

    @Override
    public void onSearchEmptyData(String keyWord) {
        // The ViewStub is inflated only once; later empty results reuse the same view.
        if (emptyView == null) {
            emptyView = viewStub.inflate();
        }
        showView(emptyView);
        adapter.clear();
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_keyworld);
        if (TextUtils.isEmpty(keyWord)) {
            textView.setText("");
        } else if (keyWord.length() >= 10) {
            // Keywords of 10 or more characters keep their first 9 plus "...". The highlight runs
            // from just after "与" to the last "." of the ellipsis. For "abcdefghijk" the content
            // is "没有找到与abcdefghi...相关的文件" and the span covers 5 to 17, which is "abcdefghi...".
            String result = keyWord.substring(0, 9) + "...";
            String content = "没有找到与" + result + "相关的文件";
            SpannableString spanableInfo = new SpannableString(content);
            spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.official_blue)), content.indexOf("与") + 1, content.lastIndexOf(".") + 1, 256);
            textView.setText(spanableInfo);
        } else {
            String content = "没有找到与" + keyWord + "相关的文件";
            SpannableString spanableInfo = new SpannableString(content);
            // The prefix "没有找到与" is 5 characters, so the span from 5 to length + 5 covers exactly
            // the keyword. For "abc" that is 5 to 8.
            spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.official_blue)), content.indexOf("与") + 1, keyWord.length() + 5, 256);
            textView.setText(spanableInfo);
        }
    }

    private static class WRHandler extends WeakReferenceHandler<DiskSearchActivity> {

        private WRHandler(DiskSearchActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String searchKey = bundle.getString("keyWord");
            // Runs the search on the activity held by the weak reference, using the keyword stored
            // in the message bundle.
            reference.get().search(searchKey);
        }
    }

    @Override
    public void onBackPressed() {
        // In pick mode leaving by back still hands the current selection up with result code 212.
        // Other modes finish with no result set.
        if (action == 801) {
            Intent intent = new Intent();
            intent.putExtra("on_result_checked_file_list", (Serializable) checkedFiles);
            setResult(212, intent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * A non-null list replaces the shared checkedFiles reference. On null the field keeps its old
     * value and both labels show 0.
     */
    public void setChooseFiles(List<CommonFileModel> files) {
        if (files != null) {
            checkedFiles = files;
            chosenButton.setText(String.format(getString(R.string.disk_choosed), files.size()));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), files.size()));
        } else {
            chosenButton.setText(String.format(getString(R.string.disk_choosed), 0));
            submitButton.setText(String.format(getString(R.string.choose_file_submit), 0));
        }
    }
}
