/*
 * Connects the filter popup's view fields to its inflated layout and releases them again. The
 * constructor finds each id in the source view and assigns it to the target, failing when a
 * required view is absent or of the wrong type. unbind sets every field back to null and can
 * succeed only once per instance.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;

public class ODOutdoorListFilterView_ViewBinding implements Unbinder {
  private ODOutdoorListFilterView target;

  @UiThread
  public ODOutdoorListFilterView_ViewBinding(ODOutdoorListFilterView target, View source) {
    this.target = target;

    target.mPeopleTextPre = Utils.findRequiredViewAsType(source, R.id.mPeopleTextPre, "field 'mPeopleTextPre'", TextView.class);
    target.mPeopleText = Utils.findRequiredViewAsType(source, R.id.mPeopleText, "field 'mPeopleText'", TextView.class);
    // Plain View fields use findRequiredView with no type check, while the TextView and LabelView
    // fields are looked up with their expected class.
    target.mTypeLinear = Utils.findRequiredView(source, R.id.mTypeLinear, "field 'mTypeLinear'");
    target.type_filter_line = Utils.findRequiredView(source, R.id.type_filter_line, "field 'type_filter_line'");
    target.mTypeText = Utils.findRequiredViewAsType(source, R.id.mTypeText, "field 'mTypeText'", TextView.class);
    target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.mStartTimeText, "field 'mStartTimeText'", TextView.class);
    target.mEndTimeText = Utils.findRequiredViewAsType(source, R.id.mEndTimeText, "field 'mEndTimeText'", TextView.class);
    target.mLabelLayout = Utils.findRequiredView(source, R.id.mLabelLayout, "field 'mLabelLayout'");
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.mLabelView, "field 'mLabelView'", LabelView.class);
    target.mConfirmText = Utils.findRequiredViewAsType(source, R.id.mConfirmText, "field 'mConfirmText'", TextView.class);
    target.mClearText = Utils.findRequiredViewAsType(source, R.id.mClearText, "field 'mClearText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ODOutdoorListFilterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPeopleTextPre = null;
    target.mPeopleText = null;
    target.mTypeLinear = null;
    target.type_filter_line = null;
    target.mTypeText = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mLabelLayout = null;
    target.mLabelView = null;
    target.mConfirmText = null;
    target.mClearText = null;
  }
}
