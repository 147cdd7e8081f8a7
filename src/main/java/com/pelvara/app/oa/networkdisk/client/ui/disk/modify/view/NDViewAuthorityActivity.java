/*
 * Shows, read-only, which rights are held on one folder: a header with the folder name, one row
 * per authority group, and a footer link that opens RolesAboutActivity. Ordinary folders render
 * the groups carried on the FolderModel right away. Project root folders instead chain two
 * requests, first the role list and then the folder's role relations. Their rows render only once
 * both succeed, since the row text needs the role names. The ok menu item just closes the screen.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.projects.RolesAboutActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectCreateRootFolder;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NDViewAuthorityActivity extends NetDiskBaseActivity {

    private ListView listView;
    private View footerView;
    private TextView detailText;
    private FolderModel folder;
    private boolean projectRoot;
    private String projectId;
    private List<MutiSelectModel> roles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nd_view_authority);
        readArguments(getIntent());
        initViews();
    }

    /**
     * projectId is only used when isProjectRoot is true, as the body of the folder-info request.
     */
    public static void runActivity(Context context, FolderModel folder,boolean isProjectRoot,String projectId){
        Intent intent = new Intent(context, NDViewAuthorityActivity.class);
        intent.putExtra("bundle", folder);
        intent.putExtra("isProjectRoot",isProjectRoot);
        intent.putExtra("projectId",projectId);
        context.startActivity(intent);
    }

    private void readArguments(Intent intent) {
        folder = (FolderModel) intent.getSerializableExtra("bundle");
        // A missing flag reads as false, so the folder is treated as an ordinary one.
        projectRoot = intent.getBooleanExtra("isProjectRoot",false);
        projectId = intent.getStringExtra("projectId");
    }

    private void initViews() {
        initTitle("查看权限", 0);
        setOnMenuItemSelectedListener(this);
        footerView = LayoutInflater.from(this).inflate(R.layout.authority_buttom, null);
        listView = (ListView) findViewById(R.id.list_view);
        listView.addFooterView(footerView);
        detailText = (TextView) footerView.findViewById(R.id.click_detail);
        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NDViewAuthorityActivity.this,RolesAboutActivity.class);
                intent.putExtra("isProjectRoot",projectRoot);
                startActivity(intent);
            }
        });

        // Without a folder there is nothing to show. finish only schedules the close, so it is the
        // else branch that keeps the rest from running.
        if (folder == null){
            Toast.makeText(this,"查看权限失败",Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // A null list still gets the failure toast but is replaced by an empty one, so the
            // screen opens with just the header and footer.
            if (folder.authorityGroups == null){
                Toast.makeText(this,"查看权限失败",Toast.LENGTH_SHORT).show();
                folder.authorityGroups = new ArrayList<>();
            }
            assert listView != null;
            View headView = LayoutInflater.from(this).inflate(R.layout.authority_header,null);
            ((TextView)headView.findViewById(R.id.tv_name)).setText(folder.name);
            // The header and footer both go on before any setAdapter call, including the deferred
            // one in the project branch.
            listView.addHeaderView(headView);
            if (projectRoot)
                loadRoles();
            else
                bindAuthorityGroups(listView,folder.authorityGroups);
        }
    }

    /**
     * Builds one two-key map per group and binds the maps through a SimpleAdapter: "authority"
     * lands in tv_authority and "group" in tv_group_name. For project roots the group text is
     * built from roles, so roles must already be loaded. Each call replaces the previous adapter.
     */
    private void bindAuthorityGroups(ListView listView,List<AuthorityGroup> authorityGroups) {
        List<Map<String,String>> mapList = new ArrayList<>();
        for (AuthorityGroup model : authorityGroups) {
            Map<String ,String> map = new HashMap<>();
            map.put("authority",Access.buildAccessString(model.getAuthorities(),projectRoot));
            if (projectRoot)
                map.put("group",MutiSelectModel.genRolesString(roles,model.getRoles()));
            else
                map.put("group",model.getGroupsInfo());
            mapList.add(map);
        }
        String [] form = {"authority","group"};
        SimpleAdapter simpleAdapter = new SimpleAdapter(this,mapList,R.layout.authority_item,form,new int[]{R.id.tv_authority,R.id.tv_group_name});
        listView.setAdapter(simpleAdapter);
    }

    private void loadRoles(){
        showDialog();
        String url = "project/role/list";
        // roleFlag is sent as "0". The progress dialog is dismissed in this request's onFinish,
        // and the folder-info request it chains shows no dialog of its own.
        PelvaraRestClient.getRequest(url).addParam("roleFlag",String.valueOf(0)).enqueue(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<List<MutiSelectModel>> response) {
                // An empty list stands in for null, so roles is never null once this request
                // succeeds.
                if (response.data == null){
                    response.data = new ArrayList<>();
                }
                roles = response.data;
                loadProjectFolderInfo();

            }

            @Override
            public void onFinish() {
                dismissDialog();
            }

            // On failure the chain stops here, so the list gets no adapter and shows only the
            // header and footer.
            @Override
            public void onError(String errcode, String errmsg) {
                super.onError(errcode, errmsg);
                showToast(errmsg);
            }
        });
    }

    private void loadProjectFolderInfo(){
        // JSONObject.put throws the checked JSONException, which is why the body is built inside
        // the try.
        try{
            JSONObject json = new JSONObject();
            json.put("projectId",projectId);
            json.put("folderId",folder.id);
            String url = "project/onlinedisk/showFolderInfo";
            PelvaraRestClient.postRequest(url).setTag(this).setJsonBody(json.toString()).enqueue(new WbgResponseCallback<WbgResponse<ProjectCreateRootFolder>>() {
                @Override
                public void onSuccess(WbgResponse<ProjectCreateRootFolder> response) {
                    ProjectCreateRootFolder rootFolder = response.data;
                    // Rows are bound only for a non-empty relation list; otherwise nothing is
                    // bound and only the header and footer stay visible.
                    if (rootFolder != null && rootFolder.rolesRelations != null &&
                            rootFolder.rolesRelations.size() > 0){
                        bindAuthorityGroups(listView,rootFolder.rolesRelations);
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

    @Override
    public boolean onMenuItemSelected(int menuItemId) {
        if (R.id.ok == menuItemId){
            finish();
        }
        return true;
    }
}
