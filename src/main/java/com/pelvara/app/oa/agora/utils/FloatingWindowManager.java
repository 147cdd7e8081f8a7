/*
 * Keeps one app-wide floating call window and updates its text every second with the call
 * duration. init() must run before show(), since it supplies the context and the session type for
 * the window. show() either creates the window and starts the tick loop, or sends the user to
 * grant overlay permission. dismiss(), also wired to a click on the window, stops the ticks and
 * drops the window.
 */
package com.pelvara.app.oa.agora.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.activity.FloatingPermissionAlertActivity;
import com.pelvara.app.oa.agora.view.ConferenceFloatingWindow;
import com.pelvara.design.view.BaseFloatingWindow;

import java.lang.reflect.Field;

public class FloatingWindowManager {

    private static FloatingWindowManager instance;
    private ConferenceFloatingWindow floatingWindow;
    private Context context;
    /**
     * Read once in init(), so a later change of session type needs another init() before show().
     */
    private int conferenceType;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (floatingWindow != null) {
                    // The call's age on the server's clock; "00:00:00" until the channel's
                    // creation time is known.
                    ChannelManager channel = ChannelManager.getInstance();
                    String durationText = AgoraUtils.formatDuration(SystemClock.elapsedRealtime() + channel.getTimeOffset() - channel.getCreatedAt());
                    if (!"".equals(durationText) && !"00:00:00".equals(durationText)) {
                        floatingWindow.setText(durationText);
                    } else {
                        floatingWindow.setText("等待对方接听");
                    }
                }
                // The next tick is scheduled even when the window is null; only dismiss() removes
                // the pending tick.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        this.conferenceType = ChannelManager.getInstance().getSessionType();
    }

    public void show() {
        if (FloatingPermissionUtils.canDrawFloating(context)) {
            // Calling show() while a window exists does nothing, so no second window or tick loop
            // starts.
            if (!isShowing()) {
                floatingWindow = new ConferenceFloatingWindow(context, conferenceType);
                floatingWindow.show();
                floatingWindow.setClickListener(new BaseFloatingWindow.FloatWindowClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                handler.sendEmptyMessage(1);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // Reads the Settings constant by reflection and opens the system
                    // overlay-permission screen for this package in a new task.
                    Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                    Intent intent = new Intent(field.get(null).toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Below API 23, an in-app alert screen is shown instead.
                FloatingPermissionAlertActivity.navFloatingPermissionAlertActivity(context);
            }
        }
    }

    /**
     * With no window shown, this only removes pending ticks.
     */
    public void dismiss() {
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (floatingWindow != null) {
            floatingWindow.hide();
            floatingWindow = null;
        }
    }

    private boolean isShowing() {
        return floatingWindow != null;
    }
}
