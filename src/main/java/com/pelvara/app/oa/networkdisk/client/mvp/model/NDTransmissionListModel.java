/*
 * Builds the network-disk transfer list from three sources and keeps it in the items field, which
 * the download listeners later reorder. loadTransfers first adds each task the download service
 * holds. It then adds the tasks stored under key_netdisk that the service does not hold, matched
 * by task id. Last come the finished local files, each wrapped in a task marked SUCCESS. Service
 * and stored tasks get a listener from bindDownloadListener, which pushes progress to the
 * presenter and, on success, moves the row into the completed group. The presenter then gets the
 * whole list and either the empty view or the list view.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.db.LocalFile;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.download.interfaces.OnDownloadListener;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDTransmissionListPresenter;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局传输列表
 */
public class NDTransmissionListModel implements INDTransmissionListModel {
    /**
     * Turns a download task into a list row whose progress is the downloaded amount over the file
     * size, so 512 of 2048 gives 0.25. Both operands are doubles, so a file size of zero gives NaN
     * or infinity instead of throwing.
     */
    private static final DownloadTask.FactoryMethod<DownloadListItemData> listItemFactory = new DownloadTask.FactoryMethod<DownloadListItemData>() {
        @Override
        public DownloadListItemData create(DownloadTask data) {
            DownloadListItemData item = new DownloadListItemData();
            item.name = data.getName();
            item.url = data.getUrl();
            item.length = String.valueOf(data.getFileSize());
            item.setProgress((double) data.getProgress() / (double) data.getFileSize());
            item.setTask(data);
            return item;
        }
    };
    /**
     * Shared by loadTransfers and every listener it binds; the listeners remove rows from this
     * same list and insert them again.
     */
    private List<DownloadListItemData> items = new ArrayList<>();

    /**
     * Creates a new list if the field is null, so the caller always gets a list.
     */
    public List<DownloadListItemData> getItems() {
        if (this.items == null)
            items = new ArrayList<>();
        return this.items;
    }

    public void loadTransfers(final INDTransmissionListPresenter presenter, final DownloadService service) {
        // Holds the ids of the tasks taken from the service, so that the same tasks are skipped
        // when the stored ones are loaded.
        ArrayMap<Object, DownloadTask> taskMap = new ArrayMap<>();
        List<DownloadTask> tasks = service.getTasks();
        // Clearing first makes a repeated call rebuild the list instead of adding to it. Rows from
        // an earlier call then fail the remove check in their success listener.
        items.clear();
        for (DownloadTask task : tasks) {
            DownloadListItemData item = listItemFactory.create(task);
            item.setTag("正在下载");
            bindDownloadListener(presenter, task, item);
            taskMap.put(task.getTaskId(), task);
            items.add(item);
        }
        List<DownloadTask> diskTasks = DownloadManager.getInstance().loadTasks(service, "key_netdisk");
        for (DownloadTask diskTask : diskTasks) {
            if (!taskMap.containsKey(diskTask.getTaskId())) {
                // A stored task is given the service's handler before its listener is bound.
                diskTask.setUiHandler(service.getHandler());
                DownloadListItemData item = listItemFactory.create(diskTask);
                item.setTag("正在下载");
                bindDownloadListener(presenter, diskTask, item);
                items.add(item);
            }
        }
        // Finished local files become rows whose task is already in the SUCCESS state and whose
        // progress equals the file size.
        List<DownloadListItemData> localItems = LocalFileManager.getInstance().loadModels("key_netdisk", new DownloadListItemData.FactoryMethod() {
            @Override
            public Object create(CommonFileModel model, Object file) {
                return buildItem(model, (LocalFile) file);
            }

            public DownloadListItemData buildItem(CommonFileModel model, LocalFile file) {
                DownloadListItemData item = DownloadListItemData.from(model);
                DownloadTask task = DownloadTask.newInstance();
                task.setTaskId(model.id);
                task.setUrl(file.url);
                // The target directory is the parent of the saved file path; for example,
                // /a/b/c.pdf gives /a/b.
                task.setTargetDir(new File(file.filePath).getParentFile().getAbsolutePath());
                task.setKey("key_netdisk");
                task.setState(DownloadTask.State.SUCCESS);
                task.setProgress(StringUtils.toLong(model.length));
                task.setFileSize(StringUtils.toLong(model.length));
                task.setName(model.name);
                item.setTask(task);
                item.setTag("下载完成");
                return item;
            }
        });
        // Completed files are appended last, after all the service and stored tasks.
        items.addAll(localItems);
        // The list is sent even when it is empty, and then onEmpty or showList picks the view.
        presenter.showItems(items);
        if (CollectionUtils.isNullOrEmptyList(items)) {
            presenter.onEmpty();
        } else {
            presenter.showList();
        }
    }

    private void bindDownloadListener(final INDTransmissionListPresenter presenter, final DownloadTask task, final DownloadListItemData item) {
        task.addListener(new OnDownloadListener() {
            @Override
            public void onDownloadProgress(double progress, int kb) {
                // refresh only after a noticeable step, which grows with the speed
                double minStep = Math.min((Math.log(kb)*0.001)/Math.log(2), 0.030);
                // For kb 1024 the step is 0.001 times log2 of 1024, which is 0.01, so progress
                // must rise by more than one percent. The 0.030 cap is reached only at 2^30 kb. A
                // kb of 0 makes the log negative infinity, so every callback refreshes. Reaching 1
                // always refreshes, so the final update is never held back.
                if (progress - item.getProgress() > minStep
                        || progress >= 1) {
                    item.setProgress(progress);
                    item.setSpeed(kb);
                    presenter.updateItem(item);
                }
            }

            @Override
            public void onDownloadSuccess(File outputFile) {
                // Marks the row and its task as finished before the row is moved among the
                // completed rows.
                item.setTag("下载完成");
                task.setState(DownloadTask.State.SUCCESS);
                item.setTask(task);
                // Stores the completion time as epoch milliseconds in text form.
                item.createdAt = String.valueOf(System.currentTimeMillis());
                // The item is removed before the scan, so it cannot match its own new tag. A row
                // that a later load has replaced is not put back.
                if (!items.remove(item)) {
                    return;
                }
                int index = -1;
                // Finds the first completed row. For example, in [running, done B, done C] the
                // index is 1.
                for (int i = 0; i < items.size(); i++) {
                    DownloadListItemData it = items.get(i);
                    if (TextUtils.equals(it.getTag(), "下载完成")) {
                        index = i;
                        break;
                    }
                }
                // With no completed row, the item goes to the end. Otherwise it goes just ahead of
                // the first completed row.
                index = index <= -1? items.size(): index;
                items.add(index, item);
                // The whole list is sent again because the row may have changed position.
                presenter.showItems(items);
            }

            @Override
            public void onDownloadFailure() {
                // A failure changes no row here; the list is only drawn again.
                presenter.showItems(items);
            }
        });
    }
}
