/*
 * Base activity that sets up a toolbar with a debounced back button and optional shadow, shows a
 * delayed progress dialog, hides the keyboard on taps outside the focused field, applies slide or
 * zoom transitions on start and finish, and debounces options menu clicks. onCreate registers a
 * local receiver for an exit broadcast and starts analytics tracking. onDestroy unregisters the
 * receiver and the EventBus subscription, cancels HTTP requests tagged with the activity and
 * dismisses the dialog. Subclasses call initToolbar once their layout is set, and can adjust it
 * through onToolbarInit and shouldShowToolbarShadow.
 */
package com.pelvara.design.app;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.design.utils.SDKUtils;
import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

public class BaseActivity extends AppCompatActivity {

    static {
        // Enabled in a static block so it takes effect once, before the first activity of this
        // type inflates any layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Per-instance log tag taken from the runtime subclass name.
     */
    public String TAG = getClass().getSimpleName();

    protected DelayProgressDialog progressDialog;

    protected boolean pendingFlag = false;

    private boolean hideKeyboardOnTouch = false;

    private boolean inMainTab = false;

    /**
     * Static and so shared by every activity; set when a main-tab activity starts another one and
     * not cleared by this class.
     */
    public static boolean sNeedSpecAnim = false;

    protected Toolbar toolbar;

    /**
     * When false, finish() skips the slide-out transition; finishActivity always applies it.
     */
    protected boolean transitionOnFinish = true;

    /**
     * One-shot flag: the next startActivityForResult uses the zoom transition and resets it.
     */
    protected boolean searchMode = false;

    protected TouchOutsideViewListener touchOutsideListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PelvaraLog.error(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvaraLog.error(TAG, "onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weibangong.engineering.action.exitapp");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, filter);

        PelvaraAgent.trackActivity(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initToolbar() {
        // Looks first for the library's own toolbar id, then for the app module's id found by
        // reflection; without either, nothing else is set up.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(getToolbarId());
        }

        if (toolbar == null) return;

        // Runs before setSupportActionBar, so subclass changes to the toolbar are in place when it
        // becomes the action bar.
        onToolbarInit(toolbar);

        setSupportActionBar(toolbar);
        // Navigation clicks go through the 600 ms debounce before reaching onBackPressed.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        View shadowView = findViewById(R.id.title_bar_line);
        // On API 19 and below, which have no elevation, the title_bar_line view is shown as the
        // shadow.
        if (shadowView != null && Build.VERSION.SDK_INT <= 19) {
            shadowView.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= 21 && toolbar.getParent() instanceof AppBarLayout
                && shouldShowToolbarShadow()) {
            AppBarLayout appBarLayout = (AppBarLayout) toolbar.getParent();
            StateListAnimator animator = new StateListAnimator();
            // An empty state set matches every state, so the same 2 dp elevation animator, 1 ms
            // long, applies whatever the app bar's state.
            animator.addState(new int[]{},
                    ObjectAnimator.ofFloat(shadowView, "elevation", Utils.dpToPx(2.0F)).setDuration(1));
            appBarLayout.setStateListAnimator(animator);
        }

        // 去掉阴影
        if (!shouldShowToolbarShadow()) {
            // Without a shadow, API 21 and later zero the appbar's elevation and older versions
            // hide the toolbar_line view instead.
            if (SDKUtils.getSdkVersion() >= 21) {
                AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                if (appBarLayout != null)
                    appBarLayout.setElevation(0);
            } else {
                View lineView = findViewById(R.id.toolbar_line);
                if (lineView != null) lineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 通过反射查找应用模块中的toolbar id, 并缓存结果
     */
    @IdRes
    protected int getToolbarId() {
        // The id is cached in a static field shared by all activities; a failed lookup returns 0
        // and is not cached, so the reflection is tried again on the next call.
        if (toolbarIdCache > 0) {
            return toolbarIdCache;
        } else {
            try {
                Class c = Class.forName("com.pelvara.app.oa.R$id");
                Field field = c.getDeclaredField("toolbar");
                toolbarIdCache = (Integer) field.get(null);
                return toolbarIdCache;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private static int toolbarIdCache = 0;

    private long lastOptionsItemTime;

    /**
     * xml配置Toolbar, 不需要继承，直接在布局中用R.id.toolbar申明即可
     */
    protected void onToolbarInit(Toolbar toolbar) {
    }

    /**
     * Subclasses return false to remove the toolbar shadow in initToolbar.
     */
    protected boolean shouldShowToolbarShadow() {
        return true;
    }

    /**
     * Hook for menu clicks that pass the 600 ms debounce in onOptionsItemSelected; return true
     * when handled.
     */
    protected boolean onOptionsItemSingleSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        PelvaraAgent.trackActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PelvaraAgent.trackActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        PelvaraRestClient.cancelRequests(this);
        PelvaraLog.error(getClass().getSimpleName(), "onDestory");
        EventBus.getDefault().unregister(this);
        // The dialog is dismissed only when its state is not 1, the state in which showDialog
        // would schedule a new show.
        if (progressDialog != null && progressDialog.getState() != 1) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showDialog() {
        showDialog(getResources().getString(R.string.please_wait));
    }

    public void showDialog(long delay) {
        showDialog(getResources().getString(R.string.please_wait), delay);
    }

    public void showDialog(String dialogMessage) {
        showDialog(dialogMessage, 0);
    }

    /**
     * All overloads end here; the overloads without a delay pass 0, and those without a message
     * pass the please_wait string.
     */
    public void showDialog(String dialogMessage, long delay) {
        // Created once and reused, cancelable with back but not by touching outside.
        if (progressDialog == null) {
            progressDialog = new DelayProgressDialog(this);
            progressDialog.setMessage(dialogMessage);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // A null or empty message falls back to the please_wait string.
        if (!TextUtils.isEmpty(dialogMessage)) {
            progressDialog.setMessage(dialogMessage);
        } else {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
        }

        // The dialog is asked to show, with the delay, only while the activity is not finishing
        // and the dialog's state is 1; otherwise the call only updates the message and cancel
        // listener.
        if (!isFinishing() && progressDialog.getState() == 1)
            progressDialog.scheduleShow(delay);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    public void dismissDialog() {
        // Skipped while finishing; onDestroy dismisses the dialog then.
        if (!isFinishing()&& progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * 使能触摸空白区域收起键盘
     */
    protected void enableTouchHideKeyboard() {
        // Turns on the tap-to-hide logic in dispatchTouchEvent; this class has no call that turns
        // it off again.
        this.hideKeyboardOnTouch = true;
    }

    protected void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private View exemptView;

    /**
     * Taps inside this view keep the keyboard open; taps outside hide it and notify
     * touchOutsideListener.
     */
    protected void setExemptView(View exemptView) {
        this.exemptView = exemptView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The event is dispatched to the views first, so the keyboard check never blocks
            // normal touch handling and its result is what gets returned.
            boolean isOK = super.dispatchTouchEvent(ev);
            if (hideKeyboardOnTouch) {
                if (getCurrentFocus() != null) {
                    boolean toHide = false;
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Only an up event can hide the keyboard, and only within 700 ms of
                            // the down. Example: down at 1000 ms and up at 1500 ms hides it; up at
                            // 1800 ms does not.
                            touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            toHide = true;
                            touchUpTime = System.currentTimeMillis();
                            if (touchUpTime - touchDownTime > 700) {
                                toHide = false;
                            }
                            break;
                        default:
                            break;
                    }
                    if (!toHide)
                        return isOK;

                    // 如果点击在editText内部，什么都不做
                    View focusView = getCurrentFocus();
                    // Taps inside the focused EditText leave the keyboard open.
                    if (focusView instanceof EditText) {
                        if (isTouchInsideView(ev, focusView)) return isOK;
                    }

                    // Without an exempt view every qualifying tap hides the keyboard and the
                    // listener is not called; with one, only taps outside it do both.
                    if (exemptView == null) {
                        hideSoftInput(focusView);
                    } else if (!isTouchInsideView(ev, exemptView)) {
                        hideSoftInput(focusView);
                        if (touchOutsideListener != null) {
                            touchOutsideListener.onTouchOutside();
                        }
                    }
                }
            }
            return isOK;
        } catch (Exception e) {
            // Any exception while dispatching is logged and the event reported as not handled.
            PelvaraLog.logException(e);
        }
        return false;
    }

    public interface TouchOutsideViewListener {
        void onTouchOutside();
    }

    /**
     * Shared by successive touch events; set only while hideKeyboardOnTouch is on and a view has
     * focus.
     */
    long touchDownTime = 0;
    long touchUpTime = 0;

    /**
     * 隐藏键盘
     *
     * @param focusView 焦点所在界面
     */
    protected void hideSoftInput(View focusView) {
        try {
            // hideSoftInputFromWindow needs the focused view's window token; failures are only
            // logged.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * 判断点击的区域是否在view可见的区域内
     */
    private boolean isTouchInsideView(MotionEvent ev, View v) {
        // Compares raw screen coordinates with the view's on-screen bounds using strict
        // inequalities, so a touch exactly on an edge counts as outside. Example: a 100x50 view at
        // (20, 300) contains (50, 320) but not (20, 320).
        int[] leftTop = {0, 0};
        // 获取view当前的location位置
        v.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        if (ev.getRawX() > left && ev.getRawY() > top && ev.getRawX() < right
                && ev.getRawY() < bottom) {
            return true;
        }
        return false;
    }

    /**
     * Marks the activity as hosted in the main tab, so startActivityForResult posts its transition
     * as an event instead of applying it.
     */
    public void inMainTabActivity() {
        inMainTab = true;
    }

    public void setBooleanIsSearch(boolean isSearch) {
        searchMode = isSearch;

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // A main-tab activity sets sNeedSpecAnim and posts the chosen animation ids on EventBus;
        // otherwise the transition is applied here right after the start.
        if (inMainTab) {
            sNeedSpecAnim = true;
            // Search mode picks zoomin/alphaout once and is then cleared, so later starts go back
            // to push_left_in/push_left_out.
            if (searchMode) {
                searchMode = false;
                EventBus.getDefault().post(
                        new OverridePendingTransitionEvent(ContextUtil.getAnimId("zoomin"),
                                ContextUtil.getAnimId("alphaout")));
            } else {
                EventBus.getDefault().post(
                        new OverridePendingTransitionEvent(ContextUtil.getAnimId("push_left_in"),
                                ContextUtil.getAnimId("push_left_out")));
            }
        } else {
            if (searchMode) {
                searchMode = false;
                super.overridePendingTransition(ContextUtil.getAnimId("zoomin"), ContextUtil.getAnimId("alphaout"));
            } else {
                super.overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (transitionOnFinish)
            super.overridePendingTransition(ContextUtil.getAnimId("push_right_in"), ContextUtil.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(ContextUtil.getAnimId("push_right_in"), ContextUtil.getAnimId("push_right_out"));
    }

    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected PelvaraRestClient.FailCallBack createFailCallback() {
        return new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int code, String errMsg, String errCodeMsg) {
                dismissDialog();
                showToast(errCodeMsg);
            }
        };
    }

    protected boolean checkPermission(@NonNull String permission) {
        return Utils.checkPermission(this, permission);
    }

    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }


    protected void showView(View view) {
        if (view != null) {
            // isShown is also false when an ancestor is hidden; the view is then set VISIBLE but
            // stays off screen.
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setMenuItemVisible(MenuItem menuItem, boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * Finishes this activity when the exit action arrives; every BaseActivity registers one in
     * onCreate, so the broadcast closes all that are not yet destroyed.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.weibangong.engineering.action.exitapp")) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // The keyboard is hidden after super.onBackPressed; an exception from either is logged
            // instead of thrown.
            Utils.hideKeyboard(this);
        } catch (Exception e) {
            PelvaraLog.error("Activity", "onBackPressed", e);
        }
    }

    /**
     * 防双击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        long currentClickTime = System.currentTimeMillis();
        // A selection no more than 600 ms after the last accepted one bypasses
        // onOptionsItemSingleSelected and goes only to super. Skipped selections do not reset the
        // timer: after an accepted one at 1000 ms, 1400 is skipped and 1700 accepted.
        if (currentClickTime - lastOptionsItemTime > 600) {
            lastOptionsItemTime = currentClickTime;
            return onOptionsItemSingleSelected(item) || super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * EventBus payload carrying the enter and exit animation resource ids chosen in
     * startActivityForResult.
     */
    public static class OverridePendingTransitionEvent {

        public int enterAnim;
        public int exitAnim;

        public OverridePendingTransitionEvent(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }
}
