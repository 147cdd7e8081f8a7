/*
 * Connects HrmDetailActivity's annotated fields to views found under a source view, and routes
 * clicks on the two toggle buttons to its handlers. The constructor looks up every view by id, and
 * Utils fails when a view is missing or has the wrong type. It also keeps the two clickable views
 * so their listeners can be removed later. unbind reverses all of this: it clears the target's
 * view fields and both listeners, and it may be called only once.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the binding as already released.
     */
    private HrmDetailActivity target;

    /**
     * This field and the next are held only so unbind can detach the click listeners set in the
     * constructor.
     */
    private View viewMoreBtn;
    private View viewHideBtn;

    @UiThread
    public HrmDetailActivity_ViewBinding(final HrmDetailActivity target, View source) {
        this.target = target;
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTv'", TextView.class);
        target.toTv = Utils.findRequiredViewAsType(source, R.id.to, "field 'toTv'", TextView.class);
        View view;
        // The more button is first looked up as a plain View because it is both the tvMore field
        // and the click source. castView then checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.textview_more_btn, "field 'tvMore' and method 'onClickTextViewOpen'");
        target.tvMore = Utils.castView(view, R.id.textview_more_btn, "field 'tvMore'", TextView.class);
        viewMoreBtn = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks and forwards the accepted
        // ones to doClick, which calls the activity's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTextViewOpen();
            }
        });
        // Same pattern for the hide button, which calls onClickTextViewHint instead.
        view = Utils.findRequiredView(source, R.id.textview_hide_btn, "field 'tvHint' and method 'onClickTextViewHint'");
        target.tvHint = Utils.castView(view, R.id.textview_hide_btn, "field 'tvHint'", TextView.class);
        viewHideBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTextViewHint();
            }
        });
        // The remaining views have no listeners, so unbind only has to null their fields.
        target.layoutHideInfo = Utils.findRequiredViewAsType(source, R.id.layout_hide_info, "field 'layoutHideInfo'", RelativeLayout.class);
        target.layoutMoreInfo = Utils.findRequiredViewAsType(source, R.id.layout_more_info, "field 'layoutMoreInfo'", LinearLayout.class);
        target.toWhoTv = Utils.findRequiredViewAsType(source, R.id.to_who, "field 'toWhoTv'", TextView.class);
        target.contentTv = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentTv'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
        target.jobTitle = Utils.findRequiredViewAsType(source, R.id.jobtitle, "field 'jobTitle'", TextView.class);
        target.entryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'entryDate'", TextView.class);
        target.tvMoreCreater = Utils.findRequiredViewAsType(source, R.id.textview_more_creater, "field 'tvMoreCreater'", TextView.class);
        target.tvMoreAccepter = Utils.findRequiredViewAsType(source, R.id.textview_more_accepter, "field 'tvMoreAccepter'", TextView.class);
        target.regularizationDate = Utils.findRequiredViewAsType(source, R.id.regularization_date, "field 'regularizationDate'", TextView.class);
        target.regularizationLayout = Utils.findRequiredViewAsType(source, R.id.regularization_layout, "field 'regularizationLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HrmDetailActivity target = this.target;
        // A second unbind fails here instead of touching fields that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields so that the guard above trips on any later call.
        this.target = null;

        target.titleTv = null;
        target.timeTv = null;
        target.toTv = null;
        target.tvMore = null;
        target.tvHint = null;
        target.layoutHideInfo = null;
        target.layoutMoreInfo = null;
        target.toWhoTv = null;
        target.contentTv = null;
        target.name = null;
        target.department = null;
        target.jobTitle = null;
        target.entryDate = null;
        target.tvMoreCreater = null;
        target.tvMoreAccepter = null;
        target.regularizationDate = null;
        target.regularizationLayout = null;

        // Removing the listeners stops these views from calling back into the activity after
        // unbinding.
        viewMoreBtn.setOnClickListener(null);
        viewMoreBtn = null;
        viewHideBtn.setOnClickListener(null);
        viewHideBtn = null;
    }
}
