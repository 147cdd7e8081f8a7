/*
 * Static helpers for drafts: two option dialogs that forward the picked row to a
 * DraftOptionInterface, a delete call that closes the calling activity, builders for create and
 * update requests, and a RefreshDraftList event that makes DraftBoxActivity reload. Dialog rows
 * are matched by position, so the order of strings passed to items() must match the branches in
 * each callback.
 */
package com.pelvara.app.oa.draft;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.draft.model.RefreshDraftList;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

public class DraftUtil {
    /**
     * Two rows: row 0 calls onDiscard and row 1 calls onSaveToDraft.
     */
    public static void showSaveDialog(Context context, final DraftOptionInterface listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).items(context.getString(R.string.draft_not_save), context.getString(R.string.draft_save_to_draftbox)).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    listener.onDiscard();
                } else if (position == 1) {
                    listener.onSaveToDraft();
                }

            }
        }).build();
        dialog.show();
    }

    /**
     * Three rows, mapped in order: 0 deletes the draft, 1 saves the changes, 2 discards them.
     */
    public static void showEditDialog(Context context, final DraftOptionInterface listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).items(context.getString(R.string.draft_delete_draft), context.getString(R.string.draft_save_change), context.getString(R.string.draft_abandon_change)).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                switch (position) {
                    case 0:
                        listener.onDeleteDraft();
                        break;
                    case 1:
                        listener.onSaveChange();
                        break;
                    case 2:
                        listener.onDiscard();
                        break;
                }
            }
        }).build();
        dialog.show();
    }

    /**
     * Deletes the draft with the given id on the server, then finishes the activity whether the
     * delete succeeded or not. On error the server message is toasted first. Only a success posts
     * the refresh event, so a listening DraftBoxActivity reloads its list.
     */
    public static void deleteDraft(final Activity activity, String id) {
        PelvaraRestClient.delete(activity, "draftBox/delete/" + id, null, null, new WbgResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String code, String msg) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onSuccess(WbgResponse<Void> data) {
                activity.finish();
                DraftUtil.postRefreshEvent();

            }
        });

    }

    /**
     * Only builds the request, so the caller must send it. The body is the draft as JSON; create
     * uses type 2 here, and update below uses type 3 with a different URL.
     */
    public static RequestBuilder createDraftRequest(Context context, DraftModel draft) {
        RequestBuilder builer = new RequestBuilder();
        builer.setType(2).setUrl("draftBox/create").setTag(context).setBody(Convert.toJson(draft));
        return builer;
    }

    public static RequestBuilder updateDraftRequest(Context context, DraftModel draft) {
        RequestBuilder builer = new RequestBuilder();
        builer.setType(3).setTag(context).setUrl("draftBox/update").setBody(Convert.toJson(draft));
        return builer;

    }

    /**
     * Received by DraftBoxActivity.onEventMainThread, which reloads the list.
     */
    public static void postRefreshEvent() {
        EventBus.getDefault().post(new RefreshDraftList());
    }

}
