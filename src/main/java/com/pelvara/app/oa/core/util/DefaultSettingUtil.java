/*
 * Reads and saves the default-option record for one scope, given by a work type, an optional
 * second type and an optional template ID. fetchDefaults GETs "default", passes the parsed items
 * to the caller, keeps the first item as the current settings and notifies every observer.
 * updateField and updateFields copy those settings, merge in the new keys and hand the result to
 * saveSettings. saveSettings adds the scope fields and replaces the settings with the server's
 * answer. "invalid_second_type" marks a missing second type and is never sent.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用添加默认选项的帮助类
 */
public class DefaultSettingUtil {
    private Context context;
    private int workType;
    private String secondType;
    private String templateId;

    private JSONObject settings;

    public DefaultSettingUtil(Context context, int workType, String secondType, String templateId) {
        this.secondType = secondType;
        this.workType = workType;
        this.context = context;
        this.templateId = templateId;
        settings = new JSONObject();
    }

    public DefaultSettingUtil(Context context, int workType) {
        // This constructor sets no second type and no template, so neither is sent.
        this(context, workType, "invalid_second_type", null);
    }

    public void fetchDefaults(final OnHttpFinished callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("workType", "" + workType);
        if (!TextUtils.equals(secondType, "invalid_second_type")) {
            parameters.put("secondType", "" + secondType);
        }
        if (!TextUtils.isEmpty(templateId)) {
            parameters.put("templateId", templateId);
        }

        PelvaraRestClient.get(context, "default", parameters, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String err, JSONObject result, JSONArray results, String version) {
                // The callback runs before the empty check, so callers also hear about empty or
                // failed results. Observers and settings change only when at least one item
                // arrives, and only the first item is kept.
                JSONArray items = JsonHelp.getJSONArray(result, "items");
                ArrayList<DefaultSettingModel> defaultList = DefaultSettingModel.fromJson(items);
                if (callback != null) {
                    callback.onFinished(err, defaultList, version);
                }
                if (items == null || items.length() == 0) {
                    return;
                }
                try {
                    settings = items.getJSONObject(0);
                    for (int i = 0; i < observers.size(); i++) {
                        observers.get(i).onDataChanged(settings);
                    }
                } catch (JSONException e) {
                    PelvaraLog.error(getClass().getName(), e.toString());
                }
            }
        });
    }

    public void updateField(@NonNull String key, @NonNull Object value, @Nullable final OnHttpFinished finished) {
        try {
            // Round-tripping through a string makes a new object, so settings stay as they were
            // until a save returns a result.
            JSONObject parameters = new JSONObject(settings.toString());
            parameters.put(key, value);
            saveSettings(parameters, finished);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
    }

    public void updateFields(@NonNull Map<String, Object> fields, @Nullable final OnHttpFinished finished) {
        try {
            JSONObject parameters = new JSONObject(settings.toString());
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                parameters.put(entry.getKey(), entry.getValue());
            }
            saveSettings(parameters, finished);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
    }

    public void saveSettings(JSONObject parameters, final OnHttpFinished callback) {
        PelvaraRestClient.IHttpResult httpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray results, String version) {
                if (result != null) {
                    // A null result, as after an error, leaves the previous settings in place.
                    settings = result;
                }
                if (callback != null) {
                    ArrayList<DefaultSettingModel> defaultSettingModels = new ArrayList<DefaultSettingModel>();
                    if (result != null) {
                        defaultSettingModels.add(DefaultSettingModel.fromJson(result));
                    }
                    callback.onFinished(error, defaultSettingModels, version);
                }
            }
        };

        try {
            parameters.put("workType", workType);
            // Unlike the query in fetchDefaults, the body carries workType as a number.
            if (!"invalid_second_type".equals(secondType)) {
                parameters.put("secondType", secondType);
            }
            // With org.json, putting a null value removes the key, so a null templateId is left
            // out.
            parameters.put("templateId", templateId);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        // An "id", carried over from fetched settings, marks an existing record, which is updated
        // with PUT; without one a new record is created with POST.
        if (parameters.has("id")) {
            PelvaraRestClient.put(context, "default", null, parameters.toString(), httpResult);
        } else {
            PelvaraRestClient.post(context, "default", null, parameters.toString(), httpResult);
        }
    }

    public static interface OnHttpFinished {
        public void onFinished(String error, List<DefaultSettingModel> models, String version);
    }

    /**
     * On error the checkbox is flipped back, which undoes a toggle made before the save. On
     * success the message depends on the state the box now shows.
     */
    public static class SimpleCallBack implements OnHttpFinished {
        CheckBox checkBox;

        public SimpleCallBack(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onFinished(String error, List<DefaultSettingModel> models, String version) {
            if (error != null) {
                Toast.makeText(checkBox.getContext(), error, Toast.LENGTH_SHORT).show();
                checkBox.setChecked(!checkBox.isChecked());
            } else {
                if (checkBox.isChecked()) {
                    Toast.makeText(checkBox.getContext(), R.string.set_default_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(checkBox.getContext(), R.string.reset_default_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static interface Observer {
        public void onDataChanged(JSONObject data);
    }

    /**
     * Listeners are only ever added, and each fetch that returns items calls all of them in order
     * of registration.
     */
    private List<Observer> observers = new ArrayList<>();

    public void addObserver(Observer observer) {
        if (observer == null) return;
        observers.add(observer);
    }
}
