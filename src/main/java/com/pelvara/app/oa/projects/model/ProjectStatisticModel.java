package com.pelvara.app.oa.projects.model;

import com.pelvara.lib.sdk.utils.JSONUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatisticModel implements Serializable {

    /**
     * The count fields are set only by the parsing methods, and which ones hold data depends on
     * the method that built the instance.
     */
    public int total;
    public int todo;
    public int done;
    /**
     * Holds the name and id of a board, or of a member when the row comes from
     * parsingMemberTaskData.
     */
    public String taskBoardName;
    public String taskBoardId;
    /**
     * 全部成员、分组信息
     */
    public String memberTasks;
    public String boardTaskStatistic;

    /**
     * 累计统计
     */
    public String processStatistic;

    /**
     * 指定日期统计数
     */
    public String todayProcessStatistic;

    public String distributedStatistic;
    public String priorityStatistic;
    public int completed;
    public int created;
    /**
     * Local midnight of the row's day in epoch milliseconds, as produced by parsingProcessData or
     * setInitData.
     */
    public long date;

    public String taskStatistic;


    public static ProjectStatisticModel bildModel(JSONObject jsonObject) {

        ProjectStatisticModel model = new ProjectStatisticModel();

        // Each section is kept as raw JSON text, and a null lookup becomes an empty string, which
        // the parsing methods treat as nothing to parse. The lookup runs twice per key, once for
        // the test and once for the value.
        model.taskStatistic = JSONUtils.getString(jsonObject,"taskStatistic") == null ? "" : JSONUtils.getString(jsonObject,"taskStatistic");
        model.memberTasks = JSONUtils.getString(jsonObject,"memberTasks") == null ? "" : JSONUtils.getString(jsonObject,"memberTasks");

        model.boardTaskStatistic = JSONUtils.getString(jsonObject, "boardTaskStatistic") == null ? "" : JSONUtils.getString(jsonObject, "boardTaskStatistic");
        model.processStatistic = JSONUtils.getString(jsonObject,"processStatistic") == null ? "" : JSONUtils.getString(jsonObject,"processStatistic");
        model.todayProcessStatistic = JSONUtils.getString(jsonObject,"todayProcessStatistic") == null ? "" : JSONUtils.getString(jsonObject,"todayProcessStatistic");
        model.distributedStatistic = JSONUtils.getString(jsonObject,"distributedStatistic") == null ? "" : JSONUtils.getString(jsonObject,"distributedStatistic");
        model.priorityStatistic = JSONUtils.getString(jsonObject,"priorityStatistic") == null ? "" : JSONUtils.getString(jsonObject,"priorityStatistic");
        return model;
    }

    /**
     * 解析各分组的任务统计数据
     */
    public static void parsingData(List<ProjectStatisticModel> list, String data) {
        // Null or empty input leaves the list untouched.
        if (isEmpty(data)){
            return;
        }
        JSONArray array = JSONUtils.parseJSONArray(data);
        if (array != null && array.length() > 0) {
            // Rows are appended after whatever the list already holds, because this method does
            // not clear the list, unlike parsingMemberTaskData.
            for (int i=0;i<array.length();i++){
                ProjectStatisticModel model = new ProjectStatisticModel();
                // An element that is not a JSON object is skipped and its stack trace printed, and
                // the loop goes on to the next index.
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    model.total = JSONUtils.getInteger(jsonObject,"total");
                    model.done = JSONUtils.getInteger(jsonObject,"done");
                    model.todo = JSONUtils.getInteger(jsonObject,"todo");
                    model.taskBoardId = JSONUtils.getString(array.getJSONObject(i),"taskBoardId");
                    model.taskBoardName = JSONUtils.getString(array.getJSONObject(i),"taskBoardName");
                    list.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isEmpty(String data) {
        return data == null || data.length() == 0;
    }

    /**
     * 解析memberTasks数据
     */
    public static void parsingMemberTaskData(List<ProjectStatisticModel> list, String taskInfo) {
        // A null list or empty text returns before the clear, so the old rows stay in the list.
        if (list == null || isEmpty(taskInfo)) {
            return;
        }
        // The clear happens only once the input is known to be non-empty, so the list is replaced
        // by the new rows rather than merged with the old ones.
        list.clear();
        JSONArray array = JSONUtils.parseJSONArray(taskInfo);
        if (array != null && array.length() > 0) {
            for (int i=0;i<array.length();i++){
                ProjectStatisticModel model = new ProjectStatisticModel();
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    model.total = JSONUtils.getInteger(jsonObject,"total");
                    model.done = JSONUtils.getInteger(jsonObject,"done");
                    model.todo = JSONUtils.getInteger(jsonObject,"todo");
                    // Member rows reuse the board fields: taskBoardId holds principalId, and
                    // taskBoardName holds the fullname found inside principalIdInfo.
                    model.taskBoardId = JSONUtils.getString(array.getJSONObject(i),"principalId");
                    model.taskBoardName = JSONUtils.getString(JSONUtils.getJSONObject(array.getJSONObject(i),"principalIdInfo"),"fullname");
                    list.add(model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析累计统计日期数据
     */
    public static void parsingProcessData(List<ProjectStatisticModel> processList, String processStatistic) {
        if (isEmpty(processStatistic)){
            return;
        }
        // The text must be a JSON object whose keys are yyyy-MM-dd dates and whose values are
        // objects holding created and completed counts.
        JSONObject jsonObject = JSONUtils.parseJSONObject(processStatistic);
        if (jsonObject == null) {
            return;
        }
        // Rows are added in key iteration order, and setInitData later arranges them by day.
        Iterator<?> keys = jsonObject.keys();

        while (keys.hasNext()) {
            try {
                String date = (String) keys.next();
                ProjectStatisticModel model = new ProjectStatisticModel();
                JSONObject data = (JSONObject) jsonObject.get(date);
                model.created = JSONUtils.getInteger(data,"created");
                model.completed = JSONUtils.getInteger(data,"completed");
                // Parsing in the default time zone yields local midnight, which is the exact value
                // setInitData matches against. A key that does not parse, or a value that is not
                // an object, skips only that row.
                model.date = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
                processList.add(model);
            } catch (JSONException |ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向累计统计数据加入时间区间内没有的日期数据
     */
    public static void setInitData(long min, long max, List<ProjectStatisticModel> processList, List<ProjectStatisticModel> processListSource) {
        // A null processList returns before processListSource is cleared, so the output list keeps
        // its previous content.
        if (processList == null) {
            return;
        }
        processListSource.clear();
        List<Long> source = new ArrayList<>();
        // The step is one calendar day in the default time zone, so entries stay on local midnight.
        // For example, max equal to min plus three days yields three entries.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(min);
        for (long i=min;i<max;day.add(Calendar.DAY_OF_MONTH,1),i=day.getTimeInMillis()){
            source.add(i);
        }

        // Each day in the range is matched against processList by exact millisecond. The first row
        // with that date is used, later duplicates are ignored, rows outside [min, max) are
        // dropped, and days with no row get a new row with zero counts. Example: min is local
        // midnight of day D, max is D plus 3 days, and processList holds one row for D+1; the
        // output is a zero row for D, the D+1 row, then a zero row for D+2.
        for (int i=0;i<source.size();i++){
            boolean isAdd = true;
            for (ProjectStatisticModel model:processList){
                // One side is a primitive long, so the Long taken from source is unboxed and
                // compared by value, not by reference.
                if (source.get(i) == model.date) {
                    processListSource.add(model);
                    isAdd = false;
                    break;
                }
            }
            if (isAdd){
                ProjectStatisticModel model = new ProjectStatisticModel();
                model.date = source.get(i);
                model.created = 0;
                model.completed = 0;
                processListSource.add(model);
            }

        }

    }
}
