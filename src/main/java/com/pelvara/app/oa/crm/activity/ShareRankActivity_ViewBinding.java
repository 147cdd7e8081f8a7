/*
 * Links the views in ShareRankActivity's layout to its @BindView fields. The constructor, reached
 * through ButterKnife.bind, looks up each id in the source view and casts it to the field type,
 * and unbind clears the same fields again.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

public class ShareRankActivity_ViewBinding implements Unbinder {

    private ShareRankActivity target;

    @UiThread
    public ShareRankActivity_ViewBinding(ShareRankActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the field when an id is absent or has
        // another view type, so the layout and the field types must agree.
        target.layoutRankScope = Utils.findRequiredViewAsType(source, R.id.layout_rank_scope, "field 'layoutRankScope'", CrmCustomEditText.class);
        target.layoutDescription = Utils.findRequiredViewAsType(source, R.id.et_description, "field 'layoutDescription'", CrmCustomEditText.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
        target.layoutShareCard = Utils.findRequiredViewAsType(source, R.id.layout_share_card, "field 'layoutShareCard'", ViewGroup.class);

        target.tvRankType = Utils.findRequiredViewAsType(source, R.id.tv_rank_type, "field 'tvRankType'", TextView.class);
        target.tvRankParam = Utils.findRequiredViewAsType(source, R.id.tv_rank_param, "field 'tvRankParam'", TextView.class);
        target.rvRankList = Utils.findRequiredViewAsType(source, R.id.rv_rank_list, "field 'rvRankList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareRankActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Every field set in the constructor is nulled, so the activity no longer holds its views.
        target.layoutRankScope = null;
        target.layoutDescription = null;
        target.tvDescription = null;
        target.layoutShareCard = null;

        target.tvRankType = null;
        target.tvRankParam = null;
        target.rvRankList = null;
    }
}
