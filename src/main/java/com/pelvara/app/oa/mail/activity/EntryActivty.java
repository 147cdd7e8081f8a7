/*
 * A menu screen that shows one button per label and opens the activity whose fully qualified class
 * name sits at the same index in a second list. The static startActivity puts both lists into the
 * intent. onCreate builds the buttons from them into the entry_root layout.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.ArrayList;

public class EntryActivty extends Activity {

    /**
     * Intent extra keys for the two parallel lists read by populateButtons.
     */
    public static final String LABELS = "labels";
    public static final String ACTIVITIES = "activities";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_entrance);
        populateButtons();
    }

    public static void startActivity(Context context, ArrayList<String> labels,
            ArrayList<String> activities) {
        Intent starter = new Intent(context, EntryActivty.class);
        starter.putStringArrayListExtra(LABELS, labels);
        starter.putStringArrayListExtra(ACTIVITIES, activities);
        context.startActivity(starter);
    }

    private void populateButtons() {
        Intent intent = getIntent();
        ArrayList<String> labels = intent.getStringArrayListExtra(LABELS);
        ArrayList<String> activities = intent.getStringArrayListExtra(ACTIVITIES);

        LinearLayout root = (LinearLayout) findViewById(R.id.entry_root);

        try {
            // Both lists must be present and index-aligned. If the activities list is shorter than
            // labels, get(i) throws once i passes its end.
            for (int i = 0; i < labels.size(); i++) {
                Button btn = new Button(this);
                btn.setText(labels.get(i));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 120);
                btn.setBackgroundResource(R.color.gray_email_guide);
                params.setMargins(15, 15, 15, 15);
                btn.setLayoutParams(params);

                // The catch sits outside the loop, so the first unknown class name stops the loop.
                // For example, if the third name fails, only the first two buttons are added and
                // the error is logged.
                final Class<?> activityClass = Class.forName(activities.get(i));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the class resolved for this button's index, which the listener
                        // captured when it was created.
                        Intent intent = new Intent(EntryActivty.this, activityClass);
                        startActivity(intent);
                    }
                });

                root.addView(btn);
            }
        } catch (ClassNotFoundException e) {
            PelvaraLog.error(getClass().getSimpleName(),e.toString());
        }
    }
}
