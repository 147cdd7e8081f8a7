package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

/**
 * Binds the views and listeners of ChooseDeptActivity by id. Every lookup is required, so a
 * missing id or a view of the wrong type fails at bind time; unbind clears them again.
 */
public class ChooseDeptActivity_ViewBinding implements Unbinder {
  private ChooseDeptActivity target;

  private View viewListviewDeptname;

  @UiThread
  public ChooseDeptActivity_ViewBinding(final ChooseDeptActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listview_deptname, "field 'listview_deptname' and method 'onItemClick'");
    target.listview_deptname = Utils.castView(view, R.id.listview_deptname, "field 'listview_deptname'", ListView.class);
    viewListviewDeptname = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseDeptActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview_deptname = null;

    ((AdapterView<?>) viewListviewDeptname).setOnItemClickListener(null);
    viewListviewDeptname = null;
  }
}
