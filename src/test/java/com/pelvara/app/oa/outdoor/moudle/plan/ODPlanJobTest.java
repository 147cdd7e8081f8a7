/*
 * Drives the outdoor plan calendar and its new-plan form end to end under Robolectric against a
 * SignedInSession. The session's server both answers requests seeded with put and records the
 * bodies the app sends, which get reads back. The single test seeds two plans for now and waits
 * until the calendar's data util reports both for today. It then creates two plans: the first
 * through the calendar's menu item 1, the second through the create route. The empty-title refusal
 * is checked on the first pass only, and the posted body on each pass.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://visitPlan/canlendar: the calendar asks "outdoorPlan/list" for the user's plans; its "新建" opens the new-plan
 * form (as gct://visitPlan/create does), which refuses a plan without a title and sends each titled plan to "outdoorPlan".
 */
@RunWith(RobolectricTestRunner.class)
public class ODPlanJobTest {
    /**
     * A fresh session per test, created in setUp and stopped in tearDown, so seeded and recorded
     * server data does not carry over between tests.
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

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree has none; the form's title field is taken to be that first one.
     */
    private static EditText firstEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void plansAreCreatedFromTheCalendar() throws Exception {
        // Both seeded plans start at the current time so they fall on today's date in the calendar
        // query; their ends are 60000 and 120000 ms later.
        long now = System.currentTimeMillis();
        session.put("/outdoorPlan/list", "{\"total\":2,\"items\":["
                + "{\"id\":\"p1\",\"title\":\"拜访 Initech 公司\",\"createdBy\":7,\"startAt\":" + now + ",\"endAt\":" + (now + 60000) + "},"
                + "{\"id\":\"p2\",\"title\":\"拜访 Umbrella 公司\",\"createdBy\":7,\"startAt\":" + now + ",\"endAt\":" + (now + 120000) + "}]}");
        Activity calendar = SignedInSession.open("gct://visitPlan/canlendar");
        assertTrue(calendar instanceof ODPlanActivity);
        // the day list of the calendar draws the current user's plans of the selected day
        Calendar today = Calendar.getInstance();
        assertTrue(SignedInSession.await(() -> {
            // The list can arrive after the screen opens, so await retries until both seeded plans
            // are reported; any other size keeps it waiting until await returns false.
            List<ODPlanModel> plans = ODPlanDataUtil.getInstance().getPlansByDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH), null);
            return plans != null && plans.size() == 2;
        }));

        String[] titles = {"拜访 Acme 公司", "拜访 Globex 公司"};
        for (int i = 0; i < titles.length; i++) {
            final ODPlanNewActivity form;
            // The first pass enters through the calendar's menu item 1 and the second through the
            // route, so both entry points are shown to reach the same form.
            if (i == 0) {
                shadowOf(calendar).clickMenuItem(1);
                form = (ODPlanNewActivity) SignedInSession.launch(shadowOf(calendar).getNextStartedActivity());
            } else {
                form = (ODPlanNewActivity) SignedInSession.open("gct://visitPlan/create"); // the route opens it too
            }
            assertEquals("新建计划", form.getTitle().toString());
            // Only on the first pass: saving an untitled form must toast the title prompt and send
            // nothing, so get on "/outdoorPlan" still returns null.
            if (i == 0) {
                shadowOf(form).clickMenuItem(1);
                assertTrue(SignedInSession.await(() -> "请输入计划标题".equals(ShadowToast.getTextOfLatestToast())));
                assertNull(session.server.get("/outdoorPlan"));
            }
            firstEdit(form.getWindow().getDecorView()).setText(titles[i]);
            // With a title set, menu item 1 saves; the form finishing and the success toast are
            // awaited separately because both follow the server reply.
            shadowOf(form).clickMenuItem(1);
            assertTrue(SignedInSession.await(form::isFinishing));
            assertTrue(SignedInSession.await(() -> "计划已创建".equals(ShadowToast.getTextOfLatestToast())));
            // On the second pass this must be the newer body, which the title check confirms,
            // since titles[1] differs from the first plan's.
            JsonObject sent = session.server.get("/outdoorPlan").getAsJsonObject();
            assertEquals(titles[i], sent.get("title").getAsString());
            // The times are filled in by the form itself; the sent end must be strictly after the
            // start, and the whole body is printed if not.
            assertTrue(sent.toString(), sent.get("endAt").getAsLong() > sent.get("startAt").getAsLong());
        }
    }
}
