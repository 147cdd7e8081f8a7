/*
 * Keeps an in-memory address book of users, departments and groups for the signed-in account,
 * keyed by numeric id in contactMap, and serves lookups, searches, section lists and member counts
 * from it. The private constructor starts restore() on a background task, which loads a serialized
 * list from a database file. syncFromServer() posts the stored version; processData() waits for
 * restore to finish, merges the returned models into a copy of the map, swaps it in and rebuilds
 * the sorted user, depart and group views before writing the file and version back. Ids not in the
 * map fall back to a per-id preferences cache and then to a batched, deduplicated network request
 * whose results land in cachedContacts. Changes are posted as OnContactBookChanged on the default
 * EventBus, which this singleton also receives to copy its own user into the account profile.
 */
package com.lanritor.contact;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.lib.account.evevtbus.EventUpdateProfile;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton. Reads and swaps of contactMap and the derived lists are made under
 * synchronized(this), while restore, merge and special-contact toggling are serialized on
 * ContactDoc.class; cachedContacts, requestedIds and pendingIds each use their own monitor.
 */
public class ContactDoc {
    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile ContactDoc instance = null;
    /**
     * All known contacts by id, plus the special contact from buildSpecialContact(-20) when
     * showSpecialContact is set. processData replaces this reference as a whole, so read it only
     * under the lock.
     */
    protected LongSparseArray<Contact> contactMap = new LongSparseArray<>();
    /**
     * Contacts found outside contactMap, filled from preferences by fetchContact or from batch
     * responses by mergeFromJson; guarded by its own monitor.
     */
    protected final LongSparseArray<Contact> cachedContacts = new LongSparseArray();
    /**
     * Ids sent in a batch request whose answer is not yet handled; fetchPendingInfo skips them so
     * one id is not requested twice at once.
     */
    protected final HashSet<Long> requestedIds = new HashSet();
    /**
     * Ids queued for the next batch request; requestBasicInfo adds each id at most once and
     * fetchPendingInfo drains the whole list.
     */
    protected final ArrayList<Long> pendingIds = new ArrayList();
    /**
     * Set by processData after a merge and cleared by clearMemberCounts, so cached member counts
     * are dropped only when the map has changed.
     */
    protected volatile boolean dataMerged = false;
    /**
     * Depart id to member count computed by computeMemberIds; counts above MEMBER_COUNT_THRESHOLD
     * are stored as the threshold plus one.
     */
    protected LongSparseArray<Integer> memberCounts = new LongSparseArray();
    /**
     * userList, departList, groupList and departsByParent are views derived from contactMap by
     * rebuildLists: users and groups sorted by pinyin name, departs by weight, and departsByParent
     * grouping departs under their parent id.
     */
    protected ArrayList<UserObj> userList = new ArrayList();
    protected ArrayList<DepartObj> departList = new ArrayList();
    protected ArrayList<GroupObj> groupList = new ArrayList();
    protected LongSparseArray<ArrayList<DepartObj>> departsByParent = new LongSparseArray();
    /**
     * Guards against overlapping syncFromServer calls; cleared on error or after processData
     * finishes, whether it succeeds or throws.
     */
    protected boolean syncing = false;
    protected volatile boolean showSpecialContact;
    /**
     * Set once restore() has finished, even when the file was missing or unreadable; processData
     * polls it before merging.
     */
    protected volatile boolean restored = false;
    /**
     * Placeholders built from an empty AddressBookModel; lookups return these instead of null when
     * an id is unknown or of the wrong kind.
     */
    protected UserObj selfUser;
    protected DepartObj emptyDepart;
    protected GroupObj emptyGroup;
    protected Contact emptyContact;
    /**
     * Captured at construction; processData discards results if the account's user changed
     * meanwhile, and it scopes the file name, version key and preference keys.
     */
    private final String userId = Account.getInstance().getUserId();
    /**
     * Lazily computed hashes where 0 means not yet computed; release() resets them so a new
     * account recomputes them.
     */
    private static long cachedUserIdHash = 0;
    private static long cachedOrgIdHash = 0;

