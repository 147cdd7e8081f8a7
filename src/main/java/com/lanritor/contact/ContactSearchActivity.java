/*
 * Search screen for the contact book. Each search key press or non-empty edit runs search in a
 * background task, which picks a source list from the parameters, drops excluded IDs and splits
 * the matches into users, departments and groups. showSections then rebuilds the inherited
 * displayItems as up to three titled sections, records where each title sits in underlinePositions
 * and refreshes the adapter. getDepartItemView uses those positions to hide the underline above
 * each title, and adds a department path line to department rows.
 */
package com.lanritor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactSearchActivity extends ContactBookActivity {
	protected ClearEditText searchView;
	protected View emptyView;

	/**
	 * Stashes the parameters under the ContactBookActivity class key, not this class, and then
	 * starts this activity directly.
	 */
	public static void runSearchActivity(Context context, ContactBookParam param) {
		App.stashObject(ContactBookActivity.class, param);
		Intent intent = new Intent(context,
				ContactSearchActivity.class);
		context.startActivity(intent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.search);
		searchItem.setVisible(false);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		emptyView = findViewById(R.id.mEmptyView);
		searchView = (ClearEditText) findViewById(R.id.search_view);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH
				if (actionId == 3) {
					hideSoftInput(v);
                    final String keyword =
                            searchView.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(ContactSearchActivity.this,
								R.string.input_search_kye, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // The search is wrapped in a Callable for Task.callInBackground. search itself hands the
                    // display step to App.runInBackground.
                    Task.callInBackground(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            runSearch();
                            return null;
                        }

                        public Void runSearch() {
                            search(keyword);
                            return null;
                        }
                    });
				}
				// Returns false whether or not a search was started.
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
                final String keyword = searchView.getText().toString()
                        .trim();
                // An empty field starts no search, so the previous results remain shown.
                if (!keyword.isEmpty()) {
                    Task.callInBackground(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            runSearch();
                            return null;
                        }

                        public Void runSearch() {
                            search(keyword);
                            return null;
                        }
                    });
				}
			}
		});

	}
	
	@Override
	int getLayoutResId() {
		return R.layout.contact_book_search_activity;
	}

	/**
	 * Each non-empty group is sorted by pinyin name and preceded by a title string, whose index is
	 * recorded just before it is added. For example, 2 users, no departments and 3 groups give
	 * [title, u1, u2, title, g1, g2, g3] with underlinePositions [0, 3]; an empty group adds
	 * neither a title nor a position.
	 */
	void showSections(List<Contact> userItems,
			List<Contact> departItems,
			List<Contact> groupItems) {
		// Both lists are cleared together so that the positions in underlinePositions always index
		// the current displayItems.
		displayItems.clear();
		underlinePositions.clear();

		if (userItems.size() > 0) {
			Contact.sortByPinyinName(userItems);
			underlinePositions.add(displayItems.size());
			displayItems.add("联系人");
			displayItems.addAll(userItems);
		}

		if (departItems.size() > 0) {
			Contact.sortByPinyinName(departItems);
			underlinePositions.add(displayItems.size());
			displayItems.add("部门");
			displayItems.addAll(departItems);
		}

		if (groupItems.size() > 0) {
			Contact.sortByPinyinName(groupItems);
			underlinePositions.add(displayItems.size());
			displayItems.add("群组");
			displayItems.addAll(groupItems);
		}

		contactAdapter.notifyDataSetChanged();
        // When there are no matches, the list is hidden and the empty view is shown; INVISIBLE
        // keeps the list's space in the layout.
        if (displayItems.size() == 0) {
            mListView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
	}

	void search(final String keyword) {
		ArrayList<Contact> contacts = null;
		// Sources are tried in a fixed order: a search supplied by the caller, a global search
		// capped at 300 results with the configured option, the given sections, the given list,
		// and otherwise nothing.
		if (param.search != null) {
			contacts = new ArrayList<Contact>(param.search.search(keyword));
		} else if (param.bGlobalSearch) {
			contacts = ContactDoc.getInstance().searchContacts(
					keyword, 300, param.nSearchOption);
		} else if (param.sourceSections != null) {
			contacts = ContactDoc.getInstance().searchSections(keyword,
					param.sourceSections);
		} else if (param.sourceItems != null) {
			contacts = ContactDoc.getInstance().searchList(keyword,
					param.sourceItems);
		} else {
			contacts = new ArrayList<Contact>();
		}

		final ArrayList<Contact> userItems = new ArrayList<Contact>();
		final ArrayList<Contact> departItems = new ArrayList<Contact>();
		final ArrayList<Contact> groupItems = new ArrayList<Contact>();

		for (Contact contact : contacts) {
			// Excluded IDs are skipped before sorting by type, and contacts of any other type are
			// dropped.
			if (param.excludeIds != null
					&& param.excludeIds.contains(contact.getId())) {
				continue;
			}
			// Types are checked in the order user, department, group, so each contact lands in at
			// most one list.
			if (contact instanceof UserObj)
				userItems.add(contact);
			else if (contact instanceof DepartObj)
				departItems.add(contact);
			else if (contact instanceof GroupObj)
				groupItems.add(contact);
		}

		// The three lists are final and are not changed after this point, so the display step
		// reads a settled set of results.
		App.runInBackground(new Runnable() {
			@Override
			public void run() {
				showSections(userItems, departItems, groupItems);
			}
		});
	}

	/**
	 * Empty override: reloading does nothing on this screen, so the list holds only what
	 * showSections puts there.
	 */
	@Override
	void reloadContacts() {
	}

	@Override
	protected View getDepartItemView(final int position, View convertView,
			final ViewGroup parent) {
		DepartHolder holder;
		if (convertView != null) {
			holder = (DepartHolder) convertView.getTag();
		} else {
			// The path label is looked up once, when the row is inflated, and kept in the holder
			// for reuse.
			convertView = inflater.inflate(R.layout.contacts_depart_search_item,
					parent, false);
			holder = new DepartHolder(convertView);
			holder.departLabel = (TextView) convertView.findViewById(R.id.tvPath);

			convertView.setTag(holder);
		}

		Object obj = displayItems.get(position);
		// Only Contact entries are bound; for a title string at this position the view is returned
		// as it is.
		if (obj instanceof Contact) {
			Contact contact = (Contact) obj;
			// The member-count callback forwards departId and count to updateDepartCount through
			// App.runInBackground.
			holder.bind(contact, new ContactDoc.IDepartMemberCount() {
				@Override
				public void onMemberCount(final long departId, final int count) {

					App.runInBackground(new Runnable() {
						@Override
						public void run() {
							updateDepartCount(departId, count);
						}
					});
				}
			});

            bindAvatar(holder.mAvatarView, holder.mDepartText, contact);
            bindSelectBox(holder.mCheckbox, contact);

            // Departments and department groups get a path line. A department group's own ID is
            // looked up as a department, and an invalid department leaves the path empty, which
            // hides the label.
            if (contact instanceof DepartObj ||
                    contact instanceof GroupObj && ((GroupObj) contact).isDepartGroup()) {
                String departPath        = "";
                if (contact.isDepart()) {
                    departPath = ((DepartObj) contact).getFullDepartPath();
                } else {
                    DepartObj depart = DepartObj.fromDepartId(contact.getId());
                    if (DepartObj.isValidDepart(depart)) {
                        departPath = depart.getFullDepartPath();
                    }
                }

                if (TextUtils.isEmpty(departPath)) {
                    holder.departLabel.setVisibility(View.GONE);
                } else {
                    holder.departLabel.setText(departPath);
                    holder.departLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.departLabel.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams params = holder.indexView.getLayoutParams();
            // The index strip is 20 dp wide when indexVisible is set and 1 dp otherwise.
            params.width = Utils.dpToPx(indexVisible ? 20.0F : 1.0F);
            holder.indexView.setLayoutParams(params);

            // Hides the underline when the next row is a title. With underlinePositions [0, 3],
            // row 2 finds 3 and loses its underline, while row 1 looks for 2 and keeps it.
            int indexPos = underlinePositions.indexOf(position + 1);
            holder.mUnderline.setVisibility(indexPos != -1 ? View.GONE : View.VISIBLE);
        }

		return convertView;
	}

	@Override
	boolean isUserMode() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Hides the keyboard before leaving, so it does not stay up over the previous screen.
		Utils.hideKeyboard(this);
		super.onBackPressed();
	}
}
