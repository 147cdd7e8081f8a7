/*
 * Shows the category page with a file count per category and passes a tapped category to the host
 * activity. onAttach restores counts from a JSON map cached in the "file_category" preferences, so
 * bindViews can show numbers at once. The QueryTask started in onCreate then recounts every
 * category off the main thread through FileCategoryHelper. It writes the fresh map back to that
 * cache and updates the views. The loading dialog appears only when no cache was read, and the
 * host must implement FileExplorerContact.FileCategoryContact.
 */
package com.lanritor.fileexplorer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.TimingLogger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 这是文件类型显示界面
 *
 */

public class FileCategoryFragment extends BaseFragment implements FileExplorerContact.Fragment {
    /**
     * The array has six slots, indexed by category type 0 to 5 and filled in bindViews; All has no
     * count view.
     */
    public TextView[] countViews = new TextView[FileCategory.Apk.type + 1];
    private FileExplorerContact.FileCategoryContact contact;
    private QueryTask queryTask;
    /**
     * Cached counts keyed by type code. This stays null when nothing could be read, which is what
     * makes onPreExecute show the loading dialog.
     */
    private HashMap<Integer, Integer> categoryCounts;

    public static FileCategoryFragment newInstance() {
        return new FileCategoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so contact and categoryCounts are already set when
        // onPreExecute reads them.
        queryTask = new QueryTask(this);
        queryTask.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FileExplorerContact.FileCategoryContact)) {
            throw new IllegalArgumentException(context.getClass().getSimpleName() + " must implement interface FileExplorerContact.FileCategoryContact");
        }
        contact = (FileExplorerContact.FileCategoryContact) context;

        // A failure while reading or parsing the cache is only logged, and categoryCounts keeps
        // its previous value.
        try {
            // The anonymous subclass captures the full generic type HashMap<Integer, Integer> for
            // the JSON conversion.
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            SharedPreferences preferences = context.getSharedPreferences("file_category", Context.MODE_PRIVATE);
            HashMap<Integer, Integer> map = Convert.fromJson(preferences.getString("category_table", ""), type);
            categoryCounts = map;
        } catch (Exception ex) {
            PelvaraLog.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.file_category_fragment, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        root.findViewById(R.id.file_all_layout).setOnClickListener(new OnClickListener(FileCategory.All));
        root.findViewById(R.id.file_image_layout).setOnClickListener(new OnClickListener(FileCategory.Image));
        root.findViewById(R.id.file_word_layout).setOnClickListener(new OnClickListener(FileCategory.Doc));
        root.findViewById(R.id.file_music_layout).setOnClickListener(new OnClickListener(FileCategory.Audio));
        root.findViewById(R.id.file_video_layout).setOnClickListener(new OnClickListener(FileCategory.Video));
        root.findViewById(R.id.file_rar_layout).setOnClickListener(new OnClickListener(FileCategory.Rar));
        root.findViewById(R.id.file_install_layout).setOnClickListener(new OnClickListener(FileCategory.Apk));

        countViews[FileCategory.Image.type] = root.findViewById(R.id.file_image_number);
        countViews[FileCategory.Doc.type] = root.findViewById(R.id.file_world_number);
        countViews[FileCategory.Audio.type] = root.findViewById(R.id.file_music_number);
        countViews[FileCategory.Video.type] = root.findViewById(R.id.file_video_number);
        countViews[FileCategory.Rar.type] = root.findViewById(R.id.file_rar_number);
        countViews[FileCategory.Apk.type] = root.findViewById(R.id.file_install_number);

        // Cached numbers fill the views before the task finishes. A type with no entry keeps the
        // text from the layout.
        if (categoryCounts != null) {
            for (int i = 0; i < FileCategory.Apk.type + 1; i++) {
                if (categoryCounts.get(i) != null) {
                    countViews[i].setText(String.valueOf(categoryCounts.get(i)));
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back key always finishes the whole activity from this page and reports the key as
        // handled.
        if (null != contact) {
            contact.dismissLoading();
            contact.finishCurrentPage();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queryTask != null) {
            // Cancelling stops onPostExecute from running, so views of a destroyed fragment are
            // never updated.
            queryTask.cancel(true);
        }
    }

    /**
     * 查询每个文件类型的数量
     */

    private static class QueryTask extends AsyncTask<Object, Void, ArrayMap<Integer, Integer>> {
        /**
         * The weak reference keeps the task from holding the fragment alive. Each use calls get()
         * again because the reference can clear between calls.
         */
        private WeakReference<FileCategoryFragment> fragmentRef;

        /**
         * 执行查询
         */

        @Override
        @SuppressLint("ApplySharedPref")
        protected ArrayMap<Integer, Integer> doInBackground(Object[] params) {
            return queryCategoryCounts(params);
        }

        /**
         * 显示查询结果并关闭loading界面
         */

        @Override
        protected void onPostExecute(ArrayMap<Integer, Integer> map) {
            showResult(map);
        }

        QueryTask(FileCategoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() == null) {
                return;
            }
            FileExplorerContact.FileCategoryContact contact = fragmentRef.get().contact;
            // With cached counts the old numbers stay visible while the refresh runs without a
            // dialog.
            if (null != contact && null == fragmentRef.get().categoryCounts) {
                contact.showLoading();
            }
        }

        protected void showResult(ArrayMap<Integer, Integer> map) {
            super.onPostExecute(map);
            if (fragmentRef.get() == null) {
                return;
            }
            // A result that arrives after the fragment is detached is dropped; the cache was
            // already written in the background.
            if (!fragmentRef.get().isAdded()) {
                return;
            }
            // Empty slots and missing keys are skipped. If the map is empty because the helper
            // could not be built, no number changes, but the loading dialog is still dismissed.
            for (int i = 0; i < fragmentRef.get().countViews.length; i++) {
                if (fragmentRef.get().countViews[i] != null) {
                    if (map.get(i) == null) {
                        continue;
                    }
                    fragmentRef.get().countViews[i].setText(String.valueOf(map.get(i)));
                }

            }
            FileExplorerContact.FileCategoryContact contact = fragmentRef.get().contact;
            if (null != contact) {
                contact.dismissLoading();
            }
        }

        @SuppressLint("ApplySharedPref")
        protected ArrayMap<Integer, Integer> queryCategoryCounts(Object[] params) {
            ArrayMap<Integer, Integer> map = new ArrayMap<>();
            if (fragmentRef.get() == null) {
                return map;
            }
            FileCategoryHelper helper = null;
            try {
                helper = new FileCategoryHelper(fragmentRef.get().getContext());
            } catch (IllegalArgumentException e) {
                PelvaraLog.logException(e);
                return map;
            }
            TimingLogger logger = new TimingLogger("file_category", "query files");
            for (int i = 0; i <= FileCategory.Apk.type; i++) {
                map.put(i, helper.countFiles(FileCategory.type(i)));
                logger.addSplit("query " + i);
            }
            logger.dumpToLog();

            // The fragment is fetched again because it may have been collected during the counting
            // loop.
            FileCategoryFragment fragment = fragmentRef.get();
            Context context = fragment == null ? null : fragment.getContext();
            if (context != null) {
                context.getSharedPreferences("file_category", Context.MODE_PRIVATE).edit()
                        .putString("category_table", Convert.toJson(map)).commit();
            }

            return map;
        }
    }

    /**
     * 点击文件类型后显示对应的内容
     */

    private class OnClickListener implements View.OnClickListener {
        private FileCategory category;

        OnClickListener(FileCategory category) {
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            if (null != contact) {
                // Each listener carries the category bound in bindViews and passes it with an
                // empty path.
                contact.showContent(category, "");
            }
        }
    }
}
