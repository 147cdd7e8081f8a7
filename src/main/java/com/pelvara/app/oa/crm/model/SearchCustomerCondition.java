/*
 * Holds customer search selections: contacts plus status, level, source and category dictionary
 * items. Each setter replaces the contents of a list the object owns. Each getter returns that
 * same list, so changes made through a getter's result show up in later reads.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.Contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCustomerCondition implements Serializable {
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<DictItem> statuses = new ArrayList<>();
    private ArrayList<DictItem> levels = new ArrayList<>();
    private ArrayList<DictItem> sources = new ArrayList<>();
    private ArrayList<DictItem> categories = new ArrayList<>();

    /**
     * The field keeps its list object. A null argument makes addAll throw after the old contents
     * are already cleared.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    public void setStatuses(List<DictItem> statuses) {
        this.statuses.clear();
        this.statuses.addAll(statuses);
    }

    public void setLevels(List<DictItem> levels) {
        this.levels.clear();
        this.levels.addAll(levels);
    }

    public void setSources(List<DictItem> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
    }

    public void setCategories(List<DictItem> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public ArrayList<DictItem> getStatuses() {
        return statuses;
    }

    public ArrayList<DictItem> getSources() {
        return sources;
    }

    public ArrayList<DictItem> getLevels() {
        return levels;
    }

    public ArrayList<DictItem> getCategories() {
        return categories;
    }
}
