/*
 * Decides where the app goes at launch, after a one-second delay. `onCreate` finishes at once
 * unless this screen is the root of its task, and logs out when the stored user status is false.
 * It also sends a home-screen shortcut broadcast on the first run and then posts a delayed
 * message. The `enterHandler` runs `enter`, which works out the login and splash state off the
 * main thread. The chosen screen is then started on the UI thread and this one finishes.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.db.DBHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.SplashActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.SplashModel;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LandingActivity extends BaseActivity {
    /**
     * The message's `what` value is never read, so any message posted here runs `enter` on the
     * main thread.
     */
    private Handler enterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);
        SimplePrefences.putPreference("fabVisible", "");
        // When the app is brought forward while a task already exists, a non-root copy of this
        // screen would rerun the whole launch flow, so it closes without doing anything else.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // The stored user status is false, so cached statistics are flushed, result code 20 is set
        // and the account is logged out; the launch flow still goes on afterwards.
        if (!isSessionValid()) {
            PelvaraAgent.sendCachedData(getApplicationContext(), true);
            setResult(20, new Intent());
            Account.doLogout(this);
        }
        createShortcutIfFirstTime();
        // The message code and the delay are both 1000; only the delay of one second matters to
        // the handler.
        enterHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message so that `enter` cannot start a screen after this one
        // has been destroyed.
        enterHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void enter() {
        Task.callInBackground(new Callable<Pair<Boolean, Boolean>>() {
            @Override
            public Pair<Boolean, Boolean> call() throws Exception {
                return loadSplashState();
            }

            // Returns (logged in, splash ready). A splash is ready only for a logged-in user whose
            // stored splash JSON parses, has items, falls inside its time window and has every
            // image in the disk cache.
            public Pair<Boolean, Boolean> loadSplashState() {
                boolean isLogin = Account.getInstance().isLogin();
                boolean checkSplash = false;
                if (isLogin) {
                    // The database is opened before the splash data is read from `SecurePref`.
                    DBHelper.getInstance().ensureOpen();
                    String splashJson = SecurePref.getInstance().getSplashData();
                    if (!TextUtils.isEmpty(splashJson)) {
                        SplashModel splashModel = Convert.fromJson(splashJson, SplashModel.class);
                        long now = System.currentTimeMillis();
                        // A `startAt` or `endAt` of 0 means that side of the window has no bound.
                        // With `startAt` 0, `endAt` 5000 and `now` 6000, the second check fails
                        // and no splash is shown.
                        if (splashModel != null
                                && splashModel.items != null
                                && !splashModel.items.isEmpty()
                                && (splashModel.startAt == 0 || now >= splashModel.startAt)
                                && (splashModel.endAt == 0 || now <= splashModel.endAt)
                                && isSplashCached(splashModel.items)) {
                            checkSplash = true;
                        }
                    }
                }
                return new Pair<>(isLogin, checkSplash);
            }
        }).continueWith(new Continuation<Pair<Boolean, Boolean>, Boolean>() {
            @Override
            public Boolean then(Task<Pair<Boolean, Boolean>> task) {
                // `OASplashActivity` is the default, so any path that fails still leaves a target
                // to start.
                Intent intent = new Intent(LandingActivity.this, OASplashActivity.class);
                try {
                    // The pair gives three routes: logged in with a splash ready goes to
                    // `SplashActivity`, logged in without one goes to `OAActivity`, and not logged
                    // in goes to `OASplashActivity`. A failed background task throws from
                    // `getResult` and also lands on `OASplashActivity`.
                    if (task.getResult().first) {
                        intent = task.getResult().second
                                ? new Intent(LandingActivity.this, SplashActivity.class)
                                : new Intent(LandingActivity.this, OAActivity.class);
                    } else {
                        intent = new Intent(LandingActivity.this, OASplashActivity.class);
                    }
                } catch (Exception e) {
                    intent = new Intent(LandingActivity.this, OASplashActivity.class);
                } finally {
                    // Placed in `finally` so the next screen is always started and this one
                    // closed, whatever happened above.
                    startActivity(intent);
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Checks only whether each image URL has an entry in Fresco's main disk cache; nothing is
     * downloaded here. One missing image makes the whole splash count as not ready.
     */
    private boolean isSplashCached(ArrayList<SplashModel.Item> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        FileCache cache = Fresco.getImagePipelineFactory().getMainFileCache();
        if (cache == null)
            return false;
        for (SplashModel.Item item : items) {
            if (!cache.probe(new SimpleCacheKey(item.getUrl()))) {
                return false;
            }
        }
        return true;
    }

    private boolean isSessionValid() {
        final SecurePref securePref = SecurePref.getInstance();
        boolean userStatus = securePref.getUserStatus();
        return userStatus;
    }

    /**
     * 检测安装后第一次需求桌面快捷方式
     */
    private void createShortcutIfFirstTime() {
        // The flag is cleared before the broadcast is sent, so the request goes out at most once
        // per install, even if the broadcast does nothing.
        if (getInstallAppFirstTime()) {
            setInstallAppFirstTime();
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() {
                    // Uses the launcher's install-shortcut action with duplicates disabled. The
                    // name and icon come from `ContextUtil`.
                    Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    // 设置不允许重复创建
                    shortcutIntent.putExtra("duplicate", false);
                    // 需要现实的名称
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(ContextUtil.getAppNameResId()));
                    // 快捷图片
                    Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), ContextUtil.getAppIcon());
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                    // 点击快捷图片，运行的程序主入口
                    Intent shortCutIntent = new Intent(getApplicationContext(), LandingActivity.this.getClass());
                    shortCutIntent.setAction(Intent.ACTION_MAIN);
                    shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);
                    sendBroadcast(shortcutIntent);
                    return null;
                }
            });
        }
    }

    public static void setInstallAppFirstTime() {
        SharedPreferences preferences = App.application.getSharedPreferences("install", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("installapptimes", false);
        // `commit` writes synchronously, so the flag is saved before the shortcut task runs.
        editor.commit();
    }

    /**
     * A missing key reads as true, so a fresh install counts as the first time until
     * `setInstallAppFirstTime` is called.
     */
    public static boolean getInstallAppFirstTime() {
        SharedPreferences preferences = App.application.getSharedPreferences("install", Context.MODE_PRIVATE);
        boolean firstTime = preferences.getBoolean("installapptimes", true);
        return firstTime;
    }


}
