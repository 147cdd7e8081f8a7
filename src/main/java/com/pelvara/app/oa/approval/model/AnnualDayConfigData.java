/*
 * Holds an annual-leave balance and an overdraft allowance, and turns them into an available total
 * and a display hint by overriding members of VacationData. The hint's wording depends on the
 * overdraft flag and the inherited displayDayHours setting.
 */
package com.pelvara.app.oa.approval.model;

public class AnnualDayConfigData extends VacationData {
    private double annualDay = -1;
    private double overdraftDay = 0;

    /**
     * 是否可透支
     */
    private boolean overdraft;

    @Override
    public double getAvailableTime() {
        // A negative balance, including the -1 default that marks it as unset, yields 0 and
        // ignores overdraftDay. Otherwise the two are added, so annualDay 5 and overdraftDay 2
        // give 7.
        if (annualDay < 0) {
            return 0;
        }
        return annualDay + overdraftDay;
    }

    @Override
    public String getAvailableTimeHint() {
        if (overdraft) {
            if (displayDayHours) {
                return String.format("可用年假%s天/%s小时\n可透支%s天/%s小时（%s小时=1天）",
                        annualDay, hour2Day(annualDay), overdraftDay, hour2Day(overdraftDay), dayHours);
            } else {
                return String.format("可用年假%s天\n可透支%s天",
                        annualDay, overdraftDay);
            }
        } else {
            // When displayDayHours is false the format has one placeholder, so String.format
            // ignores the two empty-string arguments.
            return String.format("可用年假%s天" +
                            (displayDayHours ? "/%s小时\n" : "") +
                            (displayDayHours ? "（%s小时=1天）" : ""),
                    annualDay,
                    displayDayHours ? hour2Day(annualDay) : "",
                    displayDayHours ? dayHours : "");
        }
    }

    @Override
    public String getVacationName() {
        return "年假";
    }
}
