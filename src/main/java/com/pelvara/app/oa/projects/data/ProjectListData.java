/*
 * Fetches project list pages, either starred or all, through two static entry points that share
 * one POST helper. The helper builds the body, a cache key from URL, offset and limit, and routes
 * cached and fresh responses through the same success path to the caller.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListData {

    public static void loadStarred(ProjectDataSource.LoadDataCallback<List<ProjectModel>> callback) {
        // offset and limit of 0 make the helper send an empty JSON object with no paging or filter
        // fields.
        requestProjects(0, 0, "project/main/stars", callback);
    }

    public static void loadAll(int offset, int limit, ProjectDataSource.LoadDataCallback<List<ProjectModel>> callback) {
        requestProjects(offset, limit, "project/main/all", callback);
    }

    /**
     * If either offset or limit is non-zero, all five fields go into the body; loadAll(0, 20)
     * still sends offset 0 and limit 20 because limit is non-zero.
     */
    private static void requestProjects(int offset, int limit, String url, final ProjectDataSource.LoadDataCallback<List<ProjectModel>> callback) {
        JSONObject params = new JSONObject();
        if (0 != offset || 0 != limit) {
            try {
                params.put("offset", offset);
                params.put("limit", limit);
                params.put("sort", 0);
                params.put("type", -1);
                params.put("status", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PelvaraRestClient.postRequest(url)
                .setJsonBody(params.toString())
                .setCacheKey("project/projects/query" + url + "?offset=" + offset + "&limit=" + limit)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                callback.onLoaded(response.data.items);
            }

            @Override
            public void onCacheSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                onSuccess(response);
            }

            @Override
            public void onError(String errCode, String errMessage) {
                callback.onFailed(errCode, errMessage);
            }
        });
    }
}
