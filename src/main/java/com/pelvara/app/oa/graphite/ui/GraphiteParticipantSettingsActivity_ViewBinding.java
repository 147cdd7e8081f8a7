/*
 * Binds the activity's recyclerView field to the recycler_view view in the given source, failing
 * when it is absent, and clears the field on unbind.
 */
package com.pelvara.app.oa.graphite.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class GraphiteParticipantSettingsActivity_ViewBinding implements Unbinder {
  private GraphiteParticipantSettingsActivity target;

  @UiThread
  public GraphiteParticipantSettingsActivity_ViewBinding(
      GraphiteParticipantSettingsActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GraphiteParticipantSettingsActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
