/*
 * Shows a list of recipient contacts as chip-like text views and, in editable mode, a trailing
 * AutoCompleteContactView for adding more. contactDatas and contactViews are kept in the same
 * order, and each view carries its contact as its tag. In editable mode the editor is always the
 * last child, and chips are inserted before it. A chip is checked by tapping it or by pressing
 * delete on an empty editor, and the checked chip is removed by the next delete. Each change is
 * reported through ContactSelectCallback.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.design.view.AutoLinearLayout;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactAutoLayout extends AutoLinearLayout {

    /**
     * Contacts in display order, one per entry in contactViews.
     */
    private List<PersonalContact> contactDatas;

    private ContactSelectCallback mSelectCallback;

    private List<ContactTextView> contactViews;
    private AutoCompleteContactView autoCompleteEt;

    /**
     * Shared height for chips and the editor, so they line up in a row.
     */
    private int contactItemHeight = Utils.dpToPx(22);
    private boolean isEditable = false;
    private EditFocusListener mEditFocusLis;
    private OnClickListener mClickLis;

    public ContactAutoLayout(Context context) {
        super(context);
        init();
    }

    public ContactAutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactAutoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        contactViews = new ArrayList<>();
        contactDatas = new ArrayList<>();
    }


    public void setContactSelectLis(ContactSelectCallback clis) {
        mSelectCallback = clis;
    }

    public List<PersonalContact> getContactDatas() {
        // Returns a copy, so callers may change the result without touching the layout's state.
        return new ArrayList<>(contactDatas);
    }

    public String getEditText() {
        if (autoCompleteEt != null) {
            return autoCompleteEt.getText().toString();
        }
        // Returns "" whenever the layout is not editable, because the editor then does not exist.
        return "";
    }

    public void setEditFocusListener(EditFocusListener editFocusLis) {
        this.mEditFocusLis = editFocusLis;
    }

    /**
     * Re-enabling is needed because checking a chip disables the editor.
     */
    public void requestEditFocus() {
        if (autoCompleteEt != null) {
            autoCompleteEt.setEnabled(true);
            autoCompleteEt.requestFocus();
        }
    }

    /**
     * Replaces everything. clearViews keeps the editor, so editable mode survives the reset.
     */
    public void setContactDatas(List<PersonalContact> data) {
        clearDatas();
        clearViews();
        addContactData(data);
    }

    public void addContactData(List<PersonalContact> data) {
        if (data == null) return;

        for (PersonalContact contact : data) {
            addContactData(contact);
        }
    }

    /**
     * Addresses that fail StringUtils.isEmail are rejected with a toast. Duplicates, as judged by
     * PersonalContact.equals, are ignored, so each contact appears once.
     */
    public void addContactData(PersonalContact contact) {
        if (!StringUtils.isEmail(contact.getEmailAddr())) {
            Toast.makeText(getContext(), R.string.mail_invalid_address, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!contactDatas.contains(contact)) {
            contactDatas.add(contact);
            addContactView(contact);
        }
    }

    /**
     * Rebuilds every chip from the remaining contacts, so any checked state is lost.
     */
    public void removeContactData(List<PersonalContact> data) {
        List<PersonalContact> datas = getContactDatas();
        datas.removeAll(data);
        setContactDatas(datas);
    }

    /**
     * Only a real change of mode does anything. super.setOnClickListener is used because this
     * class's override only stores the listener. In editable mode a tap on the layout focuses the
     * editor, unchecks chips, opens the keyboard and then forwards the tap to the stored listener.
     * A chip keeps the click behaviour chosen when it was built.
     */
    public void setEditable(boolean editable) {
        if (editable && !isEditable) {
            addView(buildEditView());
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestEditFocus();
                    clearChecked();
                    com.pelvara.app.oa.mail.util.Utils.showSoftInput(getContext(), autoCompleteEt);
                    if (mClickLis != null) {
                        mClickLis.onClick(v);
                    }
                }
            });

        } else if (!editable && isEditable) {
            super.setOnClickListener(null);
            removeView(autoCompleteEt);
            autoCompleteEt = null;
        }
        isEditable = editable;
    }

    private void addContactView(PersonalContact contact) {
        ContactTextView contactView = buildContactView(contact);
        contactViews.add(contactView);
        if (isEditable) {
            // getChildCount() - 1 places the chip just before the editor.
            addView(contactView, getChildCount() - 1);
        } else {
            addView(contactView);
        }
    }

    /**
     * Adds read-only "name<address>" labels with the address in grey. These labels are not
     * recorded in contactDatas or contactViews, so getContactDatas never returns them, and
     * removeAllViews in non-editable mode drops them.
     */
    public void addNormalContact(List<PersonalContact> data) {
        if (data == null) return;

        for (PersonalContact contact : data) {
            TextView contactView = new TextView(getContext());
            contactView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.mail_text_size_view_detail));
            contactView.setPadding(0, 0, 0, 0);
            contactView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contactView.setGravity(Gravity.LEFT);
            contactView.setTextColor(getResources().getColor(R.color.mail_text));
            contactView.setText(Html.fromHtml(contact.getContactName() + "<font color='#999999'>&lt;"
                    + contact.getEmailAddr() + "&gt;</font>"));
            addView(contactView);
        }
    }

    private ContactTextView buildContactView(final PersonalContact contact) {
        final ContactTextView contactView = new ContactTextView(getContext());
        contactView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, contactItemHeight));
        contactView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.mail_text_size_view_detail));
        contactView.setGravity(Gravity.CENTER);
        contactView.setPadding(5, 0, 5, 0);
        contactView.setSingleLine();
        // The chip text is the name followed by ';'. setViewChecked shows the bare name while a
        // chip is checked, and clearChecked restores the ';'.
        contactView.setText(contact.getContactName() + ";");
        contactView.setTag(contact);
        if (isEditable) {
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraLog.error("--contact click-->", v.toString());
                    ContactTextView tv = (ContactTextView) v;
                    // A tap on a chip that is already checked does nothing.
                    if (tv.isChecked() || autoCompleteEt == null) return;

                    setViewChecked(tv);
                    autoCompleteEt.requestFocus();
                    // The editor keeps focus so the keyboard stays open, but it is disabled. A
                    // delete that it does not consume then reaches dispatchKeyEvent, which removes
                    // the checked chip.
                    autoCompleteEt.setEnabled(false);
                    com.pelvara.app.oa.mail.util.Utils.showSoftInput(getContext(), autoCompleteEt);
                }
            });
        } else {
            // The chip starts as "name;", which differs from the name, so the first tap shows the
            // bare name. Later taps switch between the name and the address by comparing the text
            // with the name.
            contactView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactTextView tv = (ContactTextView) v;
                    PersonalContact contact = (PersonalContact) v.getTag();
                    if (contact.getContactName().equals(tv.getText())) {
                        tv.setText(contact.getEmailAddr());
                    } else {
                        tv.setText(contact.getContactName());
                    }
                }
            });
        }
        return contactView;
    }

    private AutoCompleteContactView buildEditView() {
        autoCompleteEt = new AutoCompleteContactView(getContext());

        autoCompleteEt.setSingleLine();
        autoCompleteEt.setBackgroundColor(Color.TRANSPARENT);
        autoCompleteEt.setPadding(0, 0, 0, 0);
        autoCompleteEt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, contactItemHeight));
        autoCompleteEt.setMinWidth(Utils.dpToPx(30));
        autoCompleteEt.setImeActionLabel("custom action", KeyEvent.KEYCODE_ENTER);

        autoCompleteEt.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Delete on an empty editor works in two steps. Example: with chips Ann and
                    // Bob, the first press checks Bob and the second removes Bob.
                    if (keyCode == KeyEvent.KEYCODE_DEL && autoCompleteEt.length() == 0 && contactViews.size() > 0) {
                        if (hasItemChecked()) {
                            removeCheckedItem();
                        } else {
                            setViewChecked(contactViews.get(contactViews.size() - 1));
                        }
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // While suggestions are shown, Back closes the popup instead of passing on.
                    if (keyCode == KeyEvent.KEYCODE_BACK && autoCompleteEt.isPopupShowing()) {
                        autoCompleteEt.dismissPopup();
                        return true;
                    }
                }
                return false;
            }
        });

        autoCompleteEt.setDropDownClickListener(new AutoCompleteContactView.DropDownClickListener() {
            @Override
            public void onContactPicked(PersonalContact contact) {
                // onContactAdded fires even when addContactData rejects the contact as invalid or
                // duplicate.
                addContactData(contact);
                if (mSelectCallback != null) {
                    mSelectCallback.onContactAdded(autoCompleteEt, contact);
                }
            }
        });

        // The popup anchors to whatever parent this layout has when the editor is built.
        autoCompleteEt.setPopAnchor((View) getParent());

        autoCompleteEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                PelvaraLog.error("--edit focus-->", "" + hasFocus);
                // On losing focus, leftover text becomes a contact whose name and address are both
                // that text. The text is cleared even if validation rejects it with a toast.
                if (!hasFocus) {
                    String key = autoCompleteEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        addContactData(new PersonalContact(key, key));
                        autoCompleteEt.setText("");
                    }
                    if (hasItemChecked()) {
                        clearChecked();
                    }
                }
                if (mEditFocusLis != null) {
                    mEditFocusLis.onFocusChanged(hasFocus);
                }

            }
        });

        return autoCompleteEt;
    }

    /**
     * Only stores the listener. It is invoked only by the layout's own click handler, which exists
     * in editable mode.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickLis = l;
    }

    /**
     * Handles delete only when no child consumed it, for example while the editor is disabled
     * after a chip was checked. The checked chip is then removed and the editor is re-enabled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean result = super.dispatchKeyEvent(event);

        if (!result) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (hasItemChecked()) {
                    removeCheckedItem();
                    requestEditFocus();
                    return true;
                }
            }
        }
        return result;
    }

    public interface EditFocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    public void removeCheckedItem() {
        if (contactViews == null) return;

        // The iterator allows removal during the loop. Each removed chip leaves the view tree,
        // contactViews and contactDatas together, so the two lists stay in step.
        Iterator<ContactTextView> iterator = contactViews.iterator();
        while (iterator.hasNext()) {
            ContactTextView contactView = iterator.next();
            if (contactView.isChecked()) {
                removeView(contactView);
                iterator.remove();

                PersonalContact tag = (PersonalContact) contactView.getTag();
                contactDatas.remove(tag);

                if (mSelectCallback != null) {
                    PersonalContact contact = (PersonalContact) contactView.getTag();
                    mSelectCallback.onContactRemoved(ContactAutoLayout.this, contact);
                    mSelectCallback.onContactChecked(ContactAutoLayout.this, contact, false);
                }
            }
        }
        // Resets the text and background of the remaining chips.
        clearChecked();
    }

    /**
     * Only one chip is checked at a time: every chip is first reset to its bare name and light
     * background, then the target gets the dark background. Padding is set again after each
     * background change, so all chips keep 5px sides.
     */
    public void setViewChecked(ContactTextView contactView) {
        for (ContactTextView contactTextView : contactViews) {
            PersonalContact tag = (PersonalContact) contactTextView.getTag();
            contactTextView.setChecked(false);
            contactTextView.setText(tag.getContactName());
            contactTextView.setBackgroundResource(R.drawable.mail_contact_light_blue_back);
            contactTextView.setPadding(5, 0, 5, 0);
        }
        contactView.setChecked(true);
        contactView.setBackgroundResource(R.drawable.mail_contact_dark_blue_back);
        contactView.setPadding(5, 0, 5, 0);
        reAddView(); // 更新view层级

        if (mSelectCallback != null) {
            mSelectCallback.onContactChecked(ContactAutoLayout.this, (PersonalContact) contactView.getTag(), true);
        }
    }

    public void clearChecked() {
        if (contactViews != null) {
            for (ContactTextView contactView : contactViews) {
                PersonalContact contact = (PersonalContact) contactView.getTag();
                // The unchecked callback fires only for chips that were actually checked.
                if (contactView.isChecked() && mSelectCallback != null) {
                    mSelectCallback.onContactChecked(ContactAutoLayout.this, contact, false);
                }

                String name = contact.getContactName() + ";";
                contactView.setChecked(false);
                contactView.setText(name);
                contactView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public boolean hasItemChecked() {
        if (contactViews == null) return false;

        for (ContactTextView contactView : contactViews) {
            if (contactView.isChecked()) {
                return true;
            }
        }
        return false;
    }

    public interface ContactSelectCallback {
        /**
         * onContactAdded receives the editor view, while the other two callbacks receive this
         * layout.
         */
        void onContactAdded(View view, PersonalContact contact);

        void onContactRemoved(View view, PersonalContact contact);

        void onContactChecked(View view, PersonalContact contact, boolean checked);
    }

    public void clearDatas() {
        contactDatas.clear();
    }

    public void clearViews() {
        contactViews.clear();
        if (isEditable) {
            // Removes every child except the last, which is the editor. Example: three chips plus
            // the editor give four children, so removeViews(0, 3).
            removeViews(0, getChildCount() - 1);
        } else {
            removeAllViews();
        }
    }

    /**
     * Re-adds the chips in list order, keeping the editor last in editable mode. In non-editable
     * mode removeAllViews also drops labels added by addNormalContact.
     */
    public void reAddView() {
        if (isEditable) {
            removeViews(0, getChildCount() - 1);
            for (View contactView : contactViews) {
                addView(contactView, getChildCount() - 1);
            }
        } else {
            removeAllViews();
            for (View contactView : contactViews) {
                addView(contactView);
            }
        }
    }
}
