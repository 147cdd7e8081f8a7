/*
 * Looks up the activity's five view fields by id under the given root view and clears them again
 * on unbind. Each lookup is required, so a missing id or a view of the wrong type fails at bind
 * time with a message naming the field.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectChatPoiSearchActivity_ViewBinding implements Unbinder {
  private SelectChatPoiSearchActivity target;

  @UiThread
  public SelectChatPoiSearchActivity_ViewBinding(SelectChatPoiSearchActivity target, View source) {
    this.target = target;

    target.mEdtSearch = Utils.findRequiredViewAsType(source, R.id.edit_text_search, "field 'mEdtSearch'", EditText.class);
    target.mTxtSearchResult = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'mTxtSearchResult'", TextView.class);
    target.mRclPoiList = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mRclPoiList'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    // Bound as a plain View; the activity later casts it to TextView when showing the empty
    // message.
    target.mViewEmpty = Utils.findRequiredView(source, R.id.empty_view, "field 'mViewEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChatPoiSearchActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtSearch = null;
    target.mTxtSearchResult = null;
    target.mRclPoiList = null;
    target.mSwipeRefreshView = null;
    target.mViewEmpty = null;
  }
}
