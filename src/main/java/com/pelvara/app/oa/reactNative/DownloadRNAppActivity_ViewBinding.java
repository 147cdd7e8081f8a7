/*
 * Wires DownloadRNAppActivity's icon and name fields and its close button to views under a given
 * source view, and undoes that wiring in unbind.
 */
package com.pelvara.app.oa.reactNative;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class DownloadRNAppActivity_ViewBinding implements Unbinder {
    private DownloadRNAppActivity target;

    private View closeBtnView;

    @UiThread
    public DownloadRNAppActivity_ViewBinding(final DownloadRNAppActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups: ButterKnife throws when the id is absent or the view has another type,
        // so the layout must contain all three ids.
        target.mIconImg = Utils.findRequiredViewAsType(source, R.id.icon_img, "field 'mIconImg'", SimpleDraweeView.class);
        target.mModuleNameTv = Utils.findRequiredViewAsType(source, R.id.module_name, "field 'mModuleNameTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
        closeBtnView = view;
        // The debounced listener forwards clicks to onClose, so rapid repeat taps do not call it
        // twice at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClose(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadRNAppActivity target = this.target;
        // A second unbind fails here because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIconImg = null;
        target.mModuleNameTv = null;

        closeBtnView.setOnClickListener(null);
        closeBtnView = null;
    }
}
