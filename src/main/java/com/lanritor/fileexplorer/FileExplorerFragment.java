/*
 * Browses one directory of external storage at a time and lets the user pick files into a shared
 * FileSelectionInfo. A background task lists currentPath and refills the files list, which the
 * list adapter renders row by row. Tapping a folder, tapping a breadcrumb or pressing back first
 * changes currentPath, then restarts the task through reload, then swaps the breadcrumb entries
 * for the ancestors of the new path and notifies only the changed items. The host context must
 * implement FileContentContact: it receives every selection change, and it is asked to show
 * categories when back is pressed at the storage root or the first breadcrumb is tapped.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileExplorerFragment extends BaseFragment implements FileExplorerContact.FileExplorerFragment {

    private RecyclerView navigationView;
    /**
     * Listing shown by the file adapter; the loader task clears and refills this list in place, so
     * the adapter sees each new result through the same field.
     */
    private List<File> files = new ArrayList<>();

    /**
     * Absolute path of the directory being listed; every navigation action writes it before
     * calling reload, and the loader task receives it as its only parameter.
     */
    private String currentPath;
    /**
     * Selection state shared with the host; files are looked up by absolute path, and
     * filesSelected is handed to the host after each change.
     */
    private FileSelectionInfo selectionInfo;

    private View emptyView;
    private ListView fileListView;
    private FileDeviceAdapter deviceAdapter;
    /**
     * Most recently started listing task; each reload replaces it, and onDestroyView cancels only
     * this one.
     */
    private FileLoaderTask loaderTask;

    private FileExplorerContact.FileContentContact contentContact;

    /**
     * A null path falls back to the external storage root, the same place onBackPressed treats as
     * the top; the selection info travels serialized in the arguments and is read back in
     * onCreate.
     */
    public static FileExplorerFragment newInstance(String filePath, FileSelectionInfo selectionInfo) {
        FileExplorerFragment fragment = new FileExplorerFragment();
        Bundle args = new Bundle();
        args.putString("file_path", filePath != null ? filePath : Environment.getExternalStorageDirectory().getAbsolutePath());
        args.putSerializable("selection_info", selectionInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks the content contract; a null context passes the check and
        // leaves contentContact null.
        if (context != null && !(context instanceof FileExplorerContact.FileContentContact))
            throw new IllegalArgumentException(context.getClass().getSimpleName() + "must implement interface FileContentContact.FileContentContact");
        this.contentContact = (FileExplorerContact.FileContentContact) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPath = getArguments().getString("file_path");
        selectionInfo = (FileSelectionInfo) getArguments().getSerializable("selection_info");
        // An empty path also falls back to the storage root, so every later step has a directory
        // to list.
        if (TextUtils.isEmpty(currentPath)) currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Without selection info, one is built with max count 0 and an empty list; a given one
        // with a null list receives an empty list, so a selected-files list exists before any row
        // is bound.
        if (selectionInfo == null)
            selectionInfo = FileSelectionInfo.newBuilder().setMaxCount(0).setFiles(new ArrayList<Object>()).build();
        else if (selectionInfo.filesSelected == null)
            selectionInfo.filesSelected = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built before the task starts, so the adapter exists when results arrive; files
        // is reset, so a recreated view starts from an empty list.
        View view = inflater.inflate(R.layout.file_explorer_fragment, container, false);
        initViews(view);
        files = new ArrayList<>();
        loaderTask = new FileLoaderTask(this);
        loaderTask.execute(currentPath);
        return view;
    }

    private void initViews(View rootView) {
        this.navigationView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.navigationView.setLayoutManager(layoutManager);
        // The breadcrumb bar scrolls horizontally and is seeded with the ancestors of currentPath.
        FileExplorerNavigationAdapter navigationAdapter = new FileExplorerNavigationAdapter(Utility.getAncestors(new File(currentPath)));
        this.navigationView.setAdapter(navigationAdapter);
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.fileListView = (ListView) rootView.findViewById(R.id.list_view);
        deviceAdapter = new FileDeviceAdapter();
        fileListView.setAdapter(deviceAdapter);
    }

    /**
     * Callers set currentPath first; this only starts a new task for that path and keeps it in
     * loaderTask.
     */
    private void reload() {
        loaderTask = new FileLoaderTask(this);
        loaderTask.execute(currentPath);
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes AsyncTask skip onPostExecute, so a listing that finishes late never
        // touches the destroyed views.
        if (!loaderTask.isCancelled()) {
            loaderTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // At the storage root, back hands control to the host's category screen; anywhere else it
        // moves to the parent folder, reloads and trims the breadcrumb. In both cases it returns
        // false.
        if (TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), currentPath)) {
            if (contentContact != null) {
                contentContact.showCategory();
            }
        } else {
            // For example, a path ending in DCIM/Camera becomes the path ending in DCIM.
            currentPath = new File(currentPath).getParentFile().getAbsolutePath();
            reload();
            try {
                FileExplorerNavigationAdapter adapter = (FileExplorerNavigationAdapter) this.navigationView.getAdapter();
                // The adapter shows one item more than it has entries, so prevCount - 1 is the
                // last breadcrumb; with 3 entries there are 4 items, and item 3 is removed.
                int prevCount = adapter.getItemCount();
                adapter.entries = Utility.getAncestors(new File(currentPath));
                adapter.notifyItemRemoved(prevCount - 1);
            } catch (Exception e) {
                PelvaraLog.logException(e);
            }
        }
        return false;
    }

    @Override
    public FileSelectionInfo getSelectionInfo() {
        return selectionInfo;
    }

    /**
     * Lists one directory off the main thread and pushes the result into the fragment. It holds
     * the fragment weakly, so a pending listing does not keep a destroyed fragment alive.
     */
    private static class FileLoaderTask extends AsyncTask<Object, List<File>, List<File>> {

        private WeakReference<FileExplorerFragment> fragmentRef;

        @Override
        protected List<File> doInBackground(Object... params) {
            return loadFiles(params);
        }

        @Override
        protected void onPostExecute(List<File> files) {
            showFiles(files);
        }

        FileLoaderTask(FileExplorerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Returns an empty list when the fragment is gone, when the category helper rejects the
         * context or when no path was passed; otherwise the first parameter is taken as the
         * directory path.
         */
        protected List<File> loadFiles(Object... params) {
            if (fragmentRef.get() == null) return new ArrayList<>();
            FileCategoryHelper helper;
            try {
                helper = new FileCategoryHelper(fragmentRef.get().getContext());
            } catch (IllegalArgumentException e) {
                PelvaraLog.logException(e);
                return new ArrayList<>();
            }
            if (params.length >= 1) {
                return helper.listDirectoryFiles((String) params[0]);
            }
            PelvaraLog.error(getClass(), "IllegalStateException", new IllegalArgumentException("path is required to list all files in a folder"));
            return new ArrayList<>();
        }

        /**
         * Refills the fragment's list in place instead of assigning a new one, so the adapter
         * reads the new entries. The empty view is attached only here, once a result exists.
         */
        protected void showFiles(List<File> result) {
            super.onPostExecute(result);
            // A cancelled task drops its result, so a task replaced by a folder click cannot
            // overwrite the newer listing.
            if (isCancelled()) return;
            if (fragmentRef.get() == null) return;
            if (fragmentRef.get().files == null) fragmentRef.get().files = new ArrayList<>();
            fragmentRef.get().files.clear();
            fragmentRef.get().files.addAll(result);
            // Views are touched only while the fragment is added, and only after the adapter
            // exists.
            if (fragmentRef.get().deviceAdapter != null && fragmentRef.get().isAdded()) {
                try {
                    fragmentRef.get().fileListView.setEmptyView(fragmentRef.get().emptyView);
                } catch (Exception e) {
                    PelvaraLog.logException(e);
                }
                fragmentRef.get().deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Renders the fragment's files list and applies selection clicks against the fragment's
     * selectionInfo.
     */
    private class FileDeviceAdapter extends BaseAdapter {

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
            // Rows are recycled: a view holder is created once for each inflated row, stored as
            // its tag and rebound on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explorer_item, parent, false);
                convertView.setTag(new FileItemViewHolder(convertView));
            }
            final FileItemViewHolder viewHolder = (FileItemViewHolder) convertView.getTag();
            final File file = (File) getItem(position);
            // The checked state comes from selectionInfo by absolute path rather than from the
            // recycled view, so a reused row shows the state of its current file.
            viewHolder.bind(file, selectionInfo.contains(file.getAbsolutePath()), new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A folder opens. A file that is already selected is removed. An existing
                    // non-empty file is added when check() allows it. Every change is reported to
                    // the host with the full selected list.
                    if (file.isDirectory()) {
                        // Open the folder and append it to the navigation bar
                        currentPath = file.getAbsolutePath();
                        // The previous listing is cancelled, so its result cannot replace the new
                        // folder's contents.
                        if (loaderTask != null) loaderTask.cancel(true);
                        reload();
                        try {
                            FileExplorerNavigationAdapter adapter = (FileExplorerNavigationAdapter) navigationView.getAdapter();
                            // pos is the old entry count, and the new last item sits at pos + 1;
                            // with 2 entries the items run from 0 to 2, and entering a folder
                            // inserts item 3.
                            int pos = adapter.entries.size();
                            adapter.entries = Utility.getAncestors(new File(currentPath));
                            navigationView.scrollToPosition(pos + 1);
                            adapter.notifyItemInserted(pos + 1);
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                        }
                    } else if (selectionInfo.contains(file.getAbsolutePath())) {
                        selectionInfo.remove(file.getAbsolutePath());
                        viewHolder.checkBox.setChecked(false);
                        contentContact.onSelectedFilesChanged(selectionInfo.filesSelected);
                    } else if (file.exists() && file.length() > 0) {
                        // When check() returns false, the file is not added, the box is forced
                        // back to unchecked and a toast shows maxCount.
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
     * An item at a position above 0 shows entries.get(position - 1), which is why getItemCount
     * adds one. Each navigation swaps entries wholesale and then sends a targeted notify call.
     */
    private class FileExplorerNavigationAdapter extends RecyclerView.Adapter<NavigationViewHolder> {

        private List<File> entries;

        FileExplorerNavigationAdapter(List<File> navigationFiles) {
            this.entries = navigationFiles;
        }

        @Override
        public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View itemView = inflater.inflate(R.layout.file_explorer_navigation_item, parent, false);
            return new NavigationViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NavigationViewHolder holder, final int position) {
            if (position < 0) return;
            // Position 0 is the "back to categories" entry, the rest are the path's folders
            if (position == 0) {
                holder.titleView.setText("返回目录");
            } else {
                // The storage root is labelled sdcard; every other entry shows its folder name.
                String name = TextUtils.equals(entries.get(position - 1).getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath()) ? "sdcard" : entries.get(position - 1).getName();
                holder.titleView.setText(name);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the item is bound, so the listener acts on the
                    // item as it was laid out then.
                    if (position == 0) {
                        if (contentContact != null) contentContact.showCategory();
                        else App.showToast("未知错误");
                    } else if (position < entries.size()) {
                        currentPath = entries.get(position - 1).getAbsolutePath();
                        reload();
                        try {
                            // pos is the old item count, and the pos - position - 1 items after
                            // the tapped one are removed; 4 entries give 5 items, so tapping item
                            // 2 removes items 3 and 4.
                            int pos = entries.size() + 1;
                            entries = Utility.getAncestors(new File(currentPath));
                            notifyItemRangeRemoved(position + 1, pos - position - 1);
                        } catch (Exception e) {
                            PelvaraLog.logException(e);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.size() + 1;
        }
    }

    private class NavigationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        NavigationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
