/*
 * Fills CopyProjectActivity's five view fields with views found in a source view and clears them
 * again. The constructor looks up each id with its expected type, and unbind sets the same fields
 * back to null.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CopyProjectActivity_ViewBinding implements Unbinder {
    private CopyProjectActivity target;

    @UiThread
    public CopyProjectActivity_ViewBinding(CopyProjectActivity target, View source) {
        this.target = target;

        // Each lookup needs the view to be present with the given class; the quoted string names
        // the field in the failure message.
        target.successPage = Utils.findRequiredViewAsType(source, R.id.successPage, "field 'successPage'", RelativeLayout.class);
        target.btn = Utils.findRequiredViewAsType(source, R.id.btn, "field 'btn'", Button.class);
        target.copy_txt2 = Utils.findRequiredViewAsType(source, R.id.copy_txt2, "field 'copy_txt2'", TextView.class);
        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.copyTxt1 = Utils.findRequiredViewAsType(source, R.id.copy_txt1, "field 'copyTxt1'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CopyProjectActivity target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.successPage = null;
        target.btn = null;
        target.copy_txt2 = null;
        target.img = null;
        target.copyTxt1 = null;
    }
}
