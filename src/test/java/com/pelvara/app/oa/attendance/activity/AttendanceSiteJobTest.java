/*
 * Drives the attendance site screens end to end through a SignedInSession whose server answers
 * canned JSON per path. setUp loads an admin attendance login and a two-site list before any
 * screen starts, so every test begins signed in with sites s1 and s2, and tearDown stops the
 * session. Each test moves between screens by taking the intent the previous screen started and
 * handing it to SignedInSession.launch, so the order of taps and launches follows the app's own
 * navigation. laidOut waits for a list's adapter to reach a row count, then measures and lays out
 * the list so its rows exist as child views.
 */
package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "考勤管理" → "考勤地点": a listed site opens its edit screen, the distance picker offers the ten ranges and the
 * chosen one is saved (PUT) with the site's id; the add menu opens the create screen, which without a position yet
 * answers "定位中，请稍后" and sends nothing. The punch reminder screen offers to punch now.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceSiteJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // An admin attendance login with token kq-1 and company c1; the settings and site screens
        // below are reached with it.
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\",\"company_id\":\"c1\"}");
        // Two sites in list order: row 0 is s1 at 300 metres and row 1 is s2 at 500, and the tests
        // pick rows by that order.
        session.put("/kaoqin/api/admin/site", "{\"site_list\":[{\"id\":\"s1\",\"site\":\"总部大楼\",\"allow_distance\":\"300\",\"latitude\":39.90882,\"longitude\":116.39747},"
                + "{\"id\":\"s2\",\"site\":\"上海分部\",\"allow_distance\":\"500\",\"latitude\":31.2304,\"longitude\":121.4737}]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void siteIsEditedWithPickedDistanceAndCreateWaitsForPosition() throws Exception {
        // The settings screen is started directly here, while the long-press test reaches it from
        // the punch screen.
        Activity settings = SignedInSession.launch(AttendanceSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceSettingActivity.class));
        settings.findViewById(R.id.tv_loaction).performClick();
        // Robolectric only records started intents, so each next screen has to be launched from
        // the intent the previous one started.
        Activity sites = SignedInSession.launch(shadowOf(settings).getNextStartedActivity());
        // Waits for both sites, then lays out the list so getChildAt returns row views.
        RecyclerView list = laidOut(sites, R.id.recyclerview, 2);

        list.getChildAt(0).performClick();
        Activity edit = SignedInSession.launch(shadowOf(sites).getNextStartedActivity());
        assertEquals("编辑考勤地点", edit.getTitle().toString());
        assertEquals("总部大楼", ((TextView) edit.findViewById(R.id.tv_site)).getText().toString());
        // The distance shows as the stored allow_distance with 米 appended, so "300" becomes 300米.
        assertEquals("300米", ((TextView) edit.findViewById(R.id.tv_distance)).getText().toString());

        edit.findViewById(R.id.rl_distance).performClick();
        // The picker is started for a result and carries the current choice's index: 300米 is index
        // 2 of the ten ranges.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("position", -1));
        Activity distances = SignedInSession.launch(pick);
        RecyclerView ranges = laidOut(distances, R.id.mRecyclerView, 10);
        String shown = String.join("\n", SignedInSession.texts(ranges));
        assertTrue(shown, shown.contains("100米") && shown.contains("500米"));
        // Row 4 is 500米. Picking it finishes the picker, and the result is then handed back to the
        // edit screen by hand because Robolectric does not deliver it.
        ranges.getChildAt(4).performClick();
        assertTrue(distances.isFinishing());
        shadowOf(edit).receiveResult(pick, shadowOf(distances).getResultCode(), shadowOf(distances).getResultIntent());
        assertEquals("500米", ((TextView) edit.findViewById(R.id.tv_distance)).getText().toString());

        // Saving sends the edited site, and the screen closes only after the request is answered,
        // hence the await.
        edit.findViewById(R.id.tv_add_site).performClick();
        assertTrue(SignedInSession.await(edit::isFinishing));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The site path now reads back as the body that was sent, so its id s1 shows that the
        // existing site was edited rather than a new one created.
        JsonObject sent = session.server.get("/kaoqin/api/admin/site").getAsJsonObject();
        assertEquals(sent.toString(), "s1", sent.get("id").getAsString());
        assertEquals(sent.toString(), "500", sent.get("allow_distance").getAsString());
        assertEquals(sent.toString(), "总部大楼", sent.get("site").getAsString());

        // The add menu item on the site list opens the create screen, which has a different title
        // from the edit screen.
        shadowOf(sites).clickMenuItem(R.id.add);
        Activity create = SignedInSession.launch(shadowOf(sites).getNextStartedActivity());
        assertEquals("添加考勤地点", create.getTitle().toString());
        // With no position fixed yet, the save is refused with a toast. The screen stays open and
        // its button stays enabled, so the user can tap again.
        create.findViewById(R.id.tv_add_site).performClick();
        assertEquals("定位中，请稍后", ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing() && create.findViewById(R.id.tv_add_site).isEnabled());
        // what the last tap posted runs, as on a device: ButterKnife's click guard, which is static, is let go again
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void offWorkReminderOffersToPunch() throws Exception {
        // isStart false selects the off-work reminder message.
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), AttendanceAlertActivity.class).putExtra("isStart", false);
        Activity alert = SignedInSession.launch(alarm);
        // The reminder appears as a dialog as soon as the screen starts, without a tap.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已经下班了，别忘了考勤打卡哦", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the reminder and starts the punch screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SignedInSession.await(alert::isFinishing));
        assertEquals(AttendanceActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen's list once it holds the expected number of rows, laid out on a phone-sized area. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void longPressOnASiteDeletesOnlyIt() throws Exception {
        // This test goes through the punch screen, so the login and the arrangement both carry now
        // as their timestamp, and the arrangement has no time slots.
        long now = System.currentTimeMillis();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\",\"company_id\":\"c1\",\"timestamp\":" + now + "}");
        session.put("/kaoqin/api/interval/info_ex", "{\"timestamp\":" + now + ",\"code\":\"0\",\"time_info\":[]}");
        Activity punch = SignedInSession.open("gct://kaoqin/sign"); // the punch screen; its admin bar's 考勤管理
        View manage = punch.findViewById(R.id.mManageAttend);
        // Waits until the management entry is visible before tapping it.
        assertTrue(SignedInSession.await(manage::isShown));
        SignedInSession.tap(manage);
        Activity settings = SignedInSession.launch(shadowOf(punch).getNextStartedActivity());
        SignedInSession.tap(settings.findViewById(R.id.tv_loaction));
        Activity sites = SignedInSession.launch(shadowOf(settings).getNextStartedActivity());
        RecyclerView list = sites.findViewById(R.id.recyclerview);
        // The list is not measured by hand here. The phone-sized qualifier gives the window a real
        // layout, so row positions in the window can be read.
        assertTrue(SignedInSession.await(() -> list.getChildCount() == 2));
        // a finger held on the first place for a second, then lifted
        View row = list.getChildAt(0);
        // Finds the row's centre in window coordinates. Both touch events use it, so the press and
        // the lift land on the same row.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent press = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        row.getRootView().dispatchTouchEvent(press);
        // Advancing the main looper by one second while the press is down lets the long-press
        // timeout fire, as a held finger would.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.MotionEvent lift = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0);
        row.getRootView().dispatchTouchEvent(lift);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The long press opens a dialog that offers 删除.
        assertTrue(SignedInSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("删除"));
        // Drains every intent the site list started and fails if any of them opened the edit
        // screen, so the long press did not also count as a tap.
        for (Intent started; (started = shadowOf(sites).getNextStartedActivity()) != null; ) { // no edit screen
            assertTrue(started.toString(), started.getComponent() == null
                    || !AttendanceSiteCreateOrEditActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        SignedInSession.tap(SignedInSession.withText(offer.getWindow().getDecorView(), "删除"));
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() != offer)); // its confirm, once the press shows
        // The confirm dialog is a MaterialDialog, and its positive action sends the delete.
        SignedInSession.tap(((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE));
        // After the delete, only s2 (上海分部) is left in the list.
        assertTrue(SignedInSession.await(() -> list.getChildCount() == 1 && SignedInSession.texts(list).contains("上海分部")));
        // The delete is confirmed by a recorded request to the site path whose text contains
        // id=s1.
        assertTrue(session.server.requests("/kaoqin/api/admin/site").stream().anyMatch(q -> q.contains("id=s1")));
    }

    /**
     * Waits until the adapter holds count rows, then measures and lays out the list at 1080 by
     * 1920 pixels so its rows become child views.
     */
    private static RecyclerView laidOut(Activity screen, int id, int count) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
