/*
 * Model of a scheduled plan that adds location, status and assignee fields to the inherited
 * schedule fields, together with the conversions that move it between forms. Most routes go
 * through JSON via Convert. A JSONObject is turned into text and parsed. A database row is rebuilt
 * from the object column that change2ContentValues writes. AssociateData carries the whole model
 * as JSON in meta. The copying builder duplicates fields one by one without JSON, and compare
 * sorts plans by start time, then creation time.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.ISchedule;
import com.pelvara.lib.sdk.convert.Convert;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤计划 : ODPlanModel
 */
public class ODPlanModel extends ISchedule<ODPlanModel> {
    public static final String COLUMN_PLANID = "id";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_STARTAT = "startAt";
    private static final long serialVersionUID = 8956807693232486887L;
    private String coordinate;               //经纬度
    /**
     * Values 0, 1 and 2 make isNomal, isFinished and isOverdue true respectively; any other value
     * makes all three false.
     */
    private int status;                      //字段-状态-0未完成,1已完成,2已过期
    private String province;                 //省
    private String city;                     //市
    private String district;                 //市区
    private String place;                    //地点
    private String poi;                      //poi
    /**
     * Set to 1 when an instance is built with the constructor; the copying builder and the setter
     * overwrite it.
     */
    private int mapServiceVendor = 1;        //地图服务商 默认1
    private List<Long> owner;                 //被指派人id
    private List<UserMeta> ownerInfo;        //被指派人

    public static ODPlanModel builder(ODPlanModel plan) {
        if (plan == null)
            return null;

        ODPlanModel newModel = new ODPlanModel();

        // Inherited fields are copied through their setters, while this class's own fields below
        // are assigned directly.
        newModel.setId(plan.getId());
        newModel.setTitle(plan.getTitle());
        newModel.setTenantId(plan.getTenantId());
        newModel.setCreatedAt(plan.getCreatedAt());
        newModel.setCreatedById(plan.getCreatedById());
        newModel.setCreatedByIdInfo(plan.getCreatedByIdInfo());
        newModel.setUpdatedAt(plan.getUpdatedAt());
        newModel.setUpdatedById(plan.getUpdatedById());
        newModel.setUpdatedByIdInfo(plan.getUpdatedByIdInfo());
        newModel.setOwnerId(plan.getOwnerId());
        newModel.setOwnerIdInfo(plan.getOwnerIdInfo());
        newModel.setContent(plan.getContent());
        newModel.setStartAt(plan.getStartAt());
        newModel.setEndAt(plan.getEndAt());
        newModel.setAlertTime(plan.getAlertTime());
        newModel.setAlert(plan.getAlert());
        newModel.setCustomerId(plan.getCustomerId());
        newModel.setAssociateCustomer(plan.getAssociateCustomer());
        newModel.setRelate(plan.getRelate());
        newModel.setNow(plan.getNow());

        newModel.coordinate = plan.coordinate;
        newModel.status = plan.status;
        newModel.province = plan.province;
        newModel.city = plan.city;
        newModel.district = plan.district;
        newModel.place = plan.place;
        newModel.poi = plan.poi;
        newModel.mapServiceVendor = plan.mapServiceVendor;
        // Both lists are assigned by reference, so the copy and the source share the same list
        // objects and a change made through one shows in the other.
        newModel.owner = plan.owner;
        newModel.ownerInfo = plan.ownerInfo;

        return newModel;
    }

    public static ODPlanModel builder(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        // Reads only the object column of the row the cursor currently points at, so the cursor
        // must already sit on a valid row.
        String objectString = cursor.getString(cursor.getColumnIndex("object"));
        return builder(objectString);
    }

    public static ODPlanModel builder(JSONObject jsonObject) {
        // Unlike the String overload, a null JSONObject yields an empty model rather than null.
        if (jsonObject == null) {
            return new ODPlanModel();
        } else {
            return builder(jsonObject.toString());
        }
    }

    public static ODPlanModel builder(String jsonString) {
        // Null or empty text yields null, so callers must check the result before use.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return Convert.fromJson(jsonString, ODPlanModel.class);
    }

