/*
 * Keeps one shared, in-memory copy of the user's personal mail contacts and the lettered sections
 * built from it. fetchAllContacts posts to the server, and the reply is cached in SecurePref under
 * "user_contacts_data" and parsed off the main thread. The parsed list then refills contacts and
 * sections, and a MailContactBookChanged event is posted. When the lists are empty, getSections,
 * filterContacts and buildSections fill them from that cached reply instead. searchContacts merges
 * directory users from ContactDoc with matching local contacts and drops local ones whose email
 * already appears.
 */
package com.pelvara.app.oa.mail.util;

import android.content.Context;
import android.text.TextUtils;

import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.mail.activity.MailContactBookChanged;
import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class MailContactDoc {

    /**
     * Holds the parsed contacts, filled lazily from the cache or replaced after a fetch. release
     * sets both lists to null, so the network callbacks test contacts for null before touching
     * them.
     */
    private List<MailUserContactBean> contacts = null;
    private ArrayList<MailContactBeanSetion> sections = null;

    /**
     * Double-checked locking; volatile makes the fully constructed object visible to other threads
     * once instance reads non-null.
     */
    private static volatile MailContactDoc instance;

    private MailContactDoc() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        if (sections == null) {
            sections = new ArrayList<>();
        }
    }

    public static MailContactDoc getInstance() {
        if (instance == null) {
            synchronized (MailContactDoc.class) {
                if (instance == null) {
                    instance = new MailContactDoc();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the lists and the singleton so the next getInstance builds a fresh one. Any callback
     * still holding this object then sees null lists and returns without work.
     */
    public void release() {
        contacts = null;
        sections = null;
        instance = null;
        System.gc();
    }

    public void refresh() {
        fetchAllContacts();
    }

    /**
     * An empty list triggers a rebuild from the cache, which may still come back empty if nothing
     * is cached.
     */
    public ArrayList<MailContactBeanSetion> getSections() {
        if (sections.size() == 0) {
            return buildSections();
        }
        return sections;
    }


    /**
     * Directory users without an email are skipped. Local results are appended after the directory
     * ones, minus any whose email a directory user already has: directory a@x plus local a@x and
     * b@y gives [a@x from the directory, b@y].
     */
    public List<PersonalContact> searchContacts(String query) {
        List<Contact> conList = ContactDoc.getInstance().searchUsers(query);

        List<PersonalContact> perConList = new ArrayList<>();

        for (Contact con : conList) {

            if (con instanceof UserObj) {
                PersonalContact personalContact = new PersonalContact();
                UserObj userObj = (UserObj) con;
                if (userObj.getEmail() == null || "".equals(userObj.getEmail())) {
                    continue;
                }
                personalContact.setContactName(((UserObj) con).getFullName());
                personalContact.setEmailAddr(((UserObj) con).getEmail());
                personalContact.setId(((UserObj) con).getId());
                perConList.add(personalContact);
            }
        }

        List<MailUserContactBean> localContact = filterContacts(query);

        List<PersonalContact> filterContacts = toPersonalContacts(localContact);

        if(filterContacts != null && filterContacts.size()>0){
	        removeDuplicateContacts(perConList, filterContacts);
	
	        perConList.addAll(filterContacts);
        }
        return perConList;
    }

    /**
     * A null query yields an empty list. The query is lowercased once, so matches compares each
     * field against the lowercased text.
     */
    public ArrayList<MailUserContactBean> filterContacts(String query) {
        ArrayList<MailUserContactBean> result = new ArrayList<>();
        if (query == null) {
            return result;
        }
        // Loads the cached reply the first time it is needed; if the cache is empty, later calls
        // try again.
        if (contacts.size() == 0) {
            List<MailUserContactBean> userContacts = readCachedContacts();
            contacts.addAll(userContacts);
        }

        String queryString = query.toLowerCase();
        for (int i = 0; i < contacts.size(); i++) {
            MailUserContactBean contactBean = contacts.get(i);
            if (matches(contactBean, queryString)) {
                result.add(contactBean);
            }
        }

        return result;
    }

    /**
     * Replaces contacts and rebuilds sections only when the cache has entries; otherwise the
     * current sections are returned untouched.
     */
    public ArrayList<MailContactBeanSetion> buildSections() {
        List<MailUserContactBean> data = readCachedContacts();
        if (data != null && data.size() > 0) {
            contacts.clear();
            contacts.addAll(data);
            MailContactUtils.buildSections(contacts, sections);
        }
        return sections;
    }

    /**
     * Expects the cached text to be an object whose "results" object holds "contacts" as a JSON
     * array string. When nothing is cached or a JSONException occurs, the result is an empty list.
     */
    public List<MailUserContactBean> readCachedContacts() {
        List<MailUserContactBean> userContacts = new ArrayList<>();
        String data = SecurePref.getInstance().getCommonString("user_contacts_data");

        if (TextUtils.isEmpty(data)) {
            return userContacts;
        }
        try {
            JSONObject result = new JSONObject(data);
            JSONObject object = result.getJSONObject("results");
            if (null != object) {
                Gson gson = new Gson();
                userContacts = gson.fromJson(object.getString("contacts"),
                        new TypeToken<ArrayList<MailUserContactBean>>() {
                        }.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userContacts;
    }

    /**
     * For each source entry, removes from target the first entry with the same email address; a
     * second target entry with that address stays. Source entries must have non-null emails, since
     * equals is called on them.
     */
    public void removeDuplicateContacts(List<PersonalContact> source, List<PersonalContact> target) {
        if (source.size() > 0) {
            for (int i = 0; i < source.size(); i++) {
                PersonalContact perCon = source.get(i);
                int o = -1;
                for (int j = 0; j < target.size(); j++) {
                    if (perCon.getEmailAddr().equals(target.get(j).getEmailAddr())) {
                        o = j;
                        break;
                    }
                }
                if (o != -1) {
                    target.remove(o);
                }
            }
        }
    }

    /**
     * Copies only name and email, so the resulting contacts carry no id; a null list gives an
     * empty one.
     */
    public List<PersonalContact> toPersonalContacts(List<MailUserContactBean> recentContacts) {
        ArrayList<PersonalContact> list = new ArrayList<>();
        if (recentContacts == null) {
            return list;
        }
        for (int i = 0; i < recentContacts.size(); i++) {
            final MailUserContactBean tmpCon = recentContacts.get(i);
            PersonalContact personalContact = new PersonalContact();
            personalContact.setContactName(tmpCon.getContact_name());
            personalContact.setEmailAddr(tmpCon.getContact_email());
            list.add(personalContact);
        }
        return list;
    }

    /**
     * 更新通讯录，调用接口获取所有联系人
     */
    public void fetchAllContacts() {
        // On success the reply is cached and parsed in the background. On failure the cached list
        // replaces the contents of contacts.
        PelvaraRestClient.SuccessCallBack scb = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String url, JSONObject result) {
                if (result != null && contacts != null) {
                    saveContacts(result);
                }
            }
        };
        PelvaraRestClient.FailCallBack fcb = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errCode, String errMessage, String oriJson) {
                if (contacts == null) {
                    return;
                }
                List<MailUserContactBean> data = readCachedContacts();
                if (data != null) {
                    contacts.clear();
                    contacts.addAll(data);
                }
            }
        };
        // Posts the auth parameters with no body; the callbacks act only if release has not nulled
        // the list.
        PelvaraRestClient.post(App.application, MailNet.buildUrl("action/personalcontact/getAllPersonalContacts.do"), MailNet.getAuthParams(), null, scb, fcb);
    }

    /**
     * 持久化保存接口返回的数据
     */
    public void saveContacts(final JSONObject json) {
        // Runs as a background task. The raw reply is stored before parsing, so it is cached even
        // if parsing throws. The change event is posted on the main thread after the sections are
        // rebuilt, and also when the list is null.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                SecurePref.getInstance().setCommonString("user_contacts_data", json.toString());
                Gson gson = new Gson();
                try {
                    // Any failure here, including a missing "results" key, is printed and no
                    // change event is posted; the raw reply stays cached.
                    final List<MailUserContactBean> data = gson.fromJson(json.getJSONObject("results").getString("contacts"),
                            new TypeToken<ArrayList<MailUserContactBean>>() {
                            }.getType());
                    // The shared lists are refilled on the main thread (App.runInBackground runs
                    // there), where the screens read them.
                    App.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && contacts != null) {
                                contacts.clear();
                                contacts.addAll(data);
                                MailContactUtils.buildSections(contacts, sections);
                            }
                            EventBus.getDefault().post(new MailContactBookChanged());
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Checks getContact_name, getPYName, getPinyinNameNoSpace and getContact_email for the query
     * as a plain substring, then the lowercased name. With query "li", a contact named "Li Na"
     * fails the first check but matches on "li na".
     */
    public boolean matches(MailUserContactBean userContact, String query) {
        if (userContact.getContact_name().contains(query)) {
            return true;
        }

        if (userContact.getPYName().contains(query)) {
            return true;
        }

        if (userContact.getPinyinNameNoSpace().contains(query)) {
            return true;
        }

        if (userContact.getContact_email().contains(query)) {
            return true;
        }

        return userContact.getContact_name().toLowerCase().contains(query);
    }

}