    /**
     * Builds the placeholders first, then starts restore() in the background, so getInstance
     * returns before the file is loaded and early reads may see an empty map.
     */
    private ContactDoc() {
        AddressBookModel model = new AddressBookModel();
        this.selfUser = new UserObj();
        this.selfUser.initWithData(model);
        emptyDepart = new DepartObj();
        emptyDepart.initWithData(model);
        emptyGroup = new GroupObj();
        emptyGroup.initWithData(model);
        emptyContact = new Contact();
        emptyContact.initWithData(model);

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                restore();
                return null;
            }
        });
    }

    /**
     * Double-checked locking; the new instance is registered with the EventBus inside the lock so
     * its onEvent methods receive profile updates and its own change events.
     */
    public static ContactDoc getInstance() {
        if (instance == null) {
            synchronized (ContactDoc.class) {
                if (instance == null) {
                    instance = new ContactDoc();
                    EventBus.getDefault().register(instance);
                }
            }
        }

        return instance;
    }

    /**
     * Unregisters and clears the singleton and cached hashes so the next getInstance builds state
     * for the current account; the old instance's background tasks are not stopped.
     */
    public static void release() {
        synchronized (ContactDoc.class) {
            if (instance != null) {
                EventBus.getDefault().unregister(instance);
            }

            cachedUserIdHash = 0;
            cachedOrgIdHash = 0;
            instance = null;
        }
    }

    /**
     * Profile changes may switch the company-group flag, which decides whether the special contact
     * is in the map.
     */
    public void onEvent(EventUpdateProfile event) {
        setSpecialContactVisible(!Account.getInstance().isCompanyGroup());
    }

    /**
     * A result of 0 is not cached, so a user id that converts to 0 is recomputed on each call.
     */
    public static long getUserIdHash() {
        if (cachedUserIdHash == 0) {
            cachedUserIdHash = StringUtils.toLong(Account.getInstance().getUserId());
        }
        return cachedUserIdHash;
    }

    public static long getOrgIdHash() {
        if (cachedOrgIdHash == 0) {
            cachedOrgIdHash = StringUtils.toLong(Account.getInstance().getOrganizationId());
        }
        return cachedOrgIdHash;
    }

    /**
     * A map with one entry or none, such as only the special contact put by
     * setSpecialContactVisible, counts as not yet loaded; buildSections and getContact rely on
     * this.
     */
    public boolean hasMultipleContacts() {
        synchronized (this) {
            return 1 < contactMap.size();
        }
    }

    /**
     * Copies userList and scans it from the end, removing the first Weimi user found and then
     * stopping, so at most one entry is removed.
     */
    public ArrayList<UserObj> getUsersExcludingWeimi() {
        synchronized (this) {
            ArrayList<UserObj> myList = new ArrayList(userList);
            for (int i = myList.size() - 1; i >= 0; i--) {
                UserObj user = myList.get(i);
                if (user.isWeimi()) {
                    myList.remove(i);
                    break;
                }
            }

            return myList;
        }
    }

    /**
     * Each exclude flag drops only users in that state, and Weimi users are always left out; for
     * example excludeQuit=true drops a deleted user that excludeQuit=false would keep. The result
     * keeps userList's pinyin order.
     */
    public ArrayList<UserObj> getFilteredUsers(boolean excludeQuit, boolean excludeLocked, boolean excludeUnactivated) {
        ArrayList<UserObj> myList = new ArrayList();
        synchronized (this) {
            for (UserObj user : userList) {
                if (!user.isWeimi()) {
                    if (!(user.isDeleted() && excludeQuit) &&
                            !(user.isBlocked() && excludeLocked) &&
                            !(user.isUnActivated() && excludeUnactivated)) {
                        myList.add(user);
                    }
                }
            }
        }

        return myList;
    }

    /**
     * Scans contactMap rather than userList, so the result follows map key order, not pinyin
     * order. Users without an email (null or empty) are skipped as well as those excluded by the
     * flags.
     */
    public ArrayList<UserObj> getValidUsersWithEmail(boolean excludeQuit, boolean excludeLocked, boolean excludeUnactivated) {
        ArrayList<UserObj> myList = new ArrayList();
        synchronized (this) {
            int size = contactMap.size();
            for (int i = 0; i < size; i++) {
                Contact item = contactMap.valueAt(i);
                if (UserObj.isValidUser(item)) {
                    UserObj userInfo = (UserObj) item;

                    //filter users

                    if ((userInfo.isDeleted() && excludeQuit) ||
                            (userInfo.isBlocked() && excludeLocked) ||
                            (userInfo.isUnActivated() && excludeUnactivated)) {
                        continue;
                    } else {
                        String userEmail = userInfo.getEmail();
                        if (userEmail == null || "".equals(userEmail)) {
                            continue;
                        }
                    }

                    myList.add(userInfo);
                }
            }
        }

        return myList;
    }

    /**
     * A parentId of 0 returns every depart; any other value returns its direct children, both in
     * departList's weight order.
     */
    public ArrayList<DepartObj> getDepartsByParent(long parentId) {
        ArrayList<DepartObj> myList = new ArrayList();
        synchronized (this) {
            for (DepartObj depart : departList) {
                if (parentId == 0 || (parentId == depart.getParentId())) {
                    myList.add(depart);
                }
            }
        }

        return myList;
    }

    /**
     * Real groups are always returned. When includeDeparts is false, each depart that shows a
     * depart group and lists the current user is also wrapped in a fresh GroupObj; when it is
     * true, no departs are added.
     */
    public ArrayList<GroupObj> getGroups(boolean includeDeparts) {
        ArrayList<GroupObj> myList = new ArrayList();
        long selfUserId = getUserIdHash();
        synchronized (this) {
            int size = contactMap.size();
            for (int i = 0; i < size; i++) {
                Contact item = contactMap.valueAt(i);
                if (GroupObj.isValidGroup(item)) {
                    myList.add((GroupObj) item);
                } else if (!includeDeparts && DepartObj.isValidDepart(item)) {
                    DepartObj depart = (DepartObj) item;
                    if (depart.showDepartGroup() && depart.contains(selfUserId)) {
                        GroupObj group = new GroupObj();
                        group.initWithDepart(depart);

                        myList.add(group);
                    }
                }
            }
        }

        return myList;
    }

    /**
     * Never returns null. A map hit is returned at once; with one entry or none the book is
     * treated as unloaded and emptyContact returned without fetching; otherwise fetchContact tries
     * the cache and preferences and queues a network request.
     */
    public Contact getContact(long id) {
        synchronized (this) {
            Contact contact = contactMap.get(id);
            if (Contact.isValidContact(contact)) {
                return contact;
            } else if (contactMap.size() <= 1) {
                return emptyContact;
            }
        }

        // Runs after the map lock is released, so the preferences read and request queuing do not
        // block other readers.
        Contact contact = fetchContact(id, true);
        if (Contact.isValidContact(contact)) {
            return contact;
        } else {
            return emptyContact;
        }
    }

    /**
     * Any id that is not a user, including departs, groups and unknown ids, yields selfUser, which
     * is the empty placeholder built in the constructor, not the signed-in user.
     */
    public UserObj getUser(long id) {
        Contact contact = getContact(id);
        if (contact instanceof UserObj) {
            return (UserObj) contact;
        } else {
            return selfUser;
        }
    }

    /**
     * Linear scan of the map; returns the first Weimi user in key order or the placeholder user if
     * none exists.
     */
    public UserObj getWeimiUser() {
        synchronized (this) {
            int size = contactMap.size();
            for (int i = 0; i < size; i++) {
                Contact contact = contactMap.valueAt(i);
                if (contact.isWeimi() && contact instanceof UserObj) {
                    return (UserObj) contact;
                }
            }
        }

        return selfUser;
    }

    public DepartObj getDepart(long id) {
        Contact contact = getContact(id);
        if (contact instanceof DepartObj) {
            return (DepartObj) contact;
        } else {
            return emptyDepart;
        }
    }

    /**
     * A depart id is wrapped in a new GroupObj on every call, so two calls for the same depart
     * return different objects.
     */
    public GroupObj getGroup(long id) {
        Contact groupContact = getContact(id);
        if (groupContact instanceof GroupObj) {
            return (GroupObj) groupContact;
        } else if (groupContact instanceof DepartObj) {
            DepartObj depart = (DepartObj) groupContact;
            GroupObj group = new GroupObj();
            group.initWithDepart(depart);

            return group;
        } else {
            return emptyGroup;
        }
    }

    /**
     * Returns the found contacts in idList order, skipping ids that are not resolved; those are
     * collected and requested in one batch after the lock is released. An empty map returns an
     * empty list and queues nothing.
     */
    public ArrayList<Contact> getContactsByIds(Collection<Long> idList) {
        ArrayList<Contact> contactList = new ArrayList();
        if (idList == null) {
            return contactList;
        }

        ArrayList<Long> pendingIds = null;

        synchronized (this) {
            if (0 == contactMap.size()) {
                return contactList;
            }

            for (Long id : idList) {
                Contact contact = contactMap.get(id);
                if (Contact.isValidContact(contact)) {
                    contactList.add(contact);
                    continue;
                }

                // Preferences fallback without network; ids that still miss are batched below
                // rather than requested one by one.
                contact = fetchContact(id, false);
                if (Contact.isValidContact(contact)) {
                    contactList.add(contact);
                    continue;
                }

                // This local list shadows the pendingIds field; requestBasicInfo merges it into
                // the field.
                if (null == pendingIds) {
                    pendingIds = new ArrayList<>();
                }

                pendingIds.add(id);
            }
        }

        if (pendingIds != null) {
            requestBasicInfo(pendingIds);
        }

        return contactList;
    }

    /**
     * Same lookup, fallback and batched request as getContactsByIds, for a primitive id array.
     */
    public ArrayList<Contact> getContactsByLongIds(long[] idList) {
        ArrayList<Contact> contactList = new ArrayList();
        if (idList == null) {
            return contactList;
        }

        ArrayList<Long> pendingIds = null;
        synchronized (this) {
            if (0 == contactMap.size()) {
                return contactList;
            }

            for (Long id : idList) {
                Contact contact = contactMap.get(id);
                if (Contact.isValidContact(contact)) {
                    contactList.add(contact);
                } else {
                    contact = fetchContact(id, false);
                    if (Contact.isValidContact(contact)) {
                        contactList.add(contact);
                    } else {
                        if (null == pendingIds) {
                            pendingIds = new ArrayList<>();
                        }

                        pendingIds.add(id);
                    }
                }
            }
        }

        if (pendingIds != null) {
            requestBasicInfo(pendingIds);
        }

        return contactList;
    }

    /**
     * Map-only lookup: unknown ids and non-user entries are skipped and nothing is fetched or
     * requested.
     */
    public ArrayList<UserObj> getUsersByIds(List<Long> idList) {
        ArrayList<UserObj> contactList = new ArrayList();
        if (idList == null) {
            return contactList;
        }

        synchronized (this) {
            for (Long id : idList) {
                Contact contact = contactMap.get(id);
                if (UserObj.isValidUser(contact)) {
                    contactList.add((UserObj) contact);
                }
            }
        }

        return contactList;
    }

    /**
     * Map-only lookup returning valid departs in idList order; other ids are skipped.
     */
    public ArrayList<DepartObj> getDepartsByIds(List<Long> idList) {
        ArrayList<DepartObj> departList = new ArrayList();
        if (idList == null) {
            return departList;
        }

        synchronized (this) {
            for (Long id : idList) {
                Contact contact = contactMap.get(id);
                if (DepartObj.isValidDepart(contact)) {
                    departList.add((DepartObj) contact);
                }
            }
        }

        return departList;
    }

    /**
     * Snapshots the values under the lock, then calls getIndexChar and getFullPinyinName on each
     * outside it, so this work does not hold the monitor; the return values are discarded.
     */
    public void preloadPinyin() {
        ArrayList<Contact> contactList = new ArrayList();
        synchronized (this) {
            int size = contactMap.size();
            for (int i = 0; i < size; i++) {
                contactList.add(contactMap.valueAt(i));
            }
        }

        for (Contact contact : contactList) {
            contact.getIndexChar();
        }

        for (Contact contact : contactList) {
            contact.getFullPinyinName();
        }
    }

    /**
     * Filter 7 sets bits 1, 2 and 4, so users, departs and groups are all searched.
     */
    public ArrayList<Contact> search(String txt, int max) {
        return searchContacts(txt, max, 7);
    }

    /**
     * Filter bits choose kinds: 1 users, 2 departs, 4 groups plus depart groups the current user
     * belongs to. max applies per kind and the check follows the add, so with max=2 a third match
     * is added before the loop stops; max of 0 or less means no limit.
     */
    public ArrayList<Contact> searchContacts(String txt, int max, int filter) {
        ArrayList<Contact> myList = new ArrayList();
        if (null == txt) {
            return myList;
        }

        // The keyword class picks the fields matchesContact compares: all digits means the mobile
        // number, all letters means pinyin; the full name is compared in every case.
        boolean digitKeyword = StringUtils.isDigits(txt);
        boolean letterKeyword = StringUtils.isLetters(txt);
        String lowerCase = txt.toLowerCase();

        synchronized (this) {
            if ((filter & 1) != 0) {
                int matchCount = 0;
                for (UserObj user : userList) {
                    if (!user.isDeleted() && matchesContact(user, lowerCase, digitKeyword, letterKeyword)) {
                        myList.add(user);
                        if ((max > 0) && (++matchCount > max)) {
                            break;
                        }
                    }
                }
            }

            // Departs are matched even when neither bit 2 nor bit 4 is set; this counter counts
            // matching departs, not entries added.
            int matchCount = 0;
            for (DepartObj depart : departList) {
                if (!matchesContact(depart, lowerCase, digitKeyword, letterKeyword)) {
                    continue;
                }
                if ((filter & 2) != 0) {
                    myList.add(depart);
                }
                if ((filter & 4) != 0) {
                    if (depart.showDepartGroup() && depart.contains(getUserIdHash())) {
                        GroupObj group = new GroupObj();
                        group.initWithDepart(depart);
                        myList.add(group);
                    }
                }

                if ((max > 0) && (++matchCount > max)) {
                    break;
                }
            }

            if ((filter & 4) != 0) {
                matchCount = 0;
                for (GroupObj group : groupList) {
                    if (matchesContact(group, lowerCase, digitKeyword, letterKeyword)) {
                        myList.add(group);
                        if ((max > 0) && (++matchCount > max)) {
                            break;
                        }
                    }
                }
            }
        }

        return myList;
    }

    /**
     * Matches users in map key order through matchesUser, which compares email too; unlike
     * searchContacts it keeps deleted and Weimi users and does not split by keyword class.
     */
    public ArrayList<Contact> searchUsers(String txt) {
        ArrayList<Contact> myList = new ArrayList();
        if (null == txt) {
            return myList;
        }

        String lowerCase = txt.toLowerCase();
        synchronized (this) {
            for (int i = 0; i < contactMap.size(); i++) {
                Contact item = contactMap.valueAt(i);
                if (item instanceof UserObj) {
                    if (matchesUser((UserObj) item, lowerCase)) {
                        myList.add(item);
                    }
                }
            }
        }

        return myList;
    }

    /**
     * target is expected already lowercased; pinyin fields and email are compared as they are, and
     * only the full name is lowercased here.
     */
    public boolean matchesUser(UserObj user, String target) {
        if (user.getFirstPinyinName().contains(target)) {
            return true;
        }
        if (user.getPinyinNameNoSpace().contains(target)) {
            return true;
        }
        if (user.getEmail().contains(target)) {
            return true;
        }
        if (user.getFullName().toLowerCase().contains(target)) {
            return true;
        }

        return false;
    }

    /**
     * Searches caller-supplied sections without locking, skipping null entries; the result keeps
     * section order.
     */
    public ArrayList<Contact> searchSections(String txt, List<ContactSection> source) {
        ArrayList<Contact> myList = new ArrayList();
        if ((null == txt) || (null == source)) {
            return myList;
        }

        boolean digitKeyword = StringUtils.isDigits(txt);
        boolean letterKeyword = StringUtils.isLetters(txt);
        String lowerCase = txt.toLowerCase();
        for (ContactSection section : source) {
            for (Contact item : section.contacts) {
                if (item == null) {
                    continue;
                }

                if (matchesContact(item, lowerCase, digitKeyword, letterKeyword)) {
                    myList.add(item);
                }
            }
        }

        return myList;
    }

    /**
     * Same matching as searchSections over a flat list, without locking and skipping null entries.
     */
    public ArrayList<Contact> searchList(String txt, List<Contact> source) {
        ArrayList<Contact> myList = new ArrayList();
        if ((null == txt) || (null == source)) {
            return myList;
        }

        boolean digitKeyword = StringUtils.isDigits(txt);
        boolean letterKeyword = StringUtils.isLetters(txt);
        String lowerCase = txt.toLowerCase();
        for (Contact item : source) {
            if (item == null) {
                continue;
            }

            if (matchesContact(item, lowerCase, digitKeyword, letterKeyword)) {
                myList.add(item);
            }
        }

        return myList;
    }

    public int getDepartCount() {
        synchronized (this) {
            return departList.size();
        }
    }

    public ArrayList<DepartObj> getDepartsContaining(long userId) {
        ArrayList<DepartObj> myList = new ArrayList();
        // Boxed once so contains is not given a fresh Long for every depart.
        Long id = userId;
        synchronized (this) {
            for (DepartObj depart : departList) {
                if (depart.contains(id)) {
                    myList.add(depart);
                }
            }
        }

        return myList;
    }

    /**
     * Returns direct members only, not members of sub departs. It goes through getContact, so an
     * unknown id may queue a network request; users and unknown ids give an empty list.
     */
    public ArrayList<Long> getMemberIds(long id) {
        ArrayList<Long> memberIds = new ArrayList();

        Contact contact = getContact(id);
        if (DepartObj.isValidDepart(contact)) {
            DepartObj depart = (DepartObj) contact;
            memberIds.addAll(depart.getMembers());
        } else if (GroupObj.isValidGroup(contact)) {
            GroupObj group = (GroupObj) contact;
            memberIds.addAll(group.getMembers());
        }

        return memberIds;
    }

    /**
     * Expands a single id into the distinct user ids it stands for.
     */
    public List<Long> getExpandedIds(long id) {
        ArrayList<Long> idList = new ArrayList();
        idList.add(id);

        return expandIds(idList);
    }

    /**
     * The HashSet removes duplicates across overlapping inputs, so the returned order is not the
     * input order.
     */
    public List<Long> expandIds(ArrayList<Long> source) {
        HashSet<Long> idSet = new HashSet();
        if (source != null) {
            for (int i = 0; i < source.size(); i++) {
                Long id = source.get(i);
                collectIds(idSet, id);
            }
        }

        return new ArrayList<>(idSet);
    }

    /**
     * Users add their own id; departs and groups add their direct members, and departs then
     * recurse into each sub depart. For depart 10 with members {1, 2} and child depart 11 with {2,
     * 3}, the output is {1, 2, 3}.
     */
    private void collectIds(HashSet<Long> output, long id) {
        Contact contact = getContact(id);
        if (!Contact.isValidContact(contact)) {
            return;
        }

        if (contact.isUser()) {
            output.add(contact.getId());
        } else {
            List<Long> members = getMemberIds(contact.getId());
            output.addAll(members);

            if (contact.isDepart()) {
                List<DepartObj> departList = getSubDeparts(contact.getId());
                for (int i = 0; i < departList.size(); i++) {
                    collectIds(output, departList.get(i).getId());
                }
            }
        }
    }

    public ArrayList<DepartObj> getCurrentUserDeparts() {
        return getDepartsContaining(getUserIdHash());
    }

    /**
     * Reads departsByParent, so the answer reflects the last rebuildLists, not later addContact or
     * removeContact calls.
     */
    public boolean hasSubDeparts(long depart) {
        synchronized (this) {
            ArrayList<DepartObj> sub = departsByParent.get(depart);
            if (sub != null) {
                return sub.size() > 0;
            }
        }

        return false;
    }

    /**
     * Returns a copy so callers can sort or change it without touching departsByParent.
     */
    public ArrayList<DepartObj> getSubDeparts(long depart) {
        ArrayList<DepartObj> children = new ArrayList();
        synchronized (this) {
            ArrayList<DepartObj> sub = departsByParent.get(depart);
            if (sub != null) {
                children.addAll(sub);
            }
        }

        return children;
    }

    /**
     * Flattens the subtree in pre-order, each level sorted by weight, setting nLevel on the shared
     * DepartObj instances. For children A (with child B) and C of departId, the result is A at
     * nLevel, B at nLevel+1, then C at nLevel.
     */
    public List<DepartObj> getDepartTree(long departId, int nLevel) {
        List<DepartObj> departList = new ArrayList();
        List<DepartObj> subDepartList = getDepartsByParent(departId);
        Contact.sortDepartByWeight(subDepartList);
        for (int i = 0; i < subDepartList.size(); i++) {
            DepartObj subDepart = subDepartList.get(i);

            subDepart.nLevel = nLevel;
            departList.add(subDepart);

            departList.addAll(getDepartTree(subDepart.getId(), nLevel + 1));
        }


        return departList;
    }

    /**
     * Changes only contactMap; the derived lists keep the removed contact until rebuildLists runs.
     */
    public void removeContact(long id) {
        synchronized (this) {
            contactMap.remove(id);
        }

        notifyChanged();
    }

    /**
     * Replaces any contact with the same id; as with removeContact, the derived lists are not
     * rebuilt here.
     */
    public void addContact(Contact contact) {
        if (null == contact) {
            return;
        }

        synchronized (this) {
            contactMap.put(contact.getId(), contact);
        }

        notifyChanged();
    }

    /**
     * Posts one shared event instance; this class receives it as well and refreshes the account
     * profile from its own user.
     */
    public void notifyChanged() {
        EventBus.getDefault().post(OnContactBookChanged.getInstance());
    }

    /**
     * Builds the sections for a screen chosen by id: negative ids select fixed layouts, any other
     * id is shown as a depart or a group. When the book is not loaded it starts a sync and returns
     * no sections.
     */
    public ArrayList<ContactSection> buildSections(long id, boolean expand, boolean needChildren) {
        ArrayList<ContactSection> sections = new ArrayList<>();
        if (!hasMultipleContacts()) {
            syncFromServer();

            return sections;
        }

        // Optional letter sections of users, then a header section with special entries -21 and
        // -22 put at index 0 so it comes first.
        if (-1 == id) {
            if (needChildren) {
                groupIntoSectionsSorted(getUsersExcludingWeimi(), false, sections);
            }

            ContactSection sectionDepart = ContactSection.create("组织架构", true);
            sectionDepart.contacts.add(Contact.buildSpecialContact(-21));
            sectionDepart.contacts.add(Contact.buildSpecialContact(-22));

            sections.add(0, sectionDepart);
        } else if (-2 == id || -4 == id || -8 == id || -7 == id) {
            groupIntoSectionsSorted(getUsersExcludingWeimi(), false, sections);

            ContactSection sectionMyDepart = buildCommonDepartSection();
            if (-7 == id || -8 == id) {
                // Removes an entry equal to a freshly built special contact, so whether one is
                // removed depends on Contact equality.
                sectionMyDepart.contacts.remove(Contact.buildSpecialContact(-20));
            }
            sections.add(0, sectionMyDepart);

            ContactSection sectionDepart = ContactSection.create("组织架构", true);
            sectionDepart.contacts.add(Contact.buildSpecialContact(-21));

            // Ids -4 and -7 leave out the -22 entry, while -2 and -8 keep it.
            if (-4 != id && -7 != id) {
                sectionDepart.contacts.add(Contact.buildSpecialContact(-22));
            }

            sections.add(0, sectionDepart);
        } else if (-3 == id) {
            if (needChildren) {
                groupIntoSectionsSorted(getUsersExcludingWeimi(), false, sections);
            }
        } else if (-21 == id) {//部门
            // Top-level departs are those whose parent id is the organization id hash, sorted by
            // weight.
            ArrayList<DepartObj> myList = getDepartsByParent(getOrgIdHash());
            Contact.sortDepartByWeight(myList);

            ContactSection sectionDepart = ContactSection.create("子部门", true);
            sectionDepart.contacts.addAll(myList);
            sections.add(0, sectionDepart);
        } else if (-22 == id) {//群组
            // Real groups plus depart groups the current user belongs to, bucketed by letter.
            ArrayList<GroupObj> allGroups = getGroups(false);
            groupIntoSections(allGroups, sections);
        } else {
            // A valid depart gives an optional sub-depart section followed, when needChildren is
            // set, by its direct members sorted by pinyin; any other id is treated as a group and
            // its members are bucketed by letter.
            DepartObj depart = getDepart(id);
            if (DepartObj.isValidDepart(depart)) {
                ArrayList<DepartObj> childDeparts = getDepartsByParent(id);
                Contact.sortDepartByWeight(childDeparts);

                if (childDeparts.size() > 0) {
                    ContactSection sectionDepart = ContactSection.create("子部门", true);
                    sectionDepart.contacts.addAll(childDeparts);
                    sections.add(sectionDepart);
                }

                if (needChildren) {
                    ArrayList<Long> memberIds = getMemberIds(id);

                    ArrayList<UserObj> departMembers = getUsersByIds(memberIds);
                    Contact.sortByPinyinName(departMembers);

                    ContactSection sectionMember = ContactSection.create("人员", true);
                    sectionMember.contacts.addAll(departMembers);
                    sections.add(sectionMember);
                }
            } else {
                // Only users already in contactMap appear; an unknown id yields no sections.
                ArrayList<Long> memberIds = getMemberIds(id);
                if (memberIds.size() > 0) {
                    ArrayList<UserObj> groupMembers = getUsersByIds(memberIds);
                    Contact.sortByPinyinName(groupMembers);
                    groupIntoSections(groupMembers, sections);
                }
            }
        }


        return sections;
    }

    /**
     * Users with an email, never deleted ones; an admin with expand false also sees locked and
     * unactivated users. For an admin with expand=false the call is getValidUsersWithEmail(true,
     * false, false).
     */
    public ArrayList<ContactSection> buildAdminSections(long id, boolean expand, boolean needChildren) {
        ArrayList<ContactSection> sections = new ArrayList<>();
        if (!hasMultipleContacts()) {
            syncFromServer();

            return sections;
        }

        boolean isAdmin = Account.getInstance().isAdmin() && !expand;
        ArrayList<UserObj> validUserList = getValidUsersWithEmail(true, !isAdmin, !isAdmin);
        groupIntoSections(validUserList, sections);

        return sections;
    }

    /**
     * Looks in cachedContacts, then in preferences, caching a hit; on a miss with network set,
     * queues the id for a batch request. Returns null when nothing is found locally.
     */
    private Contact fetchContact(long id, boolean network) {
        Contact contact;
        synchronized (cachedContacts) {
            contact = cachedContacts.get(id);
        }

        if (contact != null) {
            return contact;
        }

        contact = loadContactFromPrefs(id);
        if (contact != null) {
            synchronized (cachedContacts) {
                cachedContacts.put(contact.getId(), contact);
            }
        } else if (network) {
            ArrayList<Long> idList = new ArrayList();
            idList.add(id);
            requestBasicInfo(idList);
        }

        return contact;
    }

    /**
     * Builds each item as a base Contact and stores it in cachedContacts and preferences only, not
     * in contactMap or the derived lists; a change event is posted when at least one item arrived.
     */
    private void mergeFromJson(JSONObject json) {
        JSONArray items = JsonHelp.getJSONArray(json, "items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = JsonHelp.getJSONObject(items, String.valueOf(i));

            AddressBookModel model = Convert.fromJson(item.toString(), AddressBookModel.class);
            Contact contact = new Contact();
            contact.initWithData(model);
            synchronized (cachedContacts) {
                cachedContacts.put(contact.getId(), contact);
            }

            saveContactToPrefs(contact);
        }

        if (items.length() > 0) {
            notifyChanged();//cache updated
        }
    }

    /**
     * Lets these ids be requested again; entries that are not numbers are skipped.
     */
    private void removeRequested(final JSONArray idList) {
        synchronized (requestedIds) {
            for (int i = 0; i < idList.length(); i++) {
                try {
                    Long id = idList.getLong(i);
                    requestedIds.remove(id);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Queues ids without duplicates and schedules a fetch 200 ms later; calls made within that
     * delay share one request, because the first fetch drains the whole queue and later fetches
     * find it empty.
     */
    private void requestBasicInfo(List<Long> idList) {
        if ((null == idList) || idList.isEmpty()) {
            return;
        }

        synchronized (pendingIds) {
            for (Long id : idList) {
                if (!pendingIds.contains(id)) {
                    pendingIds.add(id);
                }
            }
        }

        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    Thread.sleep(200);
                    fetchPendingInfo();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }
        });
    }

    /**
     * Does nothing while the map is empty, leaving queued ids in place. Otherwise drains the
     * queue, skips ids of 0 or less and ids already in flight, marks the rest in flight and posts
     * them in one request.
     */
    private void fetchPendingInfo() {
        synchronized (this) {
            if (contactMap.size() == 0) {
                return;
            }
        }

        ArrayList<Long> idList;
        synchronized (pendingIds) {
            idList = new ArrayList<>(pendingIds);
            pendingIds.clear();
        }

        if (idList.isEmpty()) {
            return;
        }

        JSONObject payload = new JSONObject();
        final JSONArray idArray = new JSONArray();
        synchronized (requestedIds) {
            for (Long id : idList) {
                if (id <= 0) {
                    continue;
                }

                if (!requestedIds.contains(id)) {
                    JsonHelp.addObject(idArray, id);
                    requestedIds.add(id);
                }
            }
        }

        if (idArray.length() == 0) {
            return;
        }

        JsonHelp.putObject(payload, "idList", idArray);
        final PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String status, JSONObject obj, JSONArray arr, String headerScrollId) {
                // A reply with an object is merged on a background task; any other reply just
                // clears the in-flight marks so those ids can be requested again.
                if (obj != null) {
                    Task.callInBackground(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            mergeFromJson(obj);
                            // Cleared after the merge, so an id is not requested again while its
                            // result is still being stored.
                            removeRequested(idArray);

                            return null;
                        }
                    });
                } else {
                    removeRequested(idArray);
                }
            }
        };

        PelvaraRestClient.post(App.application, "contacts/batchgetbasicinfo", null, payload.toString(), callback);
    }

    /**
     * Incremental sync: the stored version is sent as updatedAt, and a version of "0" asks for
     * everything. The syncing flag lets only one call proceed until the response is handled.
     */
    public void syncFromServer() {
        if (syncing) {
            return;
        }

        syncing = true;

        String updatedAt = getVersion();
        JSONObject obj = new JSONObject();
        JsonHelp.putObject(obj, "updatedAt", updatedAt);

        PostRequest request = new PostRequest("addressbook/sync/v2");
        request.setJsonBody(obj.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<AddressBookListModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<AddressBookListModel> wbgResult) {
                        // A success without data is handled as an error so the syncing flag is
                        // cleared.
                        if (wbgResult.data == null) {
                            onError("", "");
                            return;
                        }
                        final AddressBookListModel data = wbgResult.data;
                        final String newUpdatedAt = data.updatedAt;

                        Task.callInBackground(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                try {
                                    // Exceptions from processing are swallowed; finally clears
                                    // syncing so a later sync can start.
                                    processData(data.items, newUpdatedAt);
                                } catch (Exception e) {
                                } finally {
                                    syncing = false;
                                }

                                return null;
                            }
                        });
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        syncing = false;
                    }
                });
    }

    /**
     * Only a change of value does anything: the special contact is put in or taken out of the map
     * and the lists are rebuilt; no change event is posted here.
     */
    public void setSpecialContactVisible(boolean value) {
        synchronized (ContactDoc.class) {
            if (value != showSpecialContact) {
                showSpecialContact = value;
                Contact contact = Contact.buildSpecialContact(-20);
                synchronized (this) {
                    if (showSpecialContact) {
                        contactMap.put(contact.getId(), contact);
                    } else {
                        contactMap.remove(contact.getId());
                    }
                }
                rebuildLists();
            }
        }
    }

    /**
     * Waits for restore so the file load cannot replace a newer merge, then holds ContactDoc.class
     * so restore and special-contact toggling cannot interleave. Results are dropped when the list
     * is empty or the account user differs from the one captured at construction.
     */
    void processData(List<AddressBookModel> source, String newUpdatedAt) {
        while (!restored) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (ContactDoc.class) {
            if (null == source || 0 == source.size() || !Account.getInstance().isCurrentUserId(userId)) {
                return;
            }

            PelvaraLog.startTiming("ContactDoc::_processData");
            PelvaraLog.startTiming("ContactDoc::merge");
            LongSparseArray<Contact> newMap;
            synchronized (this) {
                // Merging into a clone lets readers keep using the old map until the single
                // reference swap below.
                newMap = contactMap.clone();
            }

            mergeModels(newMap, source);

            // Recomputed from the account rather than kept, since the merge may have replaced or
            // removed the special entry.
            showSpecialContact = !Account.getInstance().isCompanyGroup();

            Contact contact = Contact.buildSpecialContact(-20);
            if (showSpecialContact) {
                newMap.put(contact.getId(), contact);
            } else {
                newMap.remove(contact.getId());
            }

            synchronized (this) {
                contactMap = newMap;
            }

            // Tells clearMemberCounts that cached counts are now out of date.
            dataMerged = true;

            rebuildLists();
            notifyChanged();
            PelvaraLog.stopTiming("ContactDoc::merge");

            // Warms pinyin data and saves the new map with the server's version only after readers
            // already see the merged data.
            preloadPinyin();
            saveToFile(newUpdatedAt);
            PelvaraLog.stopTiming("ContactDoc::_processData");
        }
    }

    /**
     * Member counts above this value are not tracked exactly; they are shown and stored as the
     * threshold plus one.
     */
    static final int MEMBER_COUNT_THRESHOLD = 500;

    /**
     * Returns the distinct members of a depart and all its descendants, or null once they exceed
     * the threshold, and caches the count either way. With 300 direct members and a child adding
     * 250 others, the union is 550, so 501 is stored and null returned.
     */
    HashSet<Long> computeMemberIds(long departId) {
        HashSet<Long> memberIds = new HashSet();
        DepartObj depart = getDepart(departId);
        int count = depart.getMembers().size();
        // Sub departs are visited before the depart's own members are added; a depart whose own
        // list is already over the threshold is not recursed into.
        if (count <= MEMBER_COUNT_THRESHOLD) {
            boolean limited = false;
            List<DepartObj> departList = getSubDeparts(departId);
            for (int i = 0; i < departList.size(); i++) {
                DepartObj subDepart = departList.get(i);
                HashSet<Long> subMemberIds = computeMemberIds(subDepart.getId());
                if (null == subMemberIds) {
                    limited = true;
                    break;
                }

                memberIds.addAll(subMemberIds);
                // Stops as soon as the union passes the threshold, so large trees are not walked
                // completely.
                if (memberIds.size() > MEMBER_COUNT_THRESHOLD) {
                    limited = true;
                    break;
                }
            }

            if (limited) {
                count = MEMBER_COUNT_THRESHOLD + 1;
            } else {
                memberIds.addAll(depart.getMembers());
                count = memberIds.size();
                if (count > MEMBER_COUNT_THRESHOLD) {
                    count = MEMBER_COUNT_THRESHOLD + 1;
                }
            }
        } else {
            count = MEMBER_COUNT_THRESHOLD + 1;
        }

        synchronized (this) {
            memberCounts.put(departId, count);

            // Null signals the capped case to callers, which report it as the threshold plus one.
            return count > MEMBER_COUNT_THRESHOLD ? null : memberIds;
        }
    }

    /**
     * A negative count means the value is still being computed, as getMemberCount returns -1; 501
     * gives "500+", and 42 gives "42".
     */
    public static String formatMemberCount(int count) {
        if (count < 0) {
            return "计算中";
        } else if (count > MEMBER_COUNT_THRESHOLD) {
            return MEMBER_COUNT_THRESHOLD + "+";
        } else {
            return String.valueOf(count);
        }
    }

    public interface IDepartMemberCount {
        void onMemberCount(long departId, int count);
    }

    /**
     * Returns a cached count at once. With fewer than 3000 users the count is computed on the
     * calling thread; otherwise it is computed in the background and delivered through cb while -1
     * is returned. With a null cb nothing is computed and -1 is returned.
     */
    public int getMemberCount(final long departId, final IDepartMemberCount cb) {
        boolean needComputing = false;
        synchronized (this) {
            if (memberCounts.indexOfKey(departId) >= 0) {
                return memberCounts.get(departId);
            }

            if (userList.size() < 3000) {
                needComputing = true;
            }
        }

        if (needComputing) {
            HashSet<Long> allIds = computeMemberIds(departId);
            if (null == allIds) {
                return MEMBER_COUNT_THRESHOLD + 1;
            } else {
                return allIds.size();
            }
        } else {
            if (null != cb) {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        HashSet<Long> allIds = computeMemberIds(departId);
                        int count = 0;
                        if (null == allIds) {
                            count = MEMBER_COUNT_THRESHOLD + 1;
                        } else {
                            count = allIds.size();
                        }

                        cb.onMemberCount(departId, count);

                        return null;
                    }
                });
            }
        }

        return -1;
    }

    /**
     * Drops cached counts only after a merge, so repeated calls between syncs keep the cache.
     */
    public void clearMemberCounts() {
        synchronized (this) {
            if (dataMerged) {
                memberCounts.clear();
                dataMerged = false;
            }
        }
    }

    /**
     * One file per user and organization, with a separate suffix for production and non-production
     * servers.
     */
    String getDbFileName() {
        String fileName = "contact_" + userId + "_" + getOrgIdHash();
        if (NetConstants.isProduction()) {
            fileName += "_v8.db";
        } else {
            fileName += "_v8d.db";
        }

        return fileName;
    }

    /**
     * The next sync then asks the server for the full address book.
     */
    public void resetVersion() {
        saveVersion("0");
    }

    /**
     * The key is scoped by user and organization hash, like the database file name.
     */
    void saveVersion(String version) {
        SimplePrefences.putPreference("ContactVer_v12" + userId + "_" + getOrgIdHash(), version);
    }

    String getVersion() {
        String version = SimplePrefences.getPreference("ContactVer_v12" + userId + "_" + getOrgIdHash());
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }

        return version;
    }

    /**
     * Writes to a temporary file and then renames it over the real file. The stored version is
     * reset to "0" before the swap and set to newUpdatedAt only when the rename succeeds, so a
     * failed swap makes the next sync fetch everything. A write failure returns before the real
     * file or version is touched.
     */
    void saveToFile(String newUpdatedAt) {
        PelvaraLog.startTiming("ContactDoc::saveToFile");
        FileOutputStream fos;
        BufferedOutputStream bos;
        ObjectOutputStream oos;

        String dbFileName = getDbFileName();
        String tempFileName = "_" + dbFileName;
        File tempFile = App.application.getDatabasePath(tempFileName);
        File destFile = App.application.getDatabasePath(dbFileName);

        try {
            // Removes a leftover temporary file from an earlier interrupted write.
            tempFile.delete();

            ArrayList<Contact> serialList = new ArrayList();
            // Snapshot under the lock; serialization then runs without blocking readers.
            synchronized (this) {
                for (int i = 0; i < contactMap.size(); i++) {
                    serialList.add(contactMap.valueAt(i));
                }
            }
            fos = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(fos, 4096);
            oos = new ObjectOutputStream(bos);

            oos.writeObject(serialList);

            oos.close();
            bos.close();
            fos.close();
        } catch (Exception e) {
            return;
        }

        try {
            saveVersion("0");
            destFile.delete();
            if (tempFile.renameTo(destFile)) {
                saveVersion(newUpdatedAt);
            }
        } catch (Exception e) {
        }

        PelvaraLog.stopTiming("ContactDoc::saveToFile");
    }

    /**
     * Loads the serialized list under ContactDoc.class, replaces the map contents and applies the
     * special contact. A class mismatch while reading resets the version and starts a full sync;
     * other failures are logged, and restored is set in every case.
     */
    void restore() {
        PelvaraLog.startTiming("ContactDoc::restore");
        ArrayList<Contact> serialList = null;

        synchronized (ContactDoc.class) {
            FileInputStream fis = null;
            try {
                BufferedInputStream bis;
                ObjectInputStream ois;

                File file = App.application.getDatabasePath(getDbFileName());
                PelvaraLog.info("Contact", "File Length:" + file.length());
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis, 4096);
                ois = new ObjectInputStream(bis);

                serialList = (ArrayList<Contact>) ois.readObject();

                ois.close();
                bis.close();
                fis.close();

                if (null != serialList) {
                    synchronized (this) {
                        contactMap.clear();
                        for (Contact data : serialList) {
                            contactMap.put(data.getId(), data);
                        }

                        showSpecialContact = !Account.getInstance().isCompanyGroup();

                        Contact contact = Contact.buildSpecialContact(-20);
                        if (showSpecialContact) {
                            contactMap.put(contact.getId(), contact);
                        } else {
                            contactMap.remove(contact.getId());
                        }
                    }
                }
            } catch (InvalidClassException e) {
                // The saved file cannot be read with the current classes, so the next sync must
                // fetch everything rather than a delta.
                saveVersion("0");
                syncFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
                // Set in finally so processData stops waiting even when no file exists.
                restored = true;
            }
            // Rebuilt under the lock, as processData() does: rebuilt after the lock, the lists of the
            // restored map could overwrite those of a sync merged in between.
            rebuildLists();
        }

        notifyChanged();
        PelvaraLog.stopTiming("ContactDoc::restore");
    }

    /**
     * Sorts outside the lock and swaps under it, so readers see either the old lists or the new
     * ones. Entries that pass none of the three validity checks appear in no list.
     */
    protected void rebuildLists() {
        final ArrayList<UserObj> newUserList = new ArrayList();
        final ArrayList<DepartObj> newDepartList = new ArrayList();
        final ArrayList<GroupObj> newGroupList = new ArrayList();

        synchronized (this) {
            int size = contactMap.size();
            for (int i = 0; i < size; i++) {
                Contact item = contactMap.valueAt(i);
                if (UserObj.isValidUser(item)) {
                    newUserList.add((UserObj) item);
                } else if (DepartObj.isValidDepart(item)) {
                    newDepartList.add((DepartObj) item);
                } else if (GroupObj.isValidGroup(item)) {
                    newGroupList.add((GroupObj) item);
                }
            }
        }

        Contact.sortByPinyinName(newUserList);
        Contact.sortByPinyinName(newGroupList);
        Contact.sortDepartByWeight(newDepartList);

        synchronized (this) {
            userList.clear();
            departList.clear();
            groupList.clear();
            departsByParent.clear();

            userList.addAll(newUserList);
            departList.addAll(newDepartList);
            groupList.addAll(newGroupList);

            // Built from the weight-sorted departList, so each child list in departsByParent keeps
            // weight order.
            for (DepartObj depart : departList) {
                ArrayList<DepartObj> checkList = departsByParent.get(depart.getParentId());
                if (null == checkList) {
                    checkList = new ArrayList<>();
                    checkList.add(depart);
                    departsByParent.put(depart.getParentId(), checkList);
                } else {
                    checkList.add(depart);
                }
            }
        }
    }

    /**
     * Each model first removes its id, then puts a new contact back unless its status is "3" or
     * "5" or its type is unknown. A model with id 42 and status "3" leaves 42 out of the map.
     */
    static void mergeModels(LongSparseArray list, List<AddressBookModel> source) {
        for (AddressBookModel model : source) {
            Long id = model.id;
            String status = model.status;
            String type = model.type;

            list.remove(id);

            if (!status.equals("3") && !status.equals("5")) {
                Contact contact = createContact(model, type);
                if (contact != null) {
                    list.put(contact.getId(), contact);
                }
            }
        }
    }

    /**
     * Types "1" and "5" both give a UserObj, "4" a GroupObj and "3" a DepartObj; any other type
     * returns null, which mergeModels skips.
     */
    static Contact createContact(AddressBookModel model, String type) {
        switch (type) {
            case "1":
            case "5": {
                UserObj user = new UserObj();
                user.initWithData(model);
                return user;
            }
            case "4": {
                GroupObj group = new GroupObj();
                group.initWithData(model);
                return group;
            }
            case "3": {
                DepartObj depart = new DepartObj();
                depart.initWithData(model);
                return depart;
            }
            default:
                break;
        }

        return null;
    }

    /**
     * Weimi contacts never match. txt is expected lowercased by the caller; a digit keyword such
     * as "138" checks the mobile number, a letter keyword checks initials and pinyin, and every
     * keyword can still match the lowercased full name.
     */
    public static boolean matchesContact(Contact item, String txt, boolean digitKeyword, boolean letterKeyword) {
        if (item.isWeimi()) {
            return false;
        }

        if (digitKeyword) {
            if (StringUtils.contains(item.getMobile(), txt)) {
                return true;
            }
        } else if (letterKeyword) {
            if (StringUtils.contains(item.getFirstPinyinName(), txt)) {
                return true;
            } else if (StringUtils.contains(item.getPinyinNameNoSpace(), txt)) {
                return true;
            }
        }

        return !TextUtils.isEmpty(item.getFullName()) && StringUtils.contains(item.getFullName().toLowerCase(), txt);
    }

    /**
     * Sorts each bucket by pinyin name after grouping.
     */
    public static void groupIntoSections(List<? extends Contact> source, ArrayList<ContactSection> categories) {
        groupIntoSectionsSorted(source, true, categories);
    }

    /**
     * Clears categories, sorts items into 28 buckets: the all-members bucket, one per letter A to
     * Z and "#", and keeps only non-empty ones in that order. An index char of 'c' gives offset 2
     * and bucket "C"; an uppercase or non-letter index char falls outside 0 to 26 and goes to "#".
     */
    public static void groupIntoSectionsSorted(List<? extends Contact> source, boolean needSort, ArrayList<ContactSection> categories) {
        if ((null == source) || (null == categories)) {
            return;
        }

        categories.clear();

        ArrayList<ContactSection> buckets = new ArrayList(28);
        final ContactSection sectionForAll = ContactSection.create("所有人", true);
        buckets.add(sectionForAll);
        for (int i = 0; i < 27; i++) {
            char index = (char) ('A' + i);
            ContactSection section = ContactSection.create(String.valueOf(index), true);

            buckets.add(section);
        }
        // The 27th loop step creates the character after 'Z', so this bucket is retitled "#".
        ContactSection lastSection = buckets.get(27);
        lastSection.title = "#";
        for (Contact item : source) {
            // Items whose full name equals the all-members title go to the first bucket instead of
            // a letter.
            if ("所有人".equals(item.fullname)) {
                ContactSection section = buckets.get(0);
                section.contacts.add(item);
                continue;
            }

            char index = item.getIndexChar();
            int offset = index - 'a';
            if ((offset > 26) || (offset < 0)) {
                offset = 26;
            }

            ContactSection bucket = buckets.get(offset + 1);
            bucket.contacts.add(item);
        }

        for (ContactSection section : buckets) {
            if (section.contacts.size() > 0) {
                if (needSort) {
                    Contact.sortByPinyinName(section.contacts);
                }

                categories.add(section);
            }
        }
    }

    /**
     * Starts with the special -20 entry unless the account is a company group, then lists the
     * current user's departs sorted by pinyin name.
     */
    ContactSection buildCommonDepartSection() {
        ContactSection sectionMyDepart = ContactSection.create("常用部门", true);
        if (!Account.getInstance().isCompanyGroup()) {
            sectionMyDepart.contacts.add(Contact.buildSpecialContact(-20));
        }
        ArrayList<DepartObj> myDeparts = getCurrentUserDeparts();
        Contact.sortByPinyinName(myDeparts);
        sectionMyDepart.contacts.addAll(myDeparts);

        return sectionMyDepart;
    }

    /**
     * Goes through getUser, so before the book is loaded this returns the empty placeholder user.
     */
    public static UserObj getSelfUser() {
        return getInstance().getUser(StringUtils.toLong(Account.getInstance().getUserId()));
    }

    public static UserObj getUserOf(Account account) {
        return getInstance().getUser(StringUtils.toLong(account.getUserId()));
    }

    /**
     * Runs on every change event, including those this class posts, keeping the account profile in
     * step with the address book.
     */
    public void onEvent(OnContactBookChanged event) {
        updateProfile();
    }

    /**
     * Copies the self user's fields into the account profile, converting status, sex and birthday
     * to numbers; if the self user is not loaded yet, the placeholder's values are copied.
     */
    private void updateProfile() {
        Profile.ProfileBean profile = Account.getInstance().getProfile();

        UserObj self = getSelfUser();
        profile.fullname = self.getFullName();
        profile.avatar = self.getAvatar();
        profile.status = StringUtils.toInt(self.getStatus());
        profile.mobile = self.getMobile();
        profile.phone = self.getPhone();
        profile.jobTitle = self.getJobTitle();
        profile.qq = self.getQqId();
        profile.sn = self.getSn();
        profile.sex = StringUtils.toInt(self.getSex());
        profile.email = self.getEmail();
        profile.birthday = StringUtils.toLong(self.getBirthday());
        profile.joinedAt = self.getJoinAt();
        profile.root = self.isRoot();
        profile.roles = self.getRoles();

        Account.getInstance().update(profile);
    }

    /**
     * Deserializes as a base Contact, so subclass-specific data is not restored from preferences.
     */
    private Contact loadContactFromPrefs(long id) {
        Contact contact = null;
        String jsonStr = SecurePref.getInstance().getCommonString(getPrefKey(id));
        if (!TextUtils.isEmpty(jsonStr)) {
            contact = Convert.fromJson(jsonStr, Contact.class);
        }

        return contact;
    }

    /**
     * Only valid contacts are stored, so the placeholders are never written.
     */
    private void saveContactToPrefs(Contact contact) {
        if (Contact.isValidContact(contact)) {
            SecurePref.getInstance().setCommonString(getPrefKey(contact.getId()), Convert.toJson(contact));
        }
    }

    /**
     * Scoped by user, organization hash and contact id, so accounts and organizations do not share
     * entries.
     */
    private String getPrefKey(long id) {
        return "del_contact_" + userId + "_" + getOrgIdHash() + "_" + id;
    }


}
