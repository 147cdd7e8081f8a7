/*
 * Shows the result page after a project is copied (mode 1) or archived (mode 2), with the title,
 * image, texts and button set per mode. The button and the back key each post an
 * OnProjectChangedEvent on the default EventBus before leaving, and the button also opens the next
 * screen. Any other mode only sets the copy-success text and leaves the rest to the layout.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class CopyProjectActivity extends BaseActivity {

    @BindView(R.id.copy_txt2)
    TextView copy_txt2;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.copy_txt1)
    TextView copyTxt1;
    @BindView(R.id.successPage)
    RelativeLayout successPage;
    @BindView(R.id.btn)
    Button btn;

    private String projectId;
    private String oldProjectId;
    private String projectTitle;
    /**
     * 0 when the extra is missing, 1 for copy, 2 for archive; the same value drives onCreate, the
     * button and the back key.
     */
    private int mode = 0;

    /**
     * projectId is what the button opens in mode 1; oldProjectId is the id sent in the change
     * events.
     */
    public static void startAction(Context context, String oldProjectId, String projectId, String title, int mode) {
        Intent intent = new Intent(context, CopyProjectActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("oldId", oldProjectId);
        intent.putExtra("title", title);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_project);
        ButterKnife.bind(this);
        initToolbar();
        projectId = getIntent().getStringExtra("projectId");
        oldProjectId = getIntent().getStringExtra("oldId");
        projectTitle = getIntent().getStringExtra("title");
        mode = getIntent().getIntExtra("mode", 0);
        // Set first so that mode 1 keeps it; showArchiveSuccess overwrites it for mode 2.
        copyTxt1.setText(getString(R.string.project_copy_success));
        if (mode == 1) {
            setTitle(getString(R.string.project_copy_txt));
            copy_txt2.setText(getString(R.string.project_copy_txt1, projectTitle));
            successPage.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            showArchiveSuccess();
        }
        btn.setOnClickListener(clickListener);
    }

    private void showArchiveSuccess() {
        setTitle(getString(R.string.project_archive_success));
        img.setImageResource(R.drawable.project_archive_success_bg);
        btn.setText(getString(R.string.project_archive_txt2));
        copyTxt1.setText(getString(R.string.project_archive_sucess));
        // Uses the same format string as the copy page, filled with the project title.
        copy_txt2.setText(getString(R.string.project_copy_txt1, projectTitle));
        successPage.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Only btn uses this listener. In both modes it opens the next screen and posts
            // projectDeleted for the old id, and in every mode the page finishes.
            if (v == btn) {
                if (mode == 1) {
                    ProjectInvokeHelper.openProjectDetail(projectId);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldProjectId)));
                } else if (mode == 2) {
                    // Opens the public project list with argument 2.
                    PublicProjectListActivity.invoke(CopyProjectActivity.this, 2);
                    EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldProjectId)));
                }
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back opens no other screen: archive posts projectDeleted, copy posts projectCopyedBack,
        // and other modes post nothing.
        if (mode == 2) {
            EventBus.getDefault().post(OnProjectChangedEvent.projectDeleted(StringUtils.toLong(oldProjectId)));
        } else if(mode == 1) {
            EventBus.getDefault().post(OnProjectChangedEvent.projectCopyedBack());
        }
        super.onBackPressed();
    }
}
