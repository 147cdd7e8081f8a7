/*
 * Connects ContactBookActivity fields to the six views in its layout at construction and clears
 * them again on unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which throws if the
 * id is missing or the view has the wrong type. unbind may run only once: the target reference is
 * nulled first, so a second call throws IllegalStateException.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;

public class ContactBookActivity_ViewBinding implements Unbinder {
  private ContactBookActivity target;

  @UiThread
  public ContactBookActivity_ViewBinding(ContactBookActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the view cannot be found.
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", PinnedHeaderListView.class);
    target.mAvatarListView = Utils.findRequiredViewAsType(source, R.id.mAvatarListView, "field 'mAvatarListView'", RecyclerView.class);
    target.mSelectOk = Utils.findRequiredViewAsType(source, R.id.mSelectOk, "field 'mSelectOk'", TextView.class);
    target.selectParent = Utils.findRequiredViewAsType(source, R.id.selectParent, "field 'selectParent'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactBookActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated unbind hit the guard above.
    this.target = null;

    target.swipe = null;
    target.mListView = null;
    target.mAvatarListView = null;
    target.mSelectOk = null;
    target.selectParent = null;
    target.emptyView = null;
  }
}
