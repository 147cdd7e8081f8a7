/*
 * Static entry points that app code calls to record statistics; each forwards to the activity or
 * fragment singleton of StatisticManager. Lifecycle calls pass only the simple class name, so only
 * names listed in the statistic XML become events. trackEvent, trackTimedEvent and onDialogEvent
 * store the given id directly. Pause and resume reach hooks that store nothing, and sendCachedData
 * uploads what saveEvent has written to disk.
 */
package com.pelvara.lib.statistic;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pelvara.lib.sdk.log.PelvaraLog;

public class PelvaraAgent {
    public static void trackActivity(Context activity) {
        trackActivityCreate(activity);
    }

    public static void trackActivityCreate(Context activity) {
        if (activity == null) {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
            return;
        }
        // Contexts that are not an Activity, such as the Application, are ignored without a log;
        // because the package is dropped, two activities with the same simple name share config
        // entries.
        if (activity instanceof Activity) {
            PelvaraActivityStatistic.getInstance().onActivityCreate(activity.getClass().getSimpleName());
        }
    }

    public static void trackFragment(Object frag) {
        if (frag == null) {
            PelvaraLog.error("_statistic", "unexpected error: Fragment is null");
            return;
        }
        //这里v4包和原生包的Fragment 洗面只要有一家判断成功就进行统计
        if (frag instanceof Fragment || frag instanceof android.app.Fragment) {
            StatisticManager statisticManager = PelvaraFragmentStatistic.getInstance();
            statisticManager.onFragmentCreate(frag.getClass().getSimpleName());
        }

    }

    public static void trackEvent(String actId) {
        PelvaraLog.debug("_statistic", actId);
        StatisticManager statisticManager = PelvaraActivityStatistic.getInstance();
        // The id is saved as given without looking at the XML; an empty id is dropped inside
        // saveEvent.
        statisticManager.saveEvent(actId, System.currentTimeMillis());
    }

    public static void trackActivityPause(Context activity) {
        if (activity == null) {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
            return;
        }
        if (activity instanceof Activity) {
            PelvaraActivityStatistic.getInstance().onActivityPause(activity.getClass().getSimpleName());
        }
    }

    public static void trackActivityResume(Context activity) {
        if (activity == null) {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
            return;
        }
        if (activity instanceof Activity) {
            PelvaraActivityStatistic.getInstance().onActivityResume(activity.getClass().getSimpleName());
        }
    }

    /**
     * Like pause, a destroyed activity records no event; only a null context is reported.
     */
    public static void trackActivityDestroy(Context activity) {
        if (activity == null) {
            PelvaraLog.error("_statistic", "unexpected error: Context is NULL");
        }
    }

    /** Whether a user is signed in; set when a company is chosen after login. */
    static boolean loggedIn;

    /**
     * The context argument is not used; only the static flag changes.
     */
    public static void setLoginState(Context ctx, boolean isLogin) {
        loggedIn = isLogin;
    }

    /**
     * 立即发送缓存在磁盘里的事件
     *
     * @param ctx      上下文
     * @param isDelete 发送失败的情况下是否删除数据
     */
    public static void sendCachedData(Context ctx, boolean isDelete) {
        // Runs through the activity singleton, but the file and the buffering flag are static, so
        // the fragment singleton would act on the same data.
        PelvaraActivityStatistic.getInstance().sendCachedData(ctx, isDelete);
    }

    public static void trackTimedEvent(String actId) {
        PelvaraLog.debug("_statistic", actId);
        StatisticManager statisticManager = PelvaraActivityStatistic.getInstance();
        statisticManager.saveEvent(actId, System.currentTimeMillis());
    }

    /**
     * 文本输入控件的埋点
     *
     * @param view 控件对象
     * @param key  控件标识
     */
    public static void trackTextChange(View view, final String key) {
        // The view must be an EditText or the cast throws ClassCastException; each call adds
        // another watcher, so registering one field twice saves two events per callback.
        EditText e = (EditText) view;
        EditableViewWatcher watcher = new EditableViewWatcher(new EditableViewWatcher.TextChangeListener() {
            @Override
            public void onTextChange() {
                PelvaraAgent.trackTimedEvent(key);
            }
        });
        e.addTextChangedListener(watcher);
    }

    public static void trackWebEvent(String url) {
        StatisticManager statisticManager = PelvaraActivityStatistic.getInstance();
        // Matching happens in PelvaraActivityStatistic.onWebEvent against the "wap" entries; a
        // malformed URL is only logged.
        statisticManager.onWebEvent(url);
    }

    /**
     * 存储dialog的事件
     *
     * @param eventKey 事件键值
     */
    public static void onDialogEvent(String eventKey) {
        PelvaraActivityStatistic.getInstance().saveEvent(eventKey, System.currentTimeMillis());
    }
}
