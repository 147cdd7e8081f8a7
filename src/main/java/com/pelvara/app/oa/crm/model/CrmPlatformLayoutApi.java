/*
 * Turns a list of layout models into an org.json object of the form {items: [{id, defaultCheck,
 * item: [...]}]}. The outer toJsonObject calls each model's toJsonObject, which in turn calls each
 * CrmPlatformItem's toJsonObject.
 */
package com.pelvara.app.oa.crm.model;

import com.pelvara.app.oa.crm.utils.ArrayUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建 特殊版式的 api bean类
 */
public class CrmPlatformLayoutApi implements Serializable {

    public List<CrmPlatformLayoutModel> items;

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        // A JSONException from any model is caught and printed, and the object comes back with no
        // items key. Other exceptions propagate.
        try {

            int itemCount = ArrayUtils.sizeOf(items);
            JSONArray array = new JSONArray();
            for (int i = 0; i < itemCount; i++) {
                array.put(items.get(i).toJsonObject());
            }
            object.put("items", array);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return object;
    }

    public class CrmPlatformLayoutModel implements Serializable {

        public int          id;
        public int          defaultCheck ;
        public List<CrmPlatformItem>  item ;

        public JSONObject toJsonObject() throws JSONException {
            JSONObject tmp = new JSONObject();
            tmp.put("id", id);
            tmp.put("defaultCheck", defaultCheck);
            JSONArray array = new JSONArray();
            int itemSize = item.size();
            for (int j = 0; j < itemSize; j++) {
                array.put(item.get(j).toJsonObject());
                // The key is set only inside the loop, so an empty item list yields an object with
                // no item key, and a null list throws NullPointerException at size.
                tmp.put("item", array);
            }
            return tmp;
        }
    }



}
