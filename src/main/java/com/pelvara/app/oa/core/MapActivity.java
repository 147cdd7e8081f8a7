/*
 * Acts as a short-lived redirect screen. Static launchers start it with an integer page_type extra
 * plus optional caller extras; on creation it opens the matching screen, passes every extra along
 * and finishes itself. Types 1 to 5 select ODSelectLocationActivity, AttendanceActivity,
 * SelectChatLocationActivity, ODFieldLocationActivity and ODShowLocationActivity; any other value
 * opens nothing but still finishes. When it was started for a result, the target's result goes
 * straight back to the original caller.
 */
package com.pelvara.app.oa.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import bolts.Task;

import com.pelvara.app.oa.attendance.activity.AttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODSelectLocationActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.ODShowLocationActivity;
import com.pelvara.app.oa.outdoor.other.activity.SelectChatLocationActivity;
import com.pelvara.design.app.BaseActivity;
import com.qiyu.wbg.ContextUtil;

import java.util.concurrent.Callable;

/**
 * 地图activity，过渡页面
 */
public class MapActivity extends BaseActivity {

    public static void runSelectLocationActivity(@NonNull Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 1);
        if (null != bundle) {
            // putExtras copies the bundle after page_type is set, so a bundle holding its own
            // page_type key would replace the value written here.
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void runSelectLocationActivityForResult(@NonNull Activity activity, @Nullable Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("page_type", 1);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // The request code stays with this caller; startTargetActivity forwards the target's
        // result to it.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void runOutdoorLocationActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 5);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void runFieldLocationActivity(@NonNull Context context, @Nullable Bundle bundle) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 4);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void runAttendanceActivity(@NonNull Context context) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("page_type", 2);
        context.startActivity(intent);
    }

    public static void runChatSelectLocationActivityForResult(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MapActivity.class);
        intent.putExtra("page_type", 3);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment's own startActivityForResult is used so the result is delivered to the
     * fragment.
     */
    public static void runChatSelectLocationActivityForResult(@NonNull Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
        intent.putExtra("page_type", 3);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog();
        // The redirect does not run inside onCreate itself. A background thread prepares its own
        // Looper, posts redirectAndFinish to the UI thread, and blocks in Looper.loop until that
        // runnable calls quit; call then returns null.
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                if (null == Looper.myLooper()) {
                    Looper.prepare();
                }
                final Looper looper = Looper.myLooper();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redirectAndFinish();
                        looper.quit();
                    }
                });
                Looper.loop();
                return null;
            }
        });
    }

    private void redirectAndFinish() {
        startTargetActivity();
        finish();
    }

    private void startTargetActivity() {
        int type = getIntent().getIntExtra("page_type", 0);
        Intent intent = null;
        if (type == 1) {
            intent = new Intent(MapActivity.this, ODSelectLocationActivity.class);
        } else if (type == 2) {
            intent = new Intent(MapActivity.this, AttendanceActivity.class);
        } else if (type == 3) {
            intent = new Intent(MapActivity.this, SelectChatLocationActivity.class);
        }else if (type == 4){
            intent = new Intent(MapActivity.this, ODFieldLocationActivity.class);
        } else if (type == 5) {
            intent = new Intent(this, ODShowLocationActivity.class);
        }

        if (null != intent) {
            if (null != getCallingActivity()) {
                // setFlags replaces any existing flags; forwarding only applies when
                // getCallingActivity is non-null, as after runSelectLocationActivityForResult.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            }
            // Each launcher above adds page_type, so getExtras returns a bundle when the activity
            // is started through them.
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            // dismissDialog runs only when a target was started, while redirectAndFinish finishes
            // in every case.
            dismissDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Both finish paths replace the default transition with animations looked up by name.
        overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("no_anim"));
    }
}
