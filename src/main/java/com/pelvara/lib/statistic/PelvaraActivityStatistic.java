/*
 * Turns activity creations and web page loads into stored events, using the per-category lists
 * parsed from the statistic XML resource. A name is compared against each entry's "name", and the
 * first match's "id" is passed to saveEvent with the current time. Names with no entry record
 * nothing. PelvaraAgent uses this single instance for activity, web, dialog and custom events.
 */
package com.pelvara.lib.statistic;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class PelvaraActivityStatistic extends StatisticManager {

    private static volatile PelvaraActivityStatistic instance = null;

    /**
     * 获取单实例
     *
     * @return StatisticManager
     */
    public static StatisticManager getInstance() {
        // Double-checked locking on StatisticManager.class, the same lock PelvaraFragmentStatistic
        // uses; the volatile field keeps other threads from seeing a half-built instance.
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) {
                    instance = new PelvaraActivityStatistic();
                }
            }
        }
        return instance;
    }

    /**
     * activity生命周期事件的统计
     *
     * @param actName activity类名
     */
    @Override
    public void onActivityCreate(String actName) {
        super.onActivityCreate(actName);
        PelvaraLog.debug("_statistic_activity", "onCreate " + actName);

        // The XML is parsed lazily on the first event; a failed parse leaves configEntries null,
        // so the next event tries again.
        if (configEntries == null || configEntries.size() <= 0) {
            parseConfig();
        }
        if (configEntries == null) {
            return;
        }
        List<Map<String, String>> activityActionList = configEntries.get("activity");

        if (activityActionList == null) {
            return;
        }
        for (Map<String, String> action : activityActionList) {
            String name = action.get("name");
            // Only the first matching entry is saved, so a name listed twice in the XML still
            // yields one event.
            if (name.equals(actName)) {
                String id = action.get("id");
                saveEvent(id, System.currentTimeMillis());
                break;
            }
        }
    }

    /**
     * Activity Pause
     *
     * @param actName activity类名
     */
    @Override
    public void onActivityPause(String actName) {
        super.onActivityPause(actName);
    }

    /**
     * Activity Resume
     *
     * @param actName activity类名
     */
    @Override
    public void onActivityResume(String actName) {
        super.onActivityResume(actName);
    }

    @Override
    public void onWebEvent(String url) {
        try {
            URL urlObj = new URL(url);
            // The key joins the authority (host plus any port) and the path, leaving out scheme,
            // query and fragment; for host h, port 81, path /p and query x=1 the key is "h:81/p".
            String host = urlObj.getAuthority();
            String path = urlObj.getPath();
            String key = host + path;
            PelvaraLog.debug("_statistic_activity", key);
            if (configEntries == null || configEntries.size() <= 0) {
                parseConfig();
            }
            if (configEntries == null) {
                return;
            }

            List<Map<String, String>> wapActionList = configEntries.get("wap");
            if (wapActionList == null) {
                return;
            }
            for (Map<String, String> action : wapActionList) {
                String name = action.get("name");
                if (name.equals(key)) {
                    String actionCode = action.get("id");
                    saveEvent(actionCode, System.currentTimeMillis());
                    break;
                }
            }
        } catch (MalformedURLException e) {
            PelvaraLog.error("_statistic_activity", e.toString());
        }
    }
}
