/*
 * Connects ScheduleDetailActivity to its layout. The constructor looks up each view by id under
 * the given root, stores it in the activity's fields, and puts debounced click listeners on eight
 * views that forward taps to the activity's nav methods. The eight clickable views are also kept
 * in this object, so that unbind can null every activity field and detach every listener. Both
 * methods touch views and belong on the UI thread, and unbind must come after the constructor and
 * may run only once.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of ScheduleDetailActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. Unbind sets it to null, which is how a second unbind is detected.
   */
  private ScheduleDetailActivity target;

  /**
   * Clickable views are held here as well as in the activity, because the conference layout has no
   * activity field and because unbind needs them after it has nulled the activity's fields.
   */
  private View viewScheduleLocLayout;

  private View viewScheduleInviteLayout;

  private View viewScheduleNotifyLayout;

  private View viewScheduleConference;

  private View viewScheduleAcceptLayout;

  private View viewScheduleRefuseLayout;

  private View viewScheduleCommentLayout;

  private View viewScheduleConferenceLayout;

  /**
   * Must run on the UI thread. Lookups go in a fixed order and the first one that fails throws,
   * leaving the activity partly bound with no binding object returned that could unbind it.
   */
  @UiThread
  public ScheduleDetailActivity_ViewBinding(final ScheduleDetailActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it carries the found view from the lookup to the cast, the
    // private field and the listener.
    View view;
    // The quoted description appears in the error thrown when the id is absent or the view is not
    // an AppBarLayout, so the error names the activity field at fault.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.tv_error = Utils.findRequiredViewAsType(source, R.id.content_no_exsit, "field 'tv_error'", TextView.class);
    target.iv_createAvatar = Utils.findRequiredViewAsType(source, R.id.schedule_creator_avatar, "field 'iv_createAvatar'", SimpleDraweeView.class);
    target.tv_createName = Utils.findRequiredViewAsType(source, R.id.schedule_creator_name, "field 'tv_createName'", TextView.class);
    target.tv_createAt = Utils.findRequiredViewAsType(source, R.id.schedule_create_time, "field 'tv_createAt'", TextView.class);
    target.iv_finished = Utils.findRequiredViewAsType(source, R.id.iv_schedule_finish, "field 'iv_finished'", ImageView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.schedule_content, "field 'tv_content'", TextView.class);
    target.layout_content = Utils.findRequiredViewAsType(source, R.id.schedule_main_layout, "field 'layout_content'", RelativeLayout.class);
    // Bound as a plain View with no type check, so any view type under this id is accepted; the
    // same holds for v_loc_nav and v_parent.
    target.v_pointStart = Utils.findRequiredView(source, R.id.schedule_point_start, "field 'v_pointStart'");
    target.tv_startAt = Utils.findRequiredViewAsType(source, R.id.schedule_time_start, "field 'tv_startAt'", TextView.class);
    target.tv_endAt = Utils.findRequiredViewAsType(source, R.id.schedule_time_end, "field 'tv_endAt'", TextView.class);
    target.layout_startAt = Utils.findRequiredViewAsType(source, R.id.schedule_time_start_layout, "field 'layout_startAt'", LinearLayout.class);
    target.layout_endAt = Utils.findRequiredViewAsType(source, R.id.schedule_time_end_layout, "field 'layout_endAt'", LinearLayout.class);
    target.layout_note = Utils.findRequiredViewAsType(source, R.id.schedule_note_layout, "field 'layout_note'", LinearLayout.class);
    target.tv_note = Utils.findRequiredViewAsType(source, R.id.schedule_note_content, "field 'tv_note'", TextView.class);
    target.layout_attachment = Utils.findRequiredViewAsType(source, R.id.attachment_container, "field 'layout_attachment'", LinearLayout.class);
    // Found once and used twice, as the activity's layout_loc field and as the source of map taps,
    // so the description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.schedule_loc_layout, "field 'layout_loc' and method 'navToMap'");
    // castView checks the view already found against LinearLayout; a different type fails here
    // even though the lookup above succeeded.
    target.layout_loc = Utils.castView(view, R.id.schedule_loc_layout, "field 'layout_loc'", LinearLayout.class);
    viewScheduleLocLayout = view;
    // Taps reach navToMap through doClick, which the debouncing base class calls in place of
    // onClick so that rapid repeated taps are filtered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This uses the final constructor parameter, not this.target, so the listener still calls
        // the activity after unbind nulls the field; only removing the listener in unbind stops
        // that.
        target.navToMap();
      }
    });
    target.tv_loc = Utils.findRequiredViewAsType(source, R.id.schedule_loc_content, "field 'tv_loc'", TextView.class);
    target.v_loc_nav = Utils.findRequiredView(source, R.id.schedule_loc_nav, "field 'v_loc_nav'");
    target.layout_creator = Utils.findRequiredViewAsType(source, R.id.schedule_creator_layout, "field 'layout_creator'", LinearLayout.class);
    target.tv_creator = Utils.findRequiredViewAsType(source, R.id.schedule_creator_content, "field 'tv_creator'", TextView.class);
    view = Utils.findRequiredView(source, R.id.schedule_invite_layout, "field 'layout_invite' and method 'navInviteDetail'");
    target.layout_invite = Utils.castView(view, R.id.schedule_invite_layout, "field 'layout_invite'", LinearLayout.class);
    viewScheduleInviteLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navInviteDetail();
      }
    });
    target.tv_invite = Utils.findRequiredViewAsType(source, R.id.schedule_invite_content, "field 'tv_invite'", TextView.class);
    view = Utils.findRequiredView(source, R.id.schedule_notify_layout, "field 'layout_notify' and method 'navNotify'");
    target.layout_notify = Utils.castView(view, R.id.schedule_notify_layout, "field 'layout_notify'", LinearLayout.class);
    viewScheduleNotifyLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navNotify();
      }
    });
    target.tv_notify = Utils.findRequiredViewAsType(source, R.id.schedule_notify_content, "field 'tv_notify'", TextView.class);
    target.layout_alert = Utils.findRequiredViewAsType(source, R.id.schedule_remind_layout, "field 'layout_alert'", LinearLayout.class);
    target.tv_alert = Utils.findRequiredViewAsType(source, R.id.schedule_remind_content, "field 'tv_alert'", TextView.class);
    target.layout_repeat = Utils.findRequiredViewAsType(source, R.id.schedule_repeat_layout, "field 'layout_repeat'", LinearLayout.class);
    target.tv_repeat = Utils.findRequiredViewAsType(source, R.id.schedule_repeat_content, "field 'tv_repeat'", TextView.class);
    // A TextView with both a field and a click handler; its taps go to navConference, the same
    // method as the conference layout bound at the end.
    view = Utils.findRequiredView(source, R.id.schedule_conference, "field 'tv_conference' and method 'navConference'");
    target.tv_conference = Utils.castView(view, R.id.schedule_conference, "field 'tv_conference'", TextView.class);
    viewScheduleConference = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navConference();
      }
    });
    target.layout_associate = Utils.findRequiredViewAsType(source, R.id.schedule_associate_layout, "field 'layout_associate'", LinearLayout.class);
    // Accept, refuse and comment are cast to RelativeLayout, unlike the LinearLayout rows above,
    // so a layout change to those rows must be matched here.
    view = Utils.findRequiredView(source, R.id.schedule_accept_layout, "field 'layout_accept' and method 'navAccept'");
    target.layout_accept = Utils.castView(view, R.id.schedule_accept_layout, "field 'layout_accept'", RelativeLayout.class);
    viewScheduleAcceptLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navAccept();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedule_refuse_layout, "field 'layout_refuse' and method 'navRefuse'");
    target.layout_refuse = Utils.castView(view, R.id.schedule_refuse_layout, "field 'layout_refuse'", RelativeLayout.class);
    viewScheduleRefuseLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navRefuse();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedule_comment_layout, "field 'layout_comment' and method 'navComment'");
    target.layout_comment = Utils.castView(view, R.id.schedule_comment_layout, "field 'layout_comment'", RelativeLayout.class);
    viewScheduleCommentLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navComment();
      }
    });
    target.layout_bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_tool_layout, "field 'layout_bottomLayout'", LinearLayout.class);
    target.v_parent = Utils.findRequiredView(source, R.id.schedule_parent, "field 'v_parent'");
    target.layout_empty = Utils.findRequiredViewAsType(source, R.id.schedule_empty_layout, "field 'layout_empty'", LinearLayout.class);
    target.layout_inviteNotice = Utils.findRequiredViewAsType(source, R.id.schedule_invite_notice_layout, "field 'layout_inviteNotice'", LinearLayout.class);
    target.layout_scheduleDetail = Utils.findRequiredViewAsType(source, R.id.detail_layout, "field 'layout_scheduleDetail'", LinearLayout.class);
    // Listener only: the description names just the method because the activity keeps no field for
    // this view, and the private field is this binding's only reference to it.
    view = Utils.findRequiredView(source, R.id.schedule_conference_layout, "method 'navConference'");
    viewScheduleConferenceLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.navConference();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleDetailActivity target = this.target;
    // A second call throws here instead of failing later on the already nulled listener fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so from this point the binding no longer holds the activity and any further
    // unbind is refused.
    this.target = null;

    // Nulling the activity's fields drops its references to the old layout's views; activity code
    // that reads them afterwards sees null.
    target.appbar = null;
    target.tv_error = null;
    target.iv_createAvatar = null;
    target.tv_createName = null;
    target.tv_createAt = null;
    target.iv_finished = null;
    target.tv_content = null;
    target.layout_content = null;
    target.v_pointStart = null;
    target.tv_startAt = null;
    target.tv_endAt = null;
    target.layout_startAt = null;
    target.layout_endAt = null;
    target.layout_note = null;
    target.tv_note = null;
    target.layout_attachment = null;
    target.layout_loc = null;
    target.tv_loc = null;
    target.v_loc_nav = null;
    target.layout_creator = null;
    target.tv_creator = null;
    target.layout_invite = null;
    target.tv_invite = null;
    target.layout_notify = null;
    target.tv_notify = null;
    target.layout_alert = null;
    target.tv_alert = null;
    target.layout_repeat = null;
    target.tv_repeat = null;
    target.tv_conference = null;
    target.layout_associate = null;
    target.layout_accept = null;
    target.layout_refuse = null;
    target.layout_comment = null;
    target.layout_bottomLayout = null;
    target.v_parent = null;
    target.layout_empty = null;
    target.layout_inviteNotice = null;
    target.layout_scheduleDetail = null;

    // Each listener field is non-null here because the constructor either assigned it or threw.
    // Removing the listener stops taps from reaching the activity, which the listener still
    // references.
    viewScheduleLocLayout.setOnClickListener(null);
    viewScheduleLocLayout = null;
    viewScheduleInviteLayout.setOnClickListener(null);
    viewScheduleInviteLayout = null;
    viewScheduleNotifyLayout.setOnClickListener(null);
    viewScheduleNotifyLayout = null;
    viewScheduleConference.setOnClickListener(null);
    viewScheduleConference = null;
    viewScheduleAcceptLayout.setOnClickListener(null);
    viewScheduleAcceptLayout = null;
    viewScheduleRefuseLayout.setOnClickListener(null);
    viewScheduleRefuseLayout = null;
    viewScheduleCommentLayout.setOnClickListener(null);
    viewScheduleCommentLayout = null;
    viewScheduleConferenceLayout.setOnClickListener(null);
    viewScheduleConferenceLayout = null;
  }
}
