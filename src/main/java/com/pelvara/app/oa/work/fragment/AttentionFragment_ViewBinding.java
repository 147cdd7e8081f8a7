/*
 * Connects an AttentionFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by id in source and stores it in the matching fragment field. The
 * Utils lookups throw an exception naming the field when a view is missing or has the wrong type.
 * unbind first clears the stored fragment and then sets every one of those fields back to null, so
 * the fragment stops holding the views; a second unbind call throws.
 */
package com.pelvara.app.oa.work.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.MyScrollView;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.design.view.SimpleDraweeViewSwitcher;
import com.pelvara.design.widget.ListViewForScrollView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class AttentionFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind; a null value marks the bindings as
   * cleared.
   */
  private AttentionFragment target;

  /**
   * Must run on the UI thread. Every lookup below is required, so a layout lacking any of these
   * ids fails here rather than later, when the field is used.
   */
  @UiThread
  public AttentionFragment_ViewBinding(AttentionFragment target, View source) {
    this.target = target;

    // Announcement header views, each checked against its stated class: a
    // SimpleDraweeViewSwitcher, a TextSwitcher, two TextViews and their LinearLayout.
    target.mTopAnnouncementLabel = Utils.findRequiredViewAsType(source, R.id.top_announcement_label, "field 'mTopAnnouncementLabel'", SimpleDraweeViewSwitcher.class);
    target.mTopAnnouncementTitle = Utils.findRequiredViewAsType(source, R.id.top_announcement_title, "field 'mTopAnnouncementTitle'", TextSwitcher.class);
    target.mTopAnnouncementNumIndicatorCur = Utils.findRequiredViewAsType(source, R.id.top_announcement_num_indicator_cur, "field 'mTopAnnouncementNumIndicatorCur'", TextView.class);
    target.mTopAnnouncementNumIndicatorTol = Utils.findRequiredViewAsType(source, R.id.top_announcement_num_indicator_tol, "field 'mTopAnnouncementNumIndicatorTol'", TextView.class);
    target.mTopAnnouncementLayout = Utils.findRequiredViewAsType(source, R.id.top_announcement_layout, "field 'mTopAnnouncementLayout'", LinearLayout.class);
    // The view with id layout_type_notification must be a NotificationCenterView.
    target.mNotificationCenterView = Utils.findRequiredViewAsType(source, R.id.layout_type_notification, "field 'mNotificationCenterView'", NotificationCenterView.class);
    // The six space views are bound as plain View, so their layout class is not checked and any
    // view type fits.
    target.mSpaceApproval = Utils.findRequiredView(source, R.id.space_approval, "field 'mSpaceApproval'");
    target.mSpaceBpm = Utils.findRequiredView(source, R.id.space_bpm, "field 'mSpaceBpm'");
    target.mSpaceTask = Utils.findRequiredView(source, R.id.space_task, "field 'mSpaceTask'");
    target.mSpaceHrm = Utils.findRequiredView(source, R.id.space_hrm, "field 'mSpaceHrm'");
    target.mSpaceSchedule = Utils.findRequiredView(source, R.id.space_schedule, "field 'mSpaceSchedule'");
    target.mSpaceGrid = Utils.findRequiredView(source, R.id.space_grid, "field 'mSpaceGrid'");
    // Approval section: two TextViews and an ImageView icon, plus the RelativeLayout with id
    // my_approval_btn, which is stored as myApprovalLayout.
    target.tvApproval = Utils.findRequiredViewAsType(source, R.id.tv_approval, "field 'tvApproval'", TextView.class);
    target.displayAllApproval = Utils.findRequiredViewAsType(source, R.id.display_all_approval, "field 'displayAllApproval'", TextView.class);
    target.moreApprovalIcon = Utils.findRequiredViewAsType(source, R.id.more_approval_icon, "field 'moreApprovalIcon'", ImageView.class);
    target.myApprovalLayout = Utils.findRequiredViewAsType(source, R.id.my_approval_btn, "field 'myApprovalLayout'", RelativeLayout.class);
    target.approvalListLayout = Utils.findRequiredViewAsType(source, R.id.approval_list, "field 'approvalListLayout'", LinearLayout.class);
    // All five preview containers must be LinearLayouts, one per section id.
    target.mApprovalListView = Utils.findRequiredViewAsType(source, R.id.approval_preview_list, "field 'mApprovalListView'", LinearLayout.class);
    target.mBpmListView = Utils.findRequiredViewAsType(source, R.id.bpm_preview_list, "field 'mBpmListView'", LinearLayout.class);
    target.mTaskListView = Utils.findRequiredViewAsType(source, R.id.task_preview_list, "field 'mTaskListView'", LinearLayout.class);
    target.mHrmListView = Utils.findRequiredViewAsType(source, R.id.hrm_preview_list, "field 'mHrmListView'", LinearLayout.class);
    target.mScheduleListView = Utils.findRequiredViewAsType(source, R.id.schedule_preview_list, "field 'mScheduleListView'", LinearLayout.class);
    // Bpm section: a display-all TextView, a RelativeLayout button and a LinearLayout list.
    target.displayAllBpm = Utils.findRequiredViewAsType(source, R.id.display_all_bpm, "field 'displayAllBpm'", TextView.class);
    target.myBpmLayout = Utils.findRequiredViewAsType(source, R.id.my_bpm_btn, "field 'myBpmLayout'", RelativeLayout.class);
    target.bpmListLayout = Utils.findRequiredViewAsType(source, R.id.bpm_list, "field 'bpmListLayout'", LinearLayout.class);
    // The task and hrm lists must be ListViewForScrollView rather than LinearLayout, unlike the
    // other section lists.
    target.displayAllTask = Utils.findRequiredViewAsType(source, R.id.display_all_task, "field 'displayAllTask'", TextView.class);
    target.myTaskBtn = Utils.findRequiredViewAsType(source, R.id.my_task_btn, "field 'myTaskBtn'", RelativeLayout.class);
    target.taskListView = Utils.findRequiredViewAsType(source, R.id.task_list, "field 'taskListView'", ListViewForScrollView.class);
    target.myHrmBtn = Utils.findRequiredViewAsType(source, R.id.my_hrm_btn, "field 'myHrmBtn'", RelativeLayout.class);
    target.hrmList = Utils.findRequiredViewAsType(source, R.id.hrm_list, "field 'hrmList'", ListViewForScrollView.class);
    // The schedule section follows the bpm pattern: a TextView, a RelativeLayout button and a
    // LinearLayout list.
    target.displayAllSchedule = Utils.findRequiredViewAsType(source, R.id.display_all_schedule, "field 'displayAllSchedule'", TextView.class);
    target.myScheduleBtn = Utils.findRequiredViewAsType(source, R.id.my_schedule_btn, "field 'myScheduleBtn'", RelativeLayout.class);
    target.scheduleListLayout = Utils.findRequiredViewAsType(source, R.id.schedule_list, "field 'scheduleListLayout'", LinearLayout.class);
    // The logo is a Fresco SimpleDraweeView, and the view with id scroller_id must be a
    // MyScrollView.
    target.appLogoView = Utils.findRequiredViewAsType(source, R.id.app_logo, "field 'appLogoView'", SimpleDraweeView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroller_id, "field 'scrollView'", MyScrollView.class);
    // Tip pop-up views: a close ImageView, its RelativeLayout, a content TextView and the
    // tipPopSet ImageView.
    target.mTipPopCloseView = Utils.findRequiredViewAsType(source, R.id.tip_pop_close, "field 'mTipPopCloseView'", ImageView.class);
    target.mTipPopLayout = Utils.findRequiredViewAsType(source, R.id.tip_pop_layout, "field 'mTipPopLayout'", RelativeLayout.class);
    target.mTipPopContentText = Utils.findRequiredViewAsType(source, R.id.tip_pop_content, "field 'mTipPopContentText'", TextView.class);
    target.tipPopSet = Utils.findRequiredViewAsType(source, R.id.tip_pop_set, "field 'tipPopSet'", ImageView.class);
    // The containers appmsg and main are checked as FrameLayout and RelativeLayout respectively.
    target.appmsg = Utils.findRequiredViewAsType(source, R.id.appmsg, "field 'appmsg'", FrameLayout.class);
    target.main = Utils.findRequiredViewAsType(source, R.id.main, "field 'main'", RelativeLayout.class);
    // The view with id swipe_layout must be a CustomSwipeRefreshView; the last two lookups bind
    // the FloatingActionButton and the llEmptyLayout RelativeLayout.
    target.mSwiperRrefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwiperRrefreshView'", CustomSwipeRefreshView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.llEmptyLayout = Utils.findRequiredViewAsType(source, R.id.llEmptyLayout, "field 'llEmptyLayout'", RelativeLayout.class);
  }

  /**
   * A subclass that overrides unbind must call this one, as CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    AttentionFragment target = this.target;
    // Guards against a second unbind; the exception is the only signal of the repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding object no longer references the fragment even if
    // it is kept around.
    this.target = null;

    // Every field set in the constructor is nulled here in the same order, so a binding added
    // above needs a matching line below.
    target.mTopAnnouncementLabel = null;
    target.mTopAnnouncementTitle = null;
    target.mTopAnnouncementNumIndicatorCur = null;
    target.mTopAnnouncementNumIndicatorTol = null;
    target.mTopAnnouncementLayout = null;
    target.mNotificationCenterView = null;
    // The space views are released like the others, even though they were bound without a type
    // check.
    target.mSpaceApproval = null;
    target.mSpaceBpm = null;
    target.mSpaceTask = null;
    target.mSpaceHrm = null;
    target.mSpaceSchedule = null;
    target.mSpaceGrid = null;
    target.tvApproval = null;
    target.displayAllApproval = null;
    target.moreApprovalIcon = null;
    target.myApprovalLayout = null;
    target.approvalListLayout = null;
    target.mApprovalListView = null;
    target.mBpmListView = null;
    target.mTaskListView = null;
    target.mHrmListView = null;
    target.mScheduleListView = null;
    target.displayAllBpm = null;
    target.myBpmLayout = null;
    target.bpmListLayout = null;
    target.displayAllTask = null;
    target.myTaskBtn = null;
    target.taskListView = null;
    target.myHrmBtn = null;
    target.hrmList = null;
    target.displayAllSchedule = null;
    target.myScheduleBtn = null;
    target.scheduleListLayout = null;
    target.appLogoView = null;
    target.scrollView = null;
    target.mTipPopCloseView = null;
    target.mTipPopLayout = null;
    target.mTipPopContentText = null;
    target.tipPopSet = null;
    target.appmsg = null;
    target.main = null;
    target.mSwiperRrefreshView = null;
    target.fab = null;
    // After this last field the fragment holds none of the bound views, and binding again needs a
    // new AttentionFragment_ViewBinding, since this one now has no target.
    target.llEmptyLayout = null;
  }
}
