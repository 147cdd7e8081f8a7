/*
 * Opens the outdoor list and the outdoor module by deep link after feeding the server bodies they
 * read, then checks rendered text and the requests sent. The first test reads back the JSON body
 * posted to outdoor/list to check the first-page query. The second checks that the module asks for
 * five records and shows no create actions. The third makes the signed-in profile a field-work
 * admin before opening the module, so its trace button starts the all-traces screen. The find
 * helper locates the list's RecyclerView by walking the view tree, not by id.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * gct://outdoor/realList: the list fed at POST "outdoor/list" shows its records (title, customer, author, place) and the
 * first-page query the screen sent. gct://outdoor/list (the field-work module): an admin's 轨迹 opens 全部轨迹.
 */
@RunWith(RobolectricTestRunner.class)
public class OutdoorListJobTest {
    /**
     * Made fresh in setUp and stopped in tearDown; its server field is read to inspect the
     * requests the screens sent.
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
    public void showsTheFedRecordsAfterTheFirstPageQuery() throws Exception {
        // Two items with distinct titles, customers, authors and places; total is set to 2, the
        // same as the number of items.
        session.put("/outdoor/list", "{\"total\":2,\"items\":["
                + "{\"id\":11,\"title\":\"拜访客户\",\"customer\":\"北方建材\",\"place\":\"东湖路1号\",\"createdAt\":1600000000000,"
                + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":12,\"title\":\"设备巡检\",\"customer\":\"南方机电\",\"place\":\"西山路2号\",\"createdAt\":1600003600000,"
                + "\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        Activity list = SignedInSession.open("gct://outdoor/realList");
        assertTrue(list instanceof OutdoorListActivity);
        RecyclerView records = find(list.getWindow().getDecorView());
        // Waits until both records reached the adapter before the list is laid out and read.
        assertTrue(SignedInSession.await(() -> records.getAdapter().getItemCount() == 2));
        // app_toolbar's search_src_text (a bare wrap_content View) takes the window's height, so the list is laid out here
        records.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        records.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(records));
        // The place is checked together with its 地址 prefix, so the row must render the label and
        // the value as one text.
        assertTrue(shown, shown.contains("拜访客户") && shown.contains("北方建材") && shown.contains("Han Meimei")
                && shown.contains("设备巡检") && shown.contains("地址 西山路2号"));
        // The empty-list text must be absent from the whole screen once records arrived.
        assertFalse(SignedInSession.text(list).contains("暂无外勤记录"));
        // The recorded request body for outdoor/list, read back as a JSON object, is the
        // first-page query the screen sent.
        JsonObject query = session.server.get("/outdoor/list").getAsJsonObject();
        assertEquals(query.toString(), 0, query.get("type").getAsInt());
        // The first page starts at offset 0 and asks for PAGE_SIZE records; the constant is read
        // from the activity, so the check follows it.
        assertEquals(0, query.get("offset").getAsInt());
        assertEquals(OutdoorListActivity.PAGE_SIZE, query.get("limit").getAsInt());
        assertEquals("外勤", list.getTitle().toString());
    }

    @Test
    public void moduleShowsTheRecentPlansAndRecords() throws Exception {
        // Plans and records are stamped with the current time; the first plan ends one hour
        // (3600000 ms) after it starts, the second two hours.
        long now = System.currentTimeMillis();
        session.put("/outdoorPlan/list", "{\"total\":2,\"items\":["
                + "{\"id\":\"p1\",\"title\":\"拜访 Acme\",\"startAt\":" + now + ",\"endAt\":" + (now + 3600000) + "},"
                + "{\"id\":\"p2\",\"title\":\"拜访 Globex\",\"startAt\":" + now + ",\"endAt\":" + (now + 7200000) + "}]}");
        session.put("/outdoor/list", "{\"total\":2,\"items\":["
                + "{\"id\":11,\"title\":\"拜访客户\",\"place\":\"东湖路1号\",\"createdAt\":" + now + ",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":12,\"title\":\"设备巡检\",\"place\":\"西山路2号\",\"createdAt\":" + now + ",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]}");
        Activity module = SignedInSession.open("gct://outdoor/list");
        assertTrue(module instanceof com.pelvara.app.oa.outdoor.ODModuleActivity);
        // The wait covers one string from each feed, the last record and the last plan; the other
        // strings are checked on the text read afterwards.
        assertTrue(SignedInSession.text(module), SignedInSession.await(() -> SignedInSession.text(module).contains("设备巡检")
                && SignedInSession.text(module).contains("拜访 Globex")));
        String shown = SignedInSession.text(module);
        // Neither create label may appear on the module for this user.
        assertTrue(shown, shown.contains("拜访 Acme") && shown.contains("拜访客户") && shown.contains("地址 西山路2号")
                && shown.contains("Han Meimei") && !shown.contains("新建计划") && !shown.contains("发起外勤"));
        // The module's request for records asks for a limit of 5, unlike the list screen's
        // PAGE_SIZE.
        assertEquals(5, session.server.get("/outdoor/list").getAsJsonObject().get("limit").getAsInt());
    }

    @Test
    public void adminOpensAllTraces() throws Exception {
        // a field-work admin: the profile carries role "5"
        com.pelvara.lib.account.model.Profile.ProfileBean me = com.pelvara.lib.account.model.Account.getInstance().getProfile();
        // roles becomes a list holding only "5" and is written back through update before the
        // module opens.
        me.roles = java.util.Arrays.asList("5");
        com.pelvara.lib.account.model.Account.getInstance().update(me);
        // Both feeds answer with no items, so the test relies only on the admin trace button.
        session.put("/outdoorPlan/list", "{\"total\":0,\"items\":[]}");
        session.put("/outdoor/list", "{\"total\":0,\"items\":[]}");
        Activity module = SignedInSession.open("gct://outdoor/list");
        // The click only records the intent on the module; SignedInSession.launch starts it on the
        // next line.
        module.findViewById(com.pelvara.app.oa.R.id.mFieldView).performClick();
        Activity traces = SignedInSession.launch(shadowOf(module).getNextStartedActivity());
        assertTrue(traces instanceof com.pelvara.app.oa.outdoor.moudle.fieldlocation.ODFieldLocationActivity);
        assertEquals("全部轨迹", traces.getTitle().toString());
        assertFalse(traces.isFinishing());
        // the week row of the all-traces page shows its days
        String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        // Today's day of month may show plain or zero-padded, e.g. 5 or 05, and either form
        // passes.
        assertTrue(SignedInSession.text(traces), SignedInSession.texts(traces.getWindow().getDecorView()).stream()
                .anyMatch(text -> text.equals(today) || text.equals(String.format("%02d", Integer.parseInt(today)))));
    }

    /**
     * Depth-first search that checks a view before its children and returns the first RecyclerView
     * met, or null when there is none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof test in the loop condition keeps a plain View from being cast to
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
