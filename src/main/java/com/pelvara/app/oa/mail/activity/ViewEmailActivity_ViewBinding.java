/*
 * Hooks nine views of ViewEmailActivity to click handling: the fold and unfold headers, star,
 * reply_or_transmit, trash, more, and the three view-all links for To, Cc and Bcc. Every listener
 * calls the same target.onClick(v) with the tapped view, so the activity must tell the taps apart
 * by the view it receives. No fields of the activity are set, so the binding keeps its own
 * reference to each view and unbind only detaches the nine listeners.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of ViewEmailActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ViewEmailActivity_ViewBinding implements Unbinder {
  private ViewEmailActivity target;

  /**
   * Each of these nine references exists only so unbind can find the view again and clear its
   * listener.
   */
  private View viewTvMailUnfoldHeader;

  private View viewTvMailFoldHeader;

  private View viewMailStar;

  private View viewMailReplyOrTransmit;

  private View viewMailTrash;

  private View viewMailMore;

  private View viewViewAllTo;

  private View viewViewAllCc;

  private View viewViewAllBcc;

  @UiThread
  public ViewEmailActivity_ViewBinding(final ViewEmailActivity target, View source) {
    this.target = target;

    View view;
    // Lookup messages name only the method, since these views feed no field; a missing id reports
    // onClick in the exception text.
    view = Utils.findRequiredView(source, R.id.tv_mail_unfold_header, "method 'onClick'");
    viewTvMailUnfoldHeader = view;
    // Each tap goes through DebouncingOnClickListener, which ignores clicks, on any bound view,
    // that arrive before its re-enable posted to the main thread has run, so quick double taps on
    // star or trash reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v is what lets one handler serve all nine views.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mail_fold_header, "method 'onClick'");
    viewTvMailFoldHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_star, "method 'onClick'");
    viewMailStar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_reply_or_transmit, "method 'onClick'");
    viewMailReplyOrTransmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_trash, "method 'onClick'");
    viewMailTrash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_more, "method 'onClick'");
    viewMailMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_all_to, "method 'onClick'");
    viewViewAllTo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_all_cc, "method 'onClick'");
    viewViewAllCc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_all_bcc, "method 'onClick'");
    viewViewAllBcc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewEmailActivity target = this.target;
    // A repeat unbind throws here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each listener removes the captured activity from the view; the order among the nine
    // does not matter since none depends on another.
    viewTvMailUnfoldHeader.setOnClickListener(null);
    viewTvMailUnfoldHeader = null;
    viewTvMailFoldHeader.setOnClickListener(null);
    viewTvMailFoldHeader = null;
    viewMailStar.setOnClickListener(null);
    viewMailStar = null;
    viewMailReplyOrTransmit.setOnClickListener(null);
    viewMailReplyOrTransmit = null;
    viewMailTrash.setOnClickListener(null);
    viewMailTrash = null;
    viewMailMore.setOnClickListener(null);
    viewMailMore = null;
    viewViewAllTo.setOnClickListener(null);
    viewViewAllTo = null;
    viewViewAllCc.setOnClickListener(null);
    viewViewAllCc = null;
    viewViewAllBcc.setOnClickListener(null);
    viewViewAllBcc = null;
  }
}
