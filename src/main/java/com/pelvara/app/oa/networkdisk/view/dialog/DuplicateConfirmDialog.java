/*
 * Walks the user through a DuplicateFileHolder's clashing folders and then its clashing files, one
 * at a time, in the same layout as the copy-conflict prompt. currentIndex is a single cursor over
 * both lists: indices below the folder count address folders, and the rest address files after
 * subtracting that count. Each replace or keep tap records the choice for the current item, or for
 * every remaining item when the apply-to-all box is checked, in the holder's result collections.
 * The dialog then either rebinds for the next item or, once the cursor reaches the end, hands the
 * accumulated folder and file results to the listener and dismisses. Cancel reports to the
 * listener and dismisses without recording anything.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.DuplicateFileHolder;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

/**
 * Support specific DuplicateFileHolder
 *
 */
public class DuplicateConfirmDialog<FOLDER, FILE> extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ImageView moveIcon;// 需要移动或者剪切的文件类型

    private TextView moveName;// 需要移动或者剪切的文件名
    private TextView moveDescription;// 需要移动或则剪切的描述
    private TextView moveTime;// 需要移动或者剪切的文件创建时间
    private TextView moveLength;// 需要移动或者剪切的文件大小

    private ImageView sameIcon;   //文件夹目录已经存在的同名文件类型

    private TextView sameName; // 文件夹目录已经存在的同名文件名称
    private TextView sameDescription;// 文件夹目录已经存在的同名文件描述
    private TextView sameTime;// 文件夹目录已经存在的同名文件创建时间
    private TextView sameLength;// 文件夹目录已经存在的同名文件大小

    private TextView titleText;// 提示标题：同名文件或者 同名文件夹
    private RelativeLayout chooseLayout;//    全部覆盖，全部保留布局
    private TextView countText;   //   除当前项外剩余的同名项数量
    private CheckBox checkBox;

    /**
     * The cursor starts at 0 and only grows; it equals folder count plus file count once every
     * item has a recorded choice.
     */
    private int currentIndex;
    private DuplicateFileHolder<FOLDER, FILE> duplicateHolder;

    private DialogClickListener<FOLDER, FILE> dialogListener;


    public interface DialogClickListener<FOLDER, FILE> {
        void onCancel(View v);
        void onReplace(View v, SparseArray<List<FOLDER>> folders, SparseArray<List<FILE>> files);
        void onPersist(View v, SparseArray<List<FOLDER>> folders, SparseArray<List<FILE>> files);
    }

    public DuplicateConfirmDialog(Context context, DuplicateFileHolder<FOLDER, FILE> holder) {
        super(context, R.style.myalertdialog);
        this.duplicateHolder = holder;
        Window window = getWindow();
        // getWindow can return null, so gravity is set only when a window exists.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.copyfileconfirmdialog);
        initViews();
        bindData();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        moveIcon = (ImageView) findViewById(R.id.iv_movefile_icon);
        sameIcon = (ImageView) findViewById(R.id.iv_samefile_icon);
        moveName = (TextView) findViewById(R.id.tv_movefile_name);
        moveDescription = (TextView) findViewById(R.id.tv_movefile_des);
        moveLength = (TextView) findViewById(R.id.tv_movefile_length);
        moveTime = (TextView) findViewById(R.id.tv_movefile_time);
        sameName = (TextView) findViewById(R.id.tv_samefile_name);
        sameDescription = (TextView) findViewById(R.id.tv_samefile_des);
        sameLength = (TextView) findViewById(R.id.tv_samefile_length);
        sameTime = (TextView) findViewById(R.id.tv_samefile_time);
        titleText = (TextView) findViewById(R.id.tv_title);
        chooseLayout = (RelativeLayout) findViewById(R.id.ll_choose);
        checkBox = (CheckBox) findViewById(R.id.iv_checkbox);
        countText = (TextView) findViewById(R.id.tv_count);
        // Apply-to-all starts checked, so by default the first tap settles every remaining
        // conflict.
        checkBox.setChecked(true);
        findViewById(R.id.persist).setOnClickListener(this);
        findViewById(R.id.replace).setOnClickListener(this);
        findViewById(R.id.cancell).setOnClickListener(this);

    }

    private void bindDuplicateFolder(DuplicateFileHolder.FileInfoHolder infoHolder) {
        moveName.setText(infoHolder.currentName);
        sameName.setText(infoHolder.existName);
        moveTime.setText(DateUtils.formatDayTimeSmart(infoHolder.currentCreatedAt));
        sameTime.setText(DateUtils.formatDayTimeSmart(infoHolder.existCreatedAt));
        moveIcon.setBackgroundResource(R.drawable.folder_icon_share);
        sameIcon.setBackgroundResource(R.drawable.folder_icon_share);
        titleText.setText(R.string.copy_same_folders);
    }

    private void bindDuplicateFile(DuplicateFileHolder.FileInfoHolder infoHolder) {
        moveName.setText(infoHolder.currentName);
        sameName.setText(infoHolder.existName);
        moveTime.setText(DateUtils.formatDayTimeSmart(infoHolder.currentCreatedAt));
        sameTime.setText(DateUtils.formatDayTimeSmart(infoHolder.existCreatedAt));
        moveIcon.setBackgroundResource(FileTools.getFileIcon(infoHolder.currentName));
        sameIcon.setBackgroundResource(FileTools.getFileIcon(infoHolder.currentName));
        titleText.setText(R.string.copy_same_files);

        moveLength.setVisibility(View.VISIBLE);
        sameLength.setVisibility(View.VISIBLE);
        String existSize = String.valueOf(infoHolder.currentLength);
        String moveSize = String.valueOf(infoHolder.existLength);
        moveLength.setText(formatSize(StringUtils.toLong(existSize)));
        sameLength.setText(formatSize(StringUtils.toLong(moveSize)));
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Folders come first, at indices 0 to folderCount-1. Otherwise the file index is
        // currentIndex minus the folder count: with 2 folders and currentIndex 3, file 1 is shown.
        // The file branch checks only that files exist, so currentIndex must already lie inside
        // the combined range.
        if (duplicateHolder.mDuplicateFolders != null && duplicateHolder.mDuplicateFolders.size() > currentIndex) {
            DuplicateFileHolder.FileInfoHolder infoHolder =
                    DuplicateFileHolder.FileInfoHolder.build(duplicateHolder.mDuplicateFolders.get(currentIndex));
            bindDuplicateFolder(infoHolder);
        } else if (duplicateHolder.mDuplicateFiles != null && duplicateHolder.mDuplicateFiles.size() > 0) {
            DuplicateFileHolder.FileInfoHolder infoHolder =
                    DuplicateFileHolder.FileInfoHolder.build(duplicateHolder.mDuplicateFiles.get(
                            currentIndex - CollectionUtils.sizeOf(duplicateHolder.mDuplicateFolders)));
            bindDuplicateFile(infoHolder);
        }

        // The remaining count leaves out the current item: with 5 duplicates in total and
        // currentIndex 2 it shows "2". On the last item the choose row is hidden.
        int existCount = duplicateHolder.duplicatedSize();
        if (existCount - currentIndex > 1) {
            chooseLayout.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(existCount - currentIndex - 1));
        } else {
            chooseLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Writes into the layout's title text instead of the window title. Before onCreate, titleText
     * is null and the call is ignored; bindData overwrites the text on creation and after each
     * single-item step.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setMoveDescription(CharSequence description) {
        if (sameDescription != null) {
            moveDescription.setText(description);
        }
    }

    public void setDialogClickListener(DialogClickListener<FOLDER, FILE> dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replace:
                // Selection codes: 2 means replace and 1 means keep, and notifyResult maps them
                // back to onReplace and onPersist.
                handleSelection(v, 2);
                break;
            case R.id.persist:
                handleSelection(v, 1);
                break;
            case R.id.cancell:
                if (dialogListener != null) {
                    dialogListener.onCancel(v);
                }
                dismiss();
                break;
        }
    }

    /**
     * Example with 2 folders and 3 files: with the box unchecked, each tap records one item and
     * rebinds until currentIndex reaches 5, then the results are delivered. With the box checked
     * at currentIndex 1, folder 1 and all 3 files are recorded and the cursor jumps straight to 5.
     */
    private void handleSelection(View v, int selection) {
        final int extraFolderCount = CollectionUtils.sizeOf(duplicateHolder.mDuplicateFolders);
        final int extraFileCount = CollectionUtils.sizeOf(duplicateHolder.mDuplicateFiles);

        if (currentIndex < extraFolderCount) {
            // duplicate folders
            if (checkBox.isChecked()) {
                duplicateHolder.addFoldersToResult(
                        duplicateHolder.mDuplicateFolders.subList(currentIndex, extraFolderCount),
                        selection);
                // Every file is added here, because while the cursor is still among the folders no
                // file has been visited yet.
                duplicateHolder.addFilesToResult(duplicateHolder.mDuplicateFiles, selection);
                currentIndex = extraFolderCount + extraFileCount;
                notifyResult(v, duplicateHolder, selection);
            } else {
                duplicateHolder.addFolderToResult(duplicateHolder.mDuplicateFolders.get(currentIndex),
                        selection);
                ++currentIndex;
                if (currentIndex == (extraFolderCount + extraFileCount)) {
                    notifyResult(v, duplicateHolder, selection);
                } else {
                    bindData();
                }
            }
        } else if (currentIndex < (extraFolderCount + extraFileCount)) {
            // duplicate files
            if (checkBox.isChecked()) {
                duplicateHolder.addFilesToResult(
                        duplicateHolder.mDuplicateFiles.subList(currentIndex - extraFolderCount, extraFileCount),
                        selection);
                currentIndex = extraFolderCount + extraFileCount;
                notifyResult(v, duplicateHolder, selection);
                dismiss();
            } else {
                duplicateHolder.addFileToResult(duplicateHolder.mDuplicateFiles.get(currentIndex - extraFolderCount),
                        selection);
                ++currentIndex;
                if (currentIndex == (extraFolderCount + extraFileCount)) {
                    notifyResult(v, duplicateHolder, selection);
                } else {
                    bindData();
                }
            }
        } else {
            // The cursor is already past the end, so the results are delivered again without
            // recording anything.
            notifyResult(v, duplicateHolder, selection);
        }
    }

    /**
     * Without a listener the dialog just closes and the holder keeps its filled result
     * collections. A selection other than 1 or 2 reports nothing but still dismisses.
     */
    private void notifyResult(View v, DuplicateFileHolder<FOLDER, FILE> holder, int selection) {
        if (dialogListener == null) {
            dismiss();
            return;
        }

        if (selection == 2) {
            dialogListener.onReplace(v, holder.mDuplicateFolderResult, holder.mDuplicateFileResult);
        } else if (selection == 1) {
            dialogListener.onPersist(v, holder.mDuplicateFolderResult, holder.mDuplicateFileResult);
        }

        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Same binary-unit formatting as in the copy prompt: 2048 gives "2.0K", and a negative size
     * gives "0B".
     */
    private String formatSize(long size) {
        String suffix = "";

        if (size < 0) {
            return "0B";
        }

        if (size < 1024) {
            suffix = String.format("%dB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            double num = size / 1024.0;
            suffix = String.format("%.1fK", num);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            double num = size / (1024 * 1024.0);
            suffix = String.format("%.1fM", num);
        } else if (size >= 1024 * 1024 * 1024) {
            double num = size / (1024 * 1024 * 1024.0);
            suffix = String.format("%.1fG", num);
        }
        return suffix;
    }

}
