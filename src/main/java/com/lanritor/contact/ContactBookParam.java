/*
 * Carries the settings for one contact-book screen: its title, starting parent id, preset items or
 * sections, search and filter hooks, selection flags, preselected and excluded ids, and the
 * callbacks fired on selection. Static builders fill these public fields for each use case, and
 * some of them also resolve ids through Contact, DepartObj, GroupObj and ContactDoc to build
 * ready-made sections. The query methods read parentId and the selection fields, and
 * isDepartManager caches a manager id in managerId, which clone clears. The callback fields are
 * transient, so a serialized copy comes back without them.
 */
package com.lanritor.contact;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so clone can use Object.clone, which copies fields shallowly: the clone
 * shares its lists, sections and callbacks with the original.
 */
public class ContactBookParam implements Serializable, Cloneable {

    /**
     * No-argument callback held in the package-private close field; nothing in this class invokes
     * it.
     */
    interface IClose {
        void close();
    }

    /**
     * Selection callback that receives the chosen ids and an int; the builders store it in
     * selectDone, and the int parameter shares its name with the nCallerData field.
     */
    public interface ISelect {
        boolean onSelect(List<Long> selectedIds,
                         int nCallerData);
    }

    /**
     * Search hook that returns the contacts matching a key; it is stored in search, which is null
     * by default.
     */
    public interface ISearch {
        List<Contact> search(String key);
    }

    /**
     * Per-contact predicate; of the builders, only buildMultiSelectNoDepartment sets one.
     */
    public interface IFilter{
        boolean accept(Contact contact);
    }

    interface INavigateDepart {
        boolean navigate(long departId,
                         List<Long> selectedIds,
                         List<Long> excludeIds);
    }

    public String title = "通讯录";
    /**
     * Starting parent id. The builders set 0, -1, -2, -3, -4 or -7, and isDepartData and
     * isDepartManager branch on it; zero and negative values never have a manager.
     */
    public long parentId = -1;
    /**
     * Preset content. Builders that fill sourceSections leave sourceItems null, and only the
     * four-argument buildMultiSelectUserParam sets sourceItems.
     */
    public ArrayList<Contact> sourceItems = null;
    public ArrayList<ContactSection> sourceSections = null;

    public boolean bGlobalSearch = true;
    public int nSearchOption = 7;
    public ISearch search = null;

    public IFilter filter = null;

    public boolean bShowUserLikeGroup = false;

    public boolean bSelectMode = false;
    public boolean bMultiSelect = true;
    public boolean bDepartSelectable = true;
    public boolean bUserSelectable = true;
    public boolean bShowDepartNavigate = true;

    /**
     * Id lists are stored by reference, so a builder's param shares the caller's list.
     * selectedGrayIds is read by isGraySelected.
     */
    public List<Long> selectedIds = null;
    public List<Long> selectedGrayIds = null;
    public List<Long> excludeIds = null;

    /**
     * Java serialization skips transient fields, so a deserialized param has no callback until one
     * is set again.
     */
    public transient ISelect selectDone = null;
    public int nCallerData = 0;

    /**
     * Also transient, like the other callbacks below, so these are null after deserialization.
     */
    transient ISelect selectBack = null;
    transient INavigateDepart navigateDepart = null;

    transient IClose close = null;

    /**
     * Cached manager id for the parentId depart. Zero means it has not been looked up yet, and
     * clone resets it to zero.
     */
    long managerId = 0;

    /**
     * Multi-select from parentId -1, with a filter that accepts only contacts whose isDepart()
     * returns true.
     */
    static public ContactBookParam buildMultiSelectNoDepartment(final String title,
                                                                final List<Long> selectedIds,
                                                                final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -1;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        options.filter = new IFilter() {
            @Override
            public boolean accept(Contact contact) {
                return contact.isDepart();
            }
        };
        return options;
    }

