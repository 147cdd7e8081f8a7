/*
 * Shows joint follow-up people as avatar cells, optionally led by two action cells for adding
 * people and toggling delete mode. canModify decides whether those two cells exist: getCount adds
 * them, and getView shifts positions by two before passing user cells to updateContactView. The
 * add cell opens ContactBookActivity with the owner and current people passed as gray ids. New
 * selections and removals are reported through OnFollowUpChanged, although removal edits userList
 * in place first. editStatus is shared by both action cells and every user cell's delete icon.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class JointFollowUpAdapter extends ImageListCacheAdapter {
    /**
     * setUserList stores this reference directly, so removals made through the delete icon also
     * change the caller's list.
     */
    private ArrayList<PrincipalModel> userList;
    /**
     * Read by getCount on every call; true puts the two action cells in front of the users.
     */
    public boolean canModify; // 判断是否能进行编辑
    private LayoutInflater layoutInflater;

    /**
     * When true, every user cell shows its delete icon. The second action cell toggles it and the
     * first action cell clears it.
     */
    public boolean editStatus; // 编辑（删除）状态的标记
    private OnFollowUpChanged listener;
    private OnPrincipalClickListener mPrincipalClickListener; // 某个联合跟进人的点击事件监听者
    /**
     * The owner's id is added to the ids passed as selectedGrayIds to the contact picker, together
     * with the current principals' ids.
     */
    private UserMeta mOwner; // 跟进人的Owner

    public void setListener(OnFollowUpChanged listener) {
        this.listener = listener;
    }

    public void setOnPrincipalClickListener(OnPrincipalClickListener mPrincipalClickListener) {
        this.mPrincipalClickListener = mPrincipalClickListener;
    }

    public JointFollowUpAdapter(Activity activity) {
        super(activity);
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<PrincipalModel> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<PrincipalModel> userList) {
        this.userList = userList;
    }

    public void setOwner(UserMeta mOwner) {
        this.mOwner = mOwner;
    }

    @Override
    public int getCount() {
        if (userList != null) {
            // With canModify and three users the count is 5: positions 0 and 1 are action cells
            // and positions 2 to 4 map to users 0 to 2. A null list gives 0 even when editing is
            // allowed.
            return canModify ? userList.size() + 2 : userList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself rather than a model; callers that need the person must go
        // through getUserList.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        final View view;
        // A new cell is inflated only when no recycled view is offered; the holder stored as the
        // tag avoids repeated findViewById calls on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_joint_follow_up_user, arg2, false);
            holder.photoView = (SimpleDraweeView) view.findViewById(R.id.user_photo);
            holder.nameView = (TextView) view.findViewById(R.id.user_name);
            holder.deleteView = (ImageView) view.findViewById(R.id.image_delete);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // 可编辑时，前两项为操作按钮
        if (getCount() == userList.size() + 2) {
            if (position == 0 || position == 1) {
                // 添加按钮和编辑状态切换按钮
                holder.deleteView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.INVISIBLE);
                // The photo's listener and clickability are cleared because this view may be
                // recycled from a user cell, whose photo listener would otherwise still open that
                // person.
                holder.photoView.setOnClickListener(null);
                holder.photoView.setClickable(false);
                if (position == 0) {
                    holder.photoView.setImageURI(Uri.parse("res:///2130839669"));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In delete mode, tapping the add cell only leaves delete mode and
                            // redraws; the picker opens only when not editing.
                            if (editStatus) {
                                editStatus = false;
                                notifyDataSetChanged();
                            } else {
                                // Collects the owner's id and each current principal's id,
                                // skipping null models and models without id info.
                                ArrayList<Long> gray_ids = new ArrayList<Long>();
                                if (mOwner != null) {
                                    gray_ids.add(StringUtils.toLong(mOwner.id));
                                }
                                for (PrincipalModel model : userList) {
                                    if (model != null && model.principalIdInfo != null) {
                                        gray_ids.add(StringUtils.toLong(model.principalIdInfo.id));
                                    }
                                }
                                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择联合跟进人", new ContactBookParam.ISelect() {
                                    @Override
                                    public boolean onSelect(List<Long> ids, int flag) {
                                        if (listener != null) {
                                            listener.onUsersSelected(ids);
                                        }
                                        // Always returns true after forwarding the ids, whether or
                                        // not a listener is set.
                                        return true;
                                    }
                                });
                                param.selectedGrayIds = gray_ids;
                                ContactBookActivity.runActivity(mContext, param);
                            }
                        }
                    });
                } else {
                    holder.photoView.setImageURI(Uri.parse("res:///2130839670"));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Flips delete mode and redraws all cells so every delete icon shows
                            // or hides together.
                            editStatus = !editStatus;
                            notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // Subtracts the two action cells, so position 2 becomes user index 0.
                updateContactView(holder, position - 2);
            }
        } else {
            updateContactView(holder, position);
        }
        return view;
    }

    // 更新联合跟进人的条目
    // position：相对的位置！！！因为listview有是否有加号，也会是否加号会影响到
    // 距离list.get(postion)的位置，所以要相对的更新
    private void updateContactView(ViewHolder holder, final int position) {
        // Out-of-range indices are ignored, leaving the recycled view's previous content as it
        // was.
        if (position < 0 || position >= userList.size()) {
            return;
        }

        final PrincipalModel principal = userList.get(position);

        if (principal != null) {
            if (editStatus) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }

            if (principal.principalIdInfo != null && !TextUtils.isEmpty(principal.principalIdInfo.avatar)) {
                // Avatars load through the inherited getBitmap using the small image URL. People
                // with no id info or no avatar get a bundled placeholder image.
                getBitmap(ImageUtil.buildUrl(principal.principalIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL), holder.photoView, "avatar");
            } else {
                holder.photoView.setImageURI(Uri.parse("res:///2130839336"));
            }

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPrincipalClickListener != null) {
                        mPrincipalClickListener.onPrincipalClick(principal);
                    }
                }
            });

            // The name is made visible again because an action cell may have hidden it on this
            // recycled view. The text is empty when id info is missing.
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(principal.principalIdInfo == null ? "" : principal.principalIdInfo.fullname);

            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Removes the person from the adapter's own list, then calls onUserRemoved
                        // with that same list. Nothing happens when no listener is set, and the
                        // adapter does not call notifyDataSetChanged here.
                        ArrayList<PrincipalModel> userList = JointFollowUpAdapter.this.userList;
                        userList.remove(principal);
                        listener.onUserRemoved(userList, principal);
                    }
                }
            });
        }
    }

    /**
     * Callbacks to the host: onUsersSelected receives the ids chosen in the contact picker, and
     * onUserRemoved receives the list after removal together with the removed item.
     */
    public interface OnFollowUpChanged {
        void onUsersSelected(List<Long> ids);

        void onUserRemoved(ArrayList<PrincipalModel> userList, PrincipalModel removedItem);
    }

    /**
     * 联合跟进人的点击事件
     */
    public interface OnPrincipalClickListener {
        void onPrincipalClick(PrincipalModel model);
    }

    private static class ViewHolder {
        SimpleDraweeView photoView;
        TextView nameView;
        ImageView deleteView;
    }
}
