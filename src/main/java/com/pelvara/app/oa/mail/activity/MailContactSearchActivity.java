/*
 * A search screen for picking mail recipients. Pressing the keyboard's search key, or editing the
 * search box, runs a keyword lookup on a background thread, and the matches go to
 * updateContactList to rebuild the list. It works on state inherited from the parent activity:
 * params, selectedContacts, displayItems, sectionPositions, listView, contactAdapter and the
 * isUserContactInfo flag. isUserContactInfo decides whether directory users with an email or
 * personal mail contacts are searched. The back button hands the current selection to the params
 * callback before the screen closes.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.util.MailContactDoc;
import com.pelvara.app.oa.mail.util.MailContactUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MailContactSearchActivity extends MailContactActivity {

    protected ClearEditText searchEditView;
    protected LinearLayout goBackLayout;
    protected LinearLayout noDataLayout;

    /**
     * Hands the param over through App's stash under the MailContactActivity key, not this
     * subclass's own class, then starts the screen; the param is not put in the Intent.
     */
    public static void runSearchActivity(Context context, ContactBookParam param) {
        App.stashObject(MailContactActivity.class, param);
        context.startActivity(new Intent(context, MailContactSearchActivity.class));
    }

    @Override
    int getLayoutResId() {
        return R.layout.mail_contact_search_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goBackLayout = (LinearLayout) findViewById(R.id.goback_layout);
        goBackLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The keyboard is hidden first. With a selection callback, the screen closes only
                // if the callback returns true, so the callback can keep the user here; without
                // one the screen just closes.
                hideSoftInput(view);
                if (params.mailSelectBack != null) {
                    if (params.mailSelectBack.onItemSelect(selectedContacts, params.nCallerData)) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        searchEditView = (ClearEditText) findViewById(R.id.mSearchEditView);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a lookup. The keyword is trimmed, so
                // whitespace-only input counts as empty and gets the toast instead of a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput(v);
                    final String keyword = searchEditView.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(MailContactSearchActivity.this, R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // The lookup runs on a Bolts background thread; the method still returns false
                    // afterwards, so the key event is left unconsumed.
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            searchContacts(keyword);
                            return null;
                        }
                    });
                }
                return false;
            }
        });
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves non-empty trimmed text starts its own background search.
                // Clearing the field starts none, so the last results stay on screen.
                final String keyword = searchEditView.getText().toString().trim();
                if (keyword.isEmpty()) {
                    return;
                }
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        searchContacts(keyword);
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Rebuilds displayItems from one of the two lists, chosen by isUserContactInfo, and ignores
     * the other. A non-empty list first records its start index in sectionPositions (0, since
     * displayItems was just cleared), then adds a header string, then the sorted items. Three
     * matching users therefore give four rows, with the header at 0.
     */
    void updateContactList(List<Contact> userContacts, List<MailUserContactBean> mailUserContacts) {
        displayItems.clear();
        sectionPositions.clear();
        if (isUserContactInfo) {
            if (userContacts.size() > 0) {
                Contact.sortByPinyinName(userContacts);
                sectionPositions.add(displayItems.size());
                displayItems.add("企业联系人");
                displayItems.addAll(userContacts);
            }
        } else {
            if (mailUserContacts.size() > 0) {
                MailContactUtils.sortByName(mailUserContacts);
                sectionPositions.add(displayItems.size());
                displayItems.add("个人联系人");
                displayItems.addAll(mailUserContacts);
            }
        }
        contactAdapter.notifyDataSetChanged();
        // With no rows the list is made INVISIBLE rather than GONE, and the no-data view is shown
        // in its place.
        if (displayItems.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    // Runs off the UI thread; the result is posted back to update the list.
    void searchContacts(String keyword) {
        // Both lists start empty and only the one matching isUserContactInfo is filled, so
        // updateContactList always receives one empty list.
        final List<MailUserContactBean> mailUserContacts = new ArrayList<>();
        final List<Contact> userContacts = new ArrayList<>();
        if (isUserContactInfo) {
            // Directory results are filtered: only UserObj entries with a non-null, non-empty
            // email are kept, and any other Contact type is dropped.
            List<Contact> contacts = ContactDoc.getInstance().searchUsers(keyword);
            for (Contact contact : contacts) {
                if (contact instanceof UserObj) {
                    UserObj userObj = (UserObj) contact;
                    if ((userObj.getEmail() != null) && (!"".equals(userObj.getEmail()))) {
                        userContacts.add(contact);
                    }
                }
            }
        } else {
            // Personal contacts come straight from MailContactDoc's keyword filter, with no
            // further filtering.
            mailUserContacts.addAll(MailContactDoc.getInstance().filterContacts(keyword));
        }
        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                updateContactList(userContacts, mailUserContacts);
            }
        });
    }

}