    /**
     * Multi-select from parentId -4 with global search off and departs selectable.
     */
    static public ContactBookParam buildMultiSelectNoGroupParam(final String title,
                                                                final List<Long> selectedIds,
                                                                final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -4;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.bDepartSelectable = true;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        options.bGlobalSearch = false;
        return options;
    }

    /**
     * Like the previous builder, but with parentId -3 and departs not selectable, so only users
     * can be picked.
     */
    static public ContactBookParam buildMultiSelectUserParam(final String title,
                                                             final List<Long> selectedIds,
                                                             final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -3;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        options.bGlobalSearch = false;
        return options;
    }

    /**
     * Multi-select over the given sourceItems with parentId 0, so isDepartData returns false and
     * isDepartManager never matches. The list must be an ArrayList at runtime, because it is cast.
     */
    static public ContactBookParam buildMultiSelectUserParam(final String title,
                                                             final List<Long> selectedIds,
                                                             List<Contact> sourceItems,
                                                             final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = 0;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.bDepartSelectable = true;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        options.bGlobalSearch = true;
        options.bUserSelectable = true;
        options.sourceItems = (ArrayList<Contact>) sourceItems;
        return options;
    }

    /**
     * Builds sections from a mixed id list instead of a parent id. parentId keeps its default of
     * -1 and bGlobalSearch keeps its default of true.
     */
    static public ContactBookParam buildSelectFrom(String title,
                                                   List<Long> from,
                                                   List<Long> selectedIds,
                                                   boolean isMulti,
                                                   ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.bSelectMode = true;
        options.bDepartSelectable = true;
        options.bMultiSelect = isMulti;
        options.selectedIds = selectedIds;
        options.selectDone = selectDone;

        // Boxed so that equals can compare it with each boxed id from the list.
        Long ROOT_DEPART_ID = StringUtils.toLong(Account.getInstance().getOrganizationId());

        ArrayList<ContactSection> sections = new ArrayList<>();

        // Departs and groups share this section, which stays first in the list even when it is
        // empty.
        ContactSection partSection = ContactSection.create("可选部门", true);
        sections.add(partSection);

        List<Contact> userObjs = new ArrayList<Contact>();
        // Each id is classed by the first check that passes, in the order depart, group, user; an
        // id that passes none is dropped.
        for (Long id : from) {
            Contact contact = Contact.fromId(id.longValue());
            if (DepartObj.isValidDepart(contact)) {
                // The organization root is not added to the first section itself. Instead it puts
                // a synthetic entry with id -21 (the id isDepartData treats as depart data) at the
                // front, retitles the section, and adds its own section. For example, from =
                // [root, d2, u1] gives [-21 entry, d2], then [root], then the user sections.
                if (ROOT_DEPART_ID.equals(id)) {
                    Contact deptContact = new Contact();
                    deptContact.setId(-21);
                    deptContact.setName("部门");
                    deptContact.setAvatar("res:///" + R.drawable.contact_forward);
                    partSection.title = "组织架构";
                    partSection.contacts.add(0, deptContact);

                    DepartObj departObj = DepartObj.fromDepartId(id);
                    ContactSection companySection = ContactSection.create("全公司", true);
                    companySection.contacts.add(departObj);
                    sections.add(companySection);
                }else {
                    DepartObj departObj = DepartObj.fromDepartId(id);
                    partSection.contacts.add(departObj);
                }

            } else if (GroupObj.isValidGroup(contact)) {
                GroupObj groupObj = GroupObj.fromGroupId(id);
                partSection.contacts.add(groupObj);
            } else if (UserObj.isValidUser(contact)) {
                userObjs.add(contact);
            }
        }
        ArrayList<ContactSection> sectionArrayList = new ArrayList<>();
        // Users are grouped into a separate list, so all their sections land after the depart,
        // group and company sections.
        ContactDoc.groupIntoSections(userObjs, sectionArrayList);
        sections.addAll(sectionArrayList);
        options.sourceSections = sections;
        return options;
    }

