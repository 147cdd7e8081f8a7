/*
 * Search screen built on the contact list. The inherited onCreate binds the list and calls
 * setupSearchView, which fills a pool of candidate contacts from the same parameters the list
 * uses, while loadContacts is overridden so the list starts empty. Each non-empty edit, and each
 * search key press, filters the pool in a background task and shows the result on the UI thread,
 * dropping results from any search that a newer one has replaced. When the parameters carry a
 * back-link, clicks, long clicks and row views are all handled by the opening activity.
 */
package com.lanritor.contact;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.design.widget.text.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactListSearchActivity extends ContactListActivity {
    protected ClearEditText searchView;
    protected View emptyView;

    protected ArrayList<Contact> searchResults = new ArrayList<>();
    private int searchGeneration;

    @Override
    int getLayoutId() {
        return R.layout.contact_list_search_activity;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the search item that the parent forces visible, so a search cannot be opened from
        // inside a search.
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(false);

        return true;
    }

    @Override
    protected void loadContacts() {
        // ignored
    }

    @Override
    protected void setupSearchView() {
        // The pool follows loadContacts' choice: explicit IDs first, otherwise the department
        // sections. When departId is 0 and no IDs are given, the pool stays empty.
        searchResults.clear();

        if (param.selectedIds != null) {
            searchResults.addAll(
                    ContactDoc.getInstance().getContactsByIds(param.selectedIds));

        } else if (param.departId != 0) {
            ArrayList<ContactSection> sections =
                    ContactDoc.getInstance().buildSections(param.departId, false, true);
            for (ContactSection section : sections) {
                searchResults.addAll(section.contacts);
            }
        }

        // These views are looked up only here, after the parent has set this class's layout and
        // bound the list.
        emptyView = findViewById(R.id.mEmptyView);
        searchView = (ClearEditText) findViewById(R.id.search_view);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH
                if (actionId == 3) {
                    hideSoftInput(v);
                    String updateKey = searchView.getText().toString().trim();
                    if (TextUtils.isEmpty(updateKey)) {
                        Toast.makeText(ContactListSearchActivity.this,
                                R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    search(updateKey);
                }
                // Returns false in both branches, so the action is never reported as consumed.
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String key = searchView.getText().toString()
                        .trim();
                // Clearing the field starts no search, so the last results stay on screen until a
                // new key is typed.
                if (!key.isEmpty()) {
                    search(key);
                }
            }
        });

    }

    @Override
    public void OnClickContact(Contact contact, Context context) {
        // With a back-link, the opener's handler runs with its own parameters and listeners, and
        // any default screen is started from the opener.
        if (param.activity != null) {
            param.activity.OnClickContact(contact, context);
        } else {
            super.OnClickContact(contact, context);
        }
    }

    @Override
    public void OnLongClickContact(Contact contact, Context context) {
        if (param.activity != null) {
            param.activity.OnLongClickContact(contact, context);
        } else {
            super.OnLongClickContact(contact, context);
        }
    }

    void showResults(List<Contact> contacts) {
        // Replaces the inherited contacts list in place, because the adapter reads that same list.
        this.contacts.clear();
        this.contacts.addAll(contacts);
        adapter.notifyDataSetChanged();

        // With no results, the list is hidden and the empty view is shown; INVISIBLE keeps the
        // list's space in the layout.
        if (contacts.size() == 0) {
            mListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Filters the searchResults pool with searchList. The Continuation passes the outcome from
     * task.getResult() to showResults, run with Task.UI_THREAD_EXECUTOR.
     */
    void search(final String keyword) {
        // Each call takes a new generation number. Typing "a" then "ab" gives generations 1 and 2;
        // if search 1 finishes last, it sees 1 != 2 and is discarded, so older results never
        // replace newer ones.
        final int generation = ++searchGeneration;
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                ArrayList<Contact> contacts = runSearch();
                return contacts;
            }

            public ArrayList<Contact> runSearch() {
                ArrayList<Contact> results =
                        ContactDoc.getInstance().searchList(keyword, searchResults);

                return results;
            }

        }).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                Void result = handleResult(task);
                return result;
            }


            public Void handleResult(Task<ArrayList<Contact>> task) {
                // Runs on the UI thread, the same thread whose listeners increment
                // searchGeneration, so the comparison needs no locking.
                if (generation != searchGeneration) {
                    return null;
                }
                ArrayList<Contact> contacts = task.getResult();

                showResults(contacts);
                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected View getUserItemView(Contact contact, View convertView, ViewGroup parent,
                                   LayoutInflater inflater) {
        // Rows are built by the opener so they match its list, but they are inflated with this
        // activity's layout inflater.
        if (param.activity != null) {
            return param.activity.getUserItemView(contact, convertView, parent, getLayoutInflater());
        } else {
            return super.getUserItemView(contact, convertView, parent, getLayoutInflater());
        }
    }

    @Override
    protected View getDepartItemView(Contact contact, View convertView, ViewGroup parent,
                                     LayoutInflater inflater) {
        if (param.activity != null) {
            return param.activity.getDepartItemView(contact, convertView, parent, getLayoutInflater());
        } else {
            return super.getDepartItemView(contact, convertView, parent, getLayoutInflater());
        }
    }

}
