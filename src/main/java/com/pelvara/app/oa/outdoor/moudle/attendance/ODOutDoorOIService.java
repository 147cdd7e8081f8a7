/*
 * Runs a foreground service that keeps a persistent notification about the current user's outdoor
 * trip. On create and on each enabled OutdoorModelEvent, it loads the user's stored
 * CreateOutdoorModel on a background thread and then decides on the UI thread. A tag of 2 starts a
 * one-second timer that refreshes the elapsed time, a tag of 3 stops the timer and shows a sending
 * notice, and anything else removes the notification. A null or disabled event sets isStopped,
 * which the notify path, state check and timer tick all honour until an enabled event clears it.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.db.ODOutdoorManager;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.BaseForegroundService;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.other.event.OutdoorModelEvent;
import com.pelvara.app.oa.outdoor.util.TextNotification;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * 外勤移动常驻服务
 *
 */

public class ODOutDoorOIService extends BaseForegroundService {
    /**
     * Starts as a daemon Timer; startTimer replaces it with a non-daemon one and stopTimer nulls
     * it.
     */
    private Timer timer = new Timer(true);
    private ODTimeTask timeTask;

    /**
     * Only onEventMainThread changes this flag; it is read on the main thread and on the timer
     * thread.
     */
    private boolean isStopped = false;// 是否停止

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same id is also the PendingIntent request code in showNotify.
        notificationId = 2;
        EventBus.getDefault().register(this);
        checkOutdoorState();
    }

    /**
     * 显示通知
     *
     * @param tickerText
     * @param text
     */
    private void showNotify(final String tickerText, final String text) {
        PelvaraLog.error("ODOutDoorOIService", "showNotify:" + isStopped);
        if (isStopped) {
            return;
        }
        TextNotification textNotification = new TextNotification(ODOutDoorOIService.this);
        TextNotification.NotifyContent notifyContent = new TextNotification.NotifyContent();
        if (!TextUtils.isEmpty(tickerText)) {
            notifyContent.setTitle(tickerText);
        }
        notifyContent.setTicker("工程通");
        if (!TextUtils.isEmpty(text)) {
            notifyContent.setText(text);
        }

        Intent intent = new Intent(ODOutDoorOIService.this, ODAttendanceActivity.class);
        intent.putExtra("od_type", 1);
        // Tapping the notification opens ODAttendanceActivity with od_type 1; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing pending intent with this request code.
        PendingIntent contentIntent = PendingIntent.getActivity(ODOutDoorOIService.this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notifyContent.setContentIntent(contentIntent);
        showNotification(textNotification.build(notifyContent));
    }

    private void removeNotify() {
        PelvaraLog.error("ODOutDoorOIService", "removeNotify");
        stopTimer();
        hideNotification();
    }

    /**
     * Queries the store again on the calling thread and formats current time minus startAt. It
     * returns "00:00:00" when there is no model or when startAt is not earlier than now.
     */
    private String getElapsedTime() {
        CreateOutdoorModel model = ODOutdoorManager.getInstance().findByUserId(Account.getInstance().getUserId());
        if (model != null) {
            long currTime = System.currentTimeMillis();
            long startTime = StringUtils.toLong(model.startAt);
            if (currTime > startTime) {
                return ODDateUtils.formatElapsedClock(currTime, startTime);
            }
        }
        return "00:00:00";
    }

    private synchronized void checkOutdoorState() {
        if (isStopped) {
            return;
        }
        // Without a user id or manager the state check is skipped, and the current notification
        // stays as it is.
        if (TextUtils.isEmpty(Account.getInstance().getUserId()) || ODOutdoorManager.getInstance() == null) {
            return;
        }
        Task.callInBackground(new Callable<CreateOutdoorModel>() {
            @Override
            public CreateOutdoorModel call() throws Exception {
                return ODOutdoorManager.getInstance().findByUserId(Account.getInstance().getUserId());
            }
        }).continueWith(new Continuation<CreateOutdoorModel, Void>() {
            @Override
            public Void then(final Task<CreateOutdoorModel> task) throws Exception {
                CreateOutdoorModel createOutdoorDbModel = task.getResult();
                if (createOutdoorDbModel != null
                        && createOutdoorDbModel.outdoorTag == 2) {//有外勤数据且未结束，显示计时
                    // isStopped is checked again because a disable event may arrive while the
                    // background lookup is running.
                    if (!isStopped) {
                        startTimer();
                        showNotify(getString(R.string.od_out_door_outing), getElapsedTime());
                    }
                } else if (createOutdoorDbModel != null
                        && createOutdoorDbModel.outdoorTag == 3) {//有外勤数据已结束需要显示发送状态
                    // The timer stops first so a pending tick cannot overwrite the sending notice
                    // with the elapsed time.
                    stopTimer();
                    if (!isStopped) {
                        showNotify(getString(R.string.od_out_door_out_sending), null);
                    }
                } else {//否则移除掉常驻通知注销通知发送
                    removeNotify();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        removeNotify();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 外勤状态变更
     *
     * @param event
     */
    public void onEventMainThread(OutdoorModelEvent event) {
        // A null event counts as disabled.
        if (event != null && event.getEnabled()) {
            isStopped = false;
            checkOutdoorState();
        } else {
            isStopped = true;
            removeNotify();
        }
    }

    /**
     * Any previous timer and task are cancelled first, so repeated state checks never run two
     * tickers at once.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer cannot schedule again, so a fresh one is made; the first tick comes
        // after 1 s and then every second.
        timer = new Timer();
        if (timeTask != null) {
            timeTask.cancel();
        }
        timeTask = new ODTimeTask();
        timer.schedule(timeTask, 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
    }

    class ODTimeTask extends TimerTask {
        @Override
        public void run() {
            PelvaraLog.error("ODOutDoorOIService", "ODTimeTask:" + isStopped);
            if (isStopped) {
                return;
            }
            // The tick runs on the Timer thread, so it posts to the handler, whose looper is the
            // one the service was built on, to touch the notification.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!isStopped) {
                    showNotify(getString(R.string.od_out_door_outing), getElapsedTime());
                }
            }
        }
    };
}
