package com.pelvara.app.oa.crm.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One block of the CRM platform (dashboard or notification) page; hidden 1 hides it.
 */
public class CrmPlatformItem implements Serializable {
    public int id;
    public String name;
    public int hidden;

    public CrmPlatformItem() {
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("name", name);
        object.put("hidden", hidden);
        return object;
    }
}
