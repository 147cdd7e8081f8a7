/*
 * Fills the rows of a group member search list from UserSelectModel entries. Each row shows an
 * avatar, the name, a status icon for blocked contacts, a role icon for the group owner, and a
 * checkbox that appears only in delete mode. Selection state lives in each model's isSelect field.
 * Checkbox clicks are reported by position through OnCheckListener, and onCheckChange writes a
 * selection back and redraws the list.
 */
package com.pelvara.app.oa.chat;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.UserSelectModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserObj;

import java.util.List;

/**
 * 群成员搜索适配器
 */
public class GroupSearchAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserSelectModel> mData;
    private OnCheckListener mCheckListener;
    /**
     * Compared with each row's user id to mark the owner's row and stop it from being selected.
     */
    private Long mOwnerId;

    private boolean mMode = false;

    public GroupSearchAdapter(@NonNull Context context, @NonNull List<UserSelectModel> data, @Nullable OnCheckListener checkListener, @NonNull Long ownerId) {
        mContext = context;
        mData = data;
        mCheckListener = checkListener;
        mOwnerId = ownerId;
    }

    /**
     * Only stores the flag; rows already on screen change after the caller calls
     * notifyDataSetChanged.
     */
    public void setDeleteMode(boolean isDele) {
        mMode = isDele;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are not stable across changes to the data.
        return position;
    }

    /**
     * LayoutTransition requires API level 11, which the annotation declares.
     */
    @TargetApi(11)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.groupuser_search_item_layout, parent, false);
            LinearLayout itemLayout = (LinearLayout) convertView;
            // Animates the row's layout when children such as the checkbox are shown or hidden in
            // delete mode.
            LayoutTransition layoutTransition = new LayoutTransition();
            itemLayout.setLayoutTransition(layoutTransition);
            viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.roleIcon = (ImageView) convertView.findViewById(R.id.user_role_icon);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.mStatusIcon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows with no user or an empty avatar get a bundled resource image; others load the
        // small-size image URL.
        if (mData.get(position).user == null || TextUtils.isEmpty(mData.get(position).user.getAvatar())) {
            viewHolder.avatar.setImageURI(Uri.parse("res:///2130839336"));
        } else {
            viewHolder.avatar.setImageURI(ImageUtil.buildUrl(mData.get(position).user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        }
        viewHolder.name.setText(mData.get(position).user == null ? "" : mData.get(position).user.getFullName());
        // The blocked flag comes from the contact record looked up by id, not from the row's user
        // object.
        UserObj user = mData.get(position).user == null ? null : UserObj.fromUserId(mData.get(position).user.getId());
        viewHolder.statusIcon.setVisibility(user != null && user.isBlocked() ? View.VISIBLE : View.GONE);
        if (mMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        UserSelectModel model = mData.get(position);
        viewHolder.checkBox.setChecked(model.isSelect);
        // For the owner's row, the role icon is shown and the checkbox is disabled, so the owner
        // cannot be selected. Rows without a user keep the checkbox enabled and hide the icon.
        viewHolder.roleIcon.setVisibility(model.user == null ? View.GONE : mOwnerId.equals(Long.valueOf(model.user.getId())) ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setEnabled(model.user == null ? true : !mOwnerId.equals(Long.valueOf(model.user.getId())));

        // A click listener is used instead of a checked-change listener, so the setChecked call
        // while binding fires no callback. It is set again on every bind so the captured position
        // matches the current row. isChecked already holds the state after the click.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckListener != null && v instanceof CheckBox) {
                    boolean isCheck = ((CheckBox) v).isChecked();
                    mCheckListener.onCheck(position, isCheck);
                }
            }
        });
        return convertView;
    }

    /**
     * Matches the model with equals. An absent model changes nothing, but the list is still
     * redrawn.
     */
    public void onCheckChange(UserSelectModel userSelectModel, boolean isSelect) {
        if (mData.contains(userSelectModel)) {
            int index = mData.indexOf(userSelectModel);
            if (index >= 0) {
                mData.get(index).isSelect = isSelect;
            }
        }
        notifyDataSetChanged();
    }


    class ViewHolder {
        public ImageView statusIcon;
        public ImageView roleIcon;
        public SimpleDraweeView avatar;
        public TextView name;
        public CheckBox checkBox;
    }
}
