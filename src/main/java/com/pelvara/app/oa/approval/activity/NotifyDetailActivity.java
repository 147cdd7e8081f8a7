/*
 * Reads the ids from "_intent_data" and keeps each non-null one whose string form is not empty.
 * For each id it shows the contact's full name, or the id itself when no contact or name is found.
 * The names list is built in the same order as ids, so a tapped position maps straight back to its
 * id.
 */
package com.pelvara.app.oa.approval.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;
import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The people (colleagues, departments, groups) of a read-only contact field of an approval, e.g.
 * who is notified; extras "_intent_data" the ids and "_intent_title" the field's name. A tap on a
 * colleague opens their card.
 */
public class NotifyDetailActivity extends BaseActivity {

    /**
     * Ids as strings, in the order given; list positions index into it.
     */
    private final List<String> ids = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_detail_layout);
        initToolbar();
        String title = getIntent().getStringExtra("_intent_title");
        setTitle(TextUtils.isEmpty(title) ? "通知人" : title);

        Serializable data = getIntent().getSerializableExtra("_intent_data");
        if (data instanceof List) {
            for (Object id : (List<Object>) data) {
                // Ids may arrive as any object, so each one is turned into its string form before
                // the empty check.
                if (id != null && !TextUtils.isEmpty(String.valueOf(id))) {
                    ids.add(String.valueOf(id));
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            Contact contact = Contact.fromId(id);
            String name = contact == null ? null : contact.getFullName();
            names.add(TextUtils.isEmpty(name) ? id : name);
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        // The empty view shows only when no usable id was given.
        emptyView.setVisibility(ids.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = Contact.fromId(ids.get(position));
                // Only contacts that are users have a card. Taps on other contacts, or on ids with
                // no contact, do nothing.
                if (contact != null && contact.isUser()) {
                    UserContactDetailActivity.runActivity(NotifyDetailActivity.this, ids.get(position));
                }
            }
        });
    }
}
