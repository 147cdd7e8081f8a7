package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;

/**
 * The archived (type 2, gct://project/archive) or public project list. Archived projects can be
 * restored from their row.
 */
public class PublicProjectListActivity extends ProjectListActivity {

    public static void invoke(Context context, int type) {
        Intent intent = new Intent(context, PublicProjectListActivity.class);
        intent.putExtra(EXTRA_MODE, type);
        context.startActivity(intent);
    }

    /** A deep link without a type opens the archive. */
    @Override
    protected int readMode() {
        int value = getIntent().getIntExtra(EXTRA_MODE, -1);
        if (value < 0) {
            String type = getIntent().getStringExtra("type");
            value = type == null || type.length() == 0 ? MODE_ARCHIVE : com.pelvara.lib.sdk.utils.StringUtils.toInt(type);
        }
        return value;
    }
}
