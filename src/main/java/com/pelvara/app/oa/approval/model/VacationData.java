package com.pelvara.app.oa.approval.model;

import java.io.Serializable;

/**
 * The leave a user still has of one kind (annual leave, time off in lieu), as the leave form
 * checks and shows it. Times are in days; dayHours hours make one day.
 */
public abstract class VacationData implements Serializable {

    /** Hours of one working day. */
    protected int dayHours = 8;
    /** Show the hours beside the days. */
    protected boolean displayDayHours;

    public boolean isDisplayDayHours() {
        return displayDayHours;
    }

    public int getDayHours() {
        return dayHours;
    }

    /** Days as hours: 1.5 days of 8 hours give 12.0. */
    protected double hour2Day(double days) {
        return days * dayHours;
    }

    /** The leave still available, in days. */
    public abstract double getAvailableTime();

    /** What the form shows about the leave still available. */
    public abstract String getAvailableTimeHint();

    public abstract String getVacationName();
}
