/*
 * Hosts the transfer list screen with a TabLayout in which tab 0 shows an UploadListFragment and
 * tab 1 shows a DownloadListFragment. The static helpers start the activity with a type string and
 * an initial tab index. onCreate registers the tab listener before selecting that tab, so the
 * selection callback adds the first fragment. Switching tabs adds each fragment once under a tag
 * and afterwards only shows or hides it. Leaving from the upload tab sets a result, and finishing
 * from there opens OAActivity when the launch intent marks the share as coming from another app.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class TransmissionListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{

    /**
     * Extra key for the type string; the tab index is stored under the literal "tab".
     */
    public static final String KEY_VIEW_TYPE = "key";

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    public static void startActivity(Context context, String type, int showTabIndex){
        Intent intent = new Intent(context, TransmissionListActivity.class);
        intent.putExtra(KEY_VIEW_TYPE, type);
        intent.putExtra("tab", showTabIndex);
        context.startActivity(intent);
    }

    /**
     * Same extras as startActivity, but the caller receives the result that onBackPressed sets.
     */
    public static void startActivityForResult(Activity activity, String type, int showTabIndex, int requestCode){
        Intent intent = new Intent(activity, TransmissionListActivity.class);
        intent.putExtra(KEY_VIEW_TYPE, type);
        intent.putExtra("tab", showTabIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Intent getIntent(Context context, String type, int showTabIndex){
        Intent intent = new Intent(context, TransmissionListActivity.class);
        intent.putExtra(KEY_VIEW_TYPE, type);
        intent.putExtra("tab", showTabIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transmission_list);
        ButterKnife.bind(this);
        initToolbar();
        // The listener must be in place before selectTab, or the initial selection would add no
        // fragment.
        mTabLayout.addOnTabSelectedListener(this);
        // Without a "tab" extra, the first tab is shown.
        selectTab(getIntent().getIntExtra("tab", 0));
    }

    private void selectTab(int index){
        // Clamps out-of-range indexes to the first tab; with two tabs, both 5 and -1 become 0.
        if(index > mTabLayout.getTabCount()-1 || index < 0){
            index = 0;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        if(tab != null){
            // If the tab is already selected, TabLayout reports a reselection instead, and
            // onTabReselected also routes that to selected, so the fragment is still added.
            tab.select();
        }
    }

    public void selected(TabLayout.Tab tab){
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Looking fragments up by tag reuses instances already in the manager instead of adding
        // duplicates.
        Fragment uploadListFragment = fm.findFragmentByTag("upload");
        Fragment downloadListFragment = fm.findFragmentByTag("download");

        if(tab.getPosition()==0){
            if(uploadListFragment==null){
                uploadListFragment=UploadListFragment.newInstance();
                transaction.add(R.id.layout_content,uploadListFragment,"upload");
            }else {
                transaction.show(uploadListFragment);
            }
            if(downloadListFragment!=null){
                transaction.hide(downloadListFragment);
            }
        }else if(tab.getPosition()==1){
            if(downloadListFragment==null){
                downloadListFragment=DownloadListFragment.newInstance();
                transaction.add(R.id.layout_content,downloadListFragment,"download");
            }else {
                transaction.show(downloadListFragment);
            }
            if(uploadListFragment!=null){
                transaction.hide(uploadListFragment);
            }
        }

        // Tab positions other than 0 and 1 commit an empty transaction.
        transaction.commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        PelvaraLog.debug(TAG, "onTabSelected " + tab.getPosition());
        selected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        PelvaraLog.debug(TAG, "onTabUnselected " + tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselection also runs selected, which re-shows the current fragment and adds it if it is
        // missing.
        PelvaraLog.debug(TAG, "onTabReselected " + tab.getPosition());
        selected(tab);
    }

    @Override
    public void onBackPressed() {
        // From the upload tab the result is 215 with an empty intent and the activity finishes;
        // other tabs use super.onBackPressed.
        if (this.mTabLayout.getSelectedTabPosition() == 0) {
            this.setResult(215, new Intent());
            this.finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Runs on every finish, including the one from onBackPressed, but only on the upload tab
        // and when the launch intent carries share_form_other_app as true.
        if (this.mTabLayout.getSelectedTabPosition() == 0 && this.getIntent().getBooleanExtra("share_form_other_app", false)) {
            this.startActivity(new Intent(this, OAActivity.class));
        }
        super.finish();
    }

}
