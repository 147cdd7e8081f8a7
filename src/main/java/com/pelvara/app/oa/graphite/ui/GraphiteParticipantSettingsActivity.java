/*
 * Lets a shared document's creator review who may edit it and who may only view it, change that,
 * and send the new lists to the server. The activity reads the document model from its launch
 * intent. Its adapter keeps an editable copy of that model plus an ordered map of user records
 * that drives the rows. Tapping the header opens the contact picker to add or drop users, and
 * tapping a row opens an action sheet to change that user's role or remove them; both mark the
 * screen as changed. Saving, from the menu or the back prompt, posts the copy's lists and
 * broadcasts the returned model on the EventBus.
 */
package com.pelvara.app.oa.graphite.ui;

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
import com.pelvara.app.oa.graphite.model.EventGraphiteUpdateInfo;
import com.pelvara.app.oa.graphite.model.GraphiteEditorCreateRequestBody;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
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

public class GraphiteParticipantSettingsActivity extends BaseActivity {
    /**
     * Launches the screen with the model serialized into the "model" extra, which
     * setupRecyclerView reads back under the same key.
     */
    public static void start(Context context, GraphiteEditorModel model) {
        Intent intent = new Intent(context, GraphiteParticipantSettingsActivity.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    private GraphiteEditorModel model;
    /**
     * Set by the adapter whenever a picker choice or action sheet item alters the participant
     * lists; onBackPressed reads it to decide whether to ask about saving.
     */
    private boolean hasChanges = false;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_participant_settings_activity);
        // Binding must follow setContentView so recyclerView can be found, and must come before
        // setupRecyclerView uses it.
        ButterKnife.bind(this);
        initToolbar();
        setTitle("协作者");
        // setupRecyclerView also loads model, which onCreateOptionsMenu later reads for the
        // creator check, so it has to run here in onCreate.
        setupRecyclerView();
        PelvaraAgent.trackEvent("M00124");
    }

