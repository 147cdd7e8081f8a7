/*
 * Backs the download list RecyclerView. setItems copies a list of download entries.
 * bindItemViewHolder draws each entry in one of two ways: as an in-progress task with a progress
 * bar and pause/resume and delete buttons, or as a finished entry that opens on tap and offers
 * removal on long press. Row actions run through per-entry listener classes that call the entry's
 * DownloadTask and then remove or rebind the row. Each change to the item list, from setItems or
 * from a removal, goes to the registered observers before the RecyclerView is notified, so the
 * owning fragment and its item decoration see the same list.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.view.widget.RecyclerViewDataSourceChangeObserver;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class DownloadListAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * The adapter's own list, filled by setItems and null until its first call; row listeners find
     * their row in it by equality with the entry they captured.
     */
    private List<DownloadListItemData> items;

    /**
     * Receivers of the item list after setItems and after each row removal; ArrayList allows the
     * same observer to be added twice.
     */
    private ArrayList<RecyclerViewDataSourceChangeObserver<DownloadListItemData>> observers = new ArrayList<>();
    /**
     * The four listener maps are keyed by the entry a listener acts on, and entries are put into
     * them only in bindItemViewHolder.
     */
    private ArrayMap<DownloadListItemData, OnPauseClickedListener> pauseListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OnDeleteClickedListener> deleteListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OnSuccessTaskClickListener> successClickListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OnSuccessTaskLongClickListener> successLongClickListeners = new ArrayMap<>();

    DownloadListAdapter(Context context) {
        this.context = context;
    }

    public void addObserver(RecyclerViewDataSourceChangeObserver<DownloadListItemData> observer) {
        // Recreates the list if it is null, so registration works even if the field was cleared.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    /**
     * Throws IllegalArgumentException for an observer that was never added, so callers detaching
     * during teardown must expect it.
     */
    public void removeObserver(RecyclerViewDataSourceChangeObserver<DownloadListItemData> observer) {
        if (observers != null) {
            if (observers.contains(observer)) {
                observers.remove(observer);
            } else {
                throw new IllegalArgumentException("observer not registered " + observer.getClass().getSimpleName());
            }
        }
    }

    /**
     * Passes the adapter's own list instance rather than a copy, so observers see later in-place
     * changes to it.
     */
    private void notifyObservers(List<DownloadListItemData> itemData) {
        for (RecyclerViewDataSourceChangeObserver<DownloadListItemData> observer : observers) {
            observer.onCollectionLoaded(itemData);
        }
    }

    public DownloadListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.download_list_item, parent, false);
        return new DownloadListItemViewHolder(itemView);
    }

    public void bindItemViewHolder(final DownloadListItemViewHolder holder, final int position) {
        final DownloadListItemData data = items.get(position);
        holder.icon.setImageURI("res:///" + FileTools.getFileIcon(data.name));
        holder.fileName.setText(data.name);
        // The right text starts as the entry's size; the in-progress branch below overwrites it
        // with a speed or a state text.
        holder.rightText.setText(Formatter.formatFileSize(context, StringUtils.toLong(data.length)));
        // Reset on every bind because holders are recycled; only the finished branch turns it back
        // on.
        holder.deleteText.setVisibility(View.GONE);

        final DownloadTask task = data.getTask();
        // A task that exists and is not SUCCESS is drawn as in progress; a null task or a SUCCESS
        // task is drawn as finished.
        if (task != null && task.getState() != DownloadTask.State.SUCCESS) {
            // Clears listeners that a recycled holder may still carry from a finished row, so
            // tapping an in-progress row neither opens a file nor offers removal.
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);
            // Left text shows downloaded bytes over total bytes, both as formatted file sizes.
            holder.leftText.setText(String.format("%s/%s", Formatter.formatFileSize(context, task.getProgress()), Formatter.formatFileSize(context, task.getFileSize())));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            // The fraction is scaled to the 100 maximum and truncated by the cast, so a progress
            // of 0.456 gives (int) 45.6 = 45.
            holder.progressBar.setProgress((int)(data.getProgress()*100.0));
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.VISIBLE);
            OnPauseClickedListener listener;
            if (this.pauseListeners.get(position) == null) {
                listener = new OnPauseClickedListener(data);
                this.pauseListeners.put(data, listener);
            } else {
                listener = this.pauseListeners.get(position);
            }
            //显示右边文字
            if (task.getState() == DownloadTask.State.RUNNING) {
                // RUNNING shows the speed with a pause icon, and PENDING shows its state text,
                // also with a pause icon; this matches OnPauseClickedListener, which pauses in
                // both states. Any other state shows its text with a start icon, and a tap
                // restarts it.
                holder.rightText.setText(String.format("%s/s", Formatter.formatFileSize(context, data.getSpeed())));
                holder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            } else if (task.getState() == DownloadTask.State.PENDING) {
                holder.rightText.setText(getStateText(task.getState()));
                holder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            } else {
                holder.rightText.setText(getStateText(task.getState()));
                holder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            }
            holder.pauseButton.setOnClickListener(listener);
            OnDeleteClickedListener deleteClickedListener = this.deleteListeners.get(position);
            if (deleteClickedListener == null) {
                deleteClickedListener = new OnDeleteClickedListener(data);
                this.deleteListeners.put(data, deleteClickedListener);
            }
            // The delete button is visible only in this branch, where the task is non-null, so
            // OnDeleteClickedListener can call the task without a null check.
            holder.deleteButton.setOnClickListener(deleteClickedListener);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.GONE);
            holder.fileName.setText(data.name);
            // Flags an entry whose task exists but whose file is no longer on disk; with a null
            // task the check is skipped and the flag stays hidden.
            if (task != null && (new File(task.getFilePath()).exists() == false)) {
                holder.deleteText.setVisibility(View.VISIBLE);
            }
            // Finished rows show the entry's creation time where in-progress rows show bytes
            // transferred.
            holder.leftText.setText(DateUtils.formatDateTime(data.createdAt));
            OnSuccessTaskLongClickListener longClickListener;
            if (this.successLongClickListeners.get(position) == null) {
                longClickListener = new OnSuccessTaskLongClickListener(data);
                this.successLongClickListeners.put(data, longClickListener);
            } else {
                longClickListener = this.successLongClickListeners.get(position);
            }
            OnSuccessTaskClickListener listener;
            if (this.successClickListeners.get(position) == null) {
                listener = new OnSuccessTaskClickListener(data);
                this.successClickListeners.put(data, listener);
            } else {
                listener = this.successClickListeners.get(data);
            }
            // Tap and long press are set on the whole row, since the pause and delete buttons are
            // hidden in this branch.
            holder.itemView.setOnClickListener(listener);
            holder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The cast holds because onCreateViewHolder only creates DownloadListItemViewHolder
        // instances.
        bindItemViewHolder((DownloadListItemViewHolder) viewholder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * A null state shares the PENDING text, PAUSED has its own text, and FAILURE and every other
     * state share the failure text.
     */
    private String getStateText(DownloadTask.State state) {
        if (state == null) {
            return "等待中...";
        }
        switch (state) {
            case PAUSED:
                return "已暂停";
            case PENDING:
                return "等待中...";
            case FAILURE:
                return "失败";
            default:
                return "失败";
        }
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.sizeOf((Collection) items);
    }

    /**
     * Copies the entries into the adapter's own list, so the caller's list can change later
     * without affecting the rows. Observers are told before notifyDataSetChanged redraws every
     * row.
     */
    void setItems(List<DownloadListItemData> itemDatas) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(itemDatas);

        this.notifyObservers(items);
        notifyDataSetChanged();
    }

    void refreshItem(DownloadListItemData data) {
        // Finds the row by equals on the entry and rebinds only that row, for example after a
        // progress change.
        int index = this.items.indexOf(data);
        notifyItemChanged(index);
    }

    /**
     * Attached only to finished rows; the long press offers to remove the entry alone or the entry
     * together with its downloaded file.
     */
    private class OnSuccessTaskLongClickListener implements View.OnLongClickListener {

        private DownloadListItemData data;

        OnSuccessTaskLongClickListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public boolean onLongClick(View v) {
            new MaterialDialog.Builder(context)
                    .content("删除此下载任务, 并删除文件？")
                    .positiveText("仅删除任务")
                    .positiveColor(DownloadListAdapter.this.context.getResources().getColor(R.color.design_blue))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Removal goes ahead only when the task exists and LocalFileManager
                            // reports a record for its path, URL and key; otherwise a toast is
                            // shown and the list is unchanged.
                            boolean result = data.getTask() != null && LocalFileManager.getInstance().existsByPathUrlKey(data.getTask().getFilePath(), data.getTask().getUrl(), data.getTask().getKey());
                            // The index is read before the entry is removed, because indexOf can
                            // no longer find it afterwards.
                            int index = items.indexOf(data);
                            PelvaraLog.debug("download", "remove index " + index);
                            if (result) {
                                items.remove(data);
                                try {
                                    DownloadListAdapter.this.notifyObservers(items);
                                    notifyItemRemoved(index);
                                    // After the removal animation, the rows from the removed
                                    // position onward are rebound so that their positions are
                                    // refreshed. Exceptions from these calls are logged, not
                                    // thrown.
                                    notifyItemRangeChanged(index, getItemCount());
                                } catch (Exception e) {
                                    PelvaraLog.logException(e);
                                }
                            } else {
                                App.showToast("删除任务失败～");
                            }
                        }
                    })
                    .negativeColor(DownloadListAdapter.this.context.getResources().getColor(R.color.design_blue))
                    .negativeText("删除文件")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            boolean result = data.getTask() != null && LocalFileManager.getInstance().existsByPathUrlKey(data.getTask().getFilePath(), data.getTask().getUrl(), data.getTask().getKey());
                            int index = items.indexOf(data);
                            PelvaraLog.debug("download", "remove index " + index);
                            if (result) {
                                items.remove(data);
                                // Same check and removal as the positive action, plus deleting the
                                // downloaded file; the result of File.delete is not checked.
                                new File(data.getTask().getFilePath()).delete();
                                try {
                                    DownloadListAdapter.this.notifyObservers(items);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getItemCount());
                                } catch (Exception e) {
                                    PelvaraLog.logException(e);
                                }
                            } else {
                                App.showToast("删除任务失败～");
                            }
                        }
                    })
                    .neutralColor(DownloadListAdapter.this.context.getResources().getColor(R.color.design_text_secondary_grey))
                    .neutralText("取消").show();
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    private class OnSuccessTaskClickListener implements View.OnClickListener {

        private DownloadListItemData data;

        public OnSuccessTaskClickListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // A finished row can have a null task, and then there is no file path to open.
            if (this.data.getTask() == null) {
                App.showToast("状态异常~");
                return;
            }
            OpenFiles.openFile(context, new File(this.data.getTask().getFilePath()));
        }
    }

    private class OnDeleteClickedListener implements View.OnClickListener {

        private DownloadListItemData data;

        OnDeleteClickedListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            new MaterialDialog.Builder(context)
                    .content("删除这个下载任务？")
                    .positiveColor(DownloadListAdapter.this.context.getResources().getColor(R.color.red_text))
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            int index = items.indexOf(data);
                            PelvaraLog.debug("download", "remove index " + index);
                            // Cancels the task before its row is removed; the task is non-null
                            // because this listener is attached only to rows that have one.
                            data.getTask().cancel();
                            items.remove(data);
                            try {

                                DownloadListAdapter.this.notifyObservers(items);
                                notifyItemRemoved(index);
                                notifyItemRangeChanged(index, getItemCount());
                            } catch (Exception e) {
                                PelvaraLog.logException(e);
                            }
                        }
                    })
                    .negativeText("取消")
                    .build()
                    .show();
        }
    }

    private class OnPauseClickedListener implements View.OnClickListener {

        private DownloadListItemData data;

        OnPauseClickedListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            if (data.getTask() == null) {
                App.showToast("状态异常~");
                return;
            }
            // RUNNING and PENDING both pause; every other state, such as PAUSED or FAILURE,
            // restarts the task.
            if (data.getTask().getState() == DownloadTask.State.RUNNING) {
                PelvaraLog.debug("download", "running set start------ ");
                data.getTask().pause();
            } else if (data.getTask().getState() == DownloadTask.State.PENDING) {
                PelvaraLog.debug("download", "pending set start------ ");
                data.getTask().pause();
            } else {
                PelvaraLog.debug("download", "set paused------ ");
                data.getTask().restart();
            }
            // Rebinds the row so that its icon and right text reflect the state that pause or
            // restart leaves.
            notifyItemChanged(items.indexOf(data));
        }
    }

    class DownloadListItemViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView icon;
        private TextView fileName;
        private TextView leftText;
        private TextView deleteText;
        private TextView rightText;
        private NumberProgressBar progressBar;
        private ImageButton pauseButton;
        private ImageButton deleteButton;

        /**
         * Looks up each child view once by id from download_list_item, so binding does not search
         * the view tree again.
         */
        DownloadListItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            this.pauseButton = (ImageButton) itemView.findViewById(R.id.pause_btn);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
            this.fileName = (TextView) itemView.findViewById(R.id.file_name);
            this.progressBar = (NumberProgressBar) itemView.findViewById(R.id.progress);
            this.leftText = (TextView) itemView.findViewById(R.id.left_tv);
            this.rightText = (TextView) itemView.findViewById(R.id.right_tv);
            this.deleteText = (TextView) itemView.findViewById(R.id.delete_tv);
        }
    }
}
