/*
 * Keeps a shared list of open mail screens so they can be closed together. getInstance must run
 * before any other method because it creates the static list together with the lazily built
 * singleton. addActivity appends, and removeActivity drops an entry only once that activity is
 * finishing.
 */
package com.pelvara.app.oa.mail;

import android.app.Activity;

import com.pelvara.app.oa.mail.activity.EmailListActivity;

import java.util.LinkedList;

public class MailActivityMgr {
    public static LinkedList<Activity> activities;
    public static MailActivityMgr instance;

    private MailActivityMgr() {
    }

    /**
     * Synchronized so two threads cannot both see a null instance and each build their own list.
     */
    public static synchronized MailActivityMgr getInstance() {
        if (instance == null) {
            instance = new MailActivityMgr();
            activities = new LinkedList<>();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity.isFinishing()) {
            for (int i = 0; i < activities.size(); i++) {
                Activity current = activities.get(i);
                if (activity == current) {
                    activities.remove(i);
                }
            }
        }

    }

    public void finishAllActivities() {
        while (activities.size() != 0) {
            Activity activity = activities.poll();
            // poll has already taken the entry off the list, so EmailListActivity instances are
            // forgotten here but left running.
            if (!activity.isFinishing() && !( activity instanceof EmailListActivity) ) {
                activity.finish();
            }
        }

    }
}
