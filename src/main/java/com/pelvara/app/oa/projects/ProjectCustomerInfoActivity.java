/*
 * Project-specific variant of CustomerInfoActivity that lists a project's customers and adds or
 * removes them on the server. startAction puts projectId, permission bits and select mode in the
 * intent and stashes an optional customer list in App; onCreate shows the stashed list when one is
 * present, otherwise it fetches the list. Edit mode relaunches this activity in select mode with
 * the displayed list. After a successful add or remove, a copy of the list is posted on EventBus
 * together with a project update event, and onEventMainThread lets a listening instance show the
 * posted list.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCustomerInfoActivity extends CustomerInfoActivity {
    private long projectId;
    private long userPermission;
    /**
     * Filled from the stash or the server, refilled from associateList before editing, and passed
     * to the next instance.
     */
    private List<AssociateData> customerList;

    public static void startAction(Context context, long projectId,
                                   long userPermission, boolean isSelectMode) {
        startAction(context, projectId, userPermission, null, isSelectMode);
    }

    public static void startAction(Context context, long projectId, long userPermission,
                                   List<AssociateData> customerList, boolean isSelectMode) {
        Intent intent = new Intent(context, ProjectCustomerInfoActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("userPermission", userPermission);
        intent.putExtra("mode", isSelectMode);
        // The list is stashed even when null, and the new instance's onCreate takes it from App.
        App.stashObject("customerModels", customerList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is missing, which openAssociateSelector treats as a missing project.
        projectId = getIntent().getLongExtra("projectId", 0);
        userPermission = getIntent().getLongExtra("userPermission", 0);
        customerList = (List<AssociateData>) App.takeObject("customerModels");
        // The stashed list is used only with a nonzero projectId; otherwise the list is fetched,
        // or a toast is shown for projectId 0.
        if (projectId != 0 && customerList != null) {
            setData(customerList);
        } else {
            openAssociateSelector();
        }
    }

    /**
     * Overrides the base back-click hook with no action.
     */
    @Override
    public void finishBackClick() {

    }

    @Override
    protected boolean canEdit() {
        // Editing needs delete permission and either select mode or at least one displayed
        // customer: for example, viewing a project with no customers gives false.
        return ProjectUtils.hasDeleteCustomerPermission(userPermission)
                && (selectMode || associateList.size() != 0);
    }

    /**
     * Receives the list that requestNet posts from another instance; null is ignored.
     */
    public void onEventMainThread(List<AssociateData> customerList) {
        if (customerList != null) {
            setData(customerList);
        }
    }

    private void openAssociateSelector() {
        if (projectId == 0) {
            App.showToast("项目不存在!");
            return;
        }
        showDialog();
        Map<String, String> params = new HashMap<>();
        // The projectId goes both into the path and into a query parameter.
        params.put("projectId", String.valueOf(projectId));
        ((GetRequest) PelvaraRestClient.getRequest("project/projects/customer/" + projectId).setTag(this))
                .addParams(params).enqueue(new WbgResponseCallback<WbgResponse<WbgListModel<AssociateData>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<AssociateData>> response) {
                dismissDialog();
                // When data or items are missing the current list is left unchanged; otherwise it
                // is replaced, not appended to.
                if (response.data != null && response.data.items != null) {
                    if (customerList == null) {
                        customerList = new ArrayList<>();
                    }
                    customerList.clear();
                    customerList.addAll(response.data.items);
                    setData(customerList);
                }

            }

            @Override
            public void onError(String code, String message) {
                dismissDialog();
                App.showToast(message);
            }
        });
    }

    @Override
    public void startEditMode() {
        // The list is copied from what is on screen so the select-mode instance starts from it;
        // when it is null, null is stashed and that instance fetches from the server.
        if (customerList != null) {
            customerList.clear();
            customerList.addAll(associateList);
        }
        startAction(ProjectCustomerInfoActivity.this, projectId, userPermission,
                customerList, true);
    }

    @Override
    public boolean hasPermission() {
        // Select mode checks the delete permission and normal mode checks the add permission.
        return selectMode ? ProjectUtils.hasDeleteCustomerPermission(userPermission) :
                ProjectUtils.hasAddCustomerPermission(userPermission);
    }

    @Override
    public void requestNet(boolean isAdd) {
        showDialog();
        // 参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", String.valueOf(projectId));
            JSONArray idsArr = new JSONArray();
            // Add POSTs the ids of associateList, and remove PUTs the ids of removedItems, in the
            // body {"id": projectId as a string, "customerIds": [...]}.
            List<AssociateData> targetList = isAdd ? associateList : removedItems;
            for (AssociateData owner : targetList) {
                idsArr.put(owner.id);
            }
            jsonObject.put("customerIds", idsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        (isAdd ?
                PelvaraRestClient.postRequest("project/projects/customer/").setJsonBody(jsonObject.toString()) :
                PelvaraRestClient.putRequest("project/projects/customer/").setJsonBody(jsonObject.toString()))
                .setTag(this).enqueue(new WbgResponseCallback<WbgResponse<Void>>() {
            // The dialog is dismissed in onFinish, not in the success or error branches.
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                // A new ArrayList is posted so that receivers get a snapshot independent of later
                // changes to associateList.
                ArrayList<AssociateData> updateList = new ArrayList<>(associateList);
                EventBus.getDefault().post(updateList);
                // 项目刷新
                EventBus.getDefault().post(OnProjectChangedEvent.OnProjectUpdateCustomEvent(projectId));
                //刷新实体数据
                fillView();
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
            }
        });
    }

}