    /**
     * Single-select where departs appear in one collapsed section ahead of the user sections. Only
     * users can be picked, because bDepartSelectable is false.
     */
    static public ContactBookParam buildSingleSelectForPlan(final String title,
                                                            final List<Long> selectedIds,
                                                            List<DepartObj> departObjs,
                                                            List<Contact> userObjs,
                                                            final ISelect selectDone) {
        ArrayList<ContactSection> sections = new ArrayList<>();
        {
            // The return value is unused: the call acts on the caller's departObjs list, which is
            // then copied into the section.
            Contact.sortDepartByWeight(departObjs);

            ContactSection section = ContactSection.create("部门", true);
            section.contacts.addAll(departObjs);
            section.collapsed = true;
            ArrayList<ContactSection> sectionArrayList = new ArrayList<>();
            ContactDoc.groupIntoSections(userObjs, sectionArrayList);

            sections.add(section);
            sections.addAll(sectionArrayList);
        }

        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -1;
        options.bMultiSelect = false;
        options.bSelectMode = true;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        options.bGlobalSearch = false;
        options.bUserSelectable = true;
        options.sourceSections = sections;
        return options;
    }

    /**
     * Same layout as buildSingleSelectForPlan, but multi-select with departs selectable.
     */
    static public ContactBookParam buildMultiSelectForPlan(final String title,
                                                           final List<Long> selectedIds,
                                                           List<DepartObj> departObjs,
                                                           List<Contact> userObjs,
                                                           final ISelect selectDone) {
        ArrayList<ContactSection> sections = new ArrayList<>();
        {
            Contact.sortDepartByWeight(departObjs);

            ContactSection section = ContactSection.create("部门", true);
            section.contacts.addAll(departObjs);
            section.collapsed = true;
            ArrayList<ContactSection> sectionArrayList = new ArrayList<>();
            ContactDoc.groupIntoSections(userObjs, sectionArrayList);

            sections.add(section);
            sections.addAll(sectionArrayList);
        }

        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -1;
        options.bMultiSelect = true;
        options.bSelectMode = true;
        options.bDepartSelectable = true;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        options.bGlobalSearch = false;
        options.bUserSelectable = true;
        options.sourceSections = sections;
        return options;
    }

    /**
     * Multi-select from parentId -2 with departs and users selectable and the default global
     * search.
     */
    static public ContactBookParam buildMultiSelectParam(final String title,
                                                         final List<Long> selectedIds,
                                                         final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -2;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.bDepartSelectable = true;
        options.selectDone = selectDone;
        options.selectedIds = selectedIds;
        return options;
    }

    /**
     * Single-select whose first section holds one synthetic entry with id -1 and whose second
     * lists up to 50 recent entries. parentId stays at its default of -1 and selectedIds stays
     * null.
     */
    static public ContactBookParam buildSingleSelectForForword(final String title,
                                                               List<String> recentUserids,
                                                               final ISelect selectDone) {
        ArrayList<ContactSection> sections = new ArrayList<>();
        ContactSection section = ContactSection.create("通讯录",true);
        Contact deptContact = new Contact();
        deptContact.setId(-1);
        deptContact.setName("通讯录");
        deptContact.setAvatar("res:///" + R.drawable.contact_forward);
        section.contacts.add(deptContact);
        section.collapsed = true;
        ContactSection recentSection = ContactSection.create("最近聊天",true);
        int userCount = 0;
        for (String userId : recentUserids) {
            Contact contact = Contact.fromId(userId);
            // An id that resolves as a depart is looked up again as a group, and the result is
            // kept only if one of the three validity checks passes.
            if (DepartObj.isValidDepart(contact)) {
                contact = GroupObj.fromGroupId(userId);
            }
            if (UserObj.isValidUser(contact) || GroupObj.isValidGroup(contact) || DepartObj.isValidDepart(contact)) {
                recentSection.contacts.add(contact);
                userCount += 1;
            }
            // The cap counts only entries that were added. With 60 valid ids the loop stops after
            // the 50th, and invalid ids do not count toward the cap.
            if (userCount >= 50) {
                break;
            }
        }
        sections.add(section);
        sections.add(recentSection);
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.bSelectMode = true;
        options.bMultiSelect = false;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;
        options.sourceItems = null;
        options.sourceSections = sections;

        return options;
    }

