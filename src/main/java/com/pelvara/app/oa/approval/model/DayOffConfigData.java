/*
 * Compensatory-leave data whose available balance is offDay. The hint shows it in days and, when
 * displayDayHours is set, also through hour2Day.
 */
package com.pelvara.app.oa.approval.model;

public class DayOffConfigData extends VacationData {
    private double offDay;

    @Override
    public String getAvailableTimeHint() {
        if (displayDayHours) {
            return String.format("可用调休假%s天/%s小时", offDay, hour2Day(offDay));
        }

        return String.format("可用调休假%s天", offDay);
    }

    @Override
    public double getAvailableTime() {
        return offDay;
    }

    @Override
    public String getVacationName() {
        return "调休假";
    }
}
