/*
 * Feeds a ListView of dictionary items used as choices, with a check box per row that is ticked
 * when an item with the same id is in the selected list. Single or multiple mode only changes the
 * check box drawable and which divider is visible.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.DictItem;

import java.util.List;

/**
 * 客户模块列表查询选择列表适配器
 */
public class CrmDictAdapter extends BaseAdapter {

    private boolean mIsSingleMode;

    /**
     * Both lists are the caller's own and are only read here, so the caller edits the selection
     * and then calls notifyDataSetChanged.
     */
    private final List<DictItem> mItems;
    private final List<DictItem> mSelectItems;
    private final LayoutInflater mInflater;

    public CrmDictAdapter(Context context, List<DictItem> items, List<DictItem> selectItems) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = items;
        this.mSelectItems = selectItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DictItem getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_select_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.customer_select_itemName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.customer_select_checkbox);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.customer_select_description);
            holder.singleDivider = convertView.findViewById(R.id.divider_for_single);
            holder.multDivider = convertView.findViewById(R.id.divider_for_mult);

            // The check box takes no touch or focus, so taps fall through to the list item click.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);

            // The mode is applied only when a row is first inflated. Recycled rows keep the
            // drawable and dividers they were built with, so setSelectMode needs to be called
            // before rows are created.
            if (mIsSingleMode) {
                holder.checkBox.setButtonDrawable(R.drawable.crm_dict_single_selector);
                holder.multDivider.setVisibility(View.GONE);
                holder.singleDivider.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.crm_dict_mult_selector);
                holder.multDivider.setVisibility(View.VISIBLE);
                holder.singleDivider.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DictItem item = getItem(position);

        // An id of -1 gets a different text colour from every other item.
        if (item.getId() == -1) {
            holder.nameView.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#1b1b1b"));
        }
        holder.nameView.setText(item.getName());

        // Selection is matched by id, not by object identity, so a separate DictItem with the same
        // id still shows as checked.
        holder.checkBox.setChecked(isSelected(item) != null);
        if (TextUtils.isEmpty(item.getDescription())) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(item.getDescription());
        }

        return convertView;
    }

    /**
     * 设置是否单选模式
     */
    public void setSelectMode(boolean isSingleMode) {
        this.mIsSingleMode = isSingleMode;
    }

    /**
     * Returns the instance stored in the selection list whose id equals the item's, or null. The
     * first match wins if ids repeat, and an empty selection always gives null.
     */
    public DictItem isSelected(DictItem item) {
        for (DictItem itemTmp : mSelectItems) {
            if (itemTmp.getId() == item.getId()) {
                return itemTmp;
            }
        }
        return null;
    }

    private static class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
        TextView descriptionView;

        View singleDivider;
        View multDivider;
    }
}
