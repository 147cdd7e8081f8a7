/*
 * Connects ScheduleCreateActivity to its form layout. It fills 23 fields with containers, item
 * rows, a note editor and date and time texts, and wires 14 views to debounced handlers on the
 * activity. For invite, notify, remind, repeat type, repeat frequency and note, the field and the
 * click target are different ids. The field is bound at the *_content, item_repeat_step or
 * note_content id, while the click goes to the item_* id. Every clickable view is also held in a
 * binding field so unbind can detach it.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.EditableItemView;

/**
 * Binds the views and listeners of ScheduleCreateActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ScheduleCreateActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first by unbind, so a null value means the bindings are already released.
   */
  private ScheduleCreateActivity target;

  /**
   * Each view* field below holds a clickable view so unbind can remove its listener. For
   * method-only ids this is the only reference kept.
   */
  private View viewAssociateLayout;

  private View viewItemLocation;

  private View viewItemRepeatEndType;

  private View viewSuggestCheck;

  private View viewSuggestTitle;

  /**
   * viewStartTimeLayout and viewEndTimeLayout, like the other method-only ids, have no activity
   * field.
   */
  private View viewStartTimeLayout;

  private View viewEndTimeLayout;

  /**
   * This is the view at item_invite, not target.item_invite, which is bound from
   * item_invite_content.
   */
  private View viewItemInvite;

  private View viewItemNotify;

  private View viewMoreDetailsText;

  private View viewItemRemind;

  private View viewItemRepeatType;

  private View viewItemRepeatFrequency;

  private View viewItemNote;

  @UiThread
  public ScheduleCreateActivity_ViewBinding(final ScheduleCreateActivity target, View source) {
    // target is final because the fourteen anonymous listeners below capture it.
    this.target = target;

    View view;
    // All four container lookups are typed, so a layout that changes one of these to another
    // ViewGroup fails binding with that field's name.
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    target.linear_layout = Utils.findRequiredViewAsType(source, R.id.linear_layout, "field 'linear_layout'", LinearLayout.class);
    target.layout_note = Utils.findRequiredViewAsType(source, R.id.note_layout, "field 'layout_note'", LinearLayout.class);
    target.layout_more = Utils.findRequiredViewAsType(source, R.id.more_layout, "field 'layout_more'", LinearLayout.class);
    // associate_layout is one lookup that serves as both the clickAssociate host and, cast, the
    // layout_associate field.
    view = Utils.findRequiredView(source, R.id.associate_layout, "field 'layout_associate' and method 'clickAssociate'");
    target.layout_associate = Utils.castView(view, R.id.associate_layout, "field 'layout_associate'", LinearLayout.class);
    viewAssociateLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAssociate();
      }
    });
    // layout_suggest and associate_container are fields only. Their clicks, if any, are not
    // handled by this binding.
    target.layout_suggest = Utils.findRequiredViewAsType(source, R.id.suggest_content_layout, "field 'layout_suggest'", LinearLayout.class);
    target.associate_container = Utils.findRequiredViewAsType(source, R.id.associate_container, "field 'associate_container'", FrameLayout.class);
    // item_content must be an EditableItemView, while the other item rows below are
    // CommonItemView.
    target.item_content = Utils.findRequiredViewAsType(source, R.id.item_content, "field 'item_content'", EditableItemView.class);
    // item_location is the one item row whose field and click target are the same id.
    view = Utils.findRequiredView(source, R.id.item_location, "field 'item_location' and method 'clickLocation'");
    target.item_location = Utils.castView(view, R.id.item_location, "field 'item_location'", CommonItemView.class);
    viewItemLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLocation();
      }
    });
    // These five rows are fields only. Their clicks are wired below to the separate ids
    // item_invite, item_notify, item_remind, item_repeat_type and item_repeat_frequency.
    target.item_invite = Utils.findRequiredViewAsType(source, R.id.item_invite_content, "field 'item_invite'", CommonItemView.class);
    target.item_notify = Utils.findRequiredViewAsType(source, R.id.item_notify_content, "field 'item_notify'", CommonItemView.class);
    target.item_remind = Utils.findRequiredViewAsType(source, R.id.item_remind_content, "field 'item_remind'", CommonItemView.class);
    target.item_repeatType = Utils.findRequiredViewAsType(source, R.id.item_repeat_content, "field 'item_repeatType'", CommonItemView.class);
    // The field comes from item_repeat_step, but the click for repeat frequency comes from
    // item_repeat_frequency.
    target.item_repeatFrequency = Utils.findRequiredViewAsType(source, R.id.item_repeat_step, "field 'item_repeatFrequency'", CommonItemView.class);
    // Unlike the other repeat rows, the end-type row is clicked and stored under the same id,
    // item_repeat_end_type.
    view = Utils.findRequiredView(source, R.id.item_repeat_end_type, "field 'item_repeatEndType' and method 'clickRepeatEnd'");
    target.item_repeatEndType = Utils.castView(view, R.id.item_repeat_end_type, "field 'item_repeatEndType'", CommonItemView.class);
    viewItemRepeatEndType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRepeatEnd();
      }
    });
    // et_note is bound from note_content, while clicks for the note are taken by item_note further
    // down.
    target.et_note = Utils.findRequiredViewAsType(source, R.id.note_content, "field 'et_note'", EditText.class);
    // The four date and time texts have no listeners. Taps on start or end reach clickStartAt and
    // clickEndAt through start_time_layout and end_time_layout.
    target.tv_startDate = Utils.findRequiredViewAsType(source, R.id.start_date_content, "field 'tv_startDate'", TextView.class);
    target.tv_startTime = Utils.findRequiredViewAsType(source, R.id.start_time_content, "field 'tv_startTime'", TextView.class);
    target.tv_endDate = Utils.findRequiredViewAsType(source, R.id.end_date_content, "field 'tv_endDate'", TextView.class);
    target.tv_endTime = Utils.findRequiredViewAsType(source, R.id.end_time_content, "field 'tv_endTime'", TextView.class);
    target.tv_start = Utils.findRequiredViewAsType(source, R.id.start_text, "field 'tv_start'", TextView.class);
    // suggest_check is both the tv_suggest_check field and the clickSuggestTime host.
    view = Utils.findRequiredView(source, R.id.suggest_check, "field 'tv_suggest_check' and method 'clickSuggestTime'");
    target.tv_suggest_check = Utils.castView(view, R.id.suggest_check, "field 'tv_suggest_check'", TextView.class);
    viewSuggestCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSuggestTime();
      }
    });
    // suggest_title is both the tv_suggest_title field and the clickSuggestTitle host.
    view = Utils.findRequiredView(source, R.id.suggest_title, "field 'tv_suggest_title' and method 'clickSuggestTitle'");
    target.tv_suggest_title = Utils.castView(view, R.id.suggest_title, "field 'tv_suggest_title'", TextView.class);
    viewSuggestTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSuggestTitle();
      }
    });
    // Method-only binding, so viewStartTimeLayout is the sole reference to this view.
    view = Utils.findRequiredView(source, R.id.start_time_layout, "method 'clickStartAt'");
    viewStartTimeLayout = view;
    // All these listeners debounce together, so after one click, any other debounced click before
    // the posted re-enable runs is dropped. For example, a quick start-then-end tap opens only
    // clickStartAt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStartAt();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_layout, "method 'clickEndAt'");
    viewEndTimeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEndAt();
      }
    });
    // This is the outer item_invite view. The target.item_invite field holds the view at
    // item_invite_content.
    view = Utils.findRequiredView(source, R.id.item_invite, "method 'clickInvite'");
    viewItemInvite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickInvite();
      }
    });
    // item_notify takes the click, while target.item_notify holds item_notify_content.
    view = Utils.findRequiredView(source, R.id.item_notify, "method 'clickNotify'");
    viewItemNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNotify();
      }
    });
    // more_details_text has no field. clickMore is its only effect here.
    view = Utils.findRequiredView(source, R.id.more_details_text, "method 'clickMore'");
    viewMoreDetailsText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMore();
      }
    });
    // item_remind calls clickAlert, while target.item_remind holds item_remind_content.
    view = Utils.findRequiredView(source, R.id.item_remind, "method 'clickAlert'");
    viewItemRemind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlert();
      }
    });
    // item_repeat_type calls clickRepeatType, while target.item_repeatType holds
    // item_repeat_content.
    view = Utils.findRequiredView(source, R.id.item_repeat_type, "method 'clickRepeatType'");
    viewItemRepeatType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRepeatType();
      }
    });
    // item_repeat_frequency calls clickRepeatFrequency, while target.item_repeatFrequency holds
    // item_repeat_step.
    view = Utils.findRequiredView(source, R.id.item_repeat_frequency, "method 'clickRepeatFrequency'");
    viewItemRepeatFrequency = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRepeatFrequency();
      }
    });
    // item_note calls clickNote, while the editable text itself is target.et_note.
    view = Utils.findRequiredView(source, R.id.item_note, "method 'clickNote'");
    viewItemNote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNote();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line, a repeated unbind throws at the check above instead of running twice.
    this.target = null;

    // All 23 fields assigned in the constructor are nulled, so the activity must not use any of
    // them after unbind.
    target.scroll_view = null;
    target.linear_layout = null;
    target.layout_note = null;
    target.layout_more = null;
    target.layout_associate = null;
    target.layout_suggest = null;
    target.associate_container = null;
    target.item_content = null;
    target.item_location = null;
    target.item_invite = null;
    target.item_notify = null;
    target.item_remind = null;
    target.item_repeatType = null;
    target.item_repeatFrequency = null;
    target.item_repeatEndType = null;
    target.et_note = null;
    target.tv_startDate = null;
    target.tv_startTime = null;
    target.tv_endDate = null;
    target.tv_endTime = null;
    target.tv_start = null;
    target.tv_suggest_check = null;
    target.tv_suggest_title = null;

    // Each of the fourteen held views has its listener removed before the reference is dropped,
    // which releases the captured activity.
    viewAssociateLayout.setOnClickListener(null);
    viewAssociateLayout = null;
    viewItemLocation.setOnClickListener(null);
    viewItemLocation = null;
    viewItemRepeatEndType.setOnClickListener(null);
    viewItemRepeatEndType = null;
    viewSuggestCheck.setOnClickListener(null);
    viewSuggestCheck = null;
    viewSuggestTitle.setOnClickListener(null);
    viewSuggestTitle = null;
    viewStartTimeLayout.setOnClickListener(null);
    viewStartTimeLayout = null;
    viewEndTimeLayout.setOnClickListener(null);
    viewEndTimeLayout = null;
    viewItemInvite.setOnClickListener(null);
    viewItemInvite = null;
    viewItemNotify.setOnClickListener(null);
    viewItemNotify = null;
    viewMoreDetailsText.setOnClickListener(null);
    viewMoreDetailsText = null;
    viewItemRemind.setOnClickListener(null);
    viewItemRemind = null;
    viewItemRepeatType.setOnClickListener(null);
    viewItemRepeatType = null;
    viewItemRepeatFrequency.setOnClickListener(null);
    viewItemRepeatFrequency = null;
    viewItemNote.setOnClickListener(null);
    // Once this reference is dropped, the binding holds no views and no target.
    viewItemNote = null;
  }
}
