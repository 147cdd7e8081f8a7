/*
 * Connects the activity's recyclerView field to the R.id.recycler_view view in the given layout;
 * Utils.findRequiredViewAsType raises an error if that view is missing or is not a RecyclerView.
 * unbind clears the field again.
 */
package com.pelvara.app.oa.editor.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class EditorParticipantSettingsActivity_ViewBinding implements Unbinder {
  private EditorParticipantSettingsActivity target;

  @UiThread
  public EditorParticipantSettingsActivity_ViewBinding(EditorParticipantSettingsActivity target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorParticipantSettingsActivity target = this.target;
    // target is set to null right after this check, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
