/*
 * Holds a group of time ranges with summary values and is serialized through Gson, where only
 * @Expose fields take part and autoCalculateTime travels under the JSON key "sum". The ranges sit
 * in items as TimeValuePair objects, and toJsonArray turns them into an org.json array of {start,
 * end} objects. Equality and hashing cover only originalSum, accuracy and items, so two groups
 * that differ only in the computed sum or in kaoqinVerified compare equal.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelvara.lib.sdk.utils.JsonHelp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeGroupItemModel implements Serializable {
    public static final String ACCURACY_TYPE_DAY = "day"; // 按天

    @Expose
    private double originalSum;

    @Expose
    private String accuracy; // 精确类型

    @Expose
    public List<TimeValuePair> items = new ArrayList<>();

    /**
     * This is a boxed Double, so when "sum" is absent from the JSON it stays null rather than
     * becoming 0.0.
     */
    @Expose
    @SerializedName("sum")
    private Double autoCalculateTime;

    @Expose
    private boolean kaoqinVerified; // 考勤校验

    public double getOriginalSum() {
        return originalSum;
    }

    /**
     * The setter returns this so calls can be chained, e.g. new
     * TimeGroupItemModel().setOriginalSum(2).setAccuracy(ACCURACY_TYPE_DAY).
     */
    public TimeGroupItemModel setOriginalSum(double originalSum) {
        this.originalSum = originalSum;
        return this;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public TimeGroupItemModel setAccuracy(String accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    /**
     * When items is null, a fresh empty list is returned so callers can iterate without a null
     * check, but anything added to that list is not kept in the model.
     */
    public List<TimeValuePair> getItems() {
        if (items == null)
            return new ArrayList<>();
        return items;
    }

    /**
     * This goes through getItems, so a null items list yields an empty JSON array; JsonHelp
     * performs the puts and the append.
     */
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (TimeValuePair pair : getItems()) {
            JSONObject obj = new JSONObject();
            JsonHelp.putLong(obj, "start", pair.getStart());
            JsonHelp.putLong(obj, "end", pair.getEnd());
            JsonHelp.addObject(array, obj);
        }
        return array;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeGroupItemModel that = (TimeGroupItemModel) o;

        // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
        // matching the Double.doubleToLongBits used in hashCode.
        if (Double.compare(that.originalSum, originalSum) != 0) return false;
        if (accuracy != null ? !accuracy.equals(that.accuracy) : that.accuracy != null) return false;
        return items != null ? items.equals(that.items) : that.items == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(originalSum);
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public Double getAutoCalculateTime() {
        return autoCalculateTime;
    }

    public void setAutoCalculateTime(Double autoCalculateTime) {
        this.autoCalculateTime = autoCalculateTime;
    }

    public boolean isKaoqinVerified() {
        return kaoqinVerified;
    }

    public void setKaoqinVerified(boolean kaoqinVerified) {
        this.kaoqinVerified = kaoqinVerified;
    }
}
