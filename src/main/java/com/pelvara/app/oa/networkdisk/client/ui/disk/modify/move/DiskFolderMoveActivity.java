/*
 * Hosts a DiskFragment on a move screen. The launcher packs the action type and the selected
 * folders and files into the intent, and onCreate copies them into the fragment's arguments.
 * Activity results are then handed on to that fragment, and the title bar's cancel item closes the
 * screen.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.move;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.NetDiskBaseActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskFragment;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

public class DiskFolderMoveActivity extends NetDiskBaseActivity {

    private Fragment diskFragment;

    private int actionType;

    /**
     * Sets only "bundle" and no "action" extra, so onCreate falls back to action 0 and the
     * fragment's list arguments come out null.
     */
    public static void runActivity(Context context, FolderModel bundle){
        Intent intent = new Intent(context, DiskFolderMoveActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Both lists are cast to ArrayList so they can travel as Serializable extras, and any other
     * List type throws ClassCastException. A non-Activity context starts nothing, since a result
     * can only come back to an Activity.
     */
    public static void runActivityForResult(final Context context, final List<FolderModel> folderList, final List<NetDiskFileModel> fileList, final int actionType, final int stateCode) {
        if (context instanceof Activity) {
            final Intent intent = new Intent(context, DiskFolderMoveActivity.class);
            intent.putExtra("action", actionType);
            intent.putExtra("folder_list", (ArrayList<FolderModel>) folderList);
            intent.putExtra("file_list", (ArrayList<NetDiskFileModel>) fileList);
            ((Activity) context).startActivityForResult(intent, stateCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_disk_folder_move_activity);
        // Defaults to 0 when the launcher set no "action" extra.
        actionType = getIntent().getIntExtra("action", 0);
        setupViews();
    }

    private void setupViews(){

        View titleView = LayoutInflater.from(this).inflate(R.layout.net_disk_action_title_view, null);
        initTitle(titleView, 32);
        setOnMenuItemSelectedListener(this);
        TextView subTitleView = (TextView)titleView.findViewById(R.id.subtitle);
        subTitleView.setText("网盘");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        diskFragment = new DiskFragment();
        Bundle args = new Bundle();
        args.putInt("action",actionType);
        // Copies each extra across as it is; a key absent from the intent yields null in the
        // arguments.
        args.putSerializable("folder_list",getIntent().getSerializableExtra("folder_list"));
        args.putSerializable("file_list",getIntent().getSerializableExtra("file_list"));
        args.putSerializable("folder_path_list",getIntent().getSerializableExtra("folder_path_list"));
        diskFragment.setArguments(args);
        ft.add(R.id.content_frame, diskFragment, DiskFragment.class.getName());
        ft.commit();
        // Runs the add at once, so diskFragment is attached before onCreate returns rather than on
        // a later pass of the main loop.
        fm.executePendingTransactions();

    }

    @Override
    public boolean onMenuItemSelected(int menuId) {
        if(menuId == R.id.cancel) {
            finish();
        }
        // Reports every id as handled; only cancel closes the screen.
        return  true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to the hosted fragment as well, whatever its request code, after the
        // base class has processed it.
        diskFragment.onActivityResult(requestCode, resultCode, data);
    }
}
