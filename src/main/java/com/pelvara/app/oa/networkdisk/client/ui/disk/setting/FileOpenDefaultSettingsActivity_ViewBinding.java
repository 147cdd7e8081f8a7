package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of FileOpenDefaultSettingsActivity by id. Every lookup is required, so a missing
 * id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class FileOpenDefaultSettingsActivity_ViewBinding implements Unbinder {
  private FileOpenDefaultSettingsActivity target;

  @UiThread
  public FileOpenDefaultSettingsActivity_ViewBinding(FileOpenDefaultSettingsActivity target, View source) {
    this.target = target;

    target.mTVOnline = Utils.findRequiredViewAsType(source, R.id.tv_online_first, "field 'mTVOnline'", TextView.class);
    target.mTVWps = Utils.findRequiredViewAsType(source, R.id.tv_wps_first, "field 'mTVWps'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FileOpenDefaultSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVOnline = null;
    target.mTVWps = null;
  }
}