    public static List<ODPlanModel> builder(JSONArray jsonArray) {
        List<ODPlanModel> plans = new ArrayList<>();
        // jsonArray must not be null. An element that is not a JSON object throws JSONException,
        // which is printed and skipped, so the list can be shorter than the array. For example, an
        // array of three where index 1 is a number gives two models.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                plans.add(ODPlanModel.builder(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return plans;
    }

    /**
     * 关联外勤计划 实体 转化为AssociateData
     *
     * @return AssociateData
     */
    public static AssociateData convertAssociate(ODPlanModel model) {
        AssociateData data = new AssociateData();
        // The id is stored as text and the title sits beside meta, the full JSON of the model, so
        // convertAssociate(AssociateData) can rebuild the whole object.
        data.id = String.valueOf(model.getId());
        data.title = model.getTitle();
        data.meta = Convert.toJson(model);
        return data;
    }

    /**
     * 从AssociateData的解析关联的外勤计划 实体
     *
     * @return ODPlanModel
     */
    public static ODPlanModel convertAssociate(AssociateData data) {
        ODPlanModel model = new ODPlanModel();
        if (data == null) {
            return model;
        }
        // Without meta, the result holds only the id and title. With meta, the parsed model is
        // used and then the id and title from data replace whatever the JSON held.
        if (data.meta != null) {
            model = Convert.fromJson(data.meta, ODPlanModel.class);
        }
        model.setId(data.id);
        model.setTitle(data.title);
        return model;
    }

    /**
     * 关联外勤计划 实体列表 转化为 AssociateData 列表
     */
    public static List<AssociateData> convertAssociate(List<ODPlanModel> source) {
        // A null source gives an empty list; otherwise each element maps in order.
        List<AssociateData> dataList = new ArrayList<>();
        if (source != null) {
            for (ODPlanModel data : source) {
                dataList.add(convertAssociate(data));
            }
        }
        return dataList;
    }

    /**
     * 从AssociateData列表解析关联的外勤计划实体列表
     *
     * @param source AssociateData列表
     */
    public static List<ODPlanModel> convertAssociate2(List<AssociateData> source) {
        // This needs its own name because a List<AssociateData> overload of convertAssociate would
        // have the same erasure as the List<ODPlanModel> one.
        List<ODPlanModel> oaTodos = new ArrayList<>();
        if (source != null) {
            for (AssociateData data : source) {
                oaTodos.add(convertAssociate(data));
            }
        }
        return oaTodos;
    }

    public ContentValues change2ContentValues() {
        // Besides the scalar id, alert, notice and time columns, the row stores the whole model as
        // JSON under object, which is the only column builder(Cursor) reads back.
        ContentValues cv = new ContentValues();
        cv.put("id", getId());
        cv.put("alert", getAlert());
        cv.put("noticedAt", getNoticedAt());
        cv.put("noticed", getNoticed());
        cv.put(COLUMN_CREATEDAT, getCreatedAt());
        cv.put(COLUMN_STARTAT, getStartAt());
        cv.put("endAt", getEndAt());
        String junString = Convert.toJson(this);
        cv.put("object", junString);
        return cv;
    }

    @Override
    public int compare(ODPlanModel o1, ODPlanModel o2) {
        // Orders by startAt ascending and breaks ties by createdAt ascending. For example, startAt
        // 100 against 200 gives a negative result whatever the creation times are, while equal
        // startAt with createdAt 9 against 5 gives a positive result, so the second model sorts
        // first.
        if (o1.getStartAt() == o2.getStartAt()) {
            return Long.valueOf(o1.getCreatedAt()).compareTo(o2.getCreatedAt());
        } else {
            return Long.valueOf(o1.getStartAt()).compareTo(o2.getStartAt());
        }
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The three status checks read the same field, one directly and two through getStatus.
     */
    public boolean isFinished() {
        return status == 1;
    }

    public boolean isOverdue() {
        return getStatus() == 2;
    }

    public boolean isNomal() {
        return getStatus() == 0;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public int getMapServiceVendor() {
        return mapServiceVendor;
    }

    public void setMapServiceVendor(int mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public List<Long> getOwner() {
        return owner;
    }

    public void setOwner(List<Long> owner) {
        this.owner = owner;
    }

    public List<UserMeta> getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(List<UserMeta> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }
}
