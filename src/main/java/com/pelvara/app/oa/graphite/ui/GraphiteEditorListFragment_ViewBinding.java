/*
 * Binds the fragment's recycler view, swipe layout and empty view: the constructor finds each
 * required view by id in the inflated root and casts it, failing with the quoted field name in its
 * message if one is missing or of the wrong type. unbind nulls the three fields, which the
 * fragment's methods guard against, and throws if it is called a second time.
 */
package com.pelvara.app.oa.graphite.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class GraphiteEditorListFragment_ViewBinding implements Unbinder {
  private GraphiteEditorListFragment target;

  @UiThread
  public GraphiteEditorListFragment_ViewBinding(GraphiteEditorListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", CustomSwipeRefreshView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.editor_empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraphiteEditorListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeLayout = null;
    target.mEmptyView = null;
  }
}
