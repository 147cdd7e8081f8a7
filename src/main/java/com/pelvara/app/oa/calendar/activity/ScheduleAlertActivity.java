/*
 * Shows a full-screen alert over the lock screen for one or more schedules passed as JSON in the
 * launching intent, with a looping alarm sound and vibration. showSchedules parses the list, saves
 * a ScheduleAlert for each schedule on a background task, and opens a ScheduleAlertDialog that
 * pages through the schedules. The activity and its inner dialog share the keyguard lock, the
 * dialog reference and the userDismissed flag: every exit path re-enables the keyguard before
 * finishing. onDestroy stops the ring and vibration and releases the player.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.db.ScheduleAlertManager;
import com.pelvara.app.oa.calendar.model.ScheduleAlert;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ScheduleAlertActivity extends BaseActivity {

  /**
   * Intent extra key; its value must be a JSON array of ScheduleData, which showSchedules parses.
   */
  public static final String SCHEDULE_DATA = "schedule_data";

  private ScheduleAlertDialog alertDialog;
  private MediaPlayer mediaPlayer;

  private Vibrator vibrator;
  private KeyguardManager.KeyguardLock keyguardLock;

  /**
   * Per the Vibrator API, the first value is a wait, so this means 700 ms off, 1300 ms on, 700 ms
   * off, 1300 ms on; the repeat index 2 used below loops the last off/on pair until cancel.
   */
  private static final long[] vibratePattern = { 700, 1300, 700, 1300 };

  /**
   * Set to true just before this code dismisses the dialog itself, so the dismiss listener skips a
   * second re-enable and finish; the listener then resets it to false.
   */
  private boolean userDismissed;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON // 点亮屏幕
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕常亮
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 点亮屏幕时不显示锁屏
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED // 锁屏时也显示
    );
    KeyguardManager keyguardManager = (KeyguardManager) getSystemService
            (Context.KEYGUARD_SERVICE);
    // The keyguard stays disabled until the back key, the detail button, the final right button or
    // any other dismissal of the dialog re-enables it.
    keyguardLock = keyguardManager.newKeyguardLock("");
    keyguardLock.disableKeyguard();
    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    // One player is reused: startRingAndVibrator resets it before setting a source, and onDestroy
    // releases it.
    mediaPlayer = new MediaPlayer();

    showSchedules();

  }

  private void showSchedules() {
    final String scheduledDatas = getIntent().getStringExtra(SCHEDULE_DATA);
    // A missing or empty extra only shows a toast; the activity stays open with no dialog, ring or
    // vibration.
    if (TextUtils.isEmpty(scheduledDatas)) {
      showToast("数据获取失败");
      return;
    }

    final ArrayList<ScheduleData> schedules = Convert.fromJson(scheduledDatas, new TypeToken<List<ScheduleData>>() {
    }.getType());

    // A null or empty list finishes at once, so the dialog always gets at least one schedule.
    if (schedules == null || schedules.size() == 0) {
      finish();
      return;
    }
    // The saves run off the main thread and are not awaited, so the dialog shows while they are
    // still being written; each is keyed by schedule id and the start time reduced by
    // ScheduleUtil.startOfDay.
    Task.callInBackground(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        for (ScheduleData data : schedules) {
          ScheduleAlertManager.getInstance().save(new ScheduleAlert(data.getId(), ScheduleUtil.startOfDay(data.getStartAt())));
        }
        return null;
      }
    });


    // The list is non-empty here, so the mode ends as 1 or 2; with 3 schedules it is 2 and the
    // right button reads "next".
    int buttonMode = 0;
    //一条提醒时右侧按钮为知道了，多条提醒时为下一个
    if (schedules.size() == 1) {
      buttonMode = 1;
    }
    if (schedules.size() > 1) {
      buttonMode = 2;

    }
    alertDialog = new ScheduleAlertDialog(this, schedules, buttonMode);
    alertDialog.setCancelable(true);
    alertDialog.setCanceledOnTouchOutside(false);
    // Handles any dismissal not flagged by userDismissed, re-enabling the keyguard and closing the
    // activity so no empty screen is left.
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        if (!userDismissed) {
          keyguardLock.reenableKeyguard();
          finish();
        }
        userDismissed = false;
      }
    });
    alertDialog.show();
    startRingAndVibrator();
  }

  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event) {
    // Home and Menu are consumed; Back flags the dismissal, re-enables the keyguard and closes
    // both the dialog and the activity.
    switch(keyCode){
      case KeyEvent.KEYCODE_HOME:
        return true;
      case KeyEvent.KEYCODE_MENU:
        return true;
      case KeyEvent.KEYCODE_BACK:
        userDismissed = true;
        keyguardLock.reenableKeyguard();
        alertDialog.dismiss();
        finish();
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // Stopping must come before release, since the player cannot be used after release.
    stopRingAndVibrator();
    mediaPlayer.release();
    super.onDestroy();
  }

  public class ScheduleAlertDialog extends Dialog {

    @BindView(R.id.confirm_num)
    TextView schedule_num;
    @BindView(R.id.confirm_text)
    TextView schedule_content;
    @BindView(R.id.confirm_time)
    TextView schedule_time;
    @BindView(R.id.bt_right)
    TextView rightButton;

    private List<ScheduleData> schedules;
    private int currentIndex = 0;

    private int buttonMode; //1：单条提醒（知道了），2：多条提醒（下一个）

    public ScheduleAlertDialog(Context context, List<ScheduleData> schedules, int buttonMode) {
      super(context, R.style.Theme_at_her);
      this.buttonMode = buttonMode;
      this.schedules = schedules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.remind_dialog_layout);
      Window window = getWindow();
      window.setWindowAnimations(R.style.Theme_animation);  //添加动画
      WindowManager.LayoutParams wl = window.getAttributes();
      wl.gravity = Gravity.CENTER;
      wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
      window.setAttributes(wl);

      // The initial value is overwritten in every branch: API 26 and up uses
      // TYPE_APPLICATION_OVERLAY, API 25 uses TYPE_PHONE, API 19 to 24 uses TYPE_TOAST, and older
      // releases use TYPE_SYSTEM_ALERT.
      int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

        type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {

        type = WindowManager.LayoutParams.TYPE_PHONE;
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

        type = WindowManager.LayoutParams.TYPE_TOAST;
      } else {

        type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
      }
      window.setType(type);
      // Binding must follow setContentView so the views exist, and must precede refreshContent,
      // which writes into them.
      ButterKnife.bind(this);

      refreshContent();
    }

    /**
     * Shows the schedule at currentIndex with the button label for the current mode; the count
     * label is hidden when there is only one schedule.
     */
    private void refreshContent() {
      if (buttonMode == 1) {
        rightButton.setText(getString(R.string.schedule_remind_know));
      }
      if (buttonMode == 2) {
        rightButton.setText(getString(R.string.schedule_remind_next));
      }

      schedule_content.setText(schedules.get(currentIndex).getContent());
      String startTime = DateUtils.formatChineseDayTimeSmart(String.valueOf(schedules.get(currentIndex).getStartAt()));
      String endTime = DateUtils.formatChineseDayTimeSmart(String.valueOf(schedules.get(currentIndex).getEndAt()));
      schedule_time.setText(startTime + "~" + endTime);
      if (schedules.size() == 1) {
        schedule_num.setVisibility(View.INVISIBLE);
      } else {
        schedule_num.setVisibility(View.VISIBLE);
        schedule_num.setText(getString(R.string.schedule_remind_num, schedules.size()));
      }

    }

    /**
     * Opens the detail of the schedule on screen and finishes the activity; the keyguard is
     * re-enabled first because the activity is leaving.
     */
    @OnClick (R.id.bt_left)
    public void clickLeft() {
      keyguardLock.reenableKeyguard();
      ScheduleDetailActivity.navScheduleDetailActivity(ScheduleAlertActivity.this, schedules.get(currentIndex));
      finish();

    }

    @OnClick (R.id.bt_right)
    public void clickRight() {
      // In mode 2 each click advances one schedule; reaching the last index switches to mode 1, so
      // the next click dismisses. With 3 schedules the index goes 0→1→2, the label becomes "know"
      // at 2, and the third click closes the alert.
      if (buttonMode == 2) {
        currentIndex++;
        schedule_content.setText(schedules.get(currentIndex).getContent());
        String startTime = DateUtils.formatChineseDayTimeSmart(String.valueOf(schedules.get(currentIndex).getStartAt()));
        String endTime = DateUtils.formatChineseDayTimeSmart(String.valueOf(schedules.get(currentIndex).getEndAt()));
        schedule_time.setText(startTime + "~" + endTime);
        if (currentIndex == schedules.size() - 1) {
          rightButton.setText(getString(R.string.schedule_remind_know));
          buttonMode = 1;
        }
      } else {
        userDismissed = true;
        keyguardLock.reenableKeyguard();
        alertDialog.dismiss();
        finish();
      }

    }
  }

  public void startRingAndVibrator() {

    // Player failures are printed and swallowed, so vibration and audio focus still start without
    // a ringtone.
    try {
      mediaPlayer.reset();
      mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
      mediaPlayer.prepare();
      mediaPlayer.setLooping(true);
      mediaPlayer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }

    /**
     * 开启震动
     */
    vibrator.vibrate(vibratePattern, 2);

    Utils.setAudioFocus(this, true);
  }

  public void stopRingAndVibrator() {
    // The player is stopped only while it is playing; vibration and audio focus are released in
    // either case.
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.stop();
    }
    vibrator.cancel();
    Utils.setAudioFocus(this, false);
  }


}
