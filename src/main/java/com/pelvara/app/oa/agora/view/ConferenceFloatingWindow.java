/*
 * Builds a screen-wide floating call banner whose background depends on the call mode and whose
 * label can be changed later. The constructor stores the application context and the mode, then
 * inflates and attaches the view in one pass. setText writes into the label that this pass finds.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.BaseFloatingWindow;
import com.pelvara.lib.sdk.utils.Utils;

public class ConferenceFloatingWindow extends BaseFloatingWindow {

    private Context appContext;
    private TextView textView;
    private int mode;

    public ConferenceFloatingWindow(Context context, int mode) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.mode = mode;
        // This must run after mode is assigned, because the background choice reads it.
        updatePosition();
    }

    private void updatePosition() {
        View view = LayoutInflater.from(appContext).inflate(R.layout.agora_floating_window, null);
        LinearLayout layout_window = (LinearLayout) view.findViewById(R.id.layout_floating_background);
        textView = (TextView) view.findViewById(R.id.tv_floating_text);
        // Mode 0 picks the voice background, and any other value picks the video one.
        if (mode == 0) {
            layout_window.setBackgroundResource(R.drawable.agora_floating_voice);
        } else {
            layout_window.setBackgroundResource(R.drawable.agora_floating_video);
        }
        // The cast binds before the division, so the height is the integer screen width divided by
        // 5 and truncated. For example, a screen 1080 px wide gives a window of 1080 x 216.
        attachView(view, (int) Utils.getScreenWidth(appContext), (int) Utils.getScreenWidth(appContext) / 5);
    }

    public void setText(String text) {
        // Null or empty text leaves the current label as it is rather than clearing it.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }
}
