/*
 * Shows a list of log entries in a cancelable dialog docked on the right edge or along the bottom
 * of the screen. The caller picks the side in the constructor, then calls setLogInfo, which stores
 * the entries and shows the dialog. On the first show, onCreate builds the list and hands it the
 * stored entries. Later calls push new entries straight into the existing adapter.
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
import com.pelvara.app.oa.agora.adapter.VideoChannelLogAdapter;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class VideoLogDialog extends Dialog {

    private boolean alignRight;
    private VideoChannelLogAdapter adapter;
    /**
     * Holds the entries until onCreate creates the adapter; null until setLogInfo is first called.
     */
    private List<LogInfo.LogModel> logs;

    public VideoLogDialog(@NonNull Context context, boolean alignRight) {
        super(context, R.style.Theme_Agora_Dialog);
        this.alignRight = alignRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_log_dialog);
        updateLayout(alignRight);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_logs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VideoChannelLogAdapter(getContext());
        adapter.setData(logs);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Right-aligned mode makes a full-height side panel 400dp wide; otherwise the panel is full
     * width and 400dp tall at the bottom. The window animation style is set again on each call.
     */
    public void updateLayout(boolean alignRight) {
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        if (alignRight) {
            params.gravity = Gravity.RIGHT;
            params.width = Utils.dpToPx(400.0F);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = Utils.dpToPx(400.0F);
        }
        window.setAttributes(params);
    }

    public void setLogInfo(LogInfo logInfo) {
        this.logs = logInfo.logs;
        // The adapter is null before the first show because onCreate has not run yet; onCreate
        // then picks the entries up from the logs field.
        if (adapter != null) {
            adapter.setData(logs);
        }
        show();
    }

}
