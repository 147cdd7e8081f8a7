/*
 * A side or bottom panel listing the principal ids from the channel's apply list. loadApplyList
 * fetches that list for ChannelManager's session id and refills principalIds in place. It then
 * passes the list to the activity and the adapter and shows the dialog. onCreate gives the adapter
 * this same list, so a load done before the first show still reaches it. The context must be an
 * AgoraVideoChannelActivity, which supplies the progress indicator, the toasts and the update
 * callback.
 */
package com.pelvara.app.oa.agora.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.adapter.VideoChannelApplyAdapter;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoApplyDialog extends Dialog {

    private AgoraVideoChannelActivity activity;
    private VideoChannelApplyAdapter adapter;
    private boolean rightSide;
    private List<Long> principalIds;

    public VideoApplyDialog(@NonNull Context context, boolean isRightSide) {
        super(context, R.style.Theme_Agora_Dialog);
        // The cast throws ClassCastException for any other context.
        activity = (AgoraVideoChannelActivity) context;
        rightSide = isRightSide;
        principalIds = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_apply_dialog);
        applyLayout(rightSide);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_apply);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChannelApplyAdapter(activity);
        adapter.setApplyIds(principalIds);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Right side gives a full-height panel 400 dp wide on the right. Otherwise the panel is full
     * width and 400 dp high at the bottom. Both cases use the same window animation style.
     */
    public void applyLayout(boolean rightSide) {
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams attr = window.getAttributes();

        if (rightSide) {
            attr.gravity = Gravity.RIGHT;
            attr.width = Utils.dpToPx(400);
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            attr.gravity = Gravity.BOTTOM;
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = Utils.dpToPx(400);
        }
        window.setAttributes(attr);
    }

    public void loadApplyList() {
        activity.showDialog();
        // The session id is appended as the last path segment, and the request is tagged with this
        // dialog.
        PelvaraRestClient.getRequest("agora/broadcast/apply_list/" + ChannelManager.getInstance().getSessionId())
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<List<Principal>>>() {
            @Override
            public void onSuccess(WbgResponse<List<Principal>> response) {
                activity.dismissDialog();
                // The list is cleared and refilled in place, so the adapter and the activity,
                // which may hold this same list, see the new contents. Null data leaves the list
                // empty.
                principalIds.clear();
                if (response.data != null) {
                    for (Principal username : response.data) {
                        principalIds.add(username.principalId);
                    }
                }
                activity.updateApply(principalIds);
                // The adapter exists only after onCreate, which runs on the first show. Until
                // then, onCreate picks up the same list when it creates the adapter.
                if (adapter != null) {
                    adapter.setApplyIds(principalIds);
                }
                // The dialog opens only on success. On error, the progress indicator is hidden and
                // the server message is shown as a toast instead.
                VideoApplyDialog.this.show();
            }

            @Override
            public void onError(String errorCode, String message) {
                activity.dismissDialog();
                activity.showToast(message);
            }
        });
    }

    public void refreshList() {
        // Redraws only while the dialog is showing and the adapter exists. It does not refetch.
        if (isShowing() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<Long> getPrincipalIds() {
        // Returns the live list, not a copy, so its contents change with each successful load.
        return principalIds;
    }
}
