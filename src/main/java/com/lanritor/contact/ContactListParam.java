/*
 * Carries the settings for a contact list screen from the caller to the activity through the App
 * stash rather than the Intent: title, activity class, department or explicit IDs, and optional
 * listeners.
 */
package com.lanritor.contact;

import android.content.Context;

import java.util.ArrayList;

public class ContactListParam {
    /**
     * Back-link set by startSearch, so the search screen can hand clicks and row building to the
     * screen that opened it.
     */
    ContactListActivity activity;

    public String title = "成员列表";
    public Class<? extends ContactListActivity> activityClass = ContactListActivity.class;

    public long departId = -3L;
    public ArrayList<Long> selectedIds = null;
    public Object extra = null;

    public static ContactListParam createDefault() {
        ContactListParam param = new ContactListParam();
        param.title = "通讯录";
        param.departId = -3L;
        return param;
    }

    /**
     * Copies only the title, departId, the selectedIds reference and the listeners. activityClass,
     * extra and activity keep their defaults, and both copies share one selectedIds list.
     */
    @Override
    public Object clone() {
        try {
            ContactListParam newParam = new ContactListParam();
            newParam.title = title;
            newParam.departId = departId;
            newParam.selectedIds = selectedIds;

            newParam.clickListener = clickListener;
            newParam.longClickListener = longClickListener;
            return newParam;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    IClick clickListener;
    ILongClick longClickListener;

    public interface IClick {
        // return true, if you click handled
        boolean onClick(Contact contact, Context context);
    }

    public interface ILongClick {
        // return true, if you click handled
        boolean onLongClick(Contact contact, Context context);
    }
}
