/*
 * Reuses the project form inherited from ProjectActivity to create a new project copied from an
 * existing one. setupView reads copy flags from the intent, picks mode 2 (basic info copied) or
 * mode 0 (blank form), hides the timestamp rows and asks the presenter to load the source project.
 * The overridden view setters below pass loaded data on to the base class only when basic info is
 * being copied; otherwise the form keeps what the user enters. The first owner and visibility
 * updates are forced to 0 through pending flags. submit validates the form, then sends
 * buildRequestJson, which merges the form fields with the intent's copy flags.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.data.ProjectDataSource;
import com.pelvara.app.oa.projects.data.ProjectDataSourceImpl;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.AllTypeModel;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectForwardConfig;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new project as a copy of an existing one.
 */

public class ProjectSubCreateActivity extends ProjectActivity {

    /**
     * True until the first owner update, which is passed on with owner id 0 (name kept); later
     * updates use the real id. Only consulted when basic info is copied.
     */
    protected boolean ownerPending = true;
    /**
     * Same as ownerPending but for visibility: the first update becomes 0, later ones pass
     * through.
     */
    protected boolean visiblePending = true;
    /**
     * Read from the intent extra "containBasinInfo"; gates every override that copies loaded
     * project data into the form.
     */
    boolean containBasicInfo;
    /**
     * Read from the intent extra "containMembers"; gates setProjectMember and decides whether the
     * member row shows the optional hint.
     */
    boolean containMembers;


    /**
     * The caller's bundle carries the copy flags (containBasinInfo, containMembers,
     * containTaskBoard and others) that setupView and buildRequestJson read back.
     */
    public static Intent getIntent(Context context, String id, Bundle bundle) {
        Intent intent = new Intent(context, ProjectSubCreateActivity.class);
        intent.putExtra("project_id", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void finishSelf(ProjectModel model) {

    }

    @Override
    public void setAssociateView(RelateModel model) {

    }

    @Override
    public void finishSelf() {
        finish();
    }

    /**
     * Null events are ignored; type 2 closes the screen only when its projectId equals this one,
     * and type 9 closes it for any project.
     */
    @Override
    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 2) {
            if (event.projectId == projectId) {
                finish();
            }
        } else if (event.type == 9) {
            finish();
        }
    }

    @Override
    protected void submit() {
        // Nothing is sent unless checkValue passes; the request is saved against the current
        // projectId.
        if (checkValue()) {
            presenter.saveFieldValue(projectId, buildRequestJson());
        }
    }

