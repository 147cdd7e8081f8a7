/*
 * Shows a list of labels as a row of small text chips, each with a colored dot at its left.
 * setDataList copies the given labels into the private list, rebuilds the child views from that
 * copy and then notifies the listener. getDataList hands out a copy, so callers can change what is
 * shown only through setDataList. LabelView also reads the static paddings.
 */
package com.pelvara.app.oa.core.elements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.view.SingleLineLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局类,实现标签的显示
 */

public class LabelLayout extends SingleLineLayout {

    private List<LabelModel> dataList = new ArrayList<>();
    /**
     * Converted from dp to pixels once, when the class loads; used for chip padding and dot
     * spacing.
     */
    static public int padding = Utils.dpToPx(3.0F);
    static public int padding2 = Utils.dpToPx(5.0F);
    static public int padding3 = Utils.dpToPx(10.0F);
    private LabelView.OnDataChangeListener mListener;

    public LabelLayout(Context context) {
        super(context);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a new list on each call, so edits made by the caller do not reach the chips.
     */
    public List<LabelModel> getDataList() {
        return new ArrayList<>(dataList);
    }

    /**
     * 控制标签添加/移除
     */
    public void setDataList(List<LabelModel> dataList) {
        // Null input is treated like an empty list and leaves the layout with no children.
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }

        if (this.dataList.isEmpty()) {
            setEmptyView();
        } else {
            removeAllViews();
            for (LabelModel item : this.dataList) {
                addItemView(item);
            }
        }
        // The listener gets the argument exactly as passed, not the internal copy, so it may
        // receive null.
        if (mListener != null) {
            mListener.onDataChanged(dataList);
        }
    }

    private void setEmptyView() {
        removeAllViews();
    }

    private void addItemView(final LabelModel item) {

        TextView tvItem = new TextView(getContext());
        tvItem.setText(item.getName());
        tvItem.setTextColor(getContext().getResources().getColor(R.color.color_999999));
        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvItem.setMaxLines(1);
        tvItem.setMaxEms(8);
        tvItem.setEllipsize(TextUtils.TruncateAt.END);
        tvItem.setBackgroundResource(R.drawable.label_item_bg);
        tvItem.setPadding(padding3, padding, padding3, padding);
        tvItem.setCompoundDrawablePadding(padding2);

        Drawable drawable = Utils.createCircleDrawable(4, item.getColorInt());
        // setCompoundDrawables uses the drawable's existing bounds, not its intrinsic size.
        tvItem.setCompoundDrawables(drawable, null, null, null);

        addView(tvItem);

    }

    public void setOnDataChangeListener(LabelView.OnDataChangeListener listener) {
        this.mListener = listener;
    }
}
