/*
 * Holds a report template (its id, name, icon, type, class and list of form nodes), built either
 * by Gson through the field names and the @SerializedName mapping or by fromJson from an org.json
 * object. After the nodes are loaded, initDefault copies preset values from element models into
 * the nodes whose id matches, so it must run after the items exist. The list getters give callers
 * an empty list in place of null so loops need no null checks.
 */
package com.pelvara.app.oa.report.templates.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template implements Serializable {
    private int icon;
    private String id;
    private String name;
    private List<Long> reportToIds;
    private List<UserMeta> reportToIdsInfo;
    private int type;
    private String templateClass;
    /**
     * Gson reads the JSON key templateNodeDTOList into this field, and fromJson reads the same key
     * by hand; starting as an empty list lets fromJson append without a null check.
     */
    @SerializedName("templateNodeDTOList")
    private List<EModel> items = new ArrayList<EModel>();


    /**
     * Stays true unless deserialized JSON carries a usable value; fromJson never changes it.
     */
    private boolean usable = true;

    @NonNull
    public List<Long> getReportToIds() {
        // A null field yields a new empty list that is not stored, so anything added to the
        // returned list is lost in that case.
        if (reportToIds == null) {
            return new ArrayList<>();
        }
        return reportToIds;
    }

    @NonNull
    public List<UserMeta> getReportToInfos() {
        if (reportToIdsInfo == null) {
            return new ArrayList<>();
        }
        return reportToIdsInfo;
    }

    public List<EModel> getItems() {
        return items;
    }

    public boolean isBasicTemplate() {
        return "basic".equals(templateClass);
    }

    public boolean hasItem() {
        // Treats null and empty alike, so callers can test this before getItems without their own
        // null check.
        if (items == null || items.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Reads only id, name, type, icon, templateClass and the node list; reportToIds and
     * reportToIdsInfo stay null, so their getters return empty lists, and usable stays true.
     */
    public static Template fromJson(JSONObject jsonObject) {
        Template t = new Template();
        t.id = JsonHelp.getString(jsonObject, "id");
        t.name = JsonHelp.getString(jsonObject, "name");
        t.type = JsonHelp.getInt(jsonObject, "type");
        t.icon = JsonHelp.getInt(jsonObject, "icon");
        t.templateClass = JsonHelp.getString(jsonObject, "templateClass");
        JSONArray array = JsonHelp.getJSONArray(jsonObject, "templateNodeDTOList");

        // A JSONException stops the loop but keeps the nodes already added, so a bad third entry
        // leaves two nodes; an entry that Convert maps to null is skipped and the loop goes on.
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                EModel model = Convert.fromJson(obj.toString(), EModel.class);
                if (model != null) {
                    t.items.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return t;
    }


    /**
     * Each default is checked against every item by node id, so two items sharing an id both
     * receive the value, and a default with no matching item is ignored. Text, number, amount,
     * date and datetime nodes take simpleContent, radio, select and checkbox nodes take
     * compositeContent, and other types keep their content.
     */
    public void initDefault(List<ElementModel> defaultList) {
        if (defaultList == null) {
            return;
        }
        for (int i = 0; i < defaultList.size(); i++) {
            ElementModel elementModel = defaultList.get(i);
            String templateNodeId = elementModel.templateNodeId;
            for (int j = 0; j < items.size(); j++) {
                EModel eModel = items.get(j);
                if (eModel.getId().equals(templateNodeId)) {
                    switch (EType.map(eModel.getType())) {
                        case TEXTAREA:
                            eModel.setSimpleContent(elementModel.simpleContent);
                            break;
                        case RADIO:
                            eModel.setCompositeContent(elementModel.getCompositeContent());
                            break;
                        case SELECT:
                            eModel.setCompositeContent(elementModel.getCompositeContent());
                            break;
                        case CHECKBOX:
                            eModel.setCompositeContent(elementModel.getCompositeContent());
                            break;
                        case NUMBER:
                            eModel.setSimpleContent(elementModel.simpleContent);
                            break;
                        case AMOUNT:
                            eModel.setSimpleContent(elementModel.simpleContent);
                            break;
                        case DATE:
                            eModel.setSimpleContent(elementModel.simpleContent);
                            break;
                        case DATETIME:
                            eModel.setSimpleContent(elementModel.simpleContent);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isUsable() {
        return usable;
    }
}
