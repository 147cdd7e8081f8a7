/*
 * Shows a small themed dialog with an optional icon and a message, then closes it after a timed
 * delay and runs an optional callback. showProgress or showFor calls show, which skips finishing
 * activities, and queues a delayed message on the handler. When that message arrives,
 * handleMessage dismisses the dialog and runs dismissCallback. cancel removes the queued message
 * first, so the callback does not run. dismiss alone leaves the message queued, so the callback
 * still runs when it fires. The icon rotates only when animate is true and an image id was given.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;

public class ProgressIndicatorDialog extends Dialog {

    private Context context;

    private int imageResId;

    private String message;
    private boolean animate;

    private Animation rotateAnimation;

    private ImageView indicatorImage;

    private Runnable dismissCallback;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the dialog. It acts only on messages with the 1 << 12 code, and only showFor posts
     * them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 << 12) {
                dismiss();
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
            }
        }
    };

    /**
     * Leaves animate false, so dialogs built here show a still icon, including every one made by
     * showProgress.
     */
    public ProgressIndicatorDialog(Context context, int imageResId, String message) {
        super(context, R.style.OACustomDialogTheme);
        this.context = context;
        this.imageResId = imageResId;
        this.message = message;
    }

    public ProgressIndicatorDialog(Context context, int imageResId, String message, boolean animate) {
        super(context, R.style.OACustomDialogTheme);
        this.context = context;
        this.imageResId = imageResId;
        this.message = message;
        this.animate = animate;
    }

    /**
     * Does nothing when there is no current activity. Otherwise it uses the short delay, since 0
     * is not Toast.LENGTH_LONG, so the dialog closes after 2000 ms and run is called then.
     */
    public static void showProgress(String message, int resId, Runnable run) {
        Activity ac = App.getCurrentActivity();
        if (ac != null) {
            ProgressIndicatorDialog dialog = new ProgressIndicatorDialog(ac, resId, message);
            dialog.setDismissCallback(run);
            dialog.showFor(0);
        }
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.layout_dialog_attendance_info, null);
        setContentView(view);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        indicatorImage = (ImageView) view.findViewById(R.id.img);
        // An id of 0 means no icon: the image is hidden and onStart will not start the rotation.
        if (imageResId != 0) {
            indicatorImage.setImageResource(imageResId);
        } else {
            indicatorImage.setVisibility(View.GONE);
        }
        TextView txt = (TextView) view.findViewById(R.id.txt);
        txt.setText(wrapText(message));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // rotateAnimation and indicatorImage are set in onCreate; the checks stop the rotation
        // from starting when there is no icon or animate was not requested.
        if (imageResId != 0 && rotateAnimation != null && indicatorImage != null && animate) {
            rotateAnimation.setInterpolator(new LinearInterpolator());
            indicatorImage.startAnimation(rotateAnimation);
        }
    }

    /**
     * Strings of up to 20 characters come back unchanged. Longer ones get line breaks at multiples
     * of 15, inserted from the highest index down so that each insert shifts only characters after
     * it and the lower positions stay valid.
     */
    private String wrapText(String newString) {
        if (newString.length() <= 20) {
            return newString;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(newString);
        //计算有几处需要换行
        int n = (message.length() / 15) - 1;
        //拼接字符串
        for (int i = n; i >= 0; i--) {
            sb.insert((i * 15), "\n");
        }
        return sb.toString();
    }

    @Override
    public void show() {
        // context must be an Activity, as the cast requires. A finishing activity gets no dialog,
        // but the delayed message from showFor is still queued and fires later.
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            // Exceptions from showing the window are printed and swallowed, so callers continue as
            // if the dialog were shown.
            try {
                super.show();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * @param duration 0 short (2 seconds), 1 long (3.5 seconds)
     */
    public void showFor(int duration) {
        show();
        // Only Toast.LENGTH_LONG (1) gives 3500 ms; 0 and every other value give 2000 ms.
        if (duration == Toast.LENGTH_LONG) {
            handler.sendEmptyMessageDelayed(1 << 12, 3500);
        } else {
            handler.sendEmptyMessageDelayed(1 << 12, 2000);
        }
    }

    @Override
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(1 << 12);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing, so a second call, from the timer
        // or from cancel, is a no-op.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

}
