/*
 * Shows editor documents in a recycler list, one row per model, with a file-type icon, name,
 * creator, update time and a menu button. onCreateViewHolder and onBindViewHolder forward to
 * createItemViewHolder and bindItemView, which read the data list kept by the base adapter. Each
 * row view gets its menu and click listeners once, stores them in view tags and reuses them when
 * rebound. Because the listeners outlive any one binding, they look the model up through
 * getAdapterPosition at click time. Deletion sends a server request and, on success, removes the
 * model from data and notifies the adapter.
 */
package com.pelvara.app.oa.editor.ui;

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
import com.pelvara.app.oa.editor.model.EditorModel;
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

import java.util.ArrayList;
import java.util.List;

/**
 * View Adapter
 */

class EditorAdapter  extends BaseRecyclerAdapter<EditorModel, RecyclerView.ViewHolder> {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only factory here and always returns
        // this adapter's ViewHolder.
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    EditorAdapter(Context mContext, List<EditorModel> data) {
        super(mContext, data);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attach false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.editor_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Fills the row from data at position and attaches the cached or newly built listeners to the
     * menu button and the whole row.
     */
    public void bindItemView(final ViewHolder holder, int position) {
        final EditorModel model = data.get(position);
        String name = model.name;
        holder.icon.setImageURI("res:///" + FileTools.getOfficeFileIcon(name));
        holder.tvName.setText(name);
        // The creator line is HTML with the creator's display name in a coloured font tag; a null
        // creatorInfo shows a fixed system label instead.
        holder.tvFrom.setText(Html.fromHtml(String.format("由 <font color=\"#ffc85a\">%s</font> 创建",
                (model.creatorInfo == null ? "系统" : UserMetaUtils.getDisplayName(model.creatorInfo)))));
        holder.tvTime.setText(DateUtils.formatSmartTime(model.updatedAt));
        View.OnClickListener listener;
        // The R.id.btn_right tag on the row view caches the menu listener, so a recycled view
        // reuses its listener instead of getting a new one on every bind.
        if (holder.itemView.getTag(R.id.btn_right) == null) {
            listener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The collaborators entry is always offered and opens the participant settings
                    // for the current model.
                    List<ActionSheetItem> actions = new ArrayList<>();
                    actions.add(new ActionSheetItem("协作者", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, Dialog sheetDialog) {
                            EditorParticipantSettingsActivity.start(context, data.get(holder.getAdapterPosition()));
                        }
                    }));
                    // Public link, rename and delete are added only when creatorId is non-empty
                    // and equals the signed-in user's id; other users see only the collaborators
                    // entry.
                    if (!TextUtils.isEmpty(data.get(holder.getAdapterPosition()).creatorId) &&
                            TextUtils.equals(data.get(holder.getAdapterPosition()).creatorId, Account.getInstance().getUserId())) {
                        actions.add(new ActionSheetItem("公开链接设置", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Dialog sheetDialog) {
                                EditorDocumentLinkPublicSettingsActivity.start(context, data.get(holder.getAdapterPosition()));
                            }
                        }));
                        actions.add(new ActionSheetItem("重命名", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Dialog sheetDialog) {
                                // Passing a model starts EditorDocumentCreateActivity in rename
                                // mode.
                                EditorDocumentCreateActivity.rename(context, getItem(holder.getAdapterPosition()));
                            }
                        }));
                        actions.add(new ActionSheetItem("删除", new ActionSheetItem.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, Dialog sheetDialog) {
                                // Deletion asks for confirmation first, with the positive button
                                // coloured red.
                                new MaterialDialog.Builder(context)
                                        .content("确定删除 " + data.get(holder.getAdapterPosition()).name + " 吗?")
                                        .positiveColor(context.getResources().getColor(R.color.design_text_red))
                                        .positiveText("删除")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The progress dialog is shown only when the context
                                                // is a BaseActivity; onFinish hides it under the
                                                // same check.
                                                if (context instanceof BaseActivity) {
                                                    ((BaseActivity) context).showDialog();
                                                }
                                                // The model is captured before the request so the
                                                // response handler can find it again after the list
                                                // may have changed.
                                                final EditorModel target = data.get(holder.getAdapterPosition());
                                                // Sends DELETE editor/delete/{fileId} with an empty
                                                // JSON body, tagged with the context.
                                                PelvaraRestClient.deleteRequest(String.format("editor/delete/%s", target.fileId))
                                                        .setTag(context)
                                                        .setJsonBody("")
                                                        .enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
                                                            @Override
                                                            public void onSuccess(WbgResponse<Void> response) {
                                                                try {
                                                                    // the row is looked up again because the holder may have been recycled
                                                                    int removedPosition = data.indexOf(target);
                                                                    // If the model is no longer in data, indexOf returns
                                                                    // -1 and remove throws; the catch turns that into a
                                                                    // toast asking the user to refresh by hand.
                                                                    data.remove(removedPosition);
                                                                    notifyItemRemoved(removedPosition);
                                                                    // Rebinds the rows from the removed index onward so
                                                                    // the positions they show stay current.
                                                                    notifyItemRangeChanged(removedPosition, getItemCount());
                                                                } catch (Exception e) {
                                                                    Toast.makeText(context, "刷新失败，请手动刷新", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(String code, String desc) {
                                                                // On failure the list is left unchanged.
                                                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                                            }

                                                            @Override
                                                            public void onFinish() {
                                                                if (context instanceof BaseActivity) {
                                                                    ((BaseActivity) context).dismissDialog();
                                                                }
                                                            }
                                                        });
                                            }
                                        })
                                        .negativeText("取消")
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .build().show();
                            }
                        }).setTextColorRes(R.color.red_text));
                    }
                    ActionSheetAlertDialog actionSheetAlertDialog = new ActionSheetAlertDialog(context, actions, true);
                    // The sheet closes after any item is clicked.
                    actionSheetAlertDialog.setDismissOnItemClick(true);
                    actionSheetAlertDialog.show();

                }
            };
            holder.itemView.setTag(R.id.btn_right, listener);
        } else {
            listener = (View.OnClickListener) holder.itemView.getTag(R.id.btn_right);
        }
        holder.btnRight.setOnClickListener(listener);
        // Same caching for the row click listener, stored under the R.id.rl_item tag.
        if (holder.itemView.getTag(R.id.rl_item) == null) {
            listener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    EditorModel __model = data.get(holder.getAdapterPosition());
                    // Defaults to read-only. If the check below throws, for example when collators
                    // is null, the file opens read-only.
                    boolean isWritable = false;
                    try {
                        // Writable when the current user is the creator or is listed in collators.
                        isWritable = TextUtils.equals(__model.creatorId, Account.getInstance().getUserId()) || __model.collators.contains(Account.getInstance().getUserId());
                    } catch (Exception e) {
                    }
                    // Opens the file editor with the file id, name and the writable flag computed
                    // above.
                    NDFileEditActivity.start(context, data.get(holder.getAdapterPosition()).fileId, data.get(holder.getAdapterPosition()).name, isWritable);
                }
            };
            holder.itemView.setTag(R.id.rl_item, listener);
        } else {
            listener = (View.OnClickListener) holder.itemView.getTag(R.id.rl_item);
        }
        holder.itemView.setOnClickListener(listener);
    }

    /**
     * Fields are package-private so the binding class can assign them directly.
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
        @BindView(R.id.btn_right)
        ImageView btnRight;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; bindItemView relies on them being set
            // here.
            ButterKnife.bind(this, itemView);
        }

    }
}
