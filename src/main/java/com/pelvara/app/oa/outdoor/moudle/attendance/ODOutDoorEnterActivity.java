/*
 * Shows an entry screen with sign-in, in/out sign-in and plan choices, animates them in after the
 * first layout pass, then hands off to the attendance or plan screen and finishes itself. The
 * starting intent sets the mode. The static launchers pass a boolean "type" extra, while a
 * deep-link launch carries an integer "pattern". Outdoor mode or a relate model hides the plan
 * choice. For deep links the incoming intent is reused with a target URI, and the result is
 * forwarded to any caller.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;

/**
 * 外勤模式入口界面
 */
public class ODOutDoorEnterActivity extends BaseOrientationActivity implements View.OnClickListener {

    @BindView(R.id.mOutDoor)
    View mOutDoor;

    @BindView(R.id.mOutIn)
    View mOutIn;

    @BindView(R.id.mOutPlan)
    View mOutPlan;

    @BindView(R.id.mCloseText)
    TextView mFabClose;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.root_view)
    View mRootView;


    /**
     * True hides the plan entry when animateViews runs; onCreate sets it from either "type" or
     * "pattern".
     */
    private boolean outdoorMode = false;
    private RelateModel relateModel;
    private boolean isDeepLink;

    /**
     * Only compared against 0x1111 in setupViews to pick the close label; onCreate falls back to
     * 0x1111 when no extra is passed.
     */
    private int runType = 0x1111;

    /**
     * 以外勤模式运行 没没有传递则以普通模式运行
     *
     * @param mContext
     */
    public static void runOutdoorActivity(Context mContext) {
        // A null context returns without starting anything.
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, ODOutDoorEnterActivity.class);
        // A "type" of true makes onCreate turn on outdoorMode for a non-deep-link launch, which
        // hides the plan entry.
        intent.putExtra("type", true);
        mContext.startActivity(intent);
    }

    /**
     * 以普通模式运行
     *
     * @param mContext
     */
    public static void runActivity(Context mContext) {
        if (mContext == null) {
            return;
        }
        // With no extras, outdoorMode is false and relateModel is null, so all three entries are
        // shown.
        mContext.startActivity(new Intent(mContext, ODOutDoorEnterActivity.class));
    }


    /**
     * 带关系
     *
     * @param mContext
     */
    public static void runRelateActivity(Context mContext, RelateModel model) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, ODOutDoorEnterActivity.class);
        // The model is read back with getSerializableExtra, so it travels as a Serializable; a
        // non-null model also hides the plan entry and is passed on to ODAttendanceActivity.
        intent.putExtra("relateModel", model);
        intent.putExtra("type", true);
        intent.putExtra("runType", 0x1111);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_outdoor_activity);
        ButterKnife.bind(this);
        // The deep-link flag changes both how the mode is read here and how onClick routes to
        // ODAttendanceActivity.
        isDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            // Only a pattern of 1 means outdoor mode; a missing extra reads as 0, which is normal
            // mode.
            outdoorMode = getIntent().getIntExtra("pattern", 0) == 1;
        } else {
            outdoorMode = getIntent().getBooleanExtra("type", false);
        }
        relateModel = (RelateModel) getIntent().getSerializableExtra("relateModel");
        runType = getIntent().getIntExtra("runType", 0x1111);
        setupViews();
    }

    private void setupViews() {
        mFabClose.setOnClickListener(this);
        mOutDoor.setOnClickListener(this);
        mOutIn.setOnClickListener(this);
        mOutPlan.setOnClickListener(this);

        if (runType == 0x1111) {
            mFabClose.setText("返回");
        } else {
            mFabClose.setText("关闭");
        }

        // INVISIBLE keeps the views in the layout but not drawn, so nothing shows before the
        // entrance animation reveals them.
        mTitle.setVisibility(View.INVISIBLE);
        mOutDoor.setVisibility(View.INVISIBLE);
        mOutIn.setVisibility(View.INVISIBLE);
        mOutPlan.setVisibility(View.INVISIBLE);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on its first callback, so the animation runs
                    // once; API 16 renamed the removal method.
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }


                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateViews(new View[]{mTitle, mOutDoor, mOutIn, mOutPlan});
                    }
                }, 300);
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //关闭
            case R.id.mCloseText:
                finish();
                break;
            //外近打卡
            case R.id.mOutDoor:
                if (!isDeepLink) {
                    ODAttendanceActivity.runOutDoorActivity(this, relateModel);
                } else {
                    // Reusing the incoming intent carries the deep-link extras along to
                    // ODAttendanceActivity, with the target URI added.
                    Intent intent = getIntent();
                    intent.putExtra("deep_link_uri", "gct://outdoor/signIn");
                    intent.setClass(this, ODAttendanceActivity.class);
                    // The forward-result flag is set only when this screen was started for a
                    // result, so ODAttendanceActivity can reply straight to that caller after this
                    // screen finishes; setFlags replaces any existing flags.
                    if (getCallingActivity() != null) {
                        //将结果转发给调用方
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(intent);
                }
                // Finishing here means Back from the next screen skips this entry screen.
                finish();
                break;
            //进出打卡
            case R.id.mOutIn:
                if (!isDeepLink) {
                    ODAttendanceActivity.runOutInActivity(this, relateModel);
                } else {
                    Intent intent = getIntent();
                    intent.putExtra("deep_link_uri", "gct://outdoor/signInOut");
                    intent.setClass(this, ODAttendanceActivity.class);
                    if (getCallingActivity() != null) {
                        //将结果转发给调用方
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    }
                    startActivity(intent);
                }
                finish();
                break;
            //计划
            case R.id.mOutPlan:
                // The plan screen receives the current time and none of the relate or deep-link
                // data.
                ODPlanNewActivity.runActivity(this, System.currentTimeMillis());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 执行入场动画
     *
     * @param views
     */
    private void animateViews(final View[] views) {
        mTitle.setVisibility(View.VISIBLE);
        mOutDoor.setVisibility(View.VISIBLE);
        mOutIn.setVisibility(View.VISIBLE);
        mOutPlan.setVisibility(View.VISIBLE);
        // Either outdoor mode or a relate model removes the plan entry from the layout.
        if (outdoorMode || relateModel != null) {
            mOutPlan.setVisibility(View.GONE);
        } else {
            mOutPlan.setVisibility(View.VISIBLE);
        }
        // The views are in the order title, out-door, in-out, plan. The loop stops at the first
        // view that is not visible, and only the plan entry can be GONE, so the break only ever
        // skips it. Each shown view is hidden again and revealed after index times 50 ms: 0, 50,
        // 100 and 150 ms.
        for (int i = 0; i < views.length; i++) {
            final int index = i;
            final View view = views[index];
            if (view.getVisibility() != View.VISIBLE) {
                break;
            }
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);

                    // The title fades alpha from 0 to 1 over 300 ms; the other views slide up from
                    // 2000 px below with an overshoot tension of 1.2.
                    if (view.getId() == R.id.title) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                        anim.setDuration(300);
                        anim.start();
                    } else {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 2000, 0);
                        anim.setDuration(300);
                        anim.setInterpolator(new OvershootInterpolator(1.2f));
                        anim.start();
                    }


                }
            }, (0 + index) * 50);
        }
    }
}
