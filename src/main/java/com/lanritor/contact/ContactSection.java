/*
 * Groups contacts under a title with a collapsed flag; create returns a section whose contact list
 * is a new, empty, mutable ArrayList ready for appending.
 */
package com.lanritor.contact;

import java.util.ArrayList;

public class ContactSection  {
    public String title;
    public ArrayList<Contact> contacts;
    public boolean collapsed;

    public static ContactSection create(String title, boolean collapsed) {
        ContactSection section = new ContactSection();
        section.title = title;
        section.collapsed = collapsed;
        section.contacts = new ArrayList<>();
        return section;
    }
}
