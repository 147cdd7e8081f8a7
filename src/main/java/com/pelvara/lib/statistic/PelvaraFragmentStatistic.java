/*
 * Records a fragment creation as an event when the fragment's simple class name matches a
 * "fragment" entry from the statistic XML, and saves that entry's id with the current time. The
 * singleton is built lazily under the same StatisticManager.class lock as the activity statistic.
 */
package com.pelvara.lib.statistic;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;
import java.util.Map;

public class PelvaraFragmentStatistic extends StatisticManager {

    private static volatile PelvaraFragmentStatistic instance = null;

    /**
     * 获取单实例
     *
     * @return StatisticManager
     */
    public static StatisticManager getInstance() {
        if (instance == null) {
            synchronized (StatisticManager.class) {
                if (instance == null) {
                    instance = new PelvaraFragmentStatistic();
                }
            }
        }
        return instance;
    }

    /**
     * fragment生命周期事件的统计
     *
     * @param fragName fragment类名
     */
    @Override
    public void onFragmentCreate(String fragName) {
        super.onFragmentCreate(fragName);
        PelvaraLog.debug("_statistic_Fragment", "onCreate " + fragName);

        // The parsed config is the static map shared with the activity singleton; a null map after
        // parsing means the XML could not be read.
        if (configEntries == null || configEntries.size() <= 0) {
            parseConfig();
        }
        if (configEntries == null) {
            return;
        }
        List<Map<String, String>> activityActionList = configEntries.get("fragment");

        if (activityActionList == null) {
            return;
        }
        for (Map<String, String> action : activityActionList) {
            String name = action.get("name");
            if (name.equals(fragName)) {
                String id = action.get("id");
                saveEvent(id, System.currentTimeMillis());
                break;
            }
        }
    }
}
