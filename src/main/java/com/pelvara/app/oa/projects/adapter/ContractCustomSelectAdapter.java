/*
 * Backs a list of selectable options: each row shows an option name and a check box whose state
 * comes from looking the option up, by id, in a separate list of selected options. The adapter
 * keeps both lists by reference and never changes them, so selection changes the caller makes show
 * up on the next redraw. setSelectMode picks the check box drawable and which divider is visible,
 * but only for rows inflated after it is called.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;

import java.util.List;

/**
 * 自定义选项适配器.
 */
public class ContractCustomSelectAdapter extends BaseAdapter {
    //是否单选
    private boolean mIsSingleMode;
    /**
     * Options are matched against this list by id only, not by object identity, and it is read
     * again on every bind.
     */
    private final List<OptionsBean> mSelectItems;
    private final List<OptionsBean> mItems;
    private final LayoutInflater mInflater;

    public ContractCustomSelectAdapter(Context ctx, List<OptionsBean> items,List<OptionsBean> selectItems) {
        mInflater = LayoutInflater.from(ctx);
        this.mItems = items;
        mSelectItems = selectItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public OptionsBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_select_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.customer_select_itemName);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.customer_select_checkbox);
            viewHolder.description = (TextView) convertView.findViewById(R.id.customer_select_description);
            viewHolder.singleDivider = convertView.findViewById(R.id.divider_for_single);
            viewHolder.multiDivider = convertView.findViewById(R.id.divider_for_mult);

            // The check box is display-only. With clicking and focus off, touches reach the row
            // itself, so the list's own item click handling drives selection.
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setFocusable(false);
            viewHolder.checkBox.setFocusableInTouchMode(false);
            // Mode styling is applied only when a row is first inflated. A recycled row keeps the
            // drawable and dividers it was created with.
            if (mIsSingleMode) {
                viewHolder.checkBox.setButtonDrawable(R.drawable.custom_dict_single_selector);
                viewHolder.multiDivider.setVisibility(View.GONE);
                viewHolder.singleDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setButtonDrawable(R.drawable.project_muti_check_selector);
                viewHolder.multiDivider.setVisibility(View.VISIBLE);
                viewHolder.singleDivider.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OptionsBean selectItem = getItem(position);
        // An option with id -1 gets the #9b9b9b text color and every other option gets #1b1b1b.
        // The color is set on each bind because a recycled row may carry the other color.
        if (selectItem.getId() == -1){
            viewHolder.itemName.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            viewHolder.itemName.setTextColor(Color.parseColor("#1b1b1b"));
        }
        viewHolder.itemName.setText(selectItem.getName());
        viewHolder.checkBox.setChecked(isSelected(selectItem) != null);
        return convertView;
    }

    /**
     * 设置选择模式
     *
     * @param isIsSingleMode 是否单选
     */
    public void setSelectMode(boolean isIsSingleMode) {
        this.mIsSingleMode = isIsSingleMode;
    }

    /**
     * A linear scan that returns the selected entry with the same id, or null when none matches.
     * With duplicate ids the first match wins. getView treats any non-null result as checked.
     */
    public OptionsBean isSelected(OptionsBean item) {
        for (OptionsBean optionsBean2 : mSelectItems) {
            if (optionsBean2.getId() == item.getId()) {
                return optionsBean2;
            }
        }
        return null;
    }

    private static class ViewHolder {
        TextView itemName;
        TextView description;
        View singleDivider;
        View multiDivider;
        CheckBox checkBox;
    }
}
