/*
 * A side or bottom panel listing the hand-up ids of the current channel. loadHandUpList requests
 * the list for ChannelManager's session id and replaces handUpIds with the result. It then passes
 * the list to the activity and, once the adapter exists, to the adapter, and shows the dialog.
 * onCreate gives the adapter whatever list handUpIds holds at that moment, so a load done before
 * the first show still reaches it. The context must be an AgoraVideoChannelActivity for the
 * progress indicator, the toasts and the update callback.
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
import com.pelvara.app.oa.agora.adapter.VideoChannelHandUpAdapter;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoHandUpDialog extends Dialog {

    private AgoraVideoChannelActivity activity;
    private VideoChannelHandUpAdapter adapter;
    private boolean rightSide;
    private List<Long> handUpIds;

    public VideoHandUpDialog(@NonNull Context context, boolean isRightSide) {
        super(context, R.style.Theme_Agora_Dialog);
        // The cast fails with ClassCastException for any other context type.
        activity = (AgoraVideoChannelActivity) context;
        rightSide = isRightSide;
        handUpIds = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_hand_up_dialog);
        applyLayout(rightSide);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_hands);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChannelHandUpAdapter(activity);
        adapter.setHandUpIds(handUpIds);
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
     * width and 400 dp tall at the bottom, with the same window animation style in both cases.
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

    public void loadHandUpList() {
        activity.showDialog();
        // The session id is sent as the channelId parameter rather than in the path, and the
        // request is tagged with this dialog.
        PelvaraRestClient.getRequest("agora/broadcast/hand_up/list")
                .setTag(this)
                .addParam("channelId", ChannelManager.getInstance().getSessionId())
                .enqueue(new WbgResponseCallback<WbgResponse<VideoDataInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataInfo> response) {
                        activity.dismissDialog();
                        // The field is replaced, not refilled. Anyone holding the previous list
                        // keeps its old contents, which is why the new list is handed to the
                        // activity and the adapter explicitly. Missing data or a missing
                        // handUpList gives a fresh empty list.
                        handUpIds = response.data != null && response.data.handUpList != null
                                ? response.data.handUpList : new ArrayList<Long>();
                        activity.updateHandUp(handUpIds);
                        // The adapter is null until onCreate has run. Until then, the field itself
                        // carries the new list into onCreate.
                        if (adapter != null) {
                            adapter.setHandUpIds(handUpIds);
                        }
                        // The dialog is shown only on success. On error, the progress indicator is
                        // dismissed and the server message is shown as a toast.
                        VideoHandUpDialog.this.show();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        activity.dismissDialog();
                        activity.showToast(message);
                    }
                });
    }

    public void refreshList() {
        // Only redraws while the dialog is showing and the adapter exists. It does not fetch
        // again.
        if (isShowing() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<Long> getHandUpIds() {
        // Returns the list from the latest successful load, or the initial empty list if no load
        // has succeeded yet.
        return handUpIds;
    }
}
