/*
 * Holds one process-wide pair of contact and department lists, reached through getInstance.
 * Callers fill and read the public lists directly, and clear empties both.
 */
package com.pelvara.app.oa.outdoor.util;

import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

public class PlanFilterUtil {

    public List<Contact> contacts = new ArrayList<>();
    public List<DepartObj> departs = new ArrayList<>();

    public static class PlanFilterUtilHolder {
        private static PlanFilterUtil instance = new PlanFilterUtil();
    }

    public static PlanFilterUtil getInstance() {
        return PlanFilterUtilHolder.instance;
    }

    public void clear() {
        contacts.clear();
        departs.clear();
    }
}
