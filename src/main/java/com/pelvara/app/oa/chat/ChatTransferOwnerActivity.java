/*
 * Shows a contact list for choosing a new owner of a group chat, then performs the transfer. A tap
 * on a user row reaches OnClickContact, which needs a GroupParam in the inherited param.extra,
 * refuses blocked or deleted accounts and asks for confirmation. transferGroupOwner then posts to
 * the server. On success it updates the cached group owner, broadcasts a TransferOwnerResult on
 * EventBus, shows a success indicator that closes the screens, and resyncs contacts.
 * getUserItemView renders each user row through ContactUserHolder.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ProgressIndicatorDialog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactListActivity;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTransferOwnerActivity extends ContactListActivity {

    /**
     * Event posted on EventBus after a successful transfer; data holds the JSON object from the
     * server response.
     */
    public static class TransferOwnerResult {
        public JSONObject data;
    }

    /**
     * View holder for a user row. It is stored in the row's tag so recycled rows skip the view
     * lookups.
     */
    static class ContactUserHolder{
        @BindView(R.id.mAvatarView)
        SimpleDraweeView mAvatarView;
        @BindView(R.id.mDepartText)
        TextView mDepartText;
        @BindView(R.id.mCheckBox)
        CheckBox mCheckBox;
        @BindView(R.id.mUnderlineView)
        View mUnderlineView;
        @BindView(R.id.photo_layout)
        RelativeLayout photoLayout;
        @BindView(R.id.mNameView)
        TextView mNameView;
        @BindView(R.id.mStatusIcon)
        ImageView mStatusIcon;
        @BindView(R.id.mJobTitleView)
        TextView mJobTitleView;
        @BindView(R.id.row_layout)
        RelativeLayout rowLayout;
        @BindView(R.id.mManagerView)
        TextView mManagerView;


        ContactUserHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }

        /**
         * With colleagueHolder set, the job title and status icon are hidden. Otherwise the title
         * shows only when it is non-empty, and the icon follows getStatusIconRes.
         */
        void bindUser(UserObj user, boolean colleagueHolder) {
            if (TextUtils.isEmpty(user.getFullName())) {
                mNameView.setText("未设置名称");
            }else{
                mNameView.setText(user.getFullName());
            }
            if (colleagueHolder) {
                mJobTitleView.setVisibility(View.GONE);
                mStatusIcon.setVisibility(View.GONE);
            }
            else {
                mJobTitleView.setText(user.getJobTitle());
                mJobTitleView.setVisibility(user.getJobTitle().length() > 0 ? View.VISIBLE : View.GONE);
                int iconRes = getStatusIconRes(user);
                if (iconRes != 0){
                    mStatusIcon.setImageResource(iconRes);
                    mStatusIcon.setVisibility(View.VISIBLE);
                }
                else{
                    mStatusIcon.setVisibility(View.GONE);
                }
            }
            // A focusable checkbox inside a list row takes focus and stops the row's item click,
            // so it is made non-focusable.
            mCheckBox.setFocusable(false);
            mCheckBox.setFocusableInTouchMode(false);
        }

        /**
         * Checks run in a fixed priority, so a user who is both blocked and admin gets the block
         * icon. A return of 0 means no icon, and bindUser then hides the view.
         */
        int getStatusIconRes(UserObj user) {
            if (user.isRoot()) {
                return R.drawable.contact_status_root;
            } else if (user.isUnActivated()) {
                return R.drawable.contact_status_unactivated;
            } else if (user.isBlocked()) {
                return R.drawable.contact_status_block;
            } else if (user.isAdmin()) {
                return R.drawable.contact_status_admin;
            } else {
                return 0;
            }
        }
    }


    /**
     * Carried in the inherited param.extra: groupId forms the transfer URL, and groupName appears
     * in the confirmation text.
     */
    public static class GroupParam {
        public String groupId;
        public String groupName;
    }

    /**
     * The passed activity shows and dismisses the progress dialog around the request, and on
     * success it is finished along with this one.
     */
    private void transferGroupOwner(final String groupId, final String transferMemberId, final ContactListActivity activity) {
        activity.showDialog();
        PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray jar, String raw) {
                activity.dismissDialog();
                if (error == null) {
                    // The local group record gets the new owner right away, before ContactDoc is
                    // resynced at the end of this branch.
                    GroupObj group = GroupObj.fromGroupId(groupId);
                    group.transferOwner(StringUtils.toLong(transferMemberId));
                    TransferOwnerResult result = new TransferOwnerResult();
                    result.data = data;
                    EventBus.getDefault().post(result);

                    ProgressIndicatorDialog.showProgress("转让成功", R.drawable.ic_checked, new Runnable() {

                        @Override
                        public void run() {
                            // Finishes the passed activity only when it is a different object, so
                            // this activity is not finished twice.
                            if (activity != ChatTransferOwnerActivity.this) {
                                activity.finish();
                            }
                            ChatTransferOwnerActivity.this.finish();
                        }
                    });

                    ContactDoc.getInstance().syncFromServer();
                } else {
                    App.showToast(error);
                }
            }
        };

        // Both ids go in the path, so group g1 and member 42 give group/transfer/g1/42; the
        // request body and params are passed as null.
        String url = "group/transfer/" + groupId + "/" + transferMemberId;
        PelvaraRestClient.post(this, url, null, null, callback);
    }

    @Override
    public void OnClickContact(Contact contact, Context context) {
        // Without a GroupParam there is no group to transfer, so taps are ignored.
        if (!(param.extra instanceof GroupParam)) {
            return;
        }

        // Blocked or deleted accounts are refused with a toast before any confirmation appears.
        final UserObj userObj = (UserObj) contact;
        //账号停用，转移失败，取消转让，操作结束
        if(userObj.isBlocked() || userObj.isDeleted()){
            App.showToast("该账号已被停用，无法转移");
            return;
        }

        final GroupParam gParam = (GroupParam) param.extra;
        String content = "确定将 " + gParam.groupName + " 转让给 " + contact.getFullName() + "?";

        new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(getString(R.string.confirm))
                .negativeText(getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The row's context, cast to ContactListActivity, becomes the activity
                        // whose dialog and finishing transferGroupOwner manages.
                        transferGroupOwner(gParam.groupId, contact.getSId(), (ContactListActivity) context);
                    }
                }).build().show();
    }

    @Override
    protected View getUserItemView(Contact contact, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ContactUserHolder holder;
        // A recycled view already carries its holder in the tag; a new view is inflated and tagged
        // once.
        if (convertView != null) {
            holder = (ContactUserHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(R.layout.contacts_item_new, parent, false);
            holder = new ContactUserHolder(convertView);
            convertView.setTag(holder);
        }
        // Only users are bound; any other contact type gets the view back unchanged.
        if (contact instanceof UserObj) {
            UserObj user = (UserObj) contact;
            holder.bindUser(user, false);
            bindAvatar(holder.mAvatarView, holder.mDepartText, user);
            // On this screen the manager label is always hidden and the divider always shown.
            holder.mManagerView.setVisibility(View.GONE);
            bindCheckBox(holder.mCheckBox, user);
            holder.mUnderlineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
