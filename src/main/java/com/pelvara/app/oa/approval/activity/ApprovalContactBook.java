/*
 * Contact picker for choosing approvers, built on the general contact book. The parameters are
 * stashed before launch, and each level of the department tree opens a new instance of this screen
 * with a cloned parameter object. Nested screens share the selectedIds list. In single-select mode
 * a tap replaces the selection and reports it right away, either through the param's selectDone
 * callback or as an activity result. Department rows show how many sub-departments they have.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;

/**
 * Desc: 联系人审批选择
 */
public class ApprovalContactBook extends ContactBookActivity {
    /**
     * The param is stashed under the ContactBookActivity key, not this class, for the base screen
     * to pick up when it starts.
     */
    public static void runActivity(Context context, ContactBookParam param) {
        App.stashObject(ContactBookActivity.class, param);
        Intent intent = new Intent(context, ApprovalContactBook.class);
        context.startActivity(intent);
    }

    @Override
    protected void onContactClick(Contact contact) {
        // A tap only drills down in select mode, on a department that is not the company and has
        // child departments; any other contact tap does nothing.
        if (!param.bSelectMode
                || !(contact instanceof DepartObj)
                || Contact.isCompanyObj(contact)
                || ContactDoc.getInstance().getDepartsByParent(contact.getId()).isEmpty()) {
            return;
        }
        openContactDetail(contact);
    }

    @Override
    protected void openContactDetail(Contact actionContact) {
        if (Contact.isCompanyObj(actionContact)) {
            return;
        }
        // The clone keeps the caller's settings, and the new parentId points it at the tapped
        // department. Both source lists are set to null, and the same selectedIds list is handed
        // on, so choices made deeper stay visible at every level.
        ContactBookParam newparam = (ContactBookParam) param.clone();
        newparam.title = actionContact.getFullName();
        newparam.parentId = actionContact.getId();
        newparam.sourceItems = null;
        newparam.sourceSections = null;
        newparam.selectedIds = selectedIds;
        newparam.selectedGrayIds = param.selectedGrayIds;
        attachCallbacks(newparam);
        ApprovalContactBook.runActivity(this, newparam);
    }


    @Override
    protected void bindSelectBox(CheckBox selectBox, final Contact contact) {
        if (isSelectable(contact)) {
            selectBox.setFocusable(false);
            selectBox.setFocusableInTouchMode(false);
            selectBox.setVisibility(View.VISIBLE);

            // The listener is removed before setChecked, because setChecked would otherwise call a
            // listener left on a recycled row and toggle the wrong contact.
            selectBox.setOnCheckedChangeListener(null);
            // Gray-selected contacts show a disabled, unchecked box and get no listener, so they
            // cannot be toggled.
            if (param.isGraySelected(contact.getId())) {
                selectBox.setEnabled(false);
                selectBox.setChecked(false);
            } else {
                selectBox.setEnabled(true);
                selectBox.setChecked(isContactSelected(contact));
                selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toggleContactSelected(contact);
                    }
                });
            }
        } else {
            selectBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toggleContactSelected(Contact contact) {
        if (param.isMultiSelect()) {
            super.toggleContactSelected(contact);
        } else {
            if (param.isGraySelected(contact.getId())) {
                return;
            }
            // In single-select mode tapping the selected contact clears it, and tapping another
            // replaces it: with [5] selected, tapping 8 gives [8], and tapping 8 again gives [].
            long contactId = contact.getId();
            if (selectedIds.contains(contactId)) {
                selectedIds.remove(Long.valueOf(contactId));
            } else {
                selectedIds.clear();
                selectedIds.add(contactId);
            }

            if (displayItems.indexOf(contact) != -1 && contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }

            // With a selectDone callback the screen closes only if it returns true, even when the
            // list was just emptied; without one, the ids go back as a long array under
            // "contactbookresult" and the screen closes.
            if (param.selectDone != null) {
                if (param.selectDone.onSelect(selectedIds, param.nCallerData)) {
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("contactbookresult", CollectionUtils.toLongArray(selectedIds));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected View getDepartItemView(int position, View convertView, ViewGroup parent) {
        convertView = super.getDepartItemView(position, convertView, parent);
        DepartHolder holder = (DepartHolder) convertView.getTag();
        if (holder != null) {
            Object object = displayItems.get(position);
            if (object instanceof DepartObj) {
                DepartObj depart = (DepartObj) object;
                // The count shows the number of direct sub-departments; at 0 both the count and
                // the arrow are hidden, which matches the rows that onContactClick will not open.
                int size = ContactDoc.getInstance().getSubDeparts(depart.getId()).size();
                holder.mNumber.setText(String.valueOf(size));
                holder.mRightArrow.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                holder.mNumber.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }
}