    /**
     * Single-select from parentId -1 with departs not selectable and the default global search.
     */
    static public ContactBookParam buildSingleSelectForMsg(final String title,
                                                           final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -1;
        options.bSelectMode = true;
        options.bMultiSelect = false;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;
        return options;
    }

    /**
     * Multi-select of users only, from parentId -7, with nothing preselected.
     */
    public static ContactBookParam buildMultiUserSelectParam(final String title,
                                                             final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -7;
        options.bGlobalSearch = false;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;
        return options;
    }

    /**
     * Same as the previous builder, but userIds is stored as selectedIds.
     */
    public static ContactBookParam buildMultiUserSelectParam(final String title,
                                                             final List<Long> userIds,
                                                             final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -7;
        options.bGlobalSearch = false;
        options.bSelectMode = true;
        options.bMultiSelect = true;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;
        options.selectedIds = userIds;
        return options;
    }

    /**
     * Single-select of users only, from parentId -3, with global search off.
     */
    static public ContactBookParam buildSingleUserSelectParam(final String title,
                                                              final ISelect selectDone) {
        ContactBookParam options = new ContactBookParam();
        options.title = title;
        options.parentId = -3;
        options.bGlobalSearch = false;
        options.bSelectMode = true;
        options.bMultiSelect = false;
        options.bDepartSelectable = false;
        options.selectDone = selectDone;

        return options;
    }

    /**
     * Browse mode with no selection; every field not set here keeps its declared default.
     */
    static public ContactBookParam buildDefaultParam() {
        ContactBookParam options = new ContactBookParam();
        options.title = "通讯录";
        options.parentId = -1;
        options.bGlobalSearch = true;
        options.bSelectMode = false;
        return options;
    }

    /**
     * parentId 0 is never depart data and -21 always is. Any other id, negatives included, counts
     * only if ContactDoc returns a valid depart for it.
     */
    public boolean isDepartData() {
        if (parentId == 0) {
            return false;
        }
        if (-21 == parentId) {
            return true;
        }

        ContactDoc doc = ContactDoc.getInstance();
        if (!DepartObj.isValidDepart(doc.getDepart(parentId))) {
            return false;
        }
        return true;
    }

    /**
     * Only positive parent ids can have a manager. If the looked-up manager id is 0, the cache
     * stays empty and the lookup repeats on each call.
     */
    public boolean isDepartManager(long userId) {
        if (parentId <= 0) {
            return false;
        }

        // the manager id is looked up once and cached
        if (0 == managerId) {
            managerId = ContactDoc.getInstance().getDepart(parentId).getManagerId();
        }
        return (managerId == userId);
    }

    /**
     * bMultiSelect counts only in select mode, so its default of true is ignored while bSelectMode
     * is false.
     */
    public boolean isMultiSelect() {
        return (bSelectMode && bMultiSelect);
    }

    /**
     * When selectedGrayIds is null, no id is grayed.
     */
    public boolean isGraySelected(Long id) {
        return (selectedGrayIds != null && selectedGrayIds.contains(id));
    }

    /**
     * managerId is cleared so that a clone given a new parentId looks up its own manager. Returns
     * null if super.clone throws.
     */
    @Override
    public Object clone() {
        ContactBookParam newObj = null;
        try {
            newObj = (ContactBookParam) super.clone();
        } catch (Exception e) {
        }
        if (newObj != null) {
            newObj.managerId = 0;
        }
        return newObj;
    }
}
