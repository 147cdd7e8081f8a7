/*
 * Binds the home screen's views from an inflated view tree onto the fields of a HomeFragment, and
 * clears those fields again on unbind. The constructor looks up every view by its resource id and
 * casts it to the field's type. unbind must come after the constructor and may run only once; a
 * second call throws. The fragment's fields are written directly, so they must stay visible to
 * this class.
 */
package com.pelvara.app.oa.work.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.SimpleDraweeViewSwitcher;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. It is set by the constructor and nulled by unbind, and
   * that null is how a second unbind call is detected.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.topAnnouncementLabel = Utils.findRequiredViewAsType(source, R.id.top_announcement_label, "field 'topAnnouncementLabel'", SimpleDraweeViewSwitcher.class);
    target.topAnnouncementTitle = Utils.findRequiredViewAsType(source, R.id.top_announcement_title, "field 'topAnnouncementTitle'", TextSwitcher.class);
    target.topAnnouncementNumIndicatorCur = Utils.findRequiredViewAsType(source, R.id.top_announcement_num_indicator_cur, "field 'topAnnouncementNumIndicatorCur'", TextView.class);
    target.topAnnouncementNumIndicatorTol = Utils.findRequiredViewAsType(source, R.id.top_announcement_num_indicator_tol, "field 'topAnnouncementNumIndicatorTol'", TextView.class);
    target.topAnnouncementLayout = Utils.findRequiredViewAsType(source, R.id.top_announcement_layout, "field 'topAnnouncementLayout'", LinearLayout.class);
    target.btnWorkReport = Utils.findRequiredViewAsType(source, R.id.btn_work_report, "field 'btnWorkReport'", TextView.class);
    target.btnAttendance = Utils.findRequiredViewAsType(source, R.id.btn_attendance, "field 'btnAttendance'", TextView.class);
    target.btnContact = Utils.findRequiredViewAsType(source, R.id.btn_contact, "field 'btnContact'", TextView.class);
    target.btnMoney = Utils.findRequiredViewAsType(source, R.id.btn_money, "field 'btnMoney'", TextView.class);
    target.collToolbar = Utils.findRequiredViewAsType(source, R.id.collToolbar, "field 'collToolbar'", CollapsingToolbarLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.llProjectProbably = Utils.findRequiredViewAsType(source, R.id.llProjectProbably, "field 'llProjectProbably'", LinearLayout.class);
    target.llCostTrend = Utils.findRequiredViewAsType(source, R.id.llCostTrend, "field 'llCostTrend'", LinearLayout.class);
    target.llProjectCost = Utils.findRequiredViewAsType(source, R.id.llProjectCost, "field 'llProjectCost'", LinearLayout.class);
    target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tvProjectName, "field 'tvProjectName'", TextView.class);
    target.tvProgressSelectProject = Utils.findRequiredViewAsType(source, R.id.tvProgressSelectProject, "field 'tvProgressSelectProject'", TextView.class);
    target.llProjectProgress = Utils.findRequiredViewAsType(source, R.id.llProjectProgress, "field 'llProjectProgress'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    // This field is filled from the CoordinatorLayout with id view_parent, so that view must exist
    // in the same layout.
    target.view_parent = Utils.findRequiredViewAsType(source, R.id.view_parent, "field 'view_parent'", CoordinatorLayout.class);
    // The field name and the resource id differ: this field is filled from R.id.swipe_layout.
    target.mSwiperRrefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRrefreshView'", CustomSwipeRefreshView.class);
    target.tvProjectCount = Utils.findRequiredViewAsType(source, R.id.tvProjectCount, "field 'tvProjectCount'", TextView.class);
    target.tvDoingProject = Utils.findRequiredViewAsType(source, R.id.tvDoingProject, "field 'tvDoingProject'", TextView.class);
    target.tvAllWorking = Utils.findRequiredViewAsType(source, R.id.tvAllWorking, "field 'tvAllWorking'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Reading target into a local and throwing when it is null makes unbind usable once; a repeat
    // call fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fragment's fields are nulled, so even if a later step fails, a
    // repeat call still reports the bindings as cleared.
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no references to
    // the views once it is unbound. A field added to the constructor needs a matching line here.
    target.topAnnouncementLabel = null;
    target.topAnnouncementTitle = null;
    target.topAnnouncementNumIndicatorCur = null;
    target.topAnnouncementNumIndicatorTol = null;
    target.topAnnouncementLayout = null;
    target.btnWorkReport = null;
    target.btnAttendance = null;
    target.btnContact = null;
    target.btnMoney = null;
    target.collToolbar = null;
    target.appbar = null;
    target.llProjectProbably = null;
    target.llCostTrend = null;
    target.llProjectCost = null;
    target.tvProjectName = null;
    target.tvProgressSelectProject = null;
    target.llProjectProgress = null;
    target.fab = null;
    target.view_parent = null;
    target.mSwiperRrefreshView = null;
    target.tvProjectCount = null;
    target.tvDoingProject = null;
    target.tvAllWorking = null;
  }
}
