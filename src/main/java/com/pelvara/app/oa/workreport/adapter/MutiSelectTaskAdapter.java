/*
 * Shows a list of selectable entries, each row with a check mark, a title and an optional avatar,
 * for use in a plain ListView. Rows are drawn from mData, which callers either append to with
 * addListBottom or swap out with addAll. A separate selectModels list holds already chosen entries
 * and is matched by id through isSelected.
 */
package com.pelvara.app.oa.workreport.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选任务
 */
public class MutiSelectTaskAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Entries that count as already chosen; isSelected compares ids against this list only, not
     * against mData.
     */
    protected List<MutiSelectModel> selectModels = new ArrayList<>();
    protected List<MutiSelectModel> mData = new ArrayList<>();

    public MutiSelectTaskAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Appends to the current rows; a null or empty list leaves the rows unchanged but still
     * triggers a refresh.
     */
    public void addListBottom(List<MutiSelectModel> mutiSelectModels) {
        if (!CollectionUtils.isNullOrEmptyList(mutiSelectModels)) {
            mData.addAll(mutiSelectModels);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows by keeping the caller's list object itself, so later changes the caller
     * makes to that list show up on the next refresh; a null or empty list keeps the old rows.
     */
    public void addAll(List<MutiSelectModel> mutiSelectModels) {
        if (!CollectionUtils.isNullOrEmptyList(mutiSelectModels)) {
            mData = mutiSelectModels;
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are reused through the tag so findViewById runs only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.project_muti_select_item, parent, false);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            viewHolder.titleView = convertView.findViewById(R.id.item_txt);
            viewHolder.avatarView = convertView.findViewById(R.id.mAvatarView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The check box only displays state: it takes no clicks or focus, so taps reach the list
        // row, and its check comes from the model's isSelect.
        viewHolder.checkBox.setEnabled(false);
        viewHolder.checkBox.setClickable(false);
        viewHolder.checkBox.setLongClickable(false);
        viewHolder.checkBox.setFocusable(false);
        viewHolder.checkBox.setFocusableInTouchMode(false);
        viewHolder.checkBox.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.task_sub_check_selector));
        viewHolder.checkBox.setChecked(mData.get(position).isSelect);
        viewHolder.titleView.setText(mData.get(position).getTitle());
        // The avatar is hidden for an empty URL so a reused row never keeps a previous row's
        // image.
        if (!TextUtils.isEmpty(mData.get(position).getUrl())) {
            viewHolder.avatarView.setImageURI(mData.get(position).getUrl());
            viewHolder.avatarView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.avatarView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id matches a chosen entry whose id is
     * also null.
     */
    protected boolean isSelected(String id) {
        for (MutiSelectModel model : selectModels) {
            if (TextUtils.equals(id, model.getId())) {
                return true;
            }
        }
        return false;
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView titleView;
        SimpleDraweeView avatarView;
    }
}