    @Override
    protected void setupView() {
        // A fresh field value exists before any load completes, so the type picker and
        // buildRequestJson have an object to read.
        fieldValue = new ProjectFieldValue();
        setTitle(getString(R.string.project_copy));
        containBasicInfo = getIntent().getBooleanExtra("containBasinInfo", false);
        containMembers = getIntent().getBooleanExtra("containMembers", false);
        if (!containMembers)
            memberItem.setContent(getString(R.string.optional));
        // With basic info the loaded project fills the form later; without it, the base owner and
        // visibility views are called directly, bypassing this class's overrides, which would skip
        // them because containBasicInfo is false.
        if (containBasicInfo) {
            mode = 2;
        } else {
            mode = 0;
            submitText = getString(R.string.project_copy_create);
            super.updateOwnerView(ownerId, ownerName);
            super.updateVisibleView(visibleType);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
        }
        // A copy has no creation or update time yet, so these rows and their dividers stay hidden.
        createdAtView.setVisibility(View.GONE);
        findViewById(R.id.divider_createAt).setVisibility(View.GONE);
        findViewById(R.id.divider_updateAt).setVisibility(View.GONE);
        findViewById(R.id.line).setVisibility(View.GONE);
        updatedAtView.setVisibility(View.GONE);
        presenter.loadProject(projectId);
        typeItem.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The picker preselects the current type id as a string, "0" when no field value
                // exists; the returned list replaces allTypes.
                ProjectSingleHelper.getInstance().openProjectTypePicker(ProjectSubCreateActivity.this, String.valueOf(fieldValue == null ? 0 : fieldValue.type), new com.pelvara.lib.sdk.utils.Callback<List<AllTypeModel>>() {
                    @Override
                    public void onResult(List<AllTypeModel> allTypeModels) {
                        allTypes = allTypeModels;
                    }
                });
            }
        });
        loadRoleData();
    }

    protected boolean isContainBasicInfo() {
        return containBasicInfo;
    }


    @Override
    protected String buildRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent only when nonzero; dates below are likewise left out when 0.
            if (projectId != 0)
                jsonObject.put("id", String.valueOf(projectId));
            jsonObject.put("title", titleEdit.getText().toString().trim());
            jsonObject.put("ownerId", ownerId);
            jsonObject.put("visible", visibleType);
            jsonObject.put("description", descEdit.getText().toString().trim());
            if (beginDate != 0)
                jsonObject.put("beginDate", beginDate);
            if (dueDate != 0)
                jsonObject.put("dueDate", dueDate);
            JSONArray jsonArray = new JSONArray();
            // Participators keep their list order; an empty list still sends an empty array.
            if (participators.size() > 0)
                for (int i = 0; i < participators.size(); i++)
                    jsonArray.put(i, participators.get(i));
            jsonObject.put("participators", jsonArray);
            // Without a chosen background, bgType 0 is sent.
            jsonObject.put("bgType", bgBean == null ? 0 : bgBean.bgType);
            if (fieldValue != null) {
                JSONObject valueJson = new JSONObject();
                // Field items go through Convert to a JSON string and back to a JSONArray, so they
                // nest as an array rather than a quoted string.
                valueJson.put("fieldItemList", JSONUtils.parseJSONArray(Convert.toJson(fieldValue.fieldItemList)));
                jsonObject.put("projectFieldValue", valueJson);
                jsonObject.put("projectState", fieldValue.projectState);
                jsonObject.put("projectLevel", fieldValue.projectLevel);
                jsonObject.put("projectStage", fieldValue.projectStage);
                jsonObject.put("projectCategory", fieldValue.projectCategory);
                jsonObject.put("type", fieldValue.type);
            }
            // Copy options come straight from the intent extras, each defaulting to false when
            // absent.
            jsonObject.put("containTaskBoard", getIntent().getBooleanExtra("containTaskBoard", false));
            jsonObject.put("containMembers", getIntent().getBooleanExtra("containMembers", false));
            jsonObject.put("containOnlineDisk", getIntent().getBooleanExtra("containOnlineDisk", false));
            jsonObject.put("containTaskPrincipals", getIntent().getBooleanExtra("containTaskPrincipals", false));
            jsonObject.put("relate", JSONUtils.parseJSONObject(Convert.toJson(relateHelper.getRelateData())));
            // numberInfo is rebuilt on every call but sent only when a current type exists with a
            // nonzero numberInfoType.
            numberInfo = buildNumberInfo();
            if (currentTypeModel != null && currentTypeModel.getNumberInfoType() != 0 && numberInfo != null) {
                jsonObject.put("numberInfo", new JSONObject(Convert.toJson(numberInfo)));
            }
            // readChatSwitch refreshes enableChat from the view first; it is sent as 1 or 0.
            readChatSwitch();
            jsonObject.put("enableChat", enableChat ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();

    }


    @Override
    public void resetModeToNormal(long projectId) {
        if (isContainBasicInfo()) {
            super.resetModeToNormal(projectId);
        }
    }

    @Override
    public void setTitleName(String projectTitle, String projectDesc, String extraDesc) {
        // When copying, title, description and number are filled from the source and locked
        // against editing.
        if (isContainBasicInfo()) {
            titleEdit.setEnabled(false);
            descEdit.setEnabled(false);
            numberEdit.setEnabled(false);
            titleEdit.setText(projectTitle);
            titleEdit.setSelection(projectTitle.length());
            descEdit.setText(projectDesc);
        }
    }

    @Override
    public void setDateSwitch(long beginDate, long dueDate) {
        if (isContainBasicInfo()) {
            super.setDateSwitch(beginDate, dueDate);
        }
    }

    @Override
    public void updateOwnerView(long ownerid, String name) {
        if (isContainBasicInfo()) {
            // Example: the first call with ownerid 42 sends 0 to the base class, and a second call
            // with 42 sends 42.
            super.updateOwnerView(ownerPending ? 0 : ownerid, name);
            ownerPending = false;
        }
    }

    @Override
    public void setCreatedAndUpdatedAt(long createdAt, long updatedAt) {
        if (isContainBasicInfo()) {
            super.setCreatedAndUpdatedAt(createdAt, updatedAt);
        }
    }

    @Override
    public void updateVisibleView(int visible) {
        if (isContainBasicInfo()) {
            // The first visibility update becomes 0, the following ones keep the given value.
            super.updateVisibleView(visiblePending ? 0 : visible);
            visiblePending = false;
        }
    }


    @Override
    public void setProjectBgImg(String url, int bgType) {
        if (isContainBasicInfo()) {
            super.setProjectBgImg(url, bgType);
        }
    }

    @Override
    public void setProjectTypeName(String typeName) {
        if (isContainBasicInfo()) {
            super.setProjectTypeName(typeName);
        }
    }


    @Override
    public void setForwardData(ProjectForwardConfig projectForwardConfig) {
        // The base class applies the forward config, then the member, board and disk forward rows
        // are hidden here.
        if (isContainBasicInfo()) {
            super.setForwardData(projectForwardConfig);
            forwardMemberItem.setVisibility(View.GONE);
            forwardBoardItem.setVisibility(View.GONE);
            forwardDiskItem.setVisibility(View.GONE);
        }
    }


    @Override
    public void setProjectFieldValue(ProjectFieldValue projectFieldValue) {
        // After storing the field value, the number field gets a default only for type 0. A type
        // the user cannot edit is cleared along with its displayed name, then loadProjectTypes
        // resolves currentTypeModel.
        if (isContainBasicInfo()) {
            super.setProjectFieldValue(projectFieldValue);
            initFieldViews();
            if (fieldValue.type == 0) {
                loadDefaultNumber();
            } else {
                numberLayout.setVisibility(View.GONE);
            }
            submitText = getString(R.string.project_copy_create);
            invalidateOptionsMenu();
            if (fieldValue != null && !fieldValue.canEditType) {
                fieldValue.clear();
                super.setProjectTypeName("");
            }
            loadProjectTypes();
        }
    }

    /**
     * Fetches every type, treating null as an empty list, and stops at the first type whose id
     * equals fieldValue.type. A numberInfoType of 0 shows an editable number field, filling a
     * default when blank; otherwise the field is hidden and locked. With no match,
     * currentTypeModel stays as it was, and failures are ignored.
     */
    private void loadProjectTypes() {
        ProjectDataSourceImpl projectDataSource = new ProjectDataSourceImpl(0);
        projectDataSource.loadAllTypes(new ProjectDataSource.LoadDataCallback<List<AllTypeModel>>() {
            @Override
            public void onLoaded(List<AllTypeModel> allTypeModels) {
                if (allTypeModels == null)
                    allTypes = new ArrayList<>();
                else
                    allTypes = allTypeModels;
                for (AllTypeModel allTypeModel : allTypes)
                    if (allTypeModel.id == fieldValue.type) {
                        currentTypeModel = allTypeModel;
                        if (currentTypeModel.getNumberInfoType() == 0) {
                            numberLayout.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
                                loadDefaultNumber();
                            }
                            numberEdit.setEnabled(true);
                        } else {
                            numberEdit.setEnabled(false);
                            numberLayout.setVisibility(View.GONE);
                        }
                        refreshFieldViews(null);
                        break;
                    }
            }

            @Override
            public void onFailed(String type, String message) {

            }
        });
    }

    /**
     * Loaded leaders reach the member list only when members are being copied.
     */
    @Override
    public void setProjectMember(List<Long> leaders) {
        if (containMembers)
            updateMembers(leaders);
    }
}
