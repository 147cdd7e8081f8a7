package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views of DiskFolderRenameActivity by id. Every lookup is required, so a missing id or
 * a view of the wrong type fails at bind time; unbind clears them again.
 */
public class DiskFolderRenameActivity_ViewBinding implements Unbinder {
  private DiskFolderRenameActivity target;

  @UiThread
  public DiskFolderRenameActivity_ViewBinding(DiskFolderRenameActivity target, View source) {
    this.target = target;

    target.mEditTextName = Utils.findRequiredViewAsType(source, R.id.folder_name_et, "field 'mEditTextName'", EditText.class);
    target.mNameLayout = Utils.findRequiredView(source, R.id.name_layout, "field 'mNameLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DiskFolderRenameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextName = null;
    target.mNameLayout = null;
  }
}
