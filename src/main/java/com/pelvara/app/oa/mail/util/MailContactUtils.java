/*
 * Groups mail contacts into display sections and sorts each section by full name with a
 * Chinese-locale collator.
 */
package com.pelvara.app.oa.mail.util;

import com.pelvara.app.oa.mail.model.MailContactBeanSetion;
import com.pelvara.app.oa.mail.model.MailUserContactBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MailContactUtils {

    private static Comparator collator = Collator.getInstance(Locale.CHINA);

    /**
     * Clears sections and refills it. First comes a recent-contacts section for items whose
     * cgroupid is "100", added even when empty, then the non-empty letter buckets in A–Z order,
     * then a final '#' bucket. Does nothing if either list is null.
     */
    public static void buildSections(List<MailUserContactBean> data, List<MailContactBeanSetion> sections) {
        if (data == null || sections == null) {
            return;
        }

        sections.clear();
        List<MailContactBeanSetion> indexSections = new ArrayList<>(27);
        MailContactBeanSetion recentSection = MailContactBeanSetion.buildContactBeanScetion("最近联系人");
        char index = 'A';
        for (int i = 0; i < 27; i++) {
            indexSections.add(MailContactBeanSetion.buildContactBeanScetion(String.valueOf(index++)));
        }

        indexSections.get(26).showTitle = "#";

        for (MailUserContactBean userContact : data) {
            if ("100".equals(userContact.getCgroupid())) {
                recentSection.items.add(userContact);
                continue;
            }
            // The bucket is the first index minus 'a': 'c' gives 2, section C. A digit gives a
            // negative value and anything above 'z' gives 26 or more; both land in '#' at 26.
            int idx = userContact.getFirstIndex() - 'a';
            if (idx > 26 || idx < 0) {
                idx = 26;
            }
            indexSections.get(idx).items.add(userContact);
        }

        for (MailContactBeanSetion s : indexSections) {
            if (s.items.size() > 0) {
                sortByName(s.items);
                sections.add(s);
            }
        }

        sortByName(recentSection.items);
        sections.add(0, recentSection);
    }

    /**
     * Sorts in place by getFullname using the shared collator; a null list is ignored.
     */
    public static void sortByName(List<MailUserContactBean> availableContacts) {
        if (availableContacts == null) {
            return;
        }
        Collections.sort(availableContacts, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByFullName((MailUserContactBean) a, (MailUserContactBean) b);
            }


            public int compareByFullName(MailUserContactBean a, MailUserContactBean b) {
                String aStr = a.getFullname();
                String bStr = b.getFullname();

                return collator.compare(aStr, bStr);
            }

        });
    }
}
