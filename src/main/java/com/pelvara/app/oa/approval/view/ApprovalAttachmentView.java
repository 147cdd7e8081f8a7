/*
 * Shows a vertical list of file attachments: one inflated row per CommonFileModel in mData, each
 * with an icon, name, formatted size and an action icon. notifyDataChanged rebuilds every row from
 * mData. A height-changed ElementChangedEvent is posted on the default EventBus after each rebuild
 * and each removal. Clicks are only reported: each row's tag carries its model to
 * OnItemClickListener or OnDeleteListener. Mode chooses between a deletable row and a read-only
 * row with a preview icon.
 */
package com.pelvara.app.oa.approval.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 审批类型中的文件列表类
 */

public class ApprovalAttachmentView extends LinearLayout {

    /**
     * Backing list. When it comes from setDataSource it is the caller's own list, so add and
     * addAll change that list too.
     */
    List<CommonFileModel> mData;
    OnDeleteListener deleteListener;
    OnItemClickListener onItemClickListener;
    /**
     * Read only when rows are created, so set it before notifyDataChanged. A null mode behaves
     * like EDIT.
     */
    Mode mode;

    public ApprovalAttachmentView(Context context) {
        super(context);
        init();
    }

    public ApprovalAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApprovalAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // LayoutTransition animates rows as they are added and removed.
        setLayoutTransition(new LayoutTransition());
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(getResources().getDimensionPixelOffset(R.dimen.task_margin_8));
    }

    /**
     * Only stores the list. No rows appear until notifyDataChanged is called.
     */
    public void setDataSource(List<CommonFileModel> data) {
        this.mData = data;
    }

    public void add(CommonFileModel fileModel) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.add(fileModel);
        notifyDataChanged();
    }

    public void addAll(Collection<CommonFileModel> fileModelList) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.addAll(fileModelList);
        notifyDataChanged();
    }

    /**
     * 删除文件模型所在的View
     */
    public void removeItemView(CommonFileModel fileModel) {
        // Only the first row whose tag equals the model is removed, and mData is not changed. The
        // height event is posted even when no row matched.
        for (int i = 0; i < this.getChildCount(); i++) {
            View item = this.getChildAt(i);
            if (fileModel.equals(item.getTag())) {
                this.removeView(item);
                break;
            }
        }
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    public void notifyDataChanged() {
        // Every row is rebuilt, so each call applies the current mode. The listeners are looked up
        // at click time.
        this.removeAllViews();
        if (mData != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            int margin = Utils.dpToPx(5.0F);
            params.setMargins(0, 0, 0, margin);
            for (int i = 0; i < mData.size(); i++) {
                CommonFileModel m = mData.get(i);
                // Every row except the last gets a 5dp bottom margin, so spacing appears only
                // between rows. With three files, the first two get the margin.
                if (i == mData.size() - 1) {
                    this.addView(createItemView(m));
                } else {
                    this.addView(createItemView(m), params);
                }
            }
        }
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    private View createItemView(CommonFileModel fileModel) {
        // The tag links the row back to its model, for clicks and for removeItemView.
        final View item = LayoutInflater.from(getContext()).inflate(R.layout.deletablelist_item_layout, this, false);
        item.setTag(fileModel);
        TextView nameView = (TextView) item.findViewById(R.id.list_item_name);
        TextView sizeView = (TextView) item.findViewById(R.id.list_item_size);
        ImageView imageView = (ImageView) item.findViewById(R.id.list_item_image);
        ImageView deleteView = (ImageView) item.findViewById(R.id.list_item_del);
        imageView.setImageResource(FileUtils.getFileIcon(fileModel.name));
        nameView.setText(fileModel.name);
        sizeView.setText(FileUtils.formatSize(StringUtils.toLong(fileModel.length)));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // Reads the tag from the icon's parent, so the delete icon must be a direct
                    // child of the tagged row root.
                    deleteListener.onDelete((CommonFileModel) ((View) v.getParent()).getTag());
                }
            }
        });

        // In DETAIL mode, setClickable(false) comes after setOnClickListener, which would
        // otherwise make the icon clickable again. As a result, a tap on the icon does not reach
        // the delete listener.
        if (mode == Mode.DETAIL) {
            deleteView.setImageResource(R.drawable.attachment_preview_icon);
            // 不可交互
            deleteView.setClickable(false);
            deleteView.setFocusableInTouchMode(false);
        }

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((CommonFileModel) item.getTag());
                }
            }
        });
        return item;
    }

    /**
     * 模拟点击指定位置的条目
     */
    public void mockClickItem(int position) {
        // position indexes mData, not the child views. An out-of-range position or a null mData
        // throws.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(mData.get(position));
        }
    }

    /**
     * Same index rules as mockClickItem. The listener is called even in DETAIL mode, where the
     * icon itself is not clickable.
     */
    public void mockDeleteItem(int position) {
        if (deleteListener != null) {
            deleteListener.onDelete(mData.get(position));
        }
    }

    public enum Mode {
        EDIT, DETAIL
    }

    public interface OnItemClickListener {
        void onItemClick(CommonFileModel list);
    }

    public interface OnDeleteListener {
        void onDelete(CommonFileModel list);
    }


}
