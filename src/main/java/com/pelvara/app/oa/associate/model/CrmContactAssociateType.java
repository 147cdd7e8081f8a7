/*
 * Contact record type under the key crm_contact; it adds selection fields and opens contact
 * selection or the selected-contacts view depending on enabled.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectContactActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContactsActivity;

import java.util.List;

public class CrmContactAssociateType extends AssociateType {

    /**
     * Defaults are set in the constructor; these fields are not read within this class.
     */
    public int selectMode;
    public long customerId;
    /**
     * This int hides the inherited String type: here, and through a CrmContactAssociateType
     * reference, type means this int, while the map key and equals still use the String set to
     * crm_contact.
     */
    public int type;

    public CrmContactAssociateType() {
        super("crm_contact");
        // Assigns the int field; super has already set the String key.
        type = 1;
        customerId = -1;
        selectMode = 1001;
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_crm_contact_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联联系人";
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_crm_contact_display;
    }

    @Override
    public String getDetailTitle() {
        // Same joining rule as the other types, so empty data yields "关联联系人 -".
        StringBuilder builder = new StringBuilder("关联联系人 - ");
        List<AssociateData> associateDataList = getData();

        for (AssociateData data : associateDataList) {
            builder.append(data.title).append(SPIT);
        }

        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType customerAssociateType, boolean enabled) {
        if (enabled) {
            SelectContactActivity.runActivity(context, this);
        } else {
            ShowSelectedContactsActivity.runActivity(context, this);
        }
    }
}
