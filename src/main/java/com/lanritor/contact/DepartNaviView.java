/*
 * Breadcrumb bar for a department path. setCurrentDepartId walks parent links up from the given id
 * through ContactDoc, collects the chain top-first, and rebuilds one TextView per entry with " > "
 * separators between them. Tapping any entry reports that entry's id and the ids of the whole
 * displayed path to the listener set through setNavOnClickListener.
 */
package com.lanritor.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DepartNaviView extends LinearLayout {
	public interface NavOnClickListener {
		public void onNavigate(long nDepartId, List<Long> organizations);
	}

	private List<Contact> mOrganizationList;
	private NavOnClickListener mNavOnClickListener;

	public NavOnClickListener getNavOnClickListener() {
		return mNavOnClickListener;
	}

	public void setNavOnClickListener(NavOnClickListener navOnClickListener) {
		this.mNavOnClickListener = navOnClickListener;
	}

	public void setCurrentDepartId(long nDepartId) {
		ArrayList<Contact> contacts = new ArrayList<>();
		this.getDepartPath(nDepartId, contacts);
		this.mOrganizationList = contacts;
		refreshView();
	}

	/**
	 * Recursive and prepending at index 0, so the path ends with departID and starts at the top.
	 * When the id equals the org id hash or -21 the walk stops and two special contacts are
	 * prepended, leaving -102 before -101; if a lookup gives no valid department the walk stops
	 * without them. Example: D under C, with C's parent the org id hash, gives [-102, -101, C, D].
	 */
	void getDepartPath(long departID, List<Contact> path) {
		if (departID == ContactDoc.getOrgIdHash() || departID == -21) {
			path.add(0, Contact.buildSpecialContact(-101));
			path.add(0, Contact.buildSpecialContact(-102));
		} else {
			DepartObj parent = ContactDoc.getInstance().getDepart(departID);
            if(DepartObj.isValidDepart(parent)) {
                path.add(0, parent);
                this.getDepartPath(parent.getParentId(), path);
            }
		}
	}

	public DepartNaviView(Context context) {
		super(context);
		initView();
	}

	public DepartNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		this.mOrganizationList = new ArrayList<Contact>();
	}

	/**
	 * The last entry, the current department, gets the selected color and no trailing separator,
	 * while earlier entries use the link color. The id list is built at click time from
	 * mOrganizationList, so it matches the path shown at that moment.
	 */
	private void refreshView() {
		removeAllViews();
		for (int i = 0; i < this.mOrganizationList.size(); i++) {
			final Contact organization = this.mOrganizationList.get(i);
			TextView title = new TextView(getContext());
			title.setText(organization.getFullName());
			title.setTag(organization);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DepartNaviView.this.mNavOnClickListener != null) {
						List<Long> contactList = new ArrayList<Long>();
						for (Contact c : mOrganizationList) {
							contactList.add(c.getId());
						}
						DepartNaviView.this.mNavOnClickListener.onNavigate(
								((Contact) v.getTag()).getId(), contactList);
					}

				}
			});

			if (i == this.mOrganizationList.size() - 1) {
				title.setTextColor(getContext().getResources().getColor(
						R.color.department_nav_selected_color));
			} else {
				title.setTextColor(getContext().getResources().getColor(
						R.color.official_blue));
			}
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

			if (i < this.mOrganizationList.size() - 1) {
				TextView middle = new TextView(getContext());
				middle.setText(" > ");
				middle.setTextColor(getResources().getColor(
						R.color.department_nav_selected_color));
				middle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				addView(middle, LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
			}
		}
	}

}
