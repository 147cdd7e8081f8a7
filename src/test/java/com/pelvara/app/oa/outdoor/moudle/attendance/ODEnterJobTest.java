/*
 * Drives the field-work entry, plan detail and plan or record relate screens against canned server
 * replies, with each test on its own signed-in session. Screens are opened by deep link or
 * launched from the intent an earlier screen started, so one test can follow the hand-off from
 * plan detail through the entry screen to sign-in. Edit and delete are reached through the plan's
 * 更多 popup. The two relate pickers are read after a forced layout, and their result is caught as
 * an AssociateEvent on the default EventBus by a Picked receiver that is registered only around
 * the confirming menu tap.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/**
 * gct://outdoor/create shows the field-work entries (sign in, in/out, plan) and hands the chosen one on as the
 * signIn / signInOut route; gct://visitPlan/detail shows a plan ("暂无地点" where it has no place) and its
 * "开始外勤" opens the entry screen related to that plan, without the plan entry, and one's own plan is deleted from
 * its 更多 after a confirm; gct://visitPlan/relate lists the
 * user's plans of the day to relate one (a second tap on a plan unselects it) and hands the chosen one back; relating
 * field-work records ("关联外勤") lists the user's records and hands back those still ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class ODEnterJobTest {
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
    public void entryRouteHandsOnTheChosenSignIn() throws Exception {
        Activity enter = SignedInSession.open("gct://outdoor/create");
        assertTrue(enter instanceof ODOutDoorEnterActivity);
        // Both the plan entry and the in/out entry must be visible before one of them is tapped.
        assertTrue(SignedInSession.await(() -> enter.findViewById(R.id.mOutPlan).getVisibility() == View.VISIBLE
                && enter.findViewById(R.id.mOutIn).getVisibility() == View.VISIBLE));
        assertEquals("返回", ((TextView) enter.findViewById(R.id.mCloseText)).getText().toString());

        // Choosing in/out starts ODAttendanceActivity with the route in the deep_link_uri extra
        // and closes the entry screen.
        enter.findViewById(R.id.mOutIn).performClick();
        Intent next = shadowOf(enter).getNextStartedActivity();
        assertEquals(ODAttendanceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gct://outdoor/signInOut", next.getStringExtra("deep_link_uri"));
        assertTrue(enter.isFinishing());
    }

    @Test
    public void planDetailStartsFieldWorkRelatedToThePlan() throws Exception {
        long now = System.currentTimeMillis();
        // p1 carries coordinate, place and poi; p2 carries none of them.
        session.put("/outdoorPlan/p1", "{\"id\":\"p1\",\"title\":\"拜访 Initech 公司\",\"content\":\"签合同\",\"createdBy\":7,"
                + "\"startAt\":" + now + ",\"endAt\":" + (now + 60000) + ",\"coordinate\":\"31.2304,121.4737\",\"place\":\"上海市黄浦区人民大道200号\",\"poi\":\"人民广场\"}");
        session.put("/outdoorPlan/p2", "{\"id\":\"p2\",\"title\":\"拜访 Umbrella 公司\",\"createdBy\":7,"
                + "\"startAt\":" + now + ",\"endAt\":" + (now + 120000) + "}");

        Activity second = SignedInSession.open("gct://visitPlan/detail?planId=p2");
        TextView poi = second.findViewById(R.id.poi);
        assertTrue(SignedInSession.await(() -> "拜访 Umbrella 公司".equals(((TextView) second.findViewById(R.id.text_view_work_title)).getText().toString())));
        // Because p2 has no place, the poi line falls back to "暂无地点".
        assertEquals("暂无地点", poi.getText().toString());

        Activity plan = SignedInSession.open("gct://visitPlan/detail?planId=p1");
        assertTrue(plan instanceof ODPlanDetailActivity);
        TextView title = plan.findViewById(R.id.text_view_work_title);
        assertTrue(SignedInSession.await(() -> "拜访 Initech 公司".equals(title.getText().toString())));
        assertEquals("人民广场", ((TextView) plan.findViewById(R.id.poi)).getText().toString());
        assertEquals("上海市黄浦区人民大道200号", ((TextView) plan.findViewById(R.id.address)).getText().toString());

        // The start button passes the plan on in the relateModel extra, which holds plan p1.
        plan.findViewById(R.id.mStartAttendButton).performClick();
        Intent related = shadowOf(plan).getNextStartedActivity();
        RelateModel model = (RelateModel) related.getSerializableExtra("relateModel");
        assertNotNull(model);
        assertEquals("p1", model.outdoorPlan.get(0).id);
        // The started intent is actually launched so the entry screen can be checked in its
        // plan-related state.
        Activity enter = SignedInSession.launch(related);
        assertTrue(SignedInSession.await(() -> enter.findViewById(R.id.mOutDoor).getVisibility() == View.VISIBLE));
        // When it is opened for a plan, the entry screen hides the plan entry.
        assertEquals(View.GONE, enter.findViewById(R.id.mOutPlan).getVisibility());

        enter.findViewById(R.id.mOutDoor).performClick();
        Intent signIn = shadowOf(enter).getNextStartedActivity();
        assertEquals(ODAttendanceActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in screen receives the relation under a different extra, od_relate, and it
        // still holds p1.
        assertEquals(model.outdoorPlan.get(0).id, ((RelateModel) signIn.getSerializableExtra("od_relate")).outdoorPlan.get(0).id);
    }

    @Test
    public void moreOnOnesOwnPlanOffersEditAndDelete() throws Exception {
        long now = System.currentTimeMillis();
        // Created by id 7, the same creator id that the plan list request sends in createdByIds.
        session.put("/outdoorPlan/p2", "{\"id\":\"p2\",\"title\":\"拜访 Umbrella 公司\",\"createdById\":7,"
                + "\"startAt\":" + now + ",\"endAt\":" + (now + 120000) + "}");
        Activity plan = SignedInSession.open("gct://visitPlan/detail?planId=p2");
        TextView title = plan.findViewById(R.id.text_view_work_title);
        assertTrue(SignedInSession.await(() -> "拜访 Umbrella 公司".equals(title.getText().toString())));
        SignedInSession.tap(SignedInSession.menuItem(plan, R.id.more));
        // The 更多 menu shows as a popup window; its content view is taken from the application's
        // latest popup so its item texts can be read and tapped.
        View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        java.util.List<String> offered = SignedInSession.texts(menu);
        assertTrue(offered.toString(), offered.contains("编辑") && offered.contains("删除"));
        SignedInSession.tap(SignedInSession.withText(menu, "编辑"));
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(plan).getNextStartedActivity()) != null)); // a list's tap lands once its press shows
        assertEquals(ODPlanNewActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void ownPlanIsDeletedFromMore() throws Exception {
        long now = System.currentTimeMillis();
        session.put("/outdoorPlan/p2", "{\"id\":\"p2\",\"title\":\"拜访 Umbrella 公司\",\"createdById\":7,"
                + "\"startAt\":" + now + ",\"endAt\":" + (now + 120000) + "}");
        Activity plan = SignedInSession.open("gct://visitPlan/detail?planId=p2");
        TextView title = plan.findViewById(R.id.text_view_work_title);
        assertTrue(SignedInSession.await(() -> "拜访 Umbrella 公司".equals(title.getText().toString())));
        SignedInSession.tap(SignedInSession.menuItem(plan, R.id.more));
        View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing 删除 opens a confirm dialog, and the delete runs only after its positive button
        // is tapped.
        SignedInSession.tap(SignedInSession.withText(menu, "删除"));
        String ask = plan.getString(R.string.od_plan_dialog_delete_content);
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog // once its press shows
                && SignedInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ask)));
        SignedInSession.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // Once the delete has gone through, the screen finishes with a 删除成功 toast.
        assertTrue(SignedInSession.await(plan::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the delete the server no longer holds p2.
        assertNull(session.server.get("/outdoorPlan/p2"));
    }

    @Test
    public void relatedPlanIsPickedFromTheDaysPlans() throws Exception {
        long now = System.currentTimeMillis();
        // Both plans start at the current time, so both fall on the day being listed.
        session.put("/outdoorPlan/list", "{\"total\":2,\"items\":["
                + "{\"id\":\"101\",\"title\":\"拜访 Initech 公司\",\"createdBy\":7,\"startAt\":" + now + ",\"endAt\":" + (now + 60000) + "},"
                + "{\"id\":\"102\",\"title\":\"拜访 Umbrella 公司\",\"createdBy\":7,\"startAt\":" + now + ",\"endAt\":" + (now + 120000) + "}]}");
        Activity relate = SignedInSession.open("gct://visitPlan/relate");
        assertTrue(relate instanceof ODPlanListActivity);
        RecyclerView list = relate.findViewById(R.id.mRecyclerView);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(list));
        assertTrue(shown, shown.contains("拜访 Initech 公司") && shown.contains("拜访 Umbrella 公司"));
        // The list request must filter by creator 7.
        assertEquals("7", session.server.get("/outdoorPlan/list").getAsJsonObject().get("createdByIds").getAsJsonArray().get(0).getAsString());

        // Row 0 is tapped twice, which selects and then unselects it, and row 1 is tapped once, so
        // only plan 102 should come back.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        Picked picked = new Picked();
        // Registered just before the commit tap because the event is posted during that tap and
        // handed to onEvent on the posting thread. Unregistering in finally keeps this receiver
        // off the shared default bus for later tests.
        EventBus.getDefault().register(picked);
        try {
            shadowOf(relate).clickMenuItem(R.id.commit);
        } finally {
            EventBus.getDefault().unregister(picked);
        }
        assertTrue(relate.isFinishing());
        // Exactly one event, carrying one plan: 102.
        assertEquals(1, picked.events.size());
        assertEquals(1, picked.events.get(0).getType().data.size());
        assertEquals("102", picked.events.get(0).getType().data.get(0).id);
    }

    @Test
    public void relatedRecordsArePickedFromTheUsersFieldWork() throws Exception {
        // Two records by the same creator, ids 11 and 12.
        session.put("/outdoor/list", "{\"total\":2,\"items\":["
                + "{\"id\":11,\"title\":\"拜访客户\",\"customer\":\"北方建材\",\"place\":\"东湖路1号\",\"createdAt\":1600000000000,"
                + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":12,\"title\":\"设备巡检\",\"customer\":\"南方机电\",\"place\":\"西山路2号\",\"createdAt\":1600003600000,"
                + "\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}}]}");
        // as a form's "关联外勤" row starts it from the form's screen (OutdoorAssociateType.onClick, enabled)
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        new OutdoorAssociateType().onClick(form, null, true);
        // The picker is launched from the intent that OutdoorAssociateType started on the host
        // activity.
        Activity pick = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        RecyclerView list = pick.findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(list));
        assertTrue(shown, shown.contains("拜访客户") && shown.contains("设备巡检"));
        // The list request must carry type 1.
        assertEquals(1, session.server.get("/outdoor/list").getAsJsonObject().get("type").getAsInt());

        TextView sum = pick.findViewById(R.id.sum_select);
        // Tapping rows 0 and 1 selects both (count 2); tapping row 0 again unselects it (count 1),
        // which leaves only record 12.
        tapRecord(list, 0);
        tapRecord(list, 1);
        assertEquals("已选择2个外勤", sum.getText().toString());
        tapRecord(list, 0);
        assertEquals("已选择1个外勤", sum.getText().toString());
        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        try {
            // Confirming with the ok item posts the still-selected records while Picked is
            // registered.
            shadowOf(pick).clickMenuItem(R.id.ok);
        } finally {
            EventBus.getDefault().unregister(picked);
        }
        assertTrue(pick.isFinishing());
        assertEquals(1, picked.events.get(0).getType().data.size());
        assertEquals("12", picked.events.get(0).getType().data.get(0).id);
    }

    /** Taps a record's row and lets the list rebind (each row ignores a second tap within 600 ms). */
    private static void tapRecord(RecyclerView list, int position) {
        // The click goes to the row's outdoor_item view, not to the row itself.
        list.getChildAt(position).findViewById(R.id.outdoor_item).performClick();
        // Uses the same 1080 by 1920 px bounds as the test's first layout, so the rebound rows
        // keep their positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Receives the relation the plan list hands back. */
    public static class Picked {
        /**
         * Every event received while registered, in arrival order; the tests read it after
         * unregistering.
         */
        final List<AssociateEvent> events = new ArrayList<>();

        /**
         * greenrobot EventBus 2 finds this handler by the method name onEvent and its parameter
         * type, so renaming it or making it non-public stops delivery.
         */
        public void onEvent(AssociateEvent event) {
            events.add(event);
        }
    }
}
