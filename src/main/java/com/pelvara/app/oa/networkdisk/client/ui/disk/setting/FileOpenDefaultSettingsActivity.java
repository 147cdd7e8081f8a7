/*
 * Lets the user choose whether files open first online or in WPS, and stores the choice as a
 * preview mode in FilePreferences. The stored mode is read once at start to place a check icon on
 * one of the two rows. checkOnline and checkWps move the icon and save the new mode at once.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.FilePreferences;
import com.pelvara.design.app.BaseActivity;

public class FileOpenDefaultSettingsActivity extends BaseActivity {
    @BindView(R.id.tv_online_first)
    TextView mTVOnline;
    @BindView(R.id.tv_wps_first)
    TextView mTVWps;

    public static void run(Context context) {
        context.startActivity(new Intent(context, FileOpenDefaultSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_default_settings);
        ButterKnife.bind(this);
        initToolbar();

        setTitle(R.string.file_default_open);

        refreshCheckState();
    }

    private void refreshCheckState() {
        // Modes 0 and 1 both mark the online row and mode 2 marks the WPS row; any other value
        // leaves both icons as the layout set them.
        switch (FilePreferences.getDefaultPreviewMode()) {
            case 0:
                setCheckIcon(mTVOnline,true);
                setCheckIcon(mTVWps,false);
                break;
            case 1:
                setCheckIcon(mTVOnline,true);
                setCheckIcon(mTVWps,false);
                break;
            case 2:
                setCheckIcon(mTVOnline,false);
                setCheckIcon(mTVWps,true);
                break;

        }
    }

    private void setCheckIcon(TextView textView, boolean check) {
        if (textView == null){
            return;
        }

        Drawable drawable = null;
        if (check) {
            drawable = getResources().getDrawable(R.drawable.ic_check_blue);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_transparent);
        }

        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would keep empty bounds and not show.
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable,null,null,null);
        }
    }

    public void checkOnline(View v){
        setCheckIcon(mTVOnline,true);
        setCheckIcon(mTVWps,false);
        // Stores 1, not 0, so after any choice made here the stored mode is 1 or 2.
        FilePreferences.setDefaultPreviewMode(1);
    }
    public void checkWps(View v){
        setCheckIcon(mTVOnline,false);
        setCheckIcon(mTVWps,true);
        FilePreferences.setDefaultPreviewMode(2);
    }
}
