/*
 * Backs a ListView of report recipients given as id strings, each of which may name a user, a
 * group or a department. For each row, getView resolves the id through all three contact lookups
 * and renders the first valid match in the order user, group, department, falling back to an empty
 * row. Users and groups show an avatar, loaded through the inherited getBitmap or a built-in
 * drawable when they have none. Departments show a text initial instead of a picture. Rows are
 * reused through a ViewHolder stored as the view's tag.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import java.util.List;

public class SubCommitAdapter extends ImageListCacheAdapter {
    /**
     * Held by reference, and getCount reads its size live, so the caller must notify the adapter
     * after changing it.
     */
    private List<String> subordinates;
    private Context context;

    public SubCommitAdapter(Activity mContext, List<String> subordinates) {
        super(mContext);
        this.context = mContext;
        this.subordinates = subordinates;
    }

    @Override
    public int getCount() {
        return subordinates.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers read ids from the subordinates list instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = convertView;
        // A new row is inflated, its four views are found once and the holder is stored in the
        // tag. Recycled rows take the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.setsubreportlistview_item, parent, false);
            holder.photoView = (SimpleDraweeView) rowView.findViewById(R.id.iv_photo);
            holder.nameView = (TextView) rowView.findViewById(R.id.user_name);
            holder.jobView = (TextView) rowView.findViewById(R.id.user_job);
            holder.initialView = (TextView) rowView.findViewById(R.id.tv_photo);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The same id is tried against all three kinds. The order of the checks below decides
        // which kind wins if more than one is valid.
        UserObj userObj = UserObj.fromUserId(subordinates.get(position));
        DepartObj departObj = DepartObj.fromDepartId(subordinates.get(position));
        GroupObj groupObj = GroupObj.fromGroupId(subordinates.get(position));
        if (UserObj.isValidUser(userObj)) {
            // INVISIBLE rather than GONE keeps each view's space, so rows keep the same layout
            // whichever kind they show.
            holder.initialView.setVisibility(View.INVISIBLE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.jobView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userObj.getAvatar())) {
                String url = ImageUtil.buildUrl(userObj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
                getBitmap(url, holder.photoView, "avatar");
            } else {
                holder.photoView.setImageResource(R.drawable.man100);
            }
            holder.nameView.setText(userObj.getFullName());
            holder.jobView.setText(userObj.getJobTitle());
        } else if (GroupObj.isValidGroup(groupObj)) {
            holder.initialView.setVisibility(View.INVISIBLE);
            holder.photoView.setVisibility(View.VISIBLE);
            holder.jobView.setVisibility(View.INVISIBLE);
            holder.nameView.setText(groupObj.getFullName());
            if (!TextUtils.isEmpty(groupObj.getAvatar())) {
                String url = ImageUtil.buildUrl(groupObj.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
                getBitmap(url, holder.photoView, "avatar");
            } else {
                holder.photoView.setImageResource(R.drawable.contacts_icon_group);
            }
        } else if (DepartObj.isValidDepart(departObj)) {
            String name = departObj.getFullName();
            holder.nameView.setText(name);
            holder.initialView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.INVISIBLE);
            holder.jobView.setVisibility(View.INVISIBLE);
            // The initial is the first character of the trimmed name; for example, "  Sales" shows
            // "S". A blank name falls back to a fixed character.
            if (name.trim().length() > 0) {
                String initial = String.valueOf(name.trim().charAt(0));
                holder.initialView.setText(initial);
            } else {
                holder.initialView.setText("部");
            }
        } else {
            // An id that resolves to nothing leaves a row with only an empty name.
            holder.initialView.setVisibility(View.INVISIBLE);
            holder.photoView.setVisibility(View.INVISIBLE);
            holder.jobView.setVisibility(View.INVISIBLE);
            holder.nameView.setText("");
        }
        return rowView;
    }

    class ViewHolder {
        SimpleDraweeView photoView;
        TextView nameView;
        TextView jobView;
        TextView initialView;
    }
}
