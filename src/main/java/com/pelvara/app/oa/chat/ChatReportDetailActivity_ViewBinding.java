/*
 * Connects ChatReportDetailActivity's annotated view fields and click handler to its inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id and casts
 * it to the field's type. For the image and submit views it also installs a debouncing listener
 * that forwards to target.onclick, and keeps those views so their listeners can be removed later.
 * unbind nulls the activity's view fields and the kept views, and it may run only once.
 */
package com.pelvara.app.oa.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.PhotoEditorView;

public class ChatReportDetailActivity_ViewBinding implements Unbinder {
    private ChatReportDetailActivity target;

    /**
     * Kept only so unbind can detach the click listeners from these views.
     */
    private View imageClickView;
    private View submitClickView;

    @UiThread
    public ChatReportDetailActivity_ViewBinding(ChatReportDetailActivity target, View existingView) {
        this.target = target;
        target.tvReason = Utils.findRequiredViewAsType(existingView, R.id.tvReason,"field 'tvReason'", TextView.class);
        target.etContent = Utils.findRequiredViewAsType(existingView,R.id.etContent,"field 'etContent'",EditText.class);
        // The view is found once, then reused both as the click target and, after a cast, as the
        // image field.
        View imageView = Utils.findRequiredView(existingView,R.id.image,"field 'image' and method 'onclick'");
        target.image = Utils.castView(imageView,R.id.image,"field 'image'",PhotoEditorView.class);
        imageClickView = imageView;
        // A debouncing listener ignores a click that follows another too closely, so a fast double
        // tap reaches onclick once.
        imageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView){
                target.onclick(clickedView);
            }
        });
        target.tvContentNum = Utils.findRequiredViewAsType(existingView,R.id.tvContentNum,"field 'tvContentNum'",TextView.class);
        target.etPhone = Utils.findRequiredViewAsType(existingView,R.id.etPhone,"field 'etPhone'",EditText.class);
        View submitView = Utils.findRequiredView(existingView,R.id.btSubmit,"field 'btSubmit' and method 'onclick'");
        target.btSubmit = Utils.castView(submitView,R.id.btSubmit,"field 'btSubmit'",Button.class);
        submitClickView = submitView;
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onclick(clickedView);
            }
        });

    }

    @CallSuper
    @Override
    public void unbind(){
        ChatReportDetailActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvReason = null;
        target.etContent = null;
        target.image = null;
        target.tvContentNum = null;
        target.etPhone = null;
        target.btSubmit = null;

        // Removing the listeners drops the anonymous classes' hold on the activity through target.
        imageClickView.setOnClickListener(null);
        imageClickView = null;
        submitClickView.setOnClickListener(null);
        submitClickView = null;
    }
}
