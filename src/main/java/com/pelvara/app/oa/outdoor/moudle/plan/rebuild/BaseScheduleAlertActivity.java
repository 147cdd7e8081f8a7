/*
 * Base screen for schedule alerts. It turns the screen on over the lock screen, plays the default
 * alarm tone on loop with vibration, and defines a dialog that is kept in alertDialog and steps
 * through a list of plans. onCreate must run before the ring methods, because it creates the
 * player and the vibrator; startRingAndVibrator and stopRingAndVibrator set and clear the shared
 * static ringing flag. The inner dialog uses the activity's keyguard lock, callback and dialog
 * field. Both the back key and the dialog's final button re-enable the keyguard, dismiss
 * alertDialog and finish.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public abstract class BaseScheduleAlertActivity extends BaseOrientationActivity {

    /** Whether an alert is ringing now. */
    public static volatile boolean ringing;

    /**
     * Disabled in onCreate and re-enabled on the exit paths shown here and again in onDestroy, so
     * the lock screen returns after the alert.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    protected ScheduleAlertDialog alertDialog;
    public static final String SCHEDULE_DATA = "schedule_data";
    /**
     * Vibrator.vibrate pattern: wait 700 ms, vibrate 1300 ms, pause 700 ms, vibrate 1300 ms; the
     * repeat index 2 used below loops the last pause/vibrate pair until cancel().
     */
    private static final long[] VIBRATE_PATTERN = {700, 1300, 700, 1300};

    /**
     * Set to true just before finish() on the back key and on the dialog's final right-button
     * click.
     */
    protected boolean exitRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the alert wake the screen, keep it on and appear over the lock screen
        // without the user unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One player is made per activity and reused by each startRingAndVibrator call; it is
        // released only in onDestroy.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //拦截Home键
            case KeyEvent.KEYCODE_MENU:
            // Menu presses are consumed as well, so neither key leaves the alert.
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                exitRequested = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Sound and vibration stop first. alertDialog is null when the subclass finished before
        // showing it (no schedules).
        stopRingAndVibrator();
        // release() comes after stopRingAndVibrator, because isPlaying() on a released MediaPlayer
        // throws IllegalStateException.
        mediaPlayer.release();
        keyguardLock.reenableKeyguard();
        if (alertDialog != null) alertDialog.dismiss();
        alertDialog = null;
        super.onDestroy();
    }

    public void startRingAndVibrator() {
        try {
            // reset() returns the reused player to the idle state, so setDataSource can be called
            // again on a second ring.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrator.vibrate(VIBRATE_PATTERN, 2);
        ringing = true;
    }

    public void stopRingAndVibrator() {
        // stop() is only called while playing, so calling this when nothing was started, as
        // onDestroy may, skips it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        vibrator.cancel();
        ringing = false;
    }

    /**
     * Non-static inner dialog: it reads the outer activity's keyguardLock, clickCallback and
     * alertDialog, and it calls the activity's finish(). It shows one schedule at a time starting
     * at index 0, so the list needs at least one item.
     */
    public class ScheduleAlertDialog extends Dialog {

        @BindView(R.id.confirm_num)
        TextView schedule_num;
        @BindView(R.id.confirm_text)
        TextView schedule_content;
        @BindView(R.id.confirm_time)
        TextView schedule_time;
        @BindView(R.id.bt_right)
        TextView rightButton;

        private List<ODPlanModel> schedules;
        /**
         * 1 labels the right button with the know text and ends the alert on click; 2 labels it
         * next and steps through the list until the last item switches it to 1.
         */
        private int remindType;

        /**
         * Position of the schedule on screen; only clickRight advances it.
         */
        private int index = 0;

        public ScheduleAlertDialog(Context context, List<ODPlanModel> schedules, int remindType) {
            super(context, R.style.Theme_at_her);
            this.remindType = remindType;
            this.schedules = schedules;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.remind_dialog_layout);
            Window window = this.getWindow();
            window.setWindowAnimations(R.style.Theme_animation);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            // Binding must come after setContentView so the annotated views exist, and before
            // refreshContent, which writes to them.
            ButterKnife.bind(this);
            refreshContent();
        }

        private void refreshContent() {
            //进行中--知道了  距离开始--下一条
            if (remindType == 1) {
                rightButton.setText(getString(R.string.schedule_remind_know));
            }
            if (remindType == 2) {
                rightButton.setText(getString(R.string.schedule_remind_next));
            }

            schedule_content.setText(schedules.get(index).getContent());
            String startTime = DateUtils.formatDateTime(String.valueOf(schedules.get(index).getStartAt()));
            String endTime = DateUtils.formatDateTime(String.valueOf(schedules.get(index).getEndAt()));
            schedule_time.setText(startTime + "~" + endTime);
            // The label shows the total count, not the position; with one schedule it is
            // INVISIBLE, so it still takes up its space.
            if (schedules.size() == 1) {
                schedule_num.setVisibility(View.INVISIBLE);
            } else {
                schedule_num.setVisibility(View.VISIBLE);
                schedule_num.setText(getString(R.string.schedule_remind_num, schedules.size()));
            }
        }

        @OnClick(R.id.bt_left)
        public void clickLeft() {
            // The left button restores the keyguard and hands the current schedule to the
            // callback, but it neither dismisses the dialog nor finishes; the callback decides
            // what follows.
            keyguardLock.reenableKeyguard();
            if (clickCallback != null) {
                clickCallback.onClick(schedules.get(index));
            }
        }

        @OnClick(R.id.bt_right)
        public void clickRight() {
            // Example with three schedules and type 2: clicks move index from 0 to 1 to 2.
            // Reaching 2 relabels the button and sets type 1, so the next click takes the else
            // branch and closes.
            if (remindType == 2 && index < schedules.size() - 1) {
                index++;
                schedule_content.setText(schedules.get(index).getContent());
                String startTime = DateUtils.formatDateTime(String.valueOf(schedules.get(index).getStartAt()));
                String endTime = DateUtils.formatDateTime(String.valueOf(schedules.get(index).getEndAt()));
                schedule_time.setText(startTime + "~" + endTime);

                if (index == schedules.size() - 1) {
                    rightButton.setText(getString(R.string.schedule_remind_know));
                    remindType = 1;
                }
            } else {
                exitRequested = true;
                keyguardLock.reenableKeyguard();
                alertDialog.dismiss();
                finish();
            }
        }

    }


    /**
     * Optional; when null, the left button only re-enables the keyguard.
     */
    private ClickCallback clickCallback;

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface ClickCallback {
        void onClick(ODPlanModel planModel);
    }
}
