/*
 * Vertical container that holds one detail view per association type, adding it when the type has
 * data and removing it when the type becomes empty.
 */
package com.pelvara.app.oa.associate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;

public class AssociateDetailViewImpl extends LinearLayout implements IAssociateDetailView {
    public AssociateDetailViewImpl(Context context) {
        this(context, null);
    }

    public AssociateDetailViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssociateDetailViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // A transparent drawable 10dp tall serves as spacing, shown between rows and after the
        // last one.
        setDividerDrawable(ImageUtil.createSolidDrawable(Color.TRANSPARENT, WindowManager.LayoutParams.WRAP_CONTENT, Utils.dpToPx(10.0F)));
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
    }

    /**
     * Checks by identity whether the type's detailView is already a child, and refreshes it
     * through updateDetailView before adding it. New rows go at the end, so rows appear in the
     * order in which their types first got data.
     */
    @Override
    public void updateAssociateType(AssociateType type, boolean editable) {
        boolean contains = false;
        if (type.getData() == null || type.getData().isEmpty()) {
            removeView(type.detailView);
        } else {
            for (int i = 0, j = getChildCount(); i < j; i++) {
                if (getChildAt(i) == type.detailView) {
                    contains = true;
                    break;
                }
            }

            type.updateDetailView(getContext(), type, editable);
            if (!contains) {
                addView(type.detailView);
            }
        }
    }

    @Override
    public void clearAllViews() {
        removeAllViews();
    }

    /**
     * Returns this layout itself, narrowing the interface's View return type.
     */
    @Override
    public AssociateDetailViewImpl getView() {
        return this;
    }
}
