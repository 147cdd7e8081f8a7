/*
 * Reuses the folder form inherited from CreateFolderActivity to edit the name and access groups of
 * an existing folder and save them. isProjectRoot picks one of two paths. Ordinary folders edit
 * folderModel's own group list and post the whole model to the folder update endpoint. Project
 * root folders fetch the role list, then load the folder's role relations into authorities, and
 * save through the root folder endpoint. The ok menu item starts the save for whichever path is
 * current.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiskFolderSettingActivity extends CreateFolderActivity {

    public static void runActivity(Context context, FolderModel bundle) {
        Intent intent = new Intent(context, DiskFolderSettingActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Returns RESULT_OK to the caller only after an ordinary folder saves; a context that is not
     * an Activity starts nothing.
     */
    public static void runActivityForResult(final Context context, final FolderModel bundle, final int requestCode) {
        if (context instanceof Activity) {
            final Intent intent = new Intent(context, DiskFolderSettingActivity.class);
            intent.putExtra("bundle", bundle);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Adds the project root flag and the project id under "isprojectroot" and "projectId"; the
     * other launchers set neither.
     */
    public static void runActivityForResult(final Context context, final FolderModel bundle, final int requestCode, boolean isProject,String projectId) {
        if (context instanceof Activity) {
            final Intent intent = new Intent(context, DiskFolderSettingActivity.class);
            intent.putExtra("bundle", bundle);
            intent.putExtra("isprojectroot",isProject);
            intent.putExtra("projectId",projectId);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void initTitleAndMenu() {
        initTitle("设置权限", 16);
        setOnMenuItemSelectedListener(this);
        // Project roots get their groups later from two chained requests. Other folders share the
        // folder's own list object, so edits to authorities change folderModel too.
        if (isProjectRoot){
            loadRoles();
        }else{
            authorities = folderModel.authorityGroups;
        }
    }

    @Override
    public boolean onMenuItemSelected(int menuId) {
        // Every id is reported as handled; only ok triggers a save, and the save then decides for
        // itself whether to close the screen.
        if (menuId == R.id.ok) {
            if (isProjectRoot){
                saveRootFolder();
            }else{
                saveFolder();
            }
        }
        return true;
    }

    @Override
    protected void initAuthorityGroups(boolean isEdit) {
        // Passes false to the base class whatever isEdit says, then fills the name field from
        // folderModel and puts the cursor at the end.
        super.initAuthorityGroups(false);
        mNameEdit.setText(folderModel.name);
        mNameEdit.setSelection(mNameEdit.getText().length());
        // For ordinary folders the group list and add button appear only at level 1, and deeper
        // folders hide them. validateFolder likewise skips its scope check above level 1. Project
        // roots keep whatever visibility the base class set.
        if (!isProjectRoot){
            if (folderModel != null && folderModel.level == 1) {
                showView(mRecyclerView);
                showView(mAddItemBtn);
            } else {
                hideView(mRecyclerView);
                hideView(mAddItemBtn);
            }
        }
    }

    /**
     * 保存文件夹
     */
    private void saveFolder() {

        showDialog(300L);

        final FolderModel updatedFolder = buildFolder();

        /* 校验权限组和文件夹名称 */
        if (!validateFolder(updatedFolder)) {
            dismissDialog();
            return;
        }

        final String folderId = updatedFolder.id;
        // Example: a folder id "a1" gives the path "onlinedisk/a1/update".
        final String url = String.format("onlinedisk/%1$s/update", folderId);

        // Posts the whole FolderModel as JSON, whose group list is, for ordinary folders, the same
        // list object as authorities.
        PelvaraRestClient.post(this, url, null, Convert.toJson(updatedFolder),
            new WbgResponseCallback<WbgResponse<Void>>() {

                @Override
                public void onError(String errcode, String errmsg) {
                    showToast(errmsg);
                }

                @Override
                public void onSuccess(WbgResponse<Void> response) {
                    showToast("设置成功");
                    // RESULT_OK tells a caller started through runActivityForResult that the
                    // folder changed.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
    }

    private void saveRootFolder(){
        showDialog();
        ProjectCreateRootFolder folder = buildRootFolder();
        // buildRootFolder comes from the base class; here it is pointed at the existing folder by
        // setting folderId to its id and clearing parentId.
        folder.parentId = null;
        folder.folderId = folderModel.id;
        String url = "project/onlinedisk/updateRootFolder";
        PelvaraRestClient.postRequest(url).setTag(this).setJsonBody(Convert.toJson(folder)).enqueue(new WbgResponseCallback<WbgResponse<FolderModel>>() {
            @Override
            public void onSuccess(WbgResponse<FolderModel> response) {

                // Success closes the screen only when the response carries a folder; a response
                // with null data leaves it open with no message. Unlike saveFolder, this path sets
                // no result code.
                if (response != null){
                    FolderModel temp = response.data;
                    if (temp != null){
                        FolderModel.initChildren(temp);
                        Toast.makeText(DiskFolderSettingActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }else{
                    Toast.makeText(DiskFolderSettingActivity.this,"设置失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }

            @Override
            public void onError(String errcode, String errmsg) {
                showToast(errmsg);
            }
        });
    }

    /**
     * Edits folderModel in place and returns it, so the new name stays on folderModel even if validation
     * or the request fails.
     */
    private FolderModel buildFolder() {
        FolderModel updatedFolder = folderModel;
        updatedFolder.name = getFolderName();
        return updatedFolder;
    }

    /**
     * The checks run in order and stop at the first failure. An empty name shakes the name field.
     * Then, for level 0 or 1 only, at least one authority group must hold a non-empty group list.
     */
    private boolean validateFolder(final FolderModel folder) {

        /* 校验文件夹名称 */
        if (TextUtils.isEmpty(getFolderName())) {
            Utils.shakeView(mNameLayout);
            showToast(R.string.input_folder_name);
            return false;
        }

        /* 校验文件夹权限分组范围 */
        if (folder.level <= 1) {
            boolean isGroupEmpty = true;

            // The bound comes from folder.authorityGroups but the items come from
            // authorities. For non-root folders, initTitleAndMenu makes these the same list.
            for (int i = 0; i < CollectionUtils.sizeOf(folder.authorityGroups); i++) {
                if (CollectionUtils.sizeOf(authorities.get(i).getGroups()) != 0) {
                    isGroupEmpty = false;
                    break;
                }
            }

            if (isGroupEmpty) {
                // Highlights the scope area of the first laid-out item, if one is on screen.
                View firstChild = mRecyclerView.getLayoutManager().getChildAt(0);
                if (firstChild != null) {
                    Utils.shakeView(firstChild.findViewById(R.id.scope_layout));
                }
                showToast(R.string.choose_folder_scope);
                return false;
            }
        }

        return true;
    }

    /**
     * Second request of the project root chain, sent after loadRoles has set roles. A non-empty
     * reply replaces authorities with the server's relations and rebinds the adapter. An empty or
     * null reply leaves authorities as the base class set it.
     */
    private void loadRolesRelations(){
        try{
            JSONObject json = new JSONObject();
            json.put("projectId",projectId);
            json.put("folderId",folderModel.id);
            String url = "project/onlinedisk/showFolderInfo";
            PelvaraRestClient.postRequest(url).setTag(this).setJsonBody(json.toString()).enqueue(new WbgResponseCallback<WbgResponse<ProjectCreateRootFolder>>() {
                @Override
                public void onSuccess(WbgResponse<ProjectCreateRootFolder> response) {
                    ProjectCreateRootFolder rootFolder = response.data;
                    if (rootFolder != null && rootFolder.rolesRelations != null &&
                            rootFolder.rolesRelations.size() > 0){
                        authorities = rootFolder.rolesRelations;
                        adapter.setRoles(roles);
                        adapter.setData(authorities);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(String errcode, String errmsg) {
                    super.onError(errcode, errmsg);
                }
            });
        }catch (Exception e){

        }

    }

    private void loadRoles(){
        showDialog();
        String url = "project/role/list";
        // roleFlag is sent as "0". The dialog closes when this request finishes, and
        // loadRolesRelations then runs without one.
        PelvaraRestClient.getRequest(url).addParam("roleFlag",String.valueOf(0)).enqueue(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                if (response.data == null){
                    response.data = new ArrayList<>();
                }
                roles = response.data;
                // Roles reach the adapter before the relations request is sent, so its rows can
                // resolve role names once the data arrives.
                adapter.setRoles(roles);
                loadRolesRelations();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                showToast(errmsg);
            }
        });
    }
}
