/*
 * Drives the selected-records screen the way a form's read-only association row starts it, then
 * checks its list rows, a row's click and the empty case. The helper open builds a bare host
 * activity, hands the records to an OutdoorAssociateType and clicks it as not enabled. It then
 * launches the intent the host recorded, so both screens in the test come through the same path. A
 * SignedInSession is made before each test and stopped after it.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选外勤 (the selected list), as a form's read-only "关联外勤" row starts it (OutdoorAssociateType.onClick, not
 * enabled): the related records' titles without delete buttons, a record opens its detail without the menu; with no
 * related record the screen shows its "暂无外勤" empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowSelectedOutdoorJobTest {
    /**
     * Made fresh for each test in setUp and stopped in tearDown.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void relatedRecordsAreListedAndOpenTheirDetail() throws Exception {
        // Each meta is itself a JSON string holding an id and a place; the place is what the list
        // must leave out, so only titles may show.
        List<AssociateData> related = new Gson().fromJson("[{\"id\":\"11\",\"title\":\"拜访客户\",\"meta\":\"{\\\"id\\\":11,\\\"place\\\":\\\"东湖路1号\\\"}\"},"
                + "{\"id\":\"12\",\"title\":\"设备巡检\",\"meta\":\"{\\\"id\\\":12,\\\"place\\\":\\\"西山路2号\\\"}\"}]",
                new TypeToken<List<AssociateData>>() { }.getType());
        Activity shown = open(related);
        assertEquals("已选外勤", shown.getTitle().toString());
        RecyclerView list = shown.findViewById(R.id.outdoor_list);
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its row
        // views, which getChildCount then counts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        String titles = String.join("\n", SignedInSession.texts(list));
        assertTrue(titles, titles.contains("拜访客户") && titles.contains("设备巡检") && !titles.contains("东湖路1号"));
        // Only the second row's delete image is checked for the read-only mode.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.delete_image).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.empty_view).getVisibility());

        list.getChildAt(1).findViewById(R.id.outdoor_item).performClick();
        Intent detail = shadowOf(shown).getNextStartedActivity();
        assertEquals(OutdoorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("id"));
        // The default of true makes this fail when the extra is absent, so the detail must have
        // been told to hide its menu.
        assertEquals(false, detail.getBooleanExtra("showMenu", true));

        // An empty list goes through the same helper; the adapter still exists but holds no items
        // while the empty view shows.
        Activity none = open(new ArrayList<>());
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.outdoor_list)).getAdapter().getItemCount());
    }

    private static Activity open(List<AssociateData> related) throws Exception {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        OutdoorAssociateType type = new OutdoorAssociateType();
        type.setDataList(related);
        // The click only records an intent on the host activity, which SignedInSession.launch then
        // starts.
        type.onClick(form, type, false);
        return SignedInSession.launch(shadowOf(form).getNextStartedActivity());
    }
}
