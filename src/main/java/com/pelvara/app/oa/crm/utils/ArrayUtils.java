/*
 * Small null-tolerant helpers for lists, collections and int arrays, plus a joiner for contact
 * names.
 */
package com.pelvara.app.oa.crm.utils;

import android.text.TextUtils;

import com.lanritor.contact.Contact;

import java.util.Collection;
import java.util.List;

public class ArrayUtils {

    public static boolean isNotEmpty(List<?> list) {
        return null != list && !list.isEmpty();
    }

    /**
     * Puts "、" before each name once the builder already holds text, e.g. full names A and B give
     * "A、B"; contacts must not be null.
     */
    public static String joinContactNames(List<Contact> contacts) {
        StringBuilder nameBuilder = new StringBuilder();
        for (Contact contact : contacts) {
            if (!TextUtils.isEmpty(nameBuilder.toString()))
                nameBuilder.append("、");
            nameBuilder.append(contact.getFullName());
        }
        return nameBuilder.toString();
    }

    public static int sizeOf(Collection<?> items) {
        return items == null ? 0 : items.size();
    }

    public static boolean contains(int[] array, int target) {
        if (array == null) return false;
        for (int a : array) {
            if (a == target) return true;
        }
        return false;
    }
}
