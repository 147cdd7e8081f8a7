/*
 * Static helpers for task records: bit tests on an int flag value, a mapping from bits 10 to 13 to
 * an orientation code, and checks and lookups on a TaskDetail. The named flag helpers delegate to
 * isBitSet, and hasLegFlag and getOrientationFlag test the same four bits. The scope helpers share
 * collectScopeIds, which merges scope and atScope into one duplicate-free id array before it is
 * turned into a string or resolved to contacts through ContactDoc.
 */
package com.pelvara.app.oa.projects.utils;

import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class TaskUtils {

    /**
     * Shifts 1 left by bit and masks, so value 1024 with bit 10 gives true. Keep bit within 0 to
     * 31, because Java uses only the low five bits of an int shift count, and bit 32 would test
     * bit 0.
     */
    public static boolean isBitSet(int value, int bit) {
        return (value & (1 << bit)) != 0;
    }

    public static boolean hasFlag21(int value) {
        return isBitSet(value, 21);
    }

    public static boolean hasFlag18(int value) {
        return isBitSet(value, 18);
    }

    public static boolean hasFlag19(int value) {
        return isBitSet(value, 19);
    }

    public static boolean hasFlag20(int value) {
        return isBitSet(value, 20);
    }

    public static boolean hasFlag4(int value) {
        return isBitSet(value, 4);
    }


    public static boolean hasFlag6(int value) {
        return isBitSet(value, 6);
    }

    public static boolean hasFlag8(int value) {
        return isBitSet(value, 8);
    }

    public static boolean hasFlag14(int value) {
        return isBitSet(value, 14);
    }

    public static boolean hasFlag9(int value) {
        return isBitSet(value, 9);
    }

    public static boolean hasFlag10(int value) {
        return isBitSet(value, 10);
    }

    public static boolean hasFlag11(int value) {
        return isBitSet(value, 11);
    }

    public static boolean hasFlag12(int value) {
        return isBitSet(value, 12);
    }

    public static boolean hasFlag13(int value) {
        return isBitSet(value, 13);
    }

    public static boolean hasFlag16(int value) {
        return isBitSet(value, 16);
    }

    public static boolean hasFlag15(int value) {
        return isBitSet(value, 15);
    }

    public static boolean hasFlag17(int value) {
        return isBitSet(value, 17);
    }

    /**
     * Whether any of the bits 10 to 13 is set.
     */
    public static boolean hasLegFlag(int value) {
        return hasFlag13(value) || hasFlag11(value) || hasFlag12(value) || hasFlag10(value);
    }

    /**
     * Get orientation flag, return -1 as invalid.
     *
     * @param value flag
     * @return orientation
     */
    public static int getOrientationFlag(int value) {
        // Bits are checked in the order 10, 11, 12, 13 and the first set one wins, so a value with
        // bits 10 and 13 both set returns 3, not 0. The result is -1 exactly when hasLegFlag is
        // false.
        if (isBitSet(value, 10)) {
            return 3;
        } else if (isBitSet(value, 11)) {
            return 4;
        } else if (isBitSet(value, 12)) {
            return 2;
        } else if (isBitSet(value, 13)) {
            return 0;
        }
        return -1;
    }

    /**
     * 检查是已点赞
     */
    public static boolean isLikedBy(TaskDetail mTask, String uId) {
        // mTask must be non-null. A null like list gives false, and the loop stops at the first
        // liker whose createdById equals uId.
        if (mTask.likeList != null) {
            for (BasicDetailModel.Liker liker : mTask.likeList) {
                if (liker.createdById.equals(uId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取与任务关联的所有人的ids
     */
    public static StringBuilder buildScopeIdsString(TaskDetail mTask) {
        StringBuilder ids = new StringBuilder();
        Long[] contactIds = collectScopeIds(mTask);
        ids.append(Contact.buildIdsString(Arrays.asList(contactIds)));
        return ids;
    }

    private static Long[] collectScopeIds(TaskDetail mTask) {
        HashSet<Long> ids = new HashSet<>();
        // Null or empty arrays are skipped. For example, scope {1, 2} and atScope {2, 3} give the
        // three ids 1, 2 and 3, in HashSet iteration order rather than array order.
        addNonEmpty(ids, mTask.scope);
        addNonEmpty(ids, mTask.atScope);
        Long[] contactIds = new Long[ids.size()];
        ids.toArray(contactIds);
        return contactIds;
    }

    private static void addNonEmpty(HashSet<Long> ids, Long[] scope) {
        if (scope != null && scope.length > 0) {
            Collections.addAll(ids, scope);
        }
    }

    public static List<Contact> getScopeContacts(TaskDetail mTask) {
        Long[] contactIds = collectScopeIds(mTask);
        return ContactDoc.getInstance().getContactsByIds(Arrays.asList(contactIds));
    }

    /**
     * 判断当前用户是否已完成任务
     */
    public static boolean isCompletedByCurrentUser(TaskDetail mTask) {

        if (mTask == null) return false;

        // The current user is matched by the hash from ContactDoc, so completedPrincipalIds must
        // hold the same kind of hash for a match.
        final long currentUserHash = ContactDoc.getUserIdHash();

        if (mTask.completedPrincipalIds == null || mTask.completedPrincipalIds.length == 0) return false;

        boolean isHandler = false;
        for (long principalIdHash : mTask.completedPrincipalIds) {
            if (principalIdHash == currentUserHash) {
                isHandler = true;
                break;
            }
        }

        return isHandler;
    }
}
