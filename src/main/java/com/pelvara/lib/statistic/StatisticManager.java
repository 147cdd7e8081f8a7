/*
 * Holds the state shared by both statistic singletons and the disk cache behind them. Events
 * become one-line JSON objects appended to statistic/data.log in the app's files directory. While
 * sendCachedData has an upload in flight, saveEvent keeps new lines in a static in-memory buffer
 * and flushes them on the first save after the upload ends. parseConfig turns the statistic XML
 * into the name-to-id lists that subclasses match against, and the hooks here do nothing until
 * overridden.
 */
package com.pelvara.lib.statistic;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.TimingLogger;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class StatisticManager {
    /**
     * After a successful parse it holds the keys "wap", "activity" and "fragment", and each list
     * may be empty; it is null before the first parse and after a failed one.
     */
    protected static Map<String, List<Map<String, String>>> configEntries;
    /*缓存数据的目录*/
    private static File cacheDir = App.application.getFilesDir();
    protected static StringBuilder buffer;
    /**
     * True from the start of sendCachedData until its success or failure callback runs; while
     * true, saveEvent writes to buffer and leaves the file alone.
     */
    protected static boolean buffering;

    /**
     * Both fields are static, so constructing either singleton clears buffered events and the
     * in-flight flag for all instances.
     */
    public StatisticManager() {
        buffer = new StringBuilder();
        buffering = false;
    }


    protected void saveEvent(String actCode, long timeStamp) {
        // cacheDir is read from App.application once, at class initialization, so App.application
        // must already be set by then.
        if (cacheDir == null || !cacheDir.isDirectory()) {
            PelvaraLog.debug("_statistic", "no cache dir");
            return;
        }
        TimingLogger t = new TimingLogger("_statistic", "SAVE STATISTIC");

        if (actCode.length() <= 0) {
            return;
        }
        // JSONObject.quote escapes the code, so code x at time 1000 becomes {"a":"x","t":1000}.
        String oneAction = "{\"a\":" + JSONObject.quote(actCode) + ",\"t\":" + timeStamp + "}";
        t.addSplit("to Json String");
        try {
            String dataDirPath = cacheDir.getPath() + "/statistic";
            if (buffering) {
                String newLog = oneAction + "\r\n";
                buffer.append(newLog);
            } else {
                // Buffered entries already end in \r\n and another \r\n is added, so for buffered
                // L1 and L2 plus a new L3 the file gains L1, L2, a blank line, then L3;
                // sendCachedData skips the blank line when reading.
                if (buffer.length() > 0) {
                    File dataDirFile = new File(dataDirPath);
                    if (!dataDirFile.exists()) {
                        boolean result = dataDirFile.mkdirs();
                        t.addSplit("new folder " + result);
                    }
                    File dataFile = new File(dataDirPath + "/data.log");
                    //以append 形式写入数据
                    FileWriter fw = new FileWriter(dataFile, true);
                    fw.write(buffer.toString() + "\r\n");
                    // The buffer is emptied once its text is written, so the same entries are not
                    // appended again on a later save.
                    buffer.delete(0, buffer.length());

                    fw.write(oneAction + "\r\n");
                    fw.flush();
                    fw.close();
                } else { //buffer 没有缓存数据直接写入文件
                    File dataDirFile = new File(dataDirPath);
                    if (!dataDirFile.exists()) {
                        boolean result = dataDirFile.mkdirs();
                        t.addSplit("new folder " + result);
                    }
                    File dataFile = new File(dataDirPath + "/data.log");
                    //以append 形式写入数据
                    FileWriter fw = new FileWriter(dataFile, true);
                    fw.write(oneAction + "\r\n");
                    fw.flush();
                    fw.close();
                }
            }
            t.addSplit("write into file");
            t.dumpToLog();
        } catch (IOException e) {
            PelvaraLog.error("_statistic", "file error" + e.toString());
        }
    }


    protected void sendCachedData(final Context ctx, final boolean isDelete) {
        if (cacheDir == null || !cacheDir.isDirectory()) {
            PelvaraLog.debug("_statistic", "no cache dir");
            return;
        }
        final TimingLogger t = new TimingLogger("_statistic", "send data ");

        try {
            File file = new File(cacheDir.getPath() + "/statistic/data.log");
            if (!file.exists()) {
                PelvaraLog.debug("_statistic", "NO statistic information FOUND");
                return;
            }

            // Set before reading, so events saved during the upload go to memory rather than into
            // the file that the success callback deletes.
            buffering = true;
            FileReader dataInput = new FileReader(file);
            final BufferedReader bufferedReader = new BufferedReader(dataInput);
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                if (str.length() > 0) {
                    builder.append(str + ",");
                }
            }
            // With lines L1 and L2 the builder holds "[L1,L2," and loses the trailing comma; with
            // no lines lastIndexOf returns -1 and the result is "[]".
            int commaPosition = builder.lastIndexOf(",");
            if (commaPosition > 0) {
                builder.deleteCharAt(commaPosition);
            }
            builder.append("]");

            final File finalFile = file;
            JSONObject entity = new JSONObject();
            // The array is stored as a string value, so the body's actionList is escaped JSON text
            // rather than a nested array.
            entity.put("actionList", builder.toString());

            bufferedReader.close();
            t.addSplit("read file ");
            PelvaraRestClient.post(ctx, "statistics/actions", null, entity.toString(), new PelvaraRestClient.SuccessCallBack() {

                @Override
                public void onResult(String result, Object object) {
                    // Events saved during the upload sit in buffer, so deleting the file loses
                    // none of them; they reach the file on the next saveEvent, not when the flag
                    // is cleared here.
                    boolean deleted = finalFile.delete();
                    t.addSplit("success: delete file " + deleted);
                    buffering = false;
                    t.dumpToLog();
                }
            }, new PelvaraRestClient.FailCallBack() {
                @Override
                public void onFail(Context context, int errorNum, String errLog, String logId) {
                    // With isDelete false the file stays and is sent again, with later events, on
                    // the next call.
                    if (isDelete) {
                        boolean deleted = finalFile.delete();
                        t.addSplit("fail: delete file " + deleted);
                    } else {
                        t.addSplit("fail: keep file");
                    }

                    buffering = false;
                    t.dumpToLog();
                }
            });
        } catch (FileNotFoundException e) {
            PelvaraLog.error("_statistic", "file not found");
        } catch (IOException e) {
            PelvaraLog.error("_statistic", "IOException while read file");
        } catch (JSONException e) {
            PelvaraLog.error("_statistic", "JASONException occurs");
        }
    }


    protected void parseConfig() {
        XmlResourceParser xmlParser = App.application.getResources().getXml(R.xml.statistic);
        configEntries = new HashMap<>();
        TimingLogger t = new TimingLogger("_statistic", "parse xml");

        List<Map<String, String>> wapActions = new ArrayList<>();
        List<Map<String, String>> activityActions = new ArrayList<>();
        List<Map<String, String>> fragmentActions = new ArrayList<>();
        try {
            t.addSplit("----parse start");
            int actionEntryType;
            // Attributes are read on every parser event, but only start tags named wap, activity
            // or fragment keep their map; a missing name or id attribute is stored as null.
            while ((actionEntryType = xmlParser.next()) != XmlPullParser.END_DOCUMENT) {
                String name = xmlParser.getAttributeValue(null, "name");
                String id = xmlParser.getAttributeValue(null, "id");

                Map<String, String> action = new HashMap<>();
                action.put("name", name);
                action.put("id", id);
                if (actionEntryType == XmlPullParser.START_TAG
                        && "wap".equals(xmlParser.getName())) {
                    wapActions.add(action);
                } else if (actionEntryType == XmlPullParser.START_TAG
                        && "activity".equals(xmlParser.getName())) {
                    activityActions.add(action);
                } else if (actionEntryType == XmlPullParser.START_TAG
                        && "fragment".equals(xmlParser.getName())) {
                    fragmentActions.add(action);
                }
            }
            configEntries.put("wap", wapActions);
            configEntries.put("activity", activityActions);
            configEntries.put("fragment", fragmentActions);
            t.addSplit("----parse end");
            t.dumpToLog();
        } catch (Exception e) {
            PelvaraLog.error("_statistic", "ERROR parsing statistic.xml");
            // Any exception leaves configEntries null, so callers return early and parse again on
            // their next event.
            configEntries = null;
        } finally {
            xmlParser.close();
        }
    }

    public void onEvent() {

    }

    /**
     * activity生命周期事件的统计
     *
     * @param actName activity类名
     */
    public void onActivityCreate(String actName) {

    }

    /**
     * Activity Pause
     *
     * @param actName activity类名
     */
    public void onActivityPause(String actName) {

    }

    /**
     * Activity Resume
     *
     * @param actName activity类名
     */
    public void onActivityResume(String actName) {

    }

    /**
     * Does nothing here; PelvaraActivityStatistic overrides it, and PelvaraAgent reaches it
     * through that singleton.
     */
    public void onWebEvent(String url) {

    }

    /**
     * Overridden by PelvaraFragmentStatistic, the only singleton PelvaraAgent calls it on.
     */
    public void onFragmentCreate(String fragName) {
    }
}
