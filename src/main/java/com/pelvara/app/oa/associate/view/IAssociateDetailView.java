/*
 * Contract for a view that shows, refreshes and clears association detail rows per type.
 */
package com.pelvara.app.oa.associate.view;

import android.view.View;

import com.pelvara.app.oa.associate.model.AssociateType;

public interface IAssociateDetailView {

    void updateAssociateType(AssociateType type, boolean editable);

    void clearAllViews();

    View getView();

}
