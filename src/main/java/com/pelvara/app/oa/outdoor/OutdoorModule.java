/*
 * Starts the outdoor screens: the entry screen, the entry screen tied to a RelateModel, and the
 * outdoor list.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;

public class OutdoorModule {
    public static void startEnter(Context context) {
        ODOutDoorEnterActivity.runActivity(context);
    }

    public static void startRelate(Context context, RelateModel relateModel) {
        ODOutDoorEnterActivity.runRelateActivity(context, relateModel);
    }

    public static void startList(Context context) {
        OutdoorListActivity.runActivity(context);
    }
}
