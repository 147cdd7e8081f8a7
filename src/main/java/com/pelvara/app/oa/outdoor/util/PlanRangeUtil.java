/*
 * Keeps one process-wide selection of contacts and departments behind getInstance. The setters
 * replace a list's contents in place, and the getters hand back those same live lists. isEmpty
 * reports true only when both lists are empty.
 */
package com.pelvara.app.oa.outdoor.util;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

public class PlanRangeUtil {

    public List<Contact> contacts = new ArrayList<>();
    public List<DepartObj> departs = new ArrayList<>();

    public static class PlanRangeUtilHolder {
        private static PlanRangeUtil instance = new PlanRangeUtil();
    }

    public static PlanRangeUtil getInstance() {
        return PlanRangeUtilHolder.instance;
    }

    public boolean isEmpty() {
        return contacts.isEmpty() && departs.isEmpty();
    }

    public void clear() {
        contacts.clear();
        departs.clear();
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<DepartObj> getDeparts() {
        return departs;
    }

    /**
     * Clears before checking the argument, so passing null or an empty list leaves contacts empty
     * rather than unchanged. The list object itself is kept, so a list obtained earlier from
     * getContacts shows the new contents.
     */
    public synchronized void setContacts(List<Contact> newContacts) {
        contacts.clear();
        if (CollectionUtils.isNullOrEmpty(newContacts)) {
            return;
        }
        contacts.addAll(newContacts);
    }

    public synchronized void setDeparts(List<DepartObj> newDeparts) {
        departs.clear();
        if (CollectionUtils.isNullOrEmpty(newDeparts)) {
            return;
        }
        departs.addAll(newDeparts);
    }
}
