/*
 * Full-screen focusable popup whose content view comes from a CreateWorkViewHelper built with the
 * caller's listener and periods type. Showing the popup also starts the helper's entrance
 * animation.
 */
package com.pelvara.app.oa.work;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.projects.contract.dialog.OnCreateDialogListener;
import com.pelvara.app.oa.work.utils.CreateWorkViewHelper;

/**
 * 工作弹框
 */
public class CreateWorkDialog extends PopupWindow {

    CreateWorkViewHelper viewHelper = new CreateWorkViewHelper();

    public CreateWorkDialog(Context context, OnCreateDialogListener listener, int periodsType) {
        super();
        View contentView = viewHelper.createView(context, listener, periodsType);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background, even an empty bitmap, lets a focusable popup close on back press
        // on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after super so the content is already attached to the shown window when the
        // animation starts.
        viewHelper.animateIn();
    }
}
