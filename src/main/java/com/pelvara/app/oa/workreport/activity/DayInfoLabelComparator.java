/*
 * Orders DayInfo objects by the string from getLable using String.compareTo, so the order is
 * lexicographic: a label "10" sorts before "9".
 */
package com.pelvara.app.oa.workreport.activity;

import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;

import java.util.Comparator;

class DayInfoLabelComparator implements Comparator<DayInfo> {
    @Override
    public int compare(DayInfo lhs, DayInfo rhs) {
        return compareByLabel(lhs, rhs);
    }

    public int compareByLabel(DayInfo lhs, DayInfo rhs) {
        return lhs.getLable().compareTo(rhs.getLable());
    }
}
