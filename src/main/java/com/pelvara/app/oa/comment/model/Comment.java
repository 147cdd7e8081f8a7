/*
 * Holds a comment as exchanged with the server, with its extra info kept as a raw JSON string in
 * addition. parsingObj turns that string into AdditionModel entries on demand, calling
 * parsingObjModel to build the file link for types 51 and 52. Nothing is cached, so each call
 * parses the string again.
 */
package com.pelvara.app.oa.comment.model;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 评论model
 */
@JsonSerializable
public class Comment implements Serializable {
    public String id;
    public String content;
    public String createdAt;
    public UserMeta createdByIdInfo;
    public ArrayList<String> attachments;
    public ArrayList<CommonFileModel> newAttachments;
    public String unread; // 是否未读
    public String commentToId; //评论 的id

    public UserMeta replyToIdInfo;
    public ArrayList<UserMeta> atUserInfo;
    public ArrayList<UserMeta> atGroupInfo;
    public ArrayList<UserMeta> validAtInfo;

    public String objectType;
    public String isSystemComment;
    public String systemCommentType;

    public String addition; //评论的额外信息
    public String objectId; // 评论所属对象id

    /**
     * Returns a new list on each call. The list is empty when addition is null or empty, when
     * parseJSONArray yields null, or when the array has no elements. A null element is skipped
     * silently; an element that throws JSONException is logged and skipped. The remaining entries
     * keep their array order.
     */
    public List<AdditionModel> parsingObj() {
        List<AdditionModel> modelList = new ArrayList<>();
        if (addition == null || "".equals(addition)) {
            return modelList;
        }
        JSONArray jsonArray = JSONUtils.parseJSONArray(addition);
        if (jsonArray == null || jsonArray.length() <= 0)
            return modelList;
        for (int i = 0; i < jsonArray.length(); i++) {
            AdditionModel model = new AdditionModel();
            try {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj == null)
                    continue;
                model.type = JSONUtils.getInteger(jsonObj, "type");
                model.from = JSONUtils.getInteger(jsonObj, "from");
                model.len = JSONUtils.getInteger(jsonObj, "len");
                JSONObject linkObj = JSONUtils.getJSONObject(jsonObj, "link");
                // The link object is read only for types 51 and 52; for any other type model.link
                // stays null even if the JSON carries a link.
                if (linkObj != null && (model.type == 51 || model.type == 52))
                    model.link = parsingObjModel(linkObj);
                modelList.add(model);
            } catch (JSONException e) {
                PelvaraLog.logException(e);
            }
        }
        return modelList;
    }

    public CommonFileModel parsingObjModel(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;
        CommonFileModel model = new CommonFileModel();
        model.id = JSONUtils.getString(jsonObj, "id");
        model.name = JSONUtils.getString(jsonObj, "name");
        String url = JSONUtils.getString(jsonObj, "url");
        // Falls back to imageUrl when url comes back null or empty, so image links still get an
        // address.
        if (url == null || "".equals(url))
            url = JSONUtils.getString(jsonObj, "imageUrl");
        model.url = url;
        model.length = JSONUtils.getString(jsonObj, "length");
        model.createdAt = JSONUtils.getString(jsonObj, "createdAt");
        return model;
    }
}
