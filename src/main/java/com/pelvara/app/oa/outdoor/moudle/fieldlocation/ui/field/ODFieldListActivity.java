/*
 * Shows the stay points of a single trace, including the creator's avatar, the trace date and the
 * total distance, for the trace passed in through the Intent. runMineActivity and runActivity
 * differ only in the type extra (0 or 1), and this value sets the toolbar title. Stay points are
 * reversed into a new list and filtered before they reach ODFieldListAdapter.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.FieldLocationAll;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.base.ODBaseActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @功能 轨迹列表
 */
public class ODFieldListActivity extends ODBaseActivity {
    private FieldInfo fieldInfo;
    private FieldLocationAll locationAll;
    /**
     * Intent extra key used for the type flag; onCreate reads it with a default of 0.
     */
    private static String TYPE_TAG_KEY = "type_tag";

    private int type;

    /**
     * Starts the screen with type 0, which gives the toolbar a fixed title.
     */
    public static void runMineActivity(Context context, FieldInfo bean, FieldLocationAll locationAll) {
        Intent intent = new Intent(context, ODFieldListActivity.class);
        intent.putExtra("bundle_key", bean);
        intent.putExtra("field_location_detail_all", locationAll);
        intent.putExtra(TYPE_TAG_KEY, 0);
        context.startActivity(intent);
    }

    /**
     * Starts the screen with type 1, which builds the title from the creator's full name.
     */
    public static void runActivity(Context context, FieldInfo bean, FieldLocationAll locationAll) {
        Intent intent = new Intent(context, ODFieldListActivity.class);
        intent.putExtra("bundle_key", bean);
        intent.putExtra("field_location_detail_all", locationAll);
        intent.putExtra(TYPE_TAG_KEY, 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_field_list_activity);
        // Both extras may be missing, leaving these fields null; initViews checks each one before
        // using it.
        fieldInfo = (FieldInfo) getIntent().getSerializableExtra("bundle_key");
        locationAll = (FieldLocationAll) getIntent().getSerializableExtra("field_location_detail_all");
        type = getIntent().getIntExtra(TYPE_TAG_KEY, 0);
        initViews();
    }

    private void initViews() {
        // With type 1, if the creator or their full name is missing, no title is set here.
        if (type == 1) {
            if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null
                    && !TextUtils.isEmpty(fieldInfo.getCreatedByIdInfo().fullname)) {
                setToolbarTitle(fieldInfo.getCreatedByIdInfo().fullname + "\u7684\u8f68\u8ff9");
            }
        } else {
            setToolbarTitle("\u6211\u7684\u8f68\u8ff9");
        }
        if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null) {
            ((SimpleDraweeView) findViewById(R.id.photo)).setImageURI(
                    ImageUtil.buildUrl(fieldInfo.getCreatedByIdInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ODFieldListAdapter odFieldListAdapter = new ODFieldListAdapter(this);
        recyclerView.setAdapter(odFieldListAdapter);

        if (fieldInfo != null) {
            // Converts the compact trace date into the display format, and the date text is set
            // only when the conversion gives a non-empty string.
            String date = ODDateUtils.convertDateFormat(fieldInfo.getTraceDate(), ODDateUtils.FORMAT_DATE_COMPACT, ODDateUtils.FORMAT_DATE);
            if (!TextUtils.isEmpty(date)) {
                ((TextView) findViewById(R.id.date_text)).setText(date);
            }
        }
        if (locationAll != null) {
            List<FieldStay> stayPoints = new ArrayList<FieldStay>(locationAll.getStayPoints());
            // Reverses a copy of the FieldLocationAll's list before filtering. It must be
            // non-null whenever locationAll is present.
            Collections.reverse(stayPoints);
            // Only the stay points returned by LocationUtil.filterStayPoints are shown. The
            // reversal above happens first, so the filter receives them in reversed order.
            List<FieldStay> list = LocationUtil.filterStayPoints(stayPoints);
            odFieldListAdapter.setData(list);
            ((TextView) findViewById(R.id.far_text)).setText(getResources().getString(R.string.od_field_far, locationAll.getTotalDistance()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_field_list_right_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's list item closes this screen and returns to the previous one.
        if (item.getItemId() == R.id.list) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
