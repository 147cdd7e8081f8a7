/*
 * Shows a titled set of mail contacts passed in as two parallel arrays. startContact puts the
 * names, addresses and title into the Intent. onCreate pairs names[i] with addrs[i] into
 * PersonalContact objects and hands the list to ContactAutoLayout.addNormalContact.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;

public class DisplayContactActivity extends EmailBaseActivity {


    public static final String CONTACT_TITLE = "contact_title";
    public static final String CONTACT_NAMES = "contact_names";
    public static final String CONTACT_ADDRS = "contact_addrs";

    public static void startContact(Context context, String[] names, String[] addrs, String title) {
        Intent intent = new Intent(context, DisplayContactActivity.class);
        intent.putExtra(CONTACT_NAMES, names);
        intent.putExtra(CONTACT_ADDRS, addrs);
        intent.putExtra(CONTACT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_contacts);
        setNaviTitle(getIntent().getStringExtra(CONTACT_TITLE));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        String[] names = getIntent().getStringArrayExtra(CONTACT_NAMES);
        String[] addrs = getIntent().getStringArrayExtra(CONTACT_ADDRS);
        // A length mismatch only shows a toast. The loop below still runs over names.length and
        // reads addrs at the same index.
        if (names.length != addrs.length) {
            showToast("数据错误");
        }

        ContactAutoLayout contactArea = (ContactAutoLayout) findViewById(R.id.contact_container);
        // The list is sized to the name count, one contact per name.
        ArrayList<PersonalContact> personalContacts = new ArrayList<>(names.length);
        for (int i = 0; i < names.length; i++) {
            personalContacts.add(new PersonalContact(names[i], addrs[i]));
        }
        contactArea.addNormalContact(personalContacts);
    }
}
