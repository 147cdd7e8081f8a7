/*
 * Pages through the files of one category and lets the user pick them into a shared
 * FileSelectionInfo. A background query fetches 100 files at a time, offset by how many are
 * already loaded, and appends them to files. Scrolling to the end of the list starts the next page
 * once the previous query has finished. The host must implement FileContentContact: it shows
 * loading for the first page and is told when loading ends. It also receives every selection
 * change and is asked to show categories on back.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.file.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileListFragment extends BaseFragment implements FileExplorerContact.FileExplorerFragment {

    private FileQueryTask queryTask;

    /**
     * Category type code; it is passed to every query task, and the All category is rejected
     * there.
     */
    private int category;
    private ListView listView;
    private View emptyView;
    /**
     * Null until the first page arrives, which lets the query task tell the first load from later
     * ones; each later page is appended.
     */
    private List<File> files;
    private FileSelectionInfo selectionInfo;
    private FileExplorerContact.FileContentContact contentContact;

    public static FileListFragment newInstance(FileSelectionInfo selectionInfo, int category) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putSerializable("selection_info", selectionInfo);
        args.putInt("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionInfo = (FileSelectionInfo) getArguments().getSerializable("selection_info");
        category = getArguments().getInt("category", FileCategory.All.type);
        // The query starts before the view exists; an early result stays in files and is shown
        // once the adapter reads it.
        queryTask = new FileQueryTask(this);
        queryTask.execute(category);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && !(context instanceof FileExplorerContact.FileContentContact))
            throw new IllegalArgumentException(context.getClass().getSimpleName() + "must implement interface FileContentContact.FileContentContact");
        // Both the query task and the click handlers report to contentContact.
        this.contentContact = (FileExplorerContact.FileContentContact) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_list_fragment, container, false);
        initViews(view);
        // A recreated view restarts the query only when no page has loaded and the earlier task
        // was cancelled, as onDestroyView does.
        if (files == null && queryTask != null && queryTask.isCancelled()) {
            queryTask = new FileQueryTask(this);
            queryTask.execute(category);
        }
        return view;
    }

    private void initViews(View rootView) {
        this.listView = (ListView) rootView.findViewById(R.id.list_view);
        this.listView.setAdapter(new FileListAdapter());
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Load the next page once the list has been scrolled to its end
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    // Wait for the running page query before starting the next one
                    if (queryTask != null && !queryTask.isCancelled() && queryTask.getStatus() != AsyncTask.Status.FINISHED) return;
                    // The new task's offset is the current size of files, for example 200 after
                    // two full pages.
                    queryTask = new FileQueryTask(FileListFragment.this);
                    queryTask.execute(category);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes AsyncTask skip onPostExecute and marks the task as cancelled, which
        // lets onCreateView restart it.
        if (queryTask != null && !queryTask.isCancelled()) queryTask.cancel(true);
    }

    @Override
    public boolean onBackPressed() {
        if (contentContact != null) contentContact.showCategory();
        return true;
    }

    @Override
    public FileSelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files == null ? 0 : files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_item, parent, false);
                convertView.setTag(new FileItemViewHolder(convertView));
            }
            final FileItemViewHolder viewHolder = (FileItemViewHolder) convertView.getTag();
            final File file = (File) getItem(position);
            // The checked state is read from selectionInfo by absolute path on every bind, so a
            // recycled row never shows another file's state.
            viewHolder.bind(file, selectionInfo.contains(file.getAbsolutePath()), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A selected file is removed. An existing non-empty file is added when check()
                    // allows it; otherwise the box is forced unchecked and a toast shows maxCount.
                    // A missing or zero-length file gets the empty-file toast.
                    if (selectionInfo.contains(file.getAbsolutePath())) {
                        selectionInfo.remove(file.getAbsolutePath());
                        viewHolder.checkBox.setChecked(false);
                        contentContact.onSelectedFilesChanged(selectionInfo.filesSelected);
                    } else if (file.exists() && file.length() > 0) {
                        if (selectionInfo.check()) {
                            selectionInfo.add(file.getAbsolutePath());
                            viewHolder.checkBox.setChecked(true);
                            contentContact.onSelectedFilesChanged(selectionInfo.filesSelected);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                            App.showToast(String.format(Locale.getDefault(), "附件不能超过%d个", selectionInfo.maxCount));
                        }
                    } else {
                        App.showToast(getString(R.string.file_length_error_empty));
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Refreshes only once the view exists, and attaches the empty view after data has arrived.
     */
    private void refreshList() {
        if (listView != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            if (emptyView != null) listView.setEmptyView(emptyView);
        }
    }

    /**
     * Loads one page of one category in the background; the weak reference keeps a pending query
     * from holding a destroyed fragment.
     */
    private static class FileQueryTask extends AsyncTask<Integer, List<File>, List<File>> {

        WeakReference<FileListFragment> fragmentRef;

        @Override
        protected List<File> doInBackground(Integer... integers) {
            return queryFiles(integers);
        }

        @Override
        protected void onPostExecute(List<File> files) {
            showResults(files);
        }

        public FileQueryTask(FileListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Runs on the main thread before the query; only the first page, while files is still
         * null, shows the host's loading state.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() == null) return;
            FileExplorerContact.FileContentContact contact = fragmentRef.get().contentContact;
            if (contact != null && fragmentRef.get().files == null) {
                contact.showLoading();
            }
        }

        /**
         * Throws when no category was passed or when it is All. Returns an empty list when the
         * fragment is gone or the helper rejects the context. Otherwise it asks for 100 files
         * starting at the loaded count.
         */
        protected List<File> queryFiles(Integer... typeArr) {
            if (fragmentRef.get() == null) return new ArrayList<>();
            if (typeArr.length < 1) throw new IllegalArgumentException("a int parameter is required");
            FileCategory fileCategory = FileCategory.type(typeArr[0]);
            if (fileCategory == FileCategory.All) throw new IllegalArgumentException("incompatible type");
            FileCategoryHelper helper;
            try {
                helper = new FileCategoryHelper(fragmentRef.get().getContext());
            } catch (IllegalArgumentException e) {
                PelvaraLog.logException(e);
                return new ArrayList<>();
            }
            // Page of 100 files, offset by the number already loaded
            List<File> list = helper.queryFilePage(fileCategory, 100, CollectionUtils.sizeOf(fragmentRef.get().files));
            Log.d("IMAGE_CHECK", "IMAGE_CHECK1: " + list.size());
            // An empty page falls back to a second query with the same size and offset; at offset
            // 100 both queries ask for files 100 to 199.
            if (list == null || list.size() == 0) {
                list = helper.queryCategoryFiles(fragmentRef.get().getContext(), fileCategory, 100, CollectionUtils.sizeOf(fragmentRef.get().files));
                Log.d("IMAGE_CHECK", "IMAGE_CHECK2: " + list.size());
            }
            return list;
        }

        /**
         * The first page becomes files itself, and later pages are appended, which raises the next
         * offset; after pages of 100 and 40, the next query starts at 140. A null result changes
         * nothing, and views and loading are touched only while the fragment is added.
         */
        protected void showResults(List<File> result) {
            if (fragmentRef.get() == null) return;
            if (result != null) {
                if (fragmentRef.get().files == null) fragmentRef.get().files = result;
                else fragmentRef.get().files.addAll(result);
                if (fragmentRef.get().isAdded()) {
                    fragmentRef.get().refreshList();
                    FileExplorerContact.FileContentContact contact = fragmentRef.get().contentContact;
                    if (contact != null) contact.dismissLoading();
                }
            }
        }
    }
}
