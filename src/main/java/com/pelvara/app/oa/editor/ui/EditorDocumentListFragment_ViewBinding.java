/*
 * Binds the fragment's recycler_view, swipe_layout and editor_empty_view to its three fields. The
 * fragment keeps the returned Unbinder and calls unbind in onDestroyView, which nulls these
 * fields; the fragment's null checks depend on that. A missing or wrongly typed view fails at bind
 * time, and a second unbind throws IllegalStateException. Subclasses overriding unbind must call
 * super.
 */
package com.pelvara.app.oa.editor.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class EditorDocumentListFragment_ViewBinding implements Unbinder {
  private EditorDocumentListFragment target;

  @UiThread
  public EditorDocumentListFragment_ViewBinding(EditorDocumentListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", CustomSwipeRefreshView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.editor_empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorDocumentListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeLayout = null;
    target.mEmptyView = null;
  }
}
