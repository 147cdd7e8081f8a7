/*
 * ButterKnife binding for ItemAddActivity: the constructor finds each required view in the source
 * by id, casts it, and stores it in the activity's field of the same name; unbind sets them all
 * back to null.
 */
package com.pelvara.app.oa.zcgl;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ItemAddActivity_ViewBinding implements Unbinder {
  private ItemAddActivity target;

  /**
   * Each lookup is required, so a missing id or a wrong view class fails here with the quoted
   * field name in the message.
   */
  @UiThread
  public ItemAddActivity_ViewBinding(ItemAddActivity target, View source) {
    this.target = target;

    target.llStruc = Utils.findRequiredViewAsType(source, R.id.llStruc, "field 'llStruc'", LinearLayout.class);
    target.tvStruc = Utils.findRequiredViewAsType(source, R.id.tvStruc, "field 'tvStruc'", TextView.class);
    target.llItem = Utils.findRequiredViewAsType(source, R.id.llItem, "field 'llItem'", LinearLayout.class);
    target.tvItem = Utils.findRequiredViewAsType(source, R.id.tvItem, "field 'tvItem'", TextView.class);
    target.llModel = Utils.findRequiredViewAsType(source, R.id.llModel, "field 'llModel'", LinearLayout.class);
    target.tvModel = Utils.findRequiredViewAsType(source, R.id.tvModel, "field 'tvModel'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.llBUC = Utils.findRequiredViewAsType(source, R.id.llBUC, "field 'llBUC'", LinearLayout.class);
    target.llBatchSn = Utils.findRequiredViewAsType(source, R.id.llBatchSn, "field 'llBatchSn'", LinearLayout.class);
    target.tvBatchSnName = Utils.findRequiredViewAsType(source, R.id.tvBatchSnName, "field 'tvBatchSnName'", TextView.class);
    target.tvBatchSn = Utils.findRequiredViewAsType(source, R.id.tvBatchSn, "field 'tvBatchSn'", TextView.class);
    target.tvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'tvUnit'", TextView.class);
    target.tvStockCount = Utils.findRequiredViewAsType(source, R.id.tvStockCount, "field 'tvStockCount'", TextView.class);
    target.llUseCount = Utils.findRequiredViewAsType(source, R.id.llUseCount, "field 'llUseCount'", LinearLayout.class);
    target.tvUseCount = Utils.findRequiredViewAsType(source, R.id.tvUseCount, "field 'tvUseCount'", TextView.class);
    target.etUseCount = Utils.findRequiredViewAsType(source, R.id.etUseCount, "field 'etUseCount'", EditText.class);
    target.edRemark = Utils.findRequiredViewAsType(source, R.id.edRemark, "field 'edRemark'", EditText.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'tvDelete'", TextView.class);
  }

  /**
   * Clears the target first, so a second call throws instead of nulling the fields again;
   * afterwards the activity's view fields are all null and must not be touched.
   */
  @Override
  @CallSuper
  public void unbind() {
    ItemAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStruc = null;
    target.tvStruc = null;
    target.llItem = null;
    target.tvItem = null;
    target.llModel = null;
    target.tvModel = null;
    target.recycler = null;
    target.llBUC = null;
    target.llBatchSn = null;
    target.tvBatchSnName = null;
    target.tvBatchSn = null;
    target.tvUnit = null;
    target.tvStockCount = null;
    target.llUseCount = null;
    target.tvUseCount = null;
    target.etUseCount = null;
    target.edRemark = null;
    target.tvDelete = null;
  }
}
