package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.widget.ODCanlendarView;

import de.greenrobot.event.EventBus;

/**
 * 拜访计划 (gct://visitPlan/canlendar): the current user's visit plans on a calendar (month, week
 * and day list). A plan opens its detail; "新建" creates a plan on the selected day. The plans
 * are fetched again whenever a PlanUpdateEvent asks for a refresh.
 */
public class ODPlanActivity extends BaseOrientationActivity {

    private static final int MENU_CREATE = 1;

    private ODCanlendarView calendarView;

    public static void runActivity(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, ODPlanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_toolbar);
        initToolbar();
        setTitle(getString(R.string.od_outdoor_plan));
        calendarView = new ODCanlendarView(this);
        ((FrameLayout) findViewById(R.id.custom_layout)).addView(calendarView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        calendarView.setOnItemClickListener(new ODCanlendarView.OnItemClickListener() {
            @Override
            public void onPlanClick(ODPlanModel plan) {
                ODPlanDetailActivity.runActivity(ODPlanActivity.this, plan.getId());
            }
        });
        EventBus.getDefault().register(this);
        // The calendar reads the current user's plan cache, so it is filled (from the database, then the server) first.
        ODPlanDataUtil.getInstance().syncPlanCache();
        // No user filter: the current user's own plans of the selected month.
        calendarView.setSelectIds(null);
    }

    public void onEventMainThread(PlanUpdateEvent event) {
        if (event != null && event.refresh) {
            ODPlanDataUtil.getInstance().syncPlanCache();
            calendarView.refreshUI();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CREATE, Menu.NONE, "新建").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CREATE) {
            ODPlanNewActivity.runActivity(this, calendarView.getSelectTime());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The shared plan data drops this screen's calendar listeners; the next screen syncs again.
        ODPlanDataUtil.getInstance().clearCache();
        super.onDestroy();
    }
}
