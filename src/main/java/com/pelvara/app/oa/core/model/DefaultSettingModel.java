/*
 * Turns server JSON for default settings into value objects that are read-only once built. The
 * single-object fromJson reads each field by its key constant. The array overload builds a list by
 * calling it on each element. Recipient lists arrive as JSON arrays and are stored as long arrays
 * of ids. Only getters follow, so a model's values are fixed once parsing finishes.
 */
package com.pelvara.app.oa.core.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DefaultSettingModel
 * 缺省设置的模型对象
 */
public class DefaultSettingModel {
    public static final String WORK_TYPE = "workType";
    public static final String SECOND_TYPE = "secondType";
    public static final String ID = "id";
    public static final String TEMPLATE_ID = "templateId";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String REPORT_TO = "reportTo";
    public static final String COPY_TO = "copyTo";
    public static final String AT_TO = "atTo";

    public static final String INVALID_SECOND_TYPE = "invalid_second_type";

    private int workType;
    private String secondType;
    private String templateId;
    private String title;
    private String content;
    private long[] reportTo;
    private long[] copyTo;
    private long[] atTo;

    /**
     * Each field is read through JsonHelp with its key constant, so a key renamed on the server
     * needs only that constant changed; what a missing key yields is decided by JsonHelp.
     */
    public static DefaultSettingModel fromJson(JSONObject json) {
        DefaultSettingModel model = new DefaultSettingModel();
        model.workType = JsonHelp.getInt(json, WORK_TYPE);
        model.secondType = JsonHelp.getString(json, SECOND_TYPE);
        model.templateId = JsonHelp.getString(json, TEMPLATE_ID);
        model.title = JsonHelp.getString(json, TITLE);
        model.content = JsonHelp.getString(json, CONTENT);

        model.reportTo = JsonHelp.toLongArray(JsonHelp.getJSONArray(json, REPORT_TO));
        model.copyTo = JsonHelp.toLongArray(JsonHelp.getJSONArray(json, COPY_TO));
        model.atTo = JsonHelp.toLongArray(JsonHelp.getJSONArray(json, AT_TO));

        return model;
    }

    public static ArrayList<DefaultSettingModel> fromJson(JSONArray array) {
        ArrayList<DefaultSettingModel> models = new ArrayList<DefaultSettingModel>();
        // An element that is not a JSON object is logged and skipped instead of failing the whole
        // list, so the result can be shorter than the input; for example, three elements with the
        // second malformed give a list of two models.
        for (int i = 0; i < array.length(); i++) {
            try {
                models.add(fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                PelvaraLog.error(DefaultSettingModel.class.getName(), e.toString());
            }
        }
        return models;
    }

    public int getWorkType() {
        return workType;
    }

    public String getSecondType() {
        return secondType;
    }

    /**
     * Unlike the other string getters, this one maps null to an empty string, so callers can use
     * the template id without a null check.
     */
    public String getTemplateId() {
        return templateId == null ? "" : templateId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long[] getReportTo() {
        return reportTo;
    }

    public long[] getCopyTo() {
        return copyTo;
    }

    public long[] getAtTo() {
        return atTo;
    }
}
