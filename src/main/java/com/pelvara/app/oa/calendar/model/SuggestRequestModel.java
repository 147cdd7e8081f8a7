/*
 * Holds the time span and the invited users and groups for a free-time query, and turns them into
 * a JSON request body with buildPostString. The setters replace a null list with an empty one, so
 * the body always carries both arrays.
 */
package com.pelvara.app.oa.calendar.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The question of "schedule/sug" (when are the invited people free): the time span (milliseconds)
 * and the invited users and groups or departments.
 */
public class SuggestRequestModel implements Serializable {

    private String startDate;
    private String endDate;
    private List<String> refUsers = new ArrayList<>();
    private List<String> refGroups = new ArrayList<>();

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public List<String> getRefUsers() {
        // Returns the live list, so callers can add ids to it directly.
        return refUsers;
    }

    public void setRefUsers(List<String> refUsers) {
        this.refUsers = refUsers == null ? new ArrayList<String>() : refUsers;
    }

    public List<String> getRefGroups() {
        return refGroups;
    }

    public void setRefGroups(List<String> refGroups) {
        this.refGroups = refGroups == null ? new ArrayList<String>() : refGroups;
    }

    /** The request body: {"startDate":..,"endDate":..,"refUsers":[..],"refGroups":[..]}. */
    public static String buildPostString(SuggestRequestModel model) {
        JSONObject body = new JSONObject();
        try {
            // org.json's put drops the key when the value is null, so an unset start or end date
            // is left out of the body rather than sent as null.
            body.put("startDate", model.startDate);
            body.put("endDate", model.endDate);
            body.put("refUsers", new JSONArray(model.refUsers));
            body.put("refGroups", new JSONArray(model.refGroups));
        } catch (JSONException e) {
            // On a JSONException, the body built up to that point is still returned.
            e.printStackTrace();
        }
        return body.toString();
    }
}
