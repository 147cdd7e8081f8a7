/*
 * Wraps one Date; AllNoneFieldFragment receives it through EventBus and reloads when the day
 * changes.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event;

import java.util.Date;

public class DateChangeEvent {
    private Date date;

    public DateChangeEvent(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

}
