package com.pelvara.app.oa.crm.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A saved customer filter (scene); condition maps filter keys to values.
 */
public class CustomerSceneModel implements Serializable {
    public long id;
    public String name;
    public int isDefault;
    public transient JSONObject condition;

    public CustomerSceneModel() {
    }
}
