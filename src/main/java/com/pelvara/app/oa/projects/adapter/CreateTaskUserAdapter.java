/*
 * Fills an AdapterView with project members. Position 0 is an add button, and positions from 1 on
 * show userList entries shifted by one, each as an avatar and full name. Tapping an avatar opens
 * that user's contact detail. Tapping the add button opens the contact book in multi-select mode,
 * preloaded with the member list given at construction and with the ids already in userList
 * marked, and hands the result to the ISelect callback. Picked users reach the grid only when the
 * caller passes them to setUserList or changes the list returned by getUserList.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;

public class CreateTaskUserAdapter extends ImageListCacheAdapter {

    private ArrayList<UserObj> userList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private final static int mnMaxDisplayNum = Integer.MAX_VALUE;
    private ContactBookParam.ISelect mSelect;

    /**
     * Holds the candidates the add button offers. It is a copy taken at construction, so later
     * changes to the passed list are not seen.
     */
    private ArrayList<UserObj> members = new ArrayList<>();

    /**
     * @param context activity
     * @param mSelect 选人回调
     */
    public CreateTaskUserAdapter(Activity context, List<UserObj> members,
                                 ContactBookParam.ISelect mSelect) {
        super(context);
        layoutInflater = LayoutInflater.from(context);

        this.members.addAll(members);
        this.mSelect = mSelect;
    }

    /**
     * Returns the live list, not a copy. Edits made through it show after the next
     * notifyDataSetChanged.
     */
    public ArrayList<UserObj> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserObj> userList) {
        // null is replaced by an empty list, so getCount and getView never see a null list.
        this.userList = null != userList ? userList : new ArrayList<UserObj>();
        notifyDataSetChanged();
    }

    /**
     * 用户数加一个添加按钮，最多 Integer.MAX_VALUE
     */
    @Override
    public int getCount() {
        // Adds one slot for the add button. Three users give a count of 4, and an empty list still
        // gives 1, so the button is shown.
        int realDisplayNum = userList.size();
        realDisplayNum++;
        if (realDisplayNum < Integer.MAX_VALUE) {
            return realDisplayNum;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not a user object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {

        SimpleDraweeView avatar;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no listener or
        // visibility state carries over between positions.
        final ViewHolder viewHolder = new ViewHolder();
        convertView = layoutInflater.inflate(R.layout.item_project_user, parent, false);
        viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.user_photo);
        viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
        convertView.setTag(viewHolder);

        if (position >0){
            final UserObj user = userList.get(position - 1);
            if (null != user) {
                // A user with an avatar path has its small-size URL loaded through the inherited
                // getBitmap. A user without one gets a fixed resource URI as the avatar.
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    getBitmap(ImageUtil.buildUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL), viewHolder.avatar, "avatar");
                } else {
                    viewHolder.avatar.setImageURI(Uri.parse("res:///2130839336"));
                }
                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserContactDetailActivity.runActivity(mContext, user.getSId());
                    }
                });
                viewHolder.name.setText(user.getFullName());
            }
        }else{
            // INVISIBLE, unlike GONE, keeps the name's space in the layout.
            viewHolder.name.setVisibility(View.INVISIBLE);
            viewHolder.avatar.setImageURI(Uri.parse("res:///2130838954"));


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("添加用户" , mSelect);
                    // sourceItems is set only when members is non-empty; otherwise it keeps
                    // whatever buildMultiUserSelectParam gave it.
                    if (!members.isEmpty()) {
                        param.sourceItems = new ArrayList<>(members.size());
                        param.sourceItems.addAll(members);
                    }
                    // The ids of users already in the grid are passed so the picker starts with
                    // them selected.
                    param.selectedIds = Contact.extractIds(userList);
                    ContactBookActivity.runActivity(mContext, param);
                }
            });
        }
        return convertView;
    }


}
