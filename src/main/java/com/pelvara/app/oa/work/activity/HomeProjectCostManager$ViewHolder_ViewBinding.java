/*
 * Connects the ten TextView fields of HomeProjectCostManager.ViewHolder to child views of a source
 * view by resource id, and disconnects them on unbind. The constructor keeps the holder and fills
 * each field. Unbind drops the holder reference first and then nulls every field, so the binding
 * can be cleared only once. The @UiThread mark limits construction to the main thread.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HomeProjectCostManager$ViewHolder_ViewBinding implements Unbinder {
  private HomeProjectCostManager.ViewHolder target;

  @UiThread
  public HomeProjectCostManager$ViewHolder_ViewBinding(HomeProjectCostManager.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field when the id is absent from the
    // source view or the view is not a TextView, so the layout must contain all ten ids.
    target.tvProfitMoney = Utils.findRequiredViewAsType(source, R.id.tvProfitMoney, "field 'tvProfitMoney'", TextView.class);
    target.tvReceivedMoney = Utils.findRequiredViewAsType(source, R.id.tvReceivedMoney, "field 'tvReceivedMoney'", TextView.class);
    target.tvReceiveShould = Utils.findRequiredViewAsType(source, R.id.tvReceiveShould, "field 'tvReceiveShould'", TextView.class);
    target.tvNotReceive = Utils.findRequiredViewAsType(source, R.id.tvNotReceive, "field 'tvNotReceive'", TextView.class);
    target.tvContractCount = Utils.findRequiredViewAsType(source, R.id.tvContractCount, "field 'tvContractCount'", TextView.class);
    target.tvExpectedMoney = Utils.findRequiredViewAsType(source, R.id.tvExpectedMoney, "field 'tvExpectedMoney'", TextView.class);
    target.tvActualMoney = Utils.findRequiredViewAsType(source, R.id.tvActualMoney, "field 'tvActualMoney'", TextView.class);
    target.tvAllExpected = Utils.findRequiredViewAsType(source, R.id.tvAllExpected, "field 'tvAllExpected'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tvBalance, "field 'tvBalance'", TextView.class);
    target.tvConsumptionRatio = Utils.findRequiredViewAsType(source, R.id.tvConsumptionRatio, "field 'tvConsumptionRatio'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeProjectCostManager.ViewHolder target = this.target;
    // A second unbind finds target null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvProfitMoney = null;
    target.tvReceivedMoney = null;
    target.tvReceiveShould = null;
    target.tvNotReceive = null;
    target.tvContractCount = null;
    target.tvExpectedMoney = null;
    target.tvActualMoney = null;
    target.tvAllExpected = null;
    target.tvBalance = null;
    target.tvConsumptionRatio = null;
  }
}
