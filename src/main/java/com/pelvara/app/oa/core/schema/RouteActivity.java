/*
 * Handles one link each time it is created: the command is taken from the link's path, while the
 * number and the message text are read from the intent's "phone" and "content" extras, not from
 * the link's query. It starts the matching system screen and finishes without showing anything of
 * its own.
 */
package com.pelvara.app.oa.core.schema;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Runs the command links {@code gct://command/tel?phone=<number>} (opens the dialer with the number) and
 * {@code gct://command/sms?phone=<number>&content=<text>} (opens the message editor), then closes.
 */
public class RouteActivity extends Activity {

    private static final String TAG = "RouteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        String phone = intent.getStringExtra("phone");
        String path = data == null ? "" : data.getPath();
        Intent target = null;
        // A missing phone extra gives a bare "tel:", so the dialer opens with no number filled in.
        if ("/tel".equals(path) || (data != null && "tel".equals(data.getLastPathSegment()))) {
            target = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
        } else if ("/sms".equals(path) || (data != null && "sms".equals(data.getLastPathSegment()))) {
            target = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
            String content = intent.getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
                target.putExtra("sms_body", content);
            }
        }
        if (target != null) {
            try {
                startActivity(target);
            } catch (ActivityNotFoundException e) {
                // With no app for the intent, the failure is only logged.
                Log.w(TAG, "no app for " + target, e);
            }
        }
        // Runs in every case, including an unknown command, so this activity never stays on
        // screen.
        finish();
    }
}
