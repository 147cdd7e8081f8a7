/*
 * Lists department tree items as an indented outline. Each row is indented by four spaces per
 * entry in the item's parent ids, shows the fullname, and shows the next icon when the following
 * item sits deeper. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.pelvara.lib.account.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.DeptTree;

class DeptCHooseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private DeptTree.Item[] mItems;

    public DeptCHooseAdapter(LayoutInflater inflater, DeptTree.Item[] items) {
        mInflater = inflater;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the item; callers read mItems directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeptTree.Item item = mItems[position];
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_choose_dept, parent, false);
            viewHolder.spaceView = (TextView) convertView.findViewById(R.id.textview_choosedept_space);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textview_choosedept_name);
            viewHolder.nextIcon = (ImageView) convertView.findViewById(R.id.imageview_choosedept_next);

            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Depth is the number of parent ids, with null counting as 0; a depth of 2 gives eight
        // spaces.
        int level = item.getParentIds() != null ? item.getParentIds().length : 0;
        String space = "";
        for (int i = 0; i < level; i++) {
            space += "    ";
        }
        viewHolder.spaceView.setText(space);
        viewHolder.nameView.setText(item.getFullname());
        // The icon is visible only when the next item is deeper, as with depth 1 followed by depth
        // 2. The last row never shows it.
        if (position != mItems.length - 1) {
            DeptTree.Item next = mItems[position + 1];
            if ((item.getParentIds() != null ? item.getParentIds().length : 0) < (next.getParentIds() != null ? next.getParentIds().length : 0)) {
                viewHolder.nextIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.nextIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.nextIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView nextIcon;
        public TextView spaceView;
        public TextView nameView;
    }
}
