package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {

    /**
     * Counts icon taps since the last toast, and goes back to zero once the toast has been shown.
     */
    private int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_about);
        initToolbar();
        setTitle("关于");
        ((TextView) findViewById(R.id.version)).setText(getVersion());
        // Taps one to eight only raise tapCount to 8. The ninth tap sees 8 > 7, so it shows the
        // toast and starts the count again from zero.
        findViewById(R.id.about_icon_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden build info after repeated taps on the icon
                if (tapCount > 7) {
                    Toast.makeText(AboutActivity.this, "50\n2025-08-24 12:13:47", Toast.LENGTH_LONG).show();
                    tapCount = 0;
                } else {
                    tapCount++;
                }
            }
        });
        findViewById(R.id.cell_phone1).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                PelvaraAgent.trackTimedEvent("");
                Utils.dialPhone(AboutActivity.this, "4000000000");
            }
        });
        final TextView copyrightText = (TextView) findViewById(R.id.copyright);
        assert copyrightText != null;
        copyrightText.setText(getCopyright());
    }

    /**
     * Puts a leading V in front of the fixed version string, giving V4.6.4.
     */
    public String getVersion() {
        return String.format("V%s", "4.6.4");
    }

    public String getCopyright() {
        return getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR));
    }
}
