/*
 * Fills CreateFolderActivity's view fields from the given root view and routes clicks on the
 * add-item button to addItem. The button is looked up once as a plain View, then cast, and kept in
 * viewAddItemBtn so that unbind can detach its listener. A binding serves one bind and one unbind.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Binds the views and listeners of CreateFolderActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class CreateFolderActivity_ViewBinding implements Unbinder {
  private CreateFolderActivity target;

  private View viewAddItemBtn;

  @UiThread
  public CreateFolderActivity_ViewBinding(final CreateFolderActivity target, View source) {
    this.target = target;

    View view;
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.folder_name_et, "field 'mNameEdit'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_item_btn, "field 'mAddItemBtn' and method 'addItem'");
    // castView checks that same view against Button, so a view of the wrong type fails with the
    // field's name in the message.
    target.mAddItemBtn = Utils.castView(view, R.id.add_item_btn, "field 'mAddItemBtn'", Button.class);
    viewAddItemBtn = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap calls addItem once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addItem();
      }
    });
    target.mNameLayout = Utils.findRequiredView(source, R.id.parent_dep_btn, "field 'mNameLayout'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateFolderActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameEdit = null;
    target.mRecyclerView = null;
    target.mAddItemBtn = null;
    target.mNameLayout = null;
    target.mScrollView = null;

    // Removing the listener drops the anonymous listener's reference to the captured target
    // activity.
    viewAddItemBtn.setOnClickListener(null);
    viewAddItemBtn = null;
  }
}
