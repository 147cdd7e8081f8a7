/*
 * Contact holds one address-book entry (id, full name, avatar, mobile, type) plus lazily computed
 * pinyin forms used for indexing, search and sorting. It also offers static helpers that convert
 * between long ids, string ids, JSON arrays and display strings. Many helpers look entries up
 * through ContactDoc.getInstance(), and kind tests rely on subclass checks against UserObj,
 * DepartObj and GroupObj. Pinyin caches are filled on first read and cleared by resetPinyin
 * whenever the name changes, so any new name setter must call it. Negative constants are reserved
 * ids for synthetic tree nodes that buildSpecialContact turns into display entries.
 */
package com.lanritor.contact;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Contact implements Serializable, Cloneable {
    private static final long serialVersionUID = 1364284962278546559L;
    /**
     * Reserved negative ids for synthetic nodes; the derived values work out as
     * CONTACT_ROOT_USERDEPART = -7, CONTACT_COMPANY = -20, CONTACT_DEPARTROOT = -21 and
     * CONTACT_GROUPROOT = -22, while CONTACT_ROOT_NOCOMPANY and CONTACT_ROOT_LAST share -8.
     */
    public static final long CONTACT_ROOT = -1, CONTACT_ROOT_FAVORITE = -2, CONTACT_ROOT_USERONLY = -3, CONTACT_ROOT_NOGROUP = -4,
            CONTACT_ROOT_NOCOMPANY = -8, CONTACT_ROOT_LAST = -8,
            CONTACT_ROOT_USERDEPART = CONTACT_ROOT_LAST + 1,
            CONTACT_COMPANY = CONTACT_ROOT_LAST - 12,
            CONTACT_DEPARTROOT = CONTACT_COMPANY - 1, CONTACT_GROUPROOT = CONTACT_COMPANY - 2;

    /**
     * Navigation node ids below the root: CONTACT_NAVI_COMPANY is -101 and CONTACT_NAVI_BOOK is
     * -102.
     */
    public static final long CONTACT_NAVI_COMPANY = CONTACT_ROOT - 100, CONTACT_NAVI_BOOK = CONTACT_NAVI_COMPANY - 1;

    public static final String USER_TYPE_USER = "2", USER_TYPE_SECRETARY = "7", USER_TYPE_GROUP = "1", USER_TYPE_DEPARTMENT = "11";

    protected long id;
    protected String fullname;
    protected String avatar;
    protected String mobile;
    protected String type;

    protected String pinyinName;
    /**
     * Transient caches are not serialized, so after deserialization they are null and get rebuilt
     * on first access; pinyinName is serialized and kept.
     */
    protected transient String pinyinNsName;// pinyin no space fullname
    protected transient String pinyinAbbrev;// pinyin abbrev, first letter of each word
    protected transient int nContactVersion;
    /**
     * '\0' means not computed yet; getIndexChar fills it on demand.
     */
    protected char indexChar = '\0';// index char, using pinyin fullname

    public static final int CONTACTVERSION = 2;

    public Contact() {
    }

    /**
     * Collects ids of non-null entries with a nonzero id, in list order; null input yields an
     * empty list rather than null.
     */
    public static ArrayList<Long> extractIds(List<? extends Contact> objs) {
        ArrayList<Long> ids = new ArrayList<Long>();
        if (objs == null) {
            return ids;
        }
        for (Contact c : objs) {
            if (isValidContact(c)) {
                ids.add(c.getId());
            }
        }
        return ids;
    }

    public static ArrayList<String> extractStringIds(List<? extends Contact> objs) {
        ArrayList<String> ids = new ArrayList<String>();
        if (objs == null) {
            return ids;
        }
        for (Contact c : objs) {
            if (isValidContact(c)) {
                ids.add(c.getSId());
            }
        }
        return ids;
    }

    /**
     * Converts each boxed id to its decimal text, e.g. 42L becomes "42"; a null element throws on
     * unboxing.
     */
    public static ArrayList<String> toStringIds(List<Long> ids) {
        ArrayList<String> ids2 = new ArrayList<String>();
        if (ids == null) {
            return ids2;
        }
        for (Long id : ids) {
            ids2.add(String.valueOf(id.longValue()));
        }
        return ids2;
    }

    public static ArrayList<Long> toLongIds(List<String> ids) {
        if (ids == null) {
            return new ArrayList<Long>();
        }
        ArrayList<Long> ids2 = new ArrayList<Long>(ids.size());
        for (String id : ids) {
            ids2.add(StringUtils.toLong(id));
        }
        return ids2;
    }

    /**
     * Looks up each id and sorts the found entries into string-id lists by kind; any output list
     * may be null to skip that kind. When ids is null the method returns before clearing, so the
     * lists keep their previous contents. Entries that are neither user, department nor group are
     * dropped.
     */
    public static void splitIdsToStrIds(List<Long> ids, List<String> users, List<String> departs, List<String> groups) {
        if (ids == null) {
            return;
        }
        if (users != null) {
            users.clear();
        }
        if (departs != null) {
            departs.clear();
        }
        if (groups != null) {
            groups.clear();
        }
        List<? extends Contact> objs = ContactDoc.getInstance().getContactsByIds(ids);
        for (Contact obj : objs) {
            if (obj.isUser()) {
                if (users != null) {
                    users.add(obj.getSId());
                }
            } else if (obj.isDepart()) {
                if (departs != null) {
                    departs.add(obj.getSId());
                }
            } else if (obj.isGroup()) {
                if (groups != null) {
                    groups.add(obj.getSId());
                }
            }
        }
    }

    public static JSONArray buildJsonIds(List<Long> ids) {
        JSONArray ary = new JSONArray();

        if (ids == null) {
            return ary;
        }

        for (Long id2 : ids) {
            JsonHelp.addObject(ary, String.valueOf(id2.longValue()));
        }
        return ary;
    }

    /**
     * Keeps only ids that resolve to a valid user through UserObj.fromUserId, emitted as decimal
     * strings.
     */
    public static JSONArray buildUserJsonIds(List<Long> ids) {
        JSONArray ary = new JSONArray();

        if (ids == null) {
            return ary;
        }

        for (Long id2 : ids) {
            long id = id2.longValue();
            UserObj user = UserObj.fromUserId(id);
            if (UserObj.isValidUser(user)) {
                JsonHelp.addObject(ary, String.valueOf(id));
            }
        }
        return ary;
    }

    /**
     * Keeps only ids whose entry is a group or department, which includes the company node because
     * isDepart also matches the organization id hash.
     */
    public static JSONArray buildOrgJsonIds(List<Long> ids) {
        JSONArray ary = new JSONArray();

        if (ids == null) {
            return ary;
        }

        for (Long id2 : ids) {
            long id = id2.longValue();
            Contact contact = Contact.fromId(id);
            if (!contact.isGroup() && !contact.isDepart()) {
                continue;
            }
            JsonHelp.addObject(ary, String.valueOf(id));
        }
        return ary;
    }

    /**
     * Two-bucket variant: departments and groups both go into orgs, with the same null and
     * clearing rules as the three-list form.
     */
    public static void splitIdsToStrIds(List<Long> ids, List<String> users, List<String> orgs) {
        if (ids == null) {
            return;
        }
        if (users != null) {
            users.clear();
        }
        if (orgs != null) {
            orgs.clear();
        }
        List<? extends Contact> objs = ContactDoc.getInstance().getContactsByIds(ids);
        for (Contact obj : objs) {
            if (obj.isUser()) {
                if (users != null) {
                    users.add(obj.getSId());
                }
            } else if (obj.isDepart() || obj.isGroup()) {
                if (orgs != null) {
                    orgs.add(obj.getSId());
                }
            }
        }
    }

    /**
     * Splits a comma-separated list, e.g. "12,34" gives [12, 34]; null or empty text gives an
     * empty list, never null.
     */
    @NonNull
    public static ArrayList<Long> toIds(String ids) {
        ArrayList<Long> ret = new ArrayList<Long>();
        if (!TextUtils.isEmpty(ids)) {
            String[] arrays = ids.split(",");
            for (String id : arrays) {
                ret.add(StringUtils.toLong(id));
            }
        }
        return ret;
    }

    /**
     * Joins full names, inserting sep before a name only once the builder already holds text, so
     * leading contacts with empty names add no separator; objs must not be null since its size is
     * read first.
     */
    public static String buildContactsString(List<? extends Contact> objs, String sep) {
        StringBuilder sb = new StringBuilder(objs.size() * 10);
        for (Contact obj : objs) {
            if (sb.length() > 0 && sep != null) {
                sb.append(sep);
            }
            if (obj.getFullName().length() > 0) {
                sb.append(obj.getFullName());
            }
        }
        return sb.toString();
    }

    public static String buildContactsString(List<? extends Contact> objs) {
        return buildContactsString(objs, "、");
    }

    public static String buildIdsString(List<Long> ids, String sep) {
        if (ids == null) {
            return "";
        }
        List<? extends Contact> objs = ContactDoc.getInstance().getContactsByIds(ids);
        return buildContactsString(objs, sep);
    }

    public static String buildIdsString(List<Long> ids) {
        return buildIdsString(ids, "、");
    }

    /**
     * Converts the string ids to longs, resolves them and joins the names with the default
     * separator.
     */
    public static String buildIdsString(String[] ids) {
        if (ids == null) {
            return "";
        }
        ArrayList<Long> ids2 = toLongIds(Arrays.asList(ids));
        return buildIdsString(ids2, "、");
    }

    /**
     * Reads the array position by position into long ids, then resolves and joins the names.
     */
    public static String buildJsonAryString(JSONArray ary) {
        if (ary == null) {
            return "";
        }
        ArrayList<Long> ids = new ArrayList<Long>(ary.length());
        for (int i = 0, nCount = ary.length(); i < nCount; i++) {
            ids.add(JsonHelp.getLong(ary, String.valueOf(i)));
        }
        return buildIdsString(ids);
    }

    /**
     * The company id returns a DepartObj whose id is the organization id hash, not
     * CONTACT_COMPANY. Other ids get a plain Contact with empty mobile and type; ids not matched
     * below keep a null name and avatar.
     */
    public static Contact buildSpecialContact(long id) {
        if (id == CONTACT_COMPANY) {
            AddressBookModel json = new AddressBookModel();
            json.id = ContactDoc.getOrgIdHash();
            json.fullname = Account.getInstance().getOrganizationName();
            DepartObj depart = new DepartObj();
            depart.initWithData(json);
            return depart;
        }

        Contact contact = new Contact();
        contact.id = id;
        contact.mobile = "";
        contact.type = "";
        if (CONTACT_DEPARTROOT == id) {
            contact.fullname = "部门";
            contact.avatar = "";
        } else if (CONTACT_GROUPROOT == id) {
            contact.fullname = "群组";
            contact.avatar = "";
        } else if (CONTACT_NAVI_COMPANY == id) {
            contact.fullname = Account.getInstance().getOrganizationName();
            contact.avatar = "";
        } else if (CONTACT_NAVI_BOOK == id) {
            contact.fullname = "通讯录";
            contact.avatar = "";
        }
        contact.resetPinyin();
        return contact;
    }

    /**
     * Returns a lowercase ASCII letter or '#' for the alphabetical index; fullName must not be
     * null.
     */
    public static char getFirstIndexChar(String fullName) {
        int n = fullName.length();
        if (0 == n) {
            return '#';
        }
        char ch = fullName.charAt(0);
        if (ch >= 19968 && ch <= 40869) {
            // standard chinese character (U+4E00..U+9FA5): trans to pinyin, using first char
            return PinyinUtils.toPinyin(fullName).charAt(0);
        }
        // OR with 0x20 sets the lowercase bit, e.g. 'M' (0x4D) becomes 'm' (0x6D).
        if (ch >= 'A' && ch <= 'Z') {
            return (char) (ch | 0x20);
        }
        if (ch >= 'a' && ch <= 'z') {
            return ch;
        }
        return '#';
    }

    public static String getUserNameById(String userId) {
        return fromId(userId).getFullName();
    }

    public static Contact fromId(long id) {
        return ContactDoc.getInstance().getContact(id);
    }

    /**
     * A null string is treated as id 0, the value isValidContact rejects.
     */
    public static Contact fromId(String id) {
        if (id == null) {
            id = "0";
        }
        return fromId(StringUtils.toLong(id));
    }


    public static boolean isValidContact(Contact contact) {
        return contact != null && contact.id != 0L;
    }

    public static boolean isNormalContact(Contact contact) {
        return contact != null && (contact.isUser() || contact.isDepart() || contact.isGroup());
    }

    /**
     * The company node is recognized by id alone, matching ContactDoc.getOrgIdHash().
     */
    public static boolean isCompanyObj(Contact contact) {
        return contact != null && contact.getId() == ContactDoc.getOrgIdHash();
    }

    public static void sortByPinyinName(List<? extends Contact> objs) {
        if (objs == null) {
            return;
        }
        // Orders by full name with the shared Chinese-locale Collator; the list is sorted in
        // place.
        Collections.sort(objs, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPinyinName((Contact) lhs, (Contact) rhs);
            }

            public int compareByPinyinName(Contact lhs, Contact rhs) {
                String name1 = lhs.getFullName();
                String name2 = rhs.getFullName();
                return pinyinCmp.compare(name1, name2);
            }
        });
    }

    /**
     * Shared by every sort helper in this class.
     */
    private static Comparator pinyinCmp = Collator.getInstance(Locale.CHINA);

    public static void sortDepartByWeight(List<DepartObj> deps) {
        if (deps == null) {
            return;
        }
        Collections.sort(deps, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDepartByWeight((DepartObj) lhs, (DepartObj) rhs);
            }

            // Lower weight sorts first and equal weights fall back to name order, e.g. weights 1
            // and 3 put the weight-1 department first regardless of name.
            public int compareDepartByWeight(DepartObj d1, DepartObj d2) {
                if (d1.weight != d2.weight) {
                    return d1.weight < d2.weight ? -1 : 1;
                }
                String name1 = d1.getFullName();
                String name2 = d2.getFullName();
                return pinyinCmp.compare(name1, name2);
            }
        });
    }

    public static void sortDepartByMemberCount(List<DepartObj> deps) {
        if (deps == null) {
            return;
        }
        Collections.sort(deps, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByMemberCount((DepartObj) lhs, (DepartObj) rhs);
            }

            // Null departments sort first; among the rest larger member counts come first, e.g.
            // counts 5 and 2 place the 5-member department ahead. Equal counts compare as 0, so
            // the stable sort keeps their existing order.
            public int compareByMemberCount(DepartObj d1, DepartObj d2) {
                if (d1 == null && d2 == null) {
                    return 0;
                }
                if (d1 == null) {
                    return -1;
                }
                if (d2 == null) {
                    return 1;
                }
                int count1 = d1.getMembers().size();
                int count2 = d2.getMembers().size();
                if (count1 != count2) {
                    return count1 < count2 ? 1 : -1;
                }
                return 0;
            }
        });
    }

    /**
     * Empty or null model fields are stored as "", so getters return non-null text after
     * initialization; pinyin caches are cleared because the name may have changed.
     */
    public void initWithData(AddressBookModel json) {
        id = json.id;
        fullname = TextUtils.isEmpty(json.fullname) ? "" : json.fullname;
        avatar = TextUtils.isEmpty(json.avatar) ? "" : json.avatar;
        mobile = TextUtils.isEmpty(json.mobile) ? "" : json.mobile;
        type = TextUtils.isEmpty(json.type) ? "" : json.type;
        resetPinyin();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        JsonHelp.putLong(json, "id", id);
        JsonHelp.putObject(json, "fullname", fullname);
        JsonHelp.putObject(json, "avatar", avatar);
        JsonHelp.putObject(json, "mobile", mobile);
        JsonHelp.putObject(json, "type", type);
        return json;
    }

    /**
     * Equality uses the id only, so entries of different subclasses with the same id are equal;
     * hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;

        Contact contact = (Contact)o;

        if (id != contact.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, e.g. id 0x100000002 gives 1 ^ 2 = 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isUser(){
        return this instanceof UserObj;
    }

    public boolean isDepart(){
        // Also true for any entry whose id equals the organization id hash, so the company node
        // counts as a department even when it is not a DepartObj.
        return (this instanceof DepartObj || getId() == ContactDoc.getOrgIdHash());
    }

    public boolean isGroup(){
        return this instanceof GroupObj;
    }

    public boolean isWeimi(){
        return "5".equals(type);
    }

    public final long getId() {
        return id;
    }

    public final String getSId() {
        return String.valueOf(getId());
    }

    public final String getFullName() {
        return fullname;
    }

    public final String getAvatar() {
        // A non-empty avatar without a "://" scheme is treated as a relative path and prefixed
        // with the account file URI; full URIs and empty values pass through unchanged.
        if (!TextUtils.isEmpty(avatar) && avatar.indexOf("://") < 0) {
            return Account.getInstance().getFileUri() + avatar;
        }
        return avatar;
    }

    public final String getMobile() {
        return mobile;
    }

    public char getIndexChar() {
        if (indexChar == '\0') {
            indexChar = getFirstIndexChar(getFullName());
        }
        return indexChar;
    }

    /**
     * Computed once from the full name and cached until resetPinyin runs.
     */
    public final String getFullPinyinName() {
        if (pinyinName == null) {
            pinyinName = PinyinUtils.toPinyin(getFullName());
        }
        return pinyinName;
    }

    public final String getPinyinNameNoSpace() {
        if (pinyinNsName == null) {
            pinyinNsName = getFullPinyinName().replace(" ", "");
        }
        return pinyinNsName;
    }

    /**
     * Takes the first non-space character of each space-separated word, e.g. "zhang san feng"
     * gives "zsf"; leading and repeated spaces are skipped.
     */
    public final String getFirstPinyinName() {
        if (pinyinAbbrev == null) {
            String strPinyin = getFullPinyinName();
            StringBuilder sb = new StringBuilder(8);
            boolean first = true;
            for (int i = 0; i < strPinyin.length(); i++) {
                char ch = strPinyin.charAt(i);
                if (first) {
                    if (ch != ' ') {
                        sb.append(ch);
                        first = false;
                    }
                } else {
                    if (ch == ' ') {
                        first = true;
                    }
                }
            }
            pinyinAbbrev = sb.toString();
        }
        return pinyinAbbrev;
    }

    /**
     * Must run after any change to fullname, otherwise the cached pinyin forms and index char
     * still describe the old name.
     */
    protected final void resetPinyin() {
        pinyinName = null;
        pinyinNsName = null;
        pinyinAbbrev = null;
        indexChar = '\0';
    }

    /**
     * Zero is ignored because a zero id marks an invalid contact.
     */
    public void setId(long id) {
        if (id == 0) {
            return;
        }
        this.id = id;
    }

    /**
     * Null or empty names are ignored, so a name cannot be cleared through this setter; an
     * accepted change invalidates the pinyin caches.
     */
    public void setName(String name) {
        if (name == null || name.length() <= 0) {
            return;
        }
        this.fullname = name;
        resetPinyin();
    }

    public void setAvatar(String avatar) {
        if (avatar == null || avatar.length() <= 0) {
            return;
        }
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        if (mobile == null || mobile.length() <= 0) {
            return;
        }
        this.mobile = mobile;
    }

    /**
     * Posts the shared OnContactBookChanged instance on the default EventBus so subscribers can
     * refresh.
     */
    public static void setModifiedFlag() {
        EventBus.getDefault().post(OnContactBookChanged.getInstance());
    }
}