    private void setupRecyclerView() {
        // The model must be read before the adapter is built, because the adapter's field
        // initializer copies it and its constructor reads its user lists.
        model = (GraphiteEditorModel) getIntent().getSerializableExtra("model");
        recyclerView.setAdapter(new ParticipantAdapter());
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    boolean isCreator(GraphiteEditorModel model) {
        // An empty creatorId yields false, so an empty current user id never counts as the
        // creator.
        return !TextUtils.isEmpty(model.creatorId) && TextUtils.equals(model.creatorId, Account.getInstance().getUserId());
    }

    @Override
    public void onBackPressed() {
        if (hasChanges) {
            // Choosing save finishes only after the update succeeds, since submitUpdate calls its
            // callback only from onSuccess; on failure a toast is shown and the screen stays open
            // with the edits intact.
            new MaterialDialog.Builder(this).content("协作者信息已经变更，是否保存?").positiveColor(getResources().getColor(R.color.design_blue)).positiveText("保存").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    submitUpdate(new Callback<GraphiteEditorModel>() {
                        @Override
                        public void onResult(GraphiteEditorModel graphiteEditorModel) {
                            finish();
                        }
                    });
                }
            }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Discarding leaves the server untouched, since only the adapter's
                    // editingModel held the edits.
                    dialog.dismiss();
                    finish();
                }
            })
                    .build()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the adapter's current collator and view-only lists along with the model's name, share
     * type and type, and hands the server's returned model to callback only on success.
     */
    private void submitUpdate(final Callback<GraphiteEditorModel> callback) {
        showDialog(300L);

        // Index 0 holds the collator ids and index 1 the view-only ids, as filled in by
        // getParticipantLists.
        SparseArray<List<String>> lists = ((ParticipantAdapter) recyclerView.getAdapter()).getParticipantLists();

        // The name goes through NetDiskFileUtils.stripExtension, while share type and type come
        // unchanged from the launch model.
        final GraphiteEditorCreateRequestBody body = GraphiteEditorCreateRequestBody.newBuilder()
                .name(NetDiskFileUtils.stripExtension(model.name)).collators(lists.get(0)).readableUsers(lists.get(1))
                .shareType(model.shareType).type(model.type).build();

        PelvaraRestClient.postRequest(String.format("api/v2/editor/update/%s", model.fileId)).setTag(this).setJsonBody(Convert.toJson(body))
                .enqueue(new WbgResponseCallback<WbgResponse<GraphiteEditorModel>>() {
                    // The callback runs first; the EventGraphiteUpdateInfo post then carries the
                    // returned model to other subscribers regardless of what the callback did.
                    @Override
                    public void onSuccess(WbgResponse<GraphiteEditorModel> response) {
                        callback.onResult(response.data);
                        PelvaraAgent.trackTimedEvent("M10610");
                        EventBus.getDefault().post(new EventGraphiteUpdateInfo(response.data));
                    }

                    @Override
                    public void onError(String code, String msg) {
                        showToast("修改失败: " + msg);
                    }

                    // Runs after both success and error, so the progress dialog is always hidden.
                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu_create, menu);

        // The done item is hidden for anyone but the creator, so only the creator can save from
        // the menu.
        if (!isCreator(model))
            setMenuItemVisible(menu.findItem(R.id.done), false);

        return true;
    }

    @Override
    public boolean onOptionsItemSingleSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            submitUpdate(new Callback<GraphiteEditorModel>() {
                @Override
                public void onResult(GraphiteEditorModel graphiteEditorModel) {
                    showToast("修改成功");
                    finish();
                }
            });
            return true;
        }
        // Any other item goes to the framework's onOptionsItemSelected.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps three linked structures: editingModel is the working copy, userMetas maps user id to
     * record in row order, and displayedUsers is a positional list of the map's values that
     * refreshUsers rebuilds after each change.
     */
    class ParticipantAdapter extends RecyclerView.Adapter {

        /**
         * Turns stored string ids into the Long ids the contact picker uses; a string that won't
         * parse becomes 0.
         */
        CollectionUtils.Converter<String, Long> stringToLong = new CollectionUtils.Converter<String, Long>() {
            @Override
            public Long convert(String s) {
                try {
                    return Long.valueOf(s);
                } catch (Exception e) {
                    return 0L;
                }
            }
        };

        /**
         * Turns picker ids back into the string keys used by userMetas and the model's id lists.
         */
        CollectionUtils.Converter<Long, String> longToString = new CollectionUtils.Converter<Long, String>() {
            @Override
            public String convert(Long l) {
                try {
                    return String.valueOf(l);
                } catch (Exception e) {
                    return "";
                }
            }
        };

        /**
         * All edits go to this copy, leaving model as the state loaded from the intent;
         * submitUpdate sends the copy's lists.
         */
        private GraphiteEditorModel editingModel = model.shadowCopy();
        /**
         * LinkedHashMap keeps insertion order, which becomes row order; a key put again keeps its
         * first position but takes the new value.
         */
        private Map<String, UserMeta> userMetas = new LinkedHashMap<>();
        /**
         * Rows are looked up by position here while getItemCount counts userMetas, so refreshUsers
         * must run after every change to the map.
         */
        private List<UserMeta> displayedUsers;

        ParticipantAdapter() {
            // Only the creator gets the header row; its key "0" maps to null, and null is what
            // getItemViewType reads as the header.
            if (isCreator(model))
                userMetas.put("0", null); // header
            // The creator row comes next, then collators, then view-only users. A user found in
            // both lists keeps the collator position but holds the view-only record; for example,
            // collators [a, b] and viewers [b, c] give rows header, creator, a, b, c.
            userMetas.put(model.creatorId, model.creatorInfo);
            if (model.collatorsInfo != null)
                for (UserMeta user : model.collatorsInfo)
                    userMetas.put(user.id, user);
            if (model.readableUsersInfo != null)
                for (UserMeta user : model.readableUsersInfo)
                    userMetas.put(user.id, user);
            displayedUsers = new LinkedList<>(userMetas.values());
        }

        @Override
        public int getItemCount() {
            return userMetas.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createParticipantViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ParticipantViewHolder) holder, position);
        }

        // 0: header, 1: read-only row, 2: row the creator may edit
        @Override
        public int getItemViewType(int position) {
            UserMeta userMeta = displayedUsers.get(position);
            if (userMeta == null) {
                return 0;
            }
            // The creator sees every other user as editable (type 2); the creator's own row and
            // every row shown to a non-creator are read-only (type 1).
            return isCreator(model) && !TextUtils.equals(Account.getInstance().getUserId(), userMeta.id) ? 2 : 1;
        }

        SparseArray<List<String>> getParticipantLists() {
            // Returns editingModel's own lists rather than copies, so they reflect every edit made
            // so far.
            SparseArray<List<String>> lists = new SparseArray<>();
            lists.put(0, editingModel.collators);
            lists.put(1, editingModel.readableUsers);
            return lists;
        }

        private void refreshUsers() {
            displayedUsers.clear();
            displayedUsers.addAll(userMetas.values());
        }

        private ActionSheetAlertDialog actionSheet;

        public ParticipantViewHolder createParticipantViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                ParticipantViewHolder holder = new ParticipantViewHolder(LayoutInflater.from(GraphiteParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_header, parent, false));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // Seeds the picker with every id in either list, so current participants
                        // start selected; the creator is included only if listed there.
                        List<Long> editingIds = new ArrayList<>();
                        editingIds.addAll(CollectionUtils.convertAll(editingModel.collators, stringToLong));
                        editingIds.addAll(CollectionUtils.convertAll(editingModel.readableUsers, stringToLong));

                        ContactBookParam params = ContactBookParam.buildMultiSelectParam("添加协作者", editingIds, new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> list, int i) {
                                // ids becomes the users who were listed but are no longer
                                // selected. For example, collators [1, 2], viewers [3] and
                                // selection [2, 3, 4] leave ids [1].
                                List<Long> ids = CollectionUtils.convertAll(editingModel.readableUsers, stringToLong);
                                ids.addAll(CollectionUtils.convertAll(editingModel.collators, stringToLong));
                                ids.removeAll(list);

                                if (!CollectionUtils.isNullOrEmptyList(ids))
                                    hasChanges = true;

                                // Each dropped user is removed from both id lists, both record
                                // lists and the map, so no row or request entry remains for them.
                                for (Long id : ids) {
                                    String userId = longToString.convert(id);
                                    UserMeta meta = userMetas.get(userId);
                                    editingModel.readableUsersInfo.remove(meta);
                                    editingModel.collatorsInfo.remove(meta);
                                    editingModel.readableUsers.remove(userId);
                                    editingModel.collators.remove(userId);
                                    userMetas.remove(userId);
                                    refreshUsers();
                                }
                                // A selected id not yet in the map is added as a collator with a
                                // record built from its id, so new users start with edit rights;
                                // in the example above 4 is added, while 2 and 3 keep their roles.
                                for (Long id : list) {
                                    String userId = longToString.convert(id);
                                    if (!userMetas.containsKey(userId)) {
                                        hasChanges = true;
                                        UserMeta meta = UserMetaUtils.userMetaFromId(id);
                                        editingModel.collators.add(userId);
                                        editingModel.collatorsInfo.add(meta);
                                        userMetas.put(userId, meta);
                                        refreshUsers();
                                    }
                                }

                                // One full refresh covers all the removals and additions made in
                                // this callback.
                                notifyDataSetChanged();
                                return true;
                            }
                        });
                        ContactBookActivity.runActivity(GraphiteParticipantSettingsActivity.this, params);
                    }
                });
                return holder;
            } else if (viewType == 1) {
                ParticipantViewHolder holder = new ParticipantViewHolder(LayoutInflater.from(GraphiteParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_item_uneditable, parent, false));
                holder.itemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {

                    }
                });
                return holder;
            } else {
                // Editable rows get their click listener in bindViewHolder, where the bound holder
                // is available.
                return new ParticipantViewHolder(LayoutInflater.from(GraphiteParticipantSettingsActivity.this).inflate(R.layout.editor_participant_settings_item_editable, parent, false));
            }
        }

        public void bindViewHolder(final ParticipantViewHolder holder, int rawPosition) {
            // Header rows (type 0) match neither branch below and keep the header layout as
            // inflated.
            UserMeta userMeta = displayedUsers.get(rawPosition);
            if (getItemViewType(rawPosition) == 1) {
                // The creator's row shows the creator record from the launch model with the owner
                // label; other read-only rows take their role from the working collator list.
                if (TextUtils.equals(userMeta.id, model.creatorId)) {
                    holder.avatar.setImageURI(UserMetaUtils.getAvatarUrl(model.creatorInfo));
                    holder.name.setText(UserMetaUtils.getDisplayName(model.creatorInfo));
                    holder.role.setText("所有者");
                } else {
                    holder.avatar.setImageURI(UserMetaUtils.getAvatarUrl(userMeta));
                    holder.name.setText(UserMetaUtils.getDisplayName(userMeta));
                    holder.role.setText(CollectionUtils.containsItem(editingModel.collators, userMeta.id) ? "可以编辑" : "只能查看");
                }
            } else if (getItemViewType(rawPosition) == 2) {
                if (userMeta == null) {
                    return;
                }
                holder.avatar.setImageURI(UserMetaUtils.getAvatarUrl(userMeta));
                holder.name.setText(UserMetaUtils.getDisplayName(userMeta));
                // Role text comes from editingModel, so it shows unsaved changes.
                holder.role.setText(CollectionUtils.containsItem(editingModel.collators, userMeta.id) ? "可以编辑" : "只能查看");

                View.OnClickListener listener;
                if (holder.itemView.getTag(R.id.item_view) == null) {
                    listener = new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            ActionSheetItem item1 = new ActionSheetItem("可以编辑", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View view, Dialog dialog) {
                                    // The user is found by the holder's adapter position at click
                                    // time, not the bound position, because earlier removals may
                                    // have shifted this row.
                                    UserMeta userMeta = displayedUsers.get(holder.getAdapterPosition());
                                    // Only a view-only user is moved, so choosing this for an
                                    // existing collator changes nothing and leaves hasChanges as
                                    // it was.
                                    if (CollectionUtils.containsItem(editingModel.readableUsers, userMeta.id)) {
                                        hasChanges = true;
                                        editingModel.readableUsersInfo.remove(userMeta);
                                        editingModel.collatorsInfo.add(userMeta);
                                        editingModel.readableUsers.remove(userMeta.id);
                                        editingModel.collators.add(userMeta.id);
                                        holder.role.setText("可以编辑");
                                    }
                                }
                            });
                            ActionSheetItem item2 = new ActionSheetItem("只能查看", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View view, Dialog dialog) {
                                    UserMeta userMeta = displayedUsers.get(holder.getAdapterPosition());
                                    // Mirrors the edit item: only a current collator is moved to
                                    // view-only.
                                    if (CollectionUtils.containsItem(editingModel.collators, userMeta.id)) {
                                        hasChanges = true;
                                        editingModel.collatorsInfo.remove(userMeta);
                                        editingModel.readableUsersInfo.add(userMeta);
                                        editingModel.collators.remove(userMeta.id);
                                        editingModel.readableUsers.add(userMeta.id);
                                        holder.role.setText("只能查看");
                                    }
                                }
                            });
                            ActionSheetItem item3 = new ActionSheetItem("移除", new ActionSheetItem.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(View view, Dialog dialog) {
                                    hasChanges = true;
                                    int position = holder.getAdapterPosition();
                                    UserMeta userMeta = displayedUsers.get(position);
                                    // The map and displayedUsers are updated before the notify
                                    // calls, so the item count already matches when RecyclerView
                                    // asks for it.
                                    userMetas.remove(userMeta.id);
                                    refreshUsers();
                                    editingModel.collators.remove(userMeta.id);
                                    editingModel.readableUsers.remove(userMeta.id);
                                    editingModel.readableUsersInfo.remove(userMeta);
                                    editingModel.collatorsInfo.remove(userMeta);
                                    notifyItemRemoved(position);
                                    // Rebinding every row after the removed one keeps their shown
                                    // data in step with the shifted list.
                                    notifyItemRangeChanged(position, getItemCount() - position);
                                }
                            });
                            item3.setTextColorRes(R.color.text_red);
                            List<ActionSheetItem> items = new ArrayList<>(3);
                            items.add(item1);
                            items.add(item2);
                            items.add(item3);
                            // A new sheet is built on each tap and replaces the previous one held
                            // in actionSheet.
                            actionSheet = new ActionSheetAlertDialog(GraphiteParticipantSettingsActivity.this, items, true);
                            actionSheet.setDismissOnItemClick(true);
                            actionSheet.show();
                        }
                    };
                    holder.itemView.setTag(Integer.valueOf(R.id.item_view));
                } else {
                    listener = (View.OnClickListener) holder.itemView.getTag(R.id.item_view);
                }

                holder.itemView.setOnClickListener(listener);
            }
        }

        /**
         * One holder class serves all three layouts; a field stays null when its layout lacks the
         * matching id, since findViewById returns null there.
         */
        class ParticipantViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView avatar;
            TextView name;
            TextView role;

            private ParticipantViewHolder(View itemView) {
                super(itemView);
                avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                role = (TextView) itemView.findViewById(R.id.tv_role);
            }
        }
    }
}
