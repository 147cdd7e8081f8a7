/*
 * Connects CommonHeaderDetailView's annotated fields and click methods to the views in its
 * inflated layout. The constructor looks up each required id under source, casts it to the field's
 * type and stores it on the target. For the hide, like and more buttons it also installs
 * DebouncingOnClickListener instances that call clickHideTV, clickLikedIV and clickMoreTV. It
 * keeps those three views so unbind can detach their listeners after nulling every field; a second
 * unbind throws IllegalStateException.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;

public class CommonHeaderDetailView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private CommonHeaderDetailView target;

  /**
   * These three button views are kept only so unbind can remove their click listeners.
   */
  private View hideButtonView;

  private View likeButtonView;

  private View moreButtonView;

  @UiThread
  public CommonHeaderDetailView_ViewBinding(final CommonHeaderDetailView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted description names the field in that error.
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_title, "field 'mTitleTV'", TextView.class);
    target.mCreateNameTV = Utils.findRequiredViewAsType(source, R.id.textview_create_name, "field 'mCreateNameTV'", TextView.class);
    target.mReportNameTV = Utils.findRequiredViewAsType(source, R.id.textview_accepter, "field 'mReportNameTV'", TextView.class);
    target.mCreateNameHideTV = Utils.findRequiredViewAsType(source, R.id.textview_more_creater, "field 'mCreateNameHideTV'", TextView.class);
    target.mReportNameHideTV = Utils.findRequiredViewAsType(source, R.id.textview_more_accepter, "field 'mReportNameHideTV'", TextView.class);
    target.mCopyNameHideTV = Utils.findRequiredViewAsType(source, R.id.textview_more_scoper, "field 'mCopyNameHideTV'", TextView.class);
    target.mCreateTimeTV = Utils.findRequiredViewAsType(source, R.id.textview_more_createtime, "field 'mCreateTimeTV'", TextView.class);
    target.mContentTV = Utils.findRequiredViewAsType(source, R.id.text_view_work_content, "field 'mContentTV'", TextView.class);
    target.mViewHideInfo = Utils.findRequiredView(source, R.id.layout_hide_info, "field 'mViewHideInfo'");
    target.mViewMoreInfo = Utils.findRequiredView(source, R.id.layout_more_info, "field 'mViewMoreInfo'");
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.attachment_container, "field 'mContainerLayout'", LinearLayout.class);
    // The hide button is both a field and a click target, so one lookup serves both and the
    // description names both.
    view = Utils.findRequiredView(source, R.id.textview_hide_btn, "field 'mTvHideBtn' and method 'clickHideTV'");
    target.mTvHideBtn = view;
    hideButtonView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's debounce
    // has been reset, so fast repeat taps do not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHideTV();
      }
    });
    target.layoutMoreAccepter = Utils.findRequiredView(source, R.id.layout_more_accepter, "field 'layoutMoreAccepter'");
    target.layoutMoreScoper = Utils.findRequiredView(source, R.id.layout_more_scoper, "field 'layoutMoreScoper'");
    target.mReceiptView = Utils.findRequiredView(source, R.id.layout_receipt, "field 'mReceiptView'");
    target.mReceiptTV = Utils.findRequiredViewAsType(source, R.id.text_view_receipt_content, "field 'mReceiptTV'", TextView.class);
    target.mLikedView = Utils.findRequiredView(source, R.id.layout_like, "field 'mLikedView'");
    // Looked up as a plain View so the same reference can hold the listener, then cast separately
    // to ImageView for the field.
    view = Utils.findRequiredView(source, R.id.btn_like, "field 'mLikedIV' and method 'clickLikedIV'");
    target.mLikedIV = Utils.castView(view, R.id.btn_like, "field 'mLikedIV'", ImageView.class);
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLikedIV();
      }
    });
    target.mLikedContentTV = Utils.findRequiredViewAsType(source, R.id.textview_like_content, "field 'mLikedContentTV'", TextView.class);
    target.mOutInView = Utils.findRequiredView(source, R.id.in_out_view, "field 'mOutInView'");
    target.mCreateInOutTimeTV = Utils.findRequiredViewAsType(source, R.id.textview_more_in_out_createtime, "field 'mCreateInOutTimeTV'", TextView.class);
    target.mCreateInOutTimesTV = Utils.findRequiredViewAsType(source, R.id.textview_more_createtimes, "field 'mCreateInOutTimesTV'", TextView.class);
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    // The more button has no field on the target, only a click method.
    view = Utils.findRequiredView(source, R.id.textview_more_btn, "method 'clickMoreTV'");
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMoreTV();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonHeaderDetailView target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTV = null;
    target.mCreateNameTV = null;
    target.mReportNameTV = null;
    target.mCreateNameHideTV = null;
    target.mReportNameHideTV = null;
    target.mCopyNameHideTV = null;
    target.mCreateTimeTV = null;
    target.mContentTV = null;
    target.mViewHideInfo = null;
    target.mViewMoreInfo = null;
    target.mContainerLayout = null;
    target.mTvHideBtn = null;
    target.layoutMoreAccepter = null;
    target.layoutMoreScoper = null;
    target.mReceiptView = null;
    target.mReceiptTV = null;
    target.mLikedView = null;
    target.mLikedIV = null;
    target.mLikedContentTV = null;
    target.mOutInView = null;
    target.mCreateInOutTimeTV = null;
    target.mCreateInOutTimesTV = null;
    target.mLabelView = null;

    // Removing the listeners drops the references their anonymous classes hold to the target view.
    hideButtonView.setOnClickListener(null);
    hideButtonView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
  }
}
