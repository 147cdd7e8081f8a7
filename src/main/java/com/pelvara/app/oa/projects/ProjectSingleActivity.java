/*
 * Hosts a ProjectSingleFragment on a screen that is started for a result with a serializable
 * SelectData stored under "data_key". If that data has a non-empty page description, it is shown
 * above the fragment. The fragment receives all the intent extras as its arguments.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.fragment.ProjectSingleFragment;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.app.BaseActivity;

public class ProjectSingleActivity extends BaseActivity {
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    /**
     * Uses startActivityForResult, so the caller's onActivityResult receives whatever this screen
     * returns under requestCode.
     */
    public static void startAction(Activity context, ProjectSingleHelper.SelectData selectData, int requestCode) {
        Intent intent = new Intent(context, ProjectSingleActivity.class);
        intent.putExtra("data_key", selectData);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_single_layout);
        ButterKnife.bind(this);
        initToolbar();
        setTitle(getString(R.string.project_type));
        ProjectSingleHelper.SelectData data=(ProjectSingleHelper.SelectData)getIntent().getSerializableExtra("data_key");
        // The description view changes only when the data is present and its pageDesc is
        // non-empty; otherwise it keeps the layout's default.
        if(data!=null&&!TextUtils.isEmpty(data.pageDesc)){
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(data.pageDesc);
        }
        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate in the container.
        if (savedInstanceState != null) {
            return;
        }
        ProjectSingleFragment fragment =  new ProjectSingleFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
