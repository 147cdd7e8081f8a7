/*
 * Base activity that wraps each content view in a RootView with a full-size cover layer for
 * overlays. It also manages one title/content dialog and one loading dialog on behalf of
 * subclasses. onCreate registers a local exit-broadcast receiver and a voice delegate whose
 * results are typed into the focused text field; onDestroy unregisters the receiver and cancels
 * pending requests, the registered AsyncTask, both dialogs and pending voice work. finish and
 * finishActivity close the dialogs and the keyboard before the slide-out transition, which mirrors
 * the slide-in applied in startActivityForResult. Back key presses go first to a visible overlay,
 * then to onChildKeyDown, then to the framework.
 */
package com.pelvara.app.oa.core.activity;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.design.dialog.TitleContentDialog;
import com.pelvara.design.view.CoverLayout;
import com.pelvara.design.view.RootView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.qiyu.wbg.ContextUtil;

public class RootActivity extends AppCompatActivity {
    /**
     * Built per instance from the runtime subclass name, so log lines name the concrete screen
     * rather than this base class.
     */
    public String TAG = getClass().getSimpleName();

    protected Toolbar toolbar;
    protected VoiceDelegate voiceDelegate;
    private RootView rootView;
    private CoverLayout coverLayout;
    private TitleContentDialog titleContentDialog;
    private DelayProgressDialog loadingDialog;
    /**
     * Written by showOverLay and read by onKeyDown to decide whether Back closes the overlay or is
     * only swallowed.
     */
    private boolean overlayCancelable;
    /**
     * Optional background work registered through setTask; it is cancelled when the loading dialog
     * is dismissed or the activity is destroyed.
     */
    private AsyncTask task;
    /**
     * Set at the start of onDestroy; showLoading checks it so no loading dialog is opened during
     * or after teardown.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelvaraLog.debug(TAG, "onCreate");

        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach it; onDestroy unregisters the same receiver instance.
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("com.weibangong.engineering.action.exitapp");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, exitFilter);

        PelvaraAgent.trackActivity(this);

        voiceDelegate = new VoiceDelegate(this);
        voiceDelegate.setCallback(new VoiceDelegate.OnVoiceCallback() {
            @Override
            public void onResult(String result) {
                // The text is inserted at the selection start of whichever EditText has focus when
                // the result arrives; empty results, or focus on a non-EditText view, are ignored.
                if (!TextUtils.isEmpty(result)) {
                    EditText editText = getFocusedEditText();
                    if (editText != null) {
                        int index = editText.getSelectionStart();
                        editText.getText().insert(index, result);
                    }
                }
            }
        });
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with no parent and handing the view to the View overload gives layout-resource
        // calls the same RootView wrapper.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // A new RootView is built on every call; initCoverLayout then moves the existing cover
        // layer into it, added after the content so it sits on top.
        rootView = new RootView(this);
        rootView.addView(view, new RootView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initCoverLayout();
        super.setContentView(rootView);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        super.overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
    }

    @Override
    public void finish() {
        // These checks run before super.finish because both helper methods return false once
        // isFinishing() is true.
        if (isLoadingShowOrPending()) {
            dismissLoading();
        }
        if (isShowingDialog()) {
            titleContentDialog.dismissNow();
        }
        Utils.hideKeyboard(this);
        super.finish();
        super.overridePendingTransition(ContextUtil.getAnimId("push_right_in"), ContextUtil.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        if (isLoadingShowOrPending()) {
            dismissLoading();
        }
        if (isShowingDialog()) {
            titleContentDialog.dismissNow();
        }
        Utils.hideKeyboard(this);
        super.finishActivity(requestCode);
        super.overridePendingTransition(ContextUtil.getAnimId("push_right_in"), ContextUtil.getAnimId("push_right_out"));
    }

    protected EditText getFocusedEditText() {
        View view = getCurrentFocus();
        return view instanceof EditText ? (EditText) view : null;
    }

    protected void initToolbar() {
        // Requires a layout containing R.id.toolbar; navigation clicks are routed to
        // onBackPressed, and the title is cleared so the action bar shows no default label.
        toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        View line = findView(R.id.title_bar_line);
        // The separator line is made visible only on API 19 and below.
        if (line != null && Build.VERSION.SDK_INT <= 19) {
            line.setVisibility(View.VISIBLE);
        }
        // On API 21+, with an AppBarLayout parent and shouldUseElevation true, a state animator
        // whose empty state set matches every state gives the line view a 2dp elevation over 1 ms.
        if (Build.VERSION.SDK_INT >= 21 && toolbar.getParent() instanceof AppBarLayout && shouldUseElevation()) {
            AppBarLayout container = (AppBarLayout) toolbar.getParent();
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(line, "elevation", Utils.dpToPx(2f)).setDuration(1L));
            container.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * Hook for subclasses: return true to consume the key. onKeyDown calls it for every key except
     * a first Back press while an overlay is visible.
     */
    public boolean onChildKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private void initCoverLayout() {
        ensureCoverLayout();
    }

