/*
 * Lets a user see who shares an editor document, and lets the document's creator add people,
 * switch them between editing and read-only, or remove them. The start helper passes an
 * EditorModel through the intent, and onCreate installs a ParticipantAdapter. The adapter builds
 * an ordered uid-to-meta map: an add-button placeholder, then the creator, collators and read-only
 * users. It applies every edit to a working copy of the model and sets dataChanged. Saving happens
 * from the done menu item or from the back-press dialog: it reads the adapter's two role lists,
 * posts them to the update endpoint and broadcasts the returned model on EventBus.
 */
package com.pelvara.app.oa.editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.editor.model.EditorCreateRequestBody;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.app.oa.editor.model.EventUpdateInfo;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EditorParticipantSettingsActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Read from the intent in setupRecyclerView; it must be set before ParticipantAdapter is
     * constructed, because the constructor reads it.
     */
    private EditorModel editorModel;
    /**
     * Set to true only by the adapter's add, role-change and remove handlers; onBackPressed uses
     * it to decide whether to ask about saving.
     */
    private boolean dataChanged = false;

    /**
     * The "model" key must match the one setupRecyclerView reads back with getSerializableExtra.
     */
    public static void start(Context context, EditorModel model){
        Intent intent = new Intent(context, EditorParticipantSettingsActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_participant_settings_activity);
        // Binding must come before setupRecyclerView, since recyclerView stays null until
        // ButterKnife assigns it.
        ButterKnife.bind(this);
        initToolbar();
        setTitle("协作者");
        setupRecyclerView();
        PelvaraAgent.trackEvent("M00124");
    }

    private void setupRecyclerView() {
        // Loaded here rather than in onCreate so that it is in place just before the adapter
        // constructor reads creatorId and the info lists.
        editorModel = (EditorModel) getIntent().getSerializableExtra("model");
        recyclerView.setAdapter(new ParticipantAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * An empty creatorId never matches, so a model with no creator makes every viewer a
     * non-creator, even if the current user id is also empty.
     */
    boolean isCreator(EditorModel model){
        return !TextUtils.isEmpty(model.creatorId)
                && TextUtils.equals(model.creatorId, Account.getInstance().getUserId());
    }

    @Override
    public void onBackPressed() {
        // Without unsaved edits, back behaves normally; with them, the user must choose between
        // saving and discarding.
        if (dataChanged){
            new MaterialDialog.Builder(this)
                    .content("协作者信息已经变更，是否保存?")
                    .positiveColor(getResources().getColor(R.color.design_blue))
                    .positiveText("保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // finish runs only from the success callback, so a failed save shows a
                            // toast and leaves the activity open with the edits intact.
                            updateParticipants(new Callback<EditorModel>() {
                                @Override
                                public void onResult(EditorModel model) {
                                    finish();
                                }
                            });
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Discarding just closes the screen; the edits lived only in the
                            // adapter's working copy and are not sent.
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .build()
                    .show();
        }
        else
            super.onBackPressed();
    }

    /**
     * Sends the adapter's current role lists as the full collator and read-only sets, together
     * with the model's name (extension stripped), share type and type, to editor/update/{fileId}.
     * The caller's callback runs only on success; the progress dialog shown at the start is
     * dismissed in onFinish.
     */
    private void updateParticipants(final Callback<EditorModel> callback){
        showDialog(300L);
        // Index 0 holds the collator ids and index 1 the read-only ids, as filled in by
        // getRoleUserIds.
        SparseArray<List<String>> array = ((ParticipantAdapter)recyclerView.getAdapter()).getRoleUserIds();
        final EditorCreateRequestBody body = EditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(editorModel.name))
                .collators(array.get(0))
                .readableUsers(array.get(1))
                .shareType(editorModel.shareType)
                .type(editorModel.type)
                .build();
        PelvaraRestClient.postRequest(String.format("editor/update/%s", editorModel.fileId))
                .setTag(this)
                .setJsonBody(Convert.toJson(body))
                .enqueue(new WbgResponseCallback<WbgResponse<EditorModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<EditorModel> response) {
                        // The caller's callback runs before the EventBus post, so listeners get
                        // the server's returned model even when the callback finishes the
                        // activity.
                        callback.onResult(response.data);
                        EventBus.getDefault().post(new EventUpdateInfo(response.data));
                    }

                    @Override
                    public void onError(String s, String s1) {
                        // Only the second error argument is shown to the user.
                        showToast("修改失败: "+ s1);
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);
        // Non-creators cannot save: the done item is hidden, and the adapter gives them no
        // editable rows either.
        if (!isCreator(editorModel)){
            MenuItem item = menu.findItem(R.id.done);
            setMenuItemVisible(item, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSingleSelected(MenuItem item) {
        if (item.getItemId() == R.id.done){
            updateParticipants(new Callback<EditorModel>() {
                @Override
                public void onResult(EditorModel model) {
                    showToast("修改成功");
                    finish();
                }
            });
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each row comes from displayedUsers. View type 0 is the add placeholder (null meta), type 1
     * is a fixed row, and type 2 is a row the creator can tap to change the role or remove the
     * person.
     */
    class ParticipantAdapter extends RecyclerView.Adapter{
        /**
         * Turns string ids into longs for the contact picker; an id that does not parse becomes 0L
         * instead of throwing, e.g. "42" becomes 42L and "x" becomes 0L.
         */
        CollectionUtils.Converter<String, Long> stringToLongConverter = new CollectionUtils.Converter<String, Long>() {
            @Override
            public Long convert(String obj) {
                try{
                    return Long.valueOf(obj);
                }
                catch (Exception e){
                    return 0L;
                }
            }
        };
        /**
         * Turns picker ids back into the string keys used by userMetas and the model's id lists,
         * e.g. 42L becomes "42".
         */
        CollectionUtils.Converter<Long, String> longToStringConverter = new CollectionUtils.Converter<Long, String>() {
            @Override
            public String convert(Long obj) {
                try{
                    return String.valueOf(obj);
                }
                catch (Exception e){
                    return "";
                }
            }
        };
        /**
         * Working copy that receives every add, role change and removal; getRoleUserIds reads the
         * lists that get saved from it.
         */
        private EditorModel editingModel;
        /**
         * Its size is the item count. Re-putting an existing key keeps that key's first position,
         * so the creator stays first and a uid listed as both collator and reader shows up only
         * once.
         */
        private Map<String, UserMeta> userMetas = new LinkedHashMap<>();         //查询UserMeta的数据源，建筑时已排好序，uid => meta
        /**
         * Mirrors userMetas.values() in order; adapter positions index into it, so it has to be
         * rebuilt after every map change.
         */
        private List<UserMeta> displayedUsers;
        /**
         * Holds the most recently shown role/remove sheet.
         */
        private ActionSheetAlertDialog actionSheet;


        ParticipantAdapter() {
            editingModel = editorModel.shadowCopy();
            if (isCreator(editorModel)){
                // The placeholder is added only for the creator, so other viewers see no add row.
                userMetas.put("0", null);       //添加按钮占位符  uid == 0表示用户添加而不是已加入的用户
            }
            // The creator is inserted before collators and readers, so the creator comes right
            // after the placeholder.
            userMetas.put(editorModel.creatorId, editorModel.creatorInfo);      //首要位置
            if (editorModel.collatorsInfo != null){
                for (UserMeta meta : editorModel.collatorsInfo){
                    userMetas.put(meta.id, meta);
                }
            }
            if (editorModel.readableUsersInfo != null){
                for (UserMeta meta : editorModel.readableUsersInfo){
                    userMetas.put(meta.id, meta);
                }
            }
            displayedUsers = new LinkedList<>(userMetas.values());
        }

        // key 0: collator ids, key 1: read-only user ids
        SparseArray<List<String>> getRoleUserIds(){
            SparseArray<List<String>> array = new SparseArray<>();
            array.put(0, editingModel.collators);
            array.put(1, editingModel.readableUsers);
            return array;
        }

        /**
         * Keeps positions in step with getItemCount, which counts userMetas; every map put or
         * remove is followed by a call here.
         */
        private void refreshDisplayList(){
            displayedUsers.clear();
            displayedUsers.addAll(userMetas.values());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ParticipantViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createParticipantViewHolder(parent, viewType);
        }

        public ParticipantViewHolder createParticipantViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0){
                ParticipantViewHolder holder = new ParticipantViewHolder(LayoutInflater.from(EditorParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_header, parent, false));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The picker is preselected with everyone who currently holds either role,
                        // converted to longs.
                        List<Long> userIds = new ArrayList<>();
                        userIds.addAll(CollectionUtils.convertAll(editingModel.collators, stringToLongConverter));
                        userIds.addAll(CollectionUtils.convertAll(editingModel.readableUsers, stringToLongConverter));
                        ContactBookParam param = ContactBookParam.buildMultiSelectParam("添加协作者",
                                userIds,
                                new ContactBookParam.ISelect() {
                                    @Override
                                    public boolean onSelect(List<Long> uids, int event) {
                                        List<Long> origin = CollectionUtils.convertAll(editingModel.readableUsers, stringToLongConverter);
                                        origin.addAll(CollectionUtils.convertAll(editingModel.collators, stringToLongConverter));
                                        origin.removeAll(uids);
                                        if (!CollectionUtils.isNullOrEmptyList(origin)) {
                                            dataChanged = true;
                                        }
                                        for (Long rid : origin){
                                            String uid = longToStringConverter.convert(rid);
                                            UserMeta userMeta = userMetas.get(uid);
                                            // The meta is looked up in userMetas before the key is
                                            // deleted, so the same meta object can be taken out of
                                            // both info lists.
                                            editingModel.readableUsersInfo.remove(userMeta);
                                            editingModel.collatorsInfo.remove(userMeta);
                                            editingModel.readableUsers.remove(uid);
                                            editingModel.collators.remove(uid);
                                            userMetas.remove(uid);
                                            refreshDisplayList();
                                        }

                                        for (Long rid : uids){
                                            String uid = longToStringConverter.convert(rid);
                                            // People already present keep their current role; only
                                            // new ids are added, and always with edit rights.
                                            if (!userMetas.containsKey(uid)){
                                                dataChanged = true;
                                                // The new entry's meta is built from the id alone,
                                                // through UserMetaUtils.
                                                UserMeta userMeta = UserMetaUtils.userMetaFromId(rid);
                                                editingModel.collators.add(uid);
                                                editingModel.collatorsInfo.add(userMeta);
                                                userMetas.put(uid, userMeta);
                                                refreshDisplayList();
                                            }
                                        }
                                        // A full refresh is used because any number of rows may
                                        // have been added or removed.
                                        notifyDataSetChanged();
                                        return true;
                                    }
                                });
                        ContactBookActivity.runActivity(EditorParticipantSettingsActivity.this, param);
                    }
                });
                return holder;
            }
            else if (viewType == 1){
                // Fixed rows get a click listener that does nothing.
                ParticipantViewHolder holder = new ParticipantViewHolder(LayoutInflater.from(EditorParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_item_uneditable, parent, false));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        //do nothing
                    }
                });
                return holder;
            }
            else {
                // The click listener for editable rows is attached later, in bindViewHolder.
                return new ParticipantViewHolder(LayoutInflater.from(EditorParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_item_editable, parent, false));
            }
        }

        public void bindViewHolder(final ParticipantViewHolder holder, int position) {
            // meta is null only for the placeholder row, which has view type 0 and is not bound in
            // either branch below.
            final UserMeta meta = displayedUsers.get(position);
            if (getItemViewType(position) == 1){
                // The creator's row is always drawn from creatorInfo and labelled as owner,
                // whatever role lists contain.
                if (TextUtils.equals(meta.id, editorModel.creatorId)){
                    holder.avatar.setImageURI(UserMetaUtils.getAvatarUrl(editorModel.creatorInfo));
                    holder.nameView.setText(UserMetaUtils.getDisplayName(editorModel.creatorInfo));
                    holder.roleView.setText("所有者");
                }
                else{
                    holder.avatar.setImageURI(UserMetaUtils.getAvatarUrl(meta));
                    holder.nameView.setText(UserMetaUtils.getDisplayName(meta));
                    // Anyone not in collators is labelled read-only, including ids that appear in
                    // neither list.
                    holder.roleView.setText(CollectionUtils.containsItem(editingModel.collators, meta.id) ? "可以编辑" : "只能查看");
                }
            }
            else if (getItemViewType(position) == 2){
                if (meta == null)
                    return;
                holder.avatar.setImageURI(UserMetaUtils.getAvatarUrl(meta));
                holder.nameView.setText(UserMetaUtils.getDisplayName(meta));
                holder.roleView.setText(CollectionUtils.containsItem(editingModel.collators, meta.id) ? "可以编辑" : "只能查看");
                View.OnClickListener itemViewClickListener;
                if (holder.itemView.getTag(R.id.item_view) == null){
                    itemViewClickListener = new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            ActionSheetItem item1 = new ActionSheetItem("可以编辑", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View v, Dialog dialog) {
                                    // The position is read when the row is tapped, not when it was
                                    // bound, so a row that moved after an earlier removal still
                                    // resolves to the right user.
                                    UserMeta userMeta = displayedUsers.get(holder.getAdapterPosition());
                                    // Only a read-only user is moved; choosing the role the user
                                    // already has changes nothing and leaves dataChanged
                                    // untouched.
                                    if (CollectionUtils.containsItem(editingModel.readableUsers, userMeta.id)){
                                        dataChanged = true;
                                        editingModel.readableUsersInfo.remove(userMeta);
                                        editingModel.collatorsInfo.add(userMeta);

                                        editingModel.readableUsers.remove(userMeta.id);
                                        editingModel.collators.add(userMeta.id);

                                        // Only this row's label is updated; there is no adapter
                                        // notify, because the row's position and count stay the
                                        // same.
                                        holder.roleView.setText("可以编辑");
                                    }
                                }
                            });
                            ActionSheetItem item2 = new ActionSheetItem("只能查看", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View v, Dialog dialog) {
                                    UserMeta userMeta = displayedUsers.get(holder.getAdapterPosition());
                                    // Mirror of the edit branch: only a current collator is moved
                                    // to read-only.
                                    if (CollectionUtils.containsItem(editingModel.collators, userMeta.id)){
                                        dataChanged = true;
                                        editingModel.collatorsInfo.remove(userMeta);
                                        editingModel.readableUsersInfo.add(userMeta);
                                        editingModel.collators.remove(userMeta.id);
                                        editingModel.readableUsers.add(userMeta.id);

                                        holder.roleView.setText("只能查看");
                                    }
                                }
                            });
                            ActionSheetItem item3 = new ActionSheetItem("移除", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View v, Dialog dialog) {
                                    // Removal always counts as a change, whatever role the user
                                    // had.
                                    dataChanged = true;
                                    UserMeta userMeta = displayedUsers.get(holder.getAdapterPosition());
                                    // The map is updated and the display list rebuilt before the
                                    // notify calls, so getItemCount already reflects the smaller
                                    // size when RecyclerView asks.
                                    userMetas.remove(userMeta.id);
                                    refreshDisplayList();
                                    editingModel.collators.remove(userMeta.id);
                                    editingModel.readableUsers.remove(userMeta.id);
                                    editingModel.readableUsersInfo.remove(userMeta);
                                    editingModel.collatorsInfo.remove(userMeta);
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    // Rows after the removed one shift up by one, so they are
                                    // rebound to pick up their new positions.
                                    notifyItemRangeChanged(holder.getAdapterPosition(), getItemCount());
                                }
                            });
                            item3.setTextColorRes(R.color.text_red);
                            List<ActionSheetItem> items = new ArrayList<>(3);
                            items.add(item1);
                            items.add(item2);
                            items.add(item3);
                            // The sheet shows the items in list order: edit, view-only, then
                            // remove in red.
                            actionSheet = new ActionSheetAlertDialog(EditorParticipantSettingsActivity.this, items, true);
                            actionSheet.setDismissOnItemClick(true);
                            actionSheet.show();
                        }
                    };
                    holder.itemView.setTag(R.id.item_view);
                }
                else{
                    itemViewClickListener = (View.OnClickListener) holder.itemView.getTag(R.id.item_view);
                }
                holder.itemView.setOnClickListener(itemViewClickListener);
            }
        }

        @Override
        public int getItemCount() {
            // This equals displayedUsers' size only while refreshDisplayList follows each map
            // change.
            return userMetas.size();
        }

        @Override
        public int getItemViewType(int position) {
            UserMeta meta = displayedUsers.get(position);
            if (meta == null)       //占位符
                return 0;
            else{
                // For the creator, every other person's row is editable and the creator's own row
                // is fixed; for anyone else, every row is fixed. For example, if creator "7" is
                // viewing, "7" gets type 1 and "9" gets type 2; if "9" is viewing, both get type
                // 1.
                return isCreator(editorModel) && !TextUtils.equals(Account.getInstance().getUserId(), meta.id) ? 2 : 1;
            }
        }

        class ParticipantViewHolder extends RecyclerView.ViewHolder{
            SimpleDraweeView avatar;
            TextView nameView;
            TextView roleView;
            /**
             * Avatar, name and role views are looked up once per inflated row; all three layouts
             * share this holder.
             */
            private ParticipantViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.avatar);
                nameView = itemView.findViewById(R.id.tv_name);
                roleView = itemView.findViewById(R.id.tv_role);
            }
        }
    }
}
