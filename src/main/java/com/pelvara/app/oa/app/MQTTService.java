/*
 * Keeps an MQTT connection alive and reports whether the app is in the foreground or the
 * background. When the service is created, and then every minute on a timer, it calls
 * connectCheck. The timer task also resends failed messages, but only while this service appears
 * in the running-services list. Clients bind through a Messenger. The handler adds up the
 * activity-count changes they send and tells every registered reply messenger when the total
 * crosses zero. onDestroy cancels the timer and starts the service again.
 */
package com.pelvara.app.oa.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pelvara.app.oa.core.util.ActivityDetection;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MQTTService extends Service {
    private Timer      timer;
    /**
     * ServerHandler holds this service only by weak reference, and it drops messages once the
     * service is gone.
     */
    private Messenger  mMessenger      = new Messenger(new ServerHandler(this));
    /**
     * Running sum of the arg1 deltas received in message 10086.
     */
    private int        mActivityCount  = 0; // 應用內創建的Activity數量

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        try {
            MQTTAction.getMQTTActionInstance().connectCheck();
        } catch (Exception e) {
            PelvaraLog.error("mqttdebug", "servicecreate_exception=" + e.getMessage());
        }
        timer = new Timer();
        // connectCheck has already run once above, so the first timer run waits 60 s and repeats
        // every 60,000 ms.
        timer.schedule(new MyTimerTask(),60*1000,60*1000);
        super.onCreate();
    }

    class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            try {
                MQTTAction.getMQTTActionInstance().connectCheck();
            } catch (Exception e) {
                PelvaraLog.error("mqttdebug", "timer_exception=" + e.getMessage());
            }
           // The resend step is gated on ActivityManager listing this service.
           if(serviceIsRunning(getApplicationContext())){
               //重发发送失败的消息
               MessageAction.getInstance().sendFailMessage();
           }
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        startMqttService(getApplicationContext());
    }

    public static boolean serviceIsRunning(Context context){
        if(context == null){
            return false;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager == null){
            return false;
        }
        // Integer.MAX_VALUE asks for every running service, and each one is matched by full class
        // name.
        List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        if(runningServices == null){
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if(service == null){
                continue;
            }
            if(MQTTService.class.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    // 开启服务
    public static void startMqttService(Context context) {
        try {
            context.startService(new Intent(context, MQTTService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks the system to recreate the service after it is killed and to
        // redeliver the last intent.
        return Service.START_REDELIVER_INTENT;
    }

    static class ServerHandler extends android.os.Handler{
        private WeakReference<MQTTService> outClass;
        private List<Messenger> broadcastList = new LinkedList<>();

        ServerHandler(MQTTService service) { outClass = new WeakReference<>(service); }

        @Override
        public void handleMessage(Message msg) {
            if(outClass.get() == null) {
                return;
            }
            // The handler works on a copy because msg itself belongs to the looper after this
            // call.
            Message message = Message.obtain(msg);
            switch (msg.what) {
                case 10086: // Activity计数变化
                    // Each sender's replyTo is registered once, and later messages from the same
                    // sender are not added again.
                    if (!broadcastList.contains(msg.replyTo)) {
                        broadcastList.add(msg.replyTo);
                    }
                    message.what = 10086;
                    int oldCount = outClass.get().mActivityCount;
                    // For example, count 0 with arg1 1 becomes 1 and broadcasts arg2 1. Count 1
                    // with arg1 -1 becomes 0 and broadcasts arg2 -1. Going from 1 to 2 broadcasts
                    // nothing.
                    outClass.get().mActivityCount += message.arg1;
                    if (oldCount == 0 && outClass.get().mActivityCount > 0) { // 从后台返回到应用内部
                        message.arg2 = 1;
                        broadcast(message);
                    } else if (oldCount > 0 && outClass.get().mActivityCount == 0) { // 应用已退到后台
                        message.arg2 = -1;
                        broadcast(message);
                    }
                    int number = outClass.get().mActivityCount;
                    PelvaraLog.debug(ActivityDetection.class, "[mqtt service] application Activity Count:" + number);
            }
            super.handleMessage(msg);
        }

        private void broadcast(Message message) {
            Iterator iterator = broadcastList.iterator();
            while (iterator.hasNext()) {
                Messenger messenger = (Messenger) iterator.next();
                try {
                    // Each receiver gets a fresh copy. A failed send is only logged, the loop
                    // continues, and that receiver stays in the list.
                    messenger.send(Message.obtain(message));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