    /**
     * Creates the hidden cover on first use; on later calls detaches it from its old parent so it
     * can be added to the current rootView. Needs rootView to be set, which happens in
     * setContentView.
     */
    private void ensureCoverLayout() {
        if (coverLayout == null) {
            coverLayout = new CoverLayout(this, true);
            coverLayout.setVisibility(View.GONE);
        } else if (coverLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) coverLayout.getParent()).removeView(coverLayout);
        }
        rootView.addView(coverLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isLoadingShowOrPending() {
        // Requires an existing loading dialog whose state is not 1 and an activity that is not
        // finishing; showLoading uses it to avoid stacking dialogs and finish uses it to decide
        // whether to dismiss.
        return loadingDialog != null && loadingDialog.getState() != 1 && !isFinishing();
    }

    public boolean isShowingDialog() {
        return titleContentDialog != null && titleContentDialog.isShowing() && !isFinishing();
    }

    public boolean isShowingOverlay() {
        // isShown is also false when the cover or one of its ancestors is not visible.
        return (coverLayout != null && coverLayout.isShown());
    }

    public void showOverLay(View view, RelativeLayout.LayoutParams layoutParams, boolean cancelable, boolean dimBackgroud) {
        // Only one overlay view is kept: earlier children are removed before the new view is
        // added. dimBackgroud goes to canCancle as given, and dismissOverLay resets that to true.
        overlayCancelable = cancelable;
        if (coverLayout == null) {
            initCoverLayout();
        } else {
            coverLayout.removeAllViews();
        }
        coverLayout.canCancle(dimBackgroud);
        coverLayout.addView(view, layoutParams);
        coverLayout.setVisibility(View.VISIBLE);
    }

    public void dismissOverLay() {
        if (coverLayout == null) {
            return;
        }
        coverLayout.setVisibility(View.GONE);
        coverLayout.canCancle(true);
    }

    public void showDialog(String title, boolean cancelable, String content, String confirmText, OnSingleClickListener confirmListener) {
        showDialog(title, cancelable, content, confirmText, confirmListener, null, null);
    }

    public void showDialog(String title, boolean cancelable, String content, String confirmText, OnSingleClickListener confirmListener, String cancelText, OnSingleClickListener cancelListener) {
        // The text overloads wrap the content in a centred grey TextView with 15dp text and 1.2
        // line spacing; the short overloads pass null cancel text and listener.
        TextView contentView = new TextView(this);
        contentView.setGravity(Gravity.CENTER);
        contentView.setTextColor(Color.parseColor("#4a4a4a"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dpToPx(15f));
        contentView.setLineSpacing(0, 1.2f);
        contentView.setText(content);
        showDialog(title, cancelable, contentView, confirmText, confirmListener, cancelText, cancelListener);
    }

    public void showDialog(String title, boolean cancelable, View contenView, String confirmText, OnSingleClickListener confirmListener) {
        showDialog(title, cancelable, contenView, confirmText, confirmListener, null, null);
    }

    public void showDialog(String title, boolean cancelable, View contentView, String confirmText, OnSingleClickListener confirmListener, String cancelText, OnSingleClickListener cancelListener) {
        // Any visible dialog is dismissed and a new TitleContentDialog is built on every call, so
        // titleContentDialog always refers to the latest one.
        if (isShowingDialog()) {
            dismissDialog();
        }

        Utils.hideKeyboard(this);
        if (isShowingDialog()) {
            titleContentDialog.dismiss();
        }
        titleContentDialog = new TitleContentDialog(this);
        titleContentDialog.setDialogTitle(title);
        titleContentDialog.setContentView(contentView);
        titleContentDialog.setCancelable(cancelable);
        titleContentDialog.setConfirmButton(confirmText, confirmListener);
        titleContentDialog.setCancelButton(cancelText, cancelListener);
        titleContentDialog.show();
    }

    public void dismissDialog() {
        if (isShowingDialog()) {
            titleContentDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String title) {
        // Returns early while a loading dialog is showing or pending, or after onDestroy has
        // started. The dialog is created once and reused, and its title is set only at creation.
        Utils.hideKeyboard(this);
        if (isLoadingShowOrPending() || isActivityDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new DelayProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setTitle(title);
        }
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal, whether from code or from the user, cancels an unfinished registered
                // task with interruption and clears the field, so later dismissals do not touch
                // it.
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                    task = null;
                }
            }
        });
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling with Back goes through dismissLoading, which triggers the dismiss
                // listener above.
                dismissLoading();
            }
        });
        loadingDialog.showDelayed();
    }

    public void dismissLoading() {
        // Skipped while finishing; onDestroy dismisses the dialog itself.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowingOverlay()) {
                if (overlayCancelable) {
                    dismissOverLay();
                }
                return true;
            } else if (onChildKeyDown(KeyEvent.KEYCODE_BACK, event)) {
                return true;
            }
        } else if (onChildKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Set first so that showLoading calls made during the teardown below return early.
        destroyed = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        PelvaraRestClient.cancelRequests(this);
        PelvaraAgent.trackActivityDestroy(this);
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        // The state is checked directly rather than through isLoadingShowOrPending, which returns
        // false once the activity is finishing.
        if (loadingDialog != null && loadingDialog.getState() != 1) {
            loadingDialog.dismiss();
        }
        if (titleContentDialog != null && titleContentDialog.isShowing()) {
            titleContentDialog.dismissNow();
        }
        if (voiceDelegate != null) {
            voiceDelegate.cancelPending();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions thrown by the framework's back handling are logged rather than crashing
            // the app.
            super.onBackPressed();
        } catch (Exception e) {
            PelvaraLog.error("Activity", "onBackPressed", e);
        }
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type chooses T, so a mismatched view type fails with
        // ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    public void setTask(AsyncTask task) {
        this.task = task;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Every live instance finishes when the exit action arrives, so one broadcast closes all these
     * screens at once.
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

    public void showToast(@StringRes int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@NonNull String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Subclasses return false to skip the elevation animator in initToolbar.
     */
    protected boolean shouldUseElevation(){
        return true;
    }
}
