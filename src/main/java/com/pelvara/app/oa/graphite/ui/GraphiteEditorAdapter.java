/*
 * Shows a RecyclerView list of GraphiteEditorModel items, each row with a file-type icon, name,
 * creator line and update time, and gives each row two click actions. The row's right button opens
 * an action sheet. Every user gets the participant settings entry, and the creator also gets
 * public-link settings, rename and delete. Delete asks for confirmation, sends a DELETE request
 * and removes the row on success. Tapping the row itself opens NDFileEditActivity with a flag
 * saying whether the current user may edit. Listeners are built once per item view and look up the
 * model by the holder's current adapter position at click time, so they stay correct after the
 * view is rebound to another row.
 */
package com.pelvara.app.oa.graphite.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Items live in the inherited data list and are read with the inherited context. Binding casts
 * every entry to GraphiteEditorModel without checking.
 */
class GraphiteEditorAdapter extends BaseRecyclerAdapter {
    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    GraphiteEditorAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * viewType is ignored, so all rows share the single editor_list_item layout.
     */
    public ViewHolder createItemHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.editor_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem (final ViewHolder holder, int position) {
        // position is used only for this binding; later clicks use the adapter position instead.
        final GraphiteEditorModel model = (GraphiteEditorModel) data.get(position);
        String iconName = model.name;
        holder.icon.setImageURI("res:///" + FileTools.getOfficeFileIcon(iconName));
        holder.tvName.setText(model.name);
        // Items without creatorInfo show a fixed label in place of a creator name.
        String fromName = model.creatorInfo == null ? "系统" : UserMetaUtils.getDisplayName(model.creatorInfo);
        // The creator name is placed inside a coloured font tag and rendered through
        // Html.fromHtml.
        holder.tvFrom.setText(Html.fromHtml(String.format("由 <font color=\"#ffc85a\">%s</font> 创建", fromName)));

        holder.tvTime.setText(DateUtils.formatSmartTime(model.updatedAt));

        // Listeners are cached on the item view so they are created once per view
        View.OnClickListener listener;
        // The tag keyed by R.id.btn_right holds the cached listener; null means this item view has
        // not been bound before.
        if (holder.itemView.getTag(R.id.btn_right) == null) {
            listener = new OnSingleClickListener() {
                @Override
                public void onSingleClick (View v) {
                    List<ActionSheetItem> actionSheetItems = new ArrayList<>();
                    actionSheetItems.add(new ActionSheetItem("协作者", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick (View itemView, Dialog sheetDialog) {
                            // Every handler re-reads the model by holder.getAdapterPosition() at
                            // click time rather than capturing the model bound here, because the
                            // cached listener outlives the first binding.
                            GraphiteParticipantSettingsActivity.start(context, (GraphiteEditorModel) data.get(holder.getAdapterPosition()));
                        }
                    }));
                    // The owner entries are added only when creatorId is non-empty and equals the
                    // logged-in user's id. Otherwise the sheet holds just the participant entry.
                    if (!TextUtils.isEmpty(((GraphiteEditorModel) data.get(holder.getAdapterPosition())).creatorId)
                            && TextUtils.equals(((GraphiteEditorModel) data.get(holder.getAdapterPosition())).creatorId, Account.getInstance().getUserId())
                            ) {
                        actionSheetItems.add(new ActionSheetItem("公开链接设置", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick (View itemView, Dialog sheetDialog) {
                                GraphiteEditorLinkPublicSettingsActivity.start(context, (GraphiteEditorModel) data.get(holder.getAdapterPosition()));
                            }
                        }));
                        actionSheetItems.add(new ActionSheetItem("重命名", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick (View itemView, Dialog sheetDialog) {
                                // Rename reads the item through getItem rather than data.get, and
                                // opens the create screen in rename mode.
                                GraphiteEditorCreateActivity.rename(context, (GraphiteEditorModel) GraphiteEditorAdapter.this.getItem(holder.getAdapterPosition()));
                            }
                        }));
                        actionSheetItems.add(new ActionSheetItem("删除", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick (View itemView, Dialog sheetDialog) {
                                new MaterialDialog
                                        .Builder(context)
                                        .content("确定删除 " + ((GraphiteEditorModel) data.get(holder.getAdapterPosition())).name + " 吗?")
                                        .positiveColor(context.getResources().getColor(R.color.design_text_red))
                                        .positiveText("删除").onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick (@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The progress dialog is shown only when the context is a
                                        // BaseActivity, and onFinish hides it under the same
                                        // check.
                                        if (context instanceof BaseActivity) {
                                            ((BaseActivity) context).showDialog();
                                        }
                                        // The model is captured before the request so that
                                        // onSuccess can look it up with indexOf, even if rows
                                        // shifted while the request ran.
                                        final GraphiteEditorModel deleted = (GraphiteEditorModel) data.get(holder.getAdapterPosition());
                                        PelvaraRestClient
                                                .deleteRequest(String.format("api/v2/editor/delete/%s", deleted.fileId))
                                                .setTag(context).setJsonBody("")
                                                .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                                                    @Override
                                                    public void onSuccess (WbgResponse<Void> response) {
                                                        try {
                                                            // Order matters: remove from the list, then notify
                                                            // the removal, then rebind the following rows so
                                                            // their positions update. If the file is no longer
                                                            // in the list, indexOf gives -1 and remove
                                                            // throws. The catch turns that into a prompt to
                                                            // refresh by hand.
                                                            int removedPos = data.indexOf(deleted);
                                                            data.remove(removedPos);
                                                            notifyItemRemoved(removedPos);
                                                            // Rebinds every row from the removed index to the
                                                            // end. For example, with five rows and index 1
                                                            // removed, four rows remain and rows 1 to 3 are
                                                            // refreshed.
                                                            notifyItemRangeChanged(removedPos, getItemCount() - removedPos);
                                                            PelvaraAgent.trackTimedEvent("M10612");
                                                        } catch (Exception e) {
                                                            Toast.makeText(context, "刷新失败，请手动刷新", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError (String code, String msg) {
                                                        // On error the list stays as it was and only a toast
                                                        // is shown.
                                                        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onFinish () {
                                                        // Hides the progress dialog that was shown before
                                                        // the request.
                                                        if (context instanceof BaseActivity) {
                                                            ((BaseActivity) context).dismissDialog();
                                                        }
                                                    }
                                                });
                                    }
                                })
                                        .negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick (@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).build().show();
                            }

                        }).setTextColorRes(R.color.red_text));
                    }
                    // The sheet is built fresh on each tap, so the owner entries reflect the
                    // current user and item every time.
                    ActionSheetAlertDialog sheetDialog = new ActionSheetAlertDialog(context, actionSheetItems, true);
                    sheetDialog.setDismissOnItemClick(true);
                    sheetDialog.show();
                }
            };
            holder.itemView.setTag(R.id.btn_right, listener);
        } else {
            listener = (View.OnClickListener) holder.itemView.getTag(R.id.btn_right);
        }
        holder.btnRight.setOnClickListener(listener);

        View.OnClickListener listener2;
        // Uses the same caching as the button listener, keyed by R.id.rl_item on the same item
        // view.
        if (holder.itemView.getTag(R.id.rl_item) == null) {
            listener2 = new OnSingleClickListener() {
                @Override
                public void onSingleClick (View v) {
                    GraphiteEditorModel model = (GraphiteEditorModel) data.get(holder.getAdapterPosition());
                    boolean isCollaborators;
                    // The user may edit when their id is in collators or they are the creator. If
                    // the check throws, for example on a null collators list, the user is treated
                    // as able to edit.
                    try {
                        isCollaborators = model.collators.contains(Account.getInstance().getUserId())
                                || TextUtils.equals(model.creatorId, Account.getInstance().getUserId());
                    } catch (Exception e) {
                        isCollaborators = true;
                    }
                    NDFileEditActivity.start(context,
                            ((GraphiteEditorModel) data.get(holder.getAdapterPosition())).fileId,
                            ((GraphiteEditorModel) data.get(holder.getAdapterPosition())).name,
                            isCollaborators, true);
                }
            };
            holder.itemView.setTag(R.id.rl_item, listener2);
        } else {
            listener2 = (View.OnClickListener) holder.itemView.getTag(R.id.rl_item);
        }
        // The whole item view, not a child view, receives the open-file listener.
        holder.itemView.setOnClickListener(listener2);
    }

    /**
     * ButterKnife fills these fields in the constructor through the binding class, whose lookups
     * throw if any id is missing.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        SimpleDraweeView icon;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_from)
        TextView tvFrom;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_yiqixie)
        TextView tvLable;
        @BindView(R.id.btn_right)
        ImageView btnRight;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
