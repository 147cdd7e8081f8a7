/*
 * Drives the customer list's filter popup under Robolectric against a stubbed server owned by a
 * signed-in session, covering the time-range row and a text condition row end to end. Each test
 * seeds the responses the list needs, opens it, and waits until the first page query carries an
 * offset. It then clicks through the popup, the screens the popup starts and back to the popup's
 * confirm button, and checks what the server received. pause spaces clicks so the app's click
 * throttle does not drop them, and the popup is reached by reflection on the list's controller.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.wheel.AbstractWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * A time filter of the customer list (gct://crm/customer, filter button, row "录入时间"), set by the user's default scene
 * of crm/preference/scene/customer/feed/my: SelectTimeActivity shows the scene's start and end; a start after the end
 * is refused with "开始时间不能早于结束时间" and the screen stays; a valid range goes back to the filter and, confirmed,
 * is posted to customer/web/filter/my.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmFilterTimeJobTest {
    /**
     * A fresh session for each test; it owns the stubbed server that tests seed with put and read
     * back through server.get.
     */
    private SignedInSession session;

    /**
     * Runs before each test, so no stubbed response or stored state carries over from the other
     * test.
     */
    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // Stops the session and its server after each test, also when an assertion failed, so the
        // next test starts its own.
        session.stop();
    }

    /**
     * Turns a wall-clock time in the JVM's default zone into epoch milliseconds, the form the
     * scene stores its createdAt range in and the form the filter posts back; the label assertions
     * only hold if the screens format in that same zone.
     */
    private static long millis(int year, int month, int day, int hour, int minute) {
        return LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Clicks go through one per 600 ms. */
    private static void pause() throws InterruptedException {
        // Advances the main looper's clock by 700 ms, past the 600 ms window, so posted and
        // delayed callbacks run before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Real time passes as well, for any throttle or background work measured against the
        // system clock rather than the looper's.
        Thread.sleep(700);
    }

    /** The filter popup of the list's filter button (Robolectric keeps no record of a drop-down popup). */
    private static PopupWindow shownPopup(Activity list) throws Exception {
        // Both field names must match the app's private fields exactly, or getDeclaredField throws
        // NoSuchFieldException and the test fails here.
        java.lang.reflect.Field controllerField = CustomerListActivity.class.getDeclaredField("filterController");
        controllerField.setAccessible(true);
        Object controller = controllerField.get(list);
        // The lookup uses the controller's runtime class, and getDeclaredField does not search
        // superclasses, so filterWindow must be declared on that exact class.
        java.lang.reflect.Field windowField = controller.getClass().getDeclaredField("filterWindow");
        windowField.setAccessible(true);
        return (PopupWindow) windowField.get(controller);
    }

    /** Moves the year of the picker a time label opens by one and confirms it. */
    private static void nextYear(TextView label) throws InterruptedException {
        // Waits out the throttle first, because the label click would otherwise fall within the
        // window of the previous click.
        pause();
        label.performClick();
        // The picker is taken as the latest dialog, so it must be the one this label click has
        // just opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        AbstractWheel years = picker.findViewById(R.id.year_wheel);
        // One item further on the year wheel; the callers expect this to raise the label's year by
        // exactly one.
        years.setCurrentItem(years.getCurrentItem() + 1);
        // Confirming writes the picked time back into the label that opened the picker.
        picker.findViewById(R.id.positive_btn).performClick();
    }

    @Test
    public void sceneRangeIsShownAndAReversedOneRefused() throws Exception {
        // The scene's range in epoch millis; the scene JSON below joins start and end as
        // "start,end".
        long start = millis(2026, 11, 1, 9, 30);
        long end = millis(2026, 11, 30, 18, 0);
        // Stubs the responses the list fetches while it opens; the rule feed carries no field
        // items.
        session.put("crm/package/tourc", "1");
        session.put("crm/customer/rule/feed", "{\"fieldItems\":[],\"isRetentionFall\":0,\"isRetentionFallComment\":0}");
        // The only scene is marked default, so its createdAt range becomes the list's active
        // filter and the first query uses it.
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":[{\"id\":2,\"name\":\"November\",\"isDefault\":1,"
                + "\"scene\":{\"items\":{\"createdAt\":\"" + start + "," + end + "\"}}}]}");
        // Serves the first page; the same key later holds the filter body the list posts, which
        // the assertions read back.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\"},{\"id\":2,\"name\":\"Contoso North\"}]}");
        Activity list = SignedInSession.open("gct://crm/customer");
        // the first page is queried once the scenes have arrived and the default one is applied
        assertTrue(SignedInSession.await(() -> session.server.get("customer/web/filter/my").getAsJsonObject().has("offset")));
        pause();
        ((View) list.findViewById(R.id.btn_filter).getParent()).performClick();
        PopupWindow popup = shownPopup(list);
        RecyclerView rows = popup.getContentView().findViewById(R.id.rv_filter_list);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // The rows are created and bound by hand through the adapter instead of being read from
        // laid-out children, so the time row is found even if the popup has not been laid out; the
        // loop stops at the first row whose texts include the time label.
        View created = null;
        for (int i = 0; i < adapter.getItemCount() && created == null; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (SignedInSession.texts(row.itemView).contains("录入时间")) created = row.itemView;
        }
        // On failure the message shows the row's texts; the row must show both ends to the minute,
        // joined by the 至 separator.
        assertTrue(SignedInSession.texts(created).toString(), SignedInSession.texts(created).contains("2026-11-01 09:30至2026-11-30 18:00"));
        created.performClick();
        // Robolectric only records the started intent, so SelectTimeActivity is launched by hand
        // from it.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SelectTimeActivity.class.getName(), next.getComponent().getClassName());
        Activity select = SignedInSession.launch(next);
        assertEquals("录入时间", select.getTitle().toString());
        TextView from = select.findViewById(R.id.tv_start_time);
        TextView to = select.findViewById(R.id.tv_end_time);
        // The screen opens on the scene's range rather than on a default range.
        assertEquals("2026-11-01 09:30", from.getText().toString());
        assertEquals("2026-11-30 18:00", to.getText().toString());

        // a start a year later than the end is refused and the screen stays
        nextYear(from);
        // The start now has the later year while the end keeps the earlier one, so the start lies
        // after the end.
        assertEquals("2027-11-01 09:30", from.getText().toString());
        // tv_right is the menu's confirm action; the refusal shows a toast and leaves the activity
        // running.
        shadowOf(select).clickMenuItem(R.id.tv_right);
        assertEquals("开始时间不能早于结束时间", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // the end a year later too: accepted, and the confirmed filter posts the new range
        nextYear(to);
        // Both ends now share the later year, so the start is before the end again.
        assertEquals("2027-11-30 18:00", to.getText().toString());
        shadowOf(select).clickMenuItem(R.id.tv_right);
        // Accepting finishes the screen and hands the range back to the popup, which still has to
        // be confirmed before anything is posted.
        assertTrue(select.isFinishing());
        // The expected createdAt value: the new range in epoch millis, joined with a comma in the
        // same "start,end" form as the scene.
        String range = millis(2027, 11, 1, 9, 30) + "," + millis(2027, 11, 30, 18, 0);
        // Only the popup's confirm posts the filter; until then the server still holds the earlier
        // page query.
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        // Polled, because the post happens after the click returns.
        assertTrue(SignedInSession.await(() -> range.equals(session.server.get("customer/web/filter/my").getAsJsonObject()
                .getAsJsonObject("items").get("createdAt").getAsString())));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void filterAndSortOpenTheirOwnPopupsByFinger() throws Exception {
        session.put("crm/package/tourc", "1");
        session.put("crm/customer/rule/feed", "{\"fieldItems\":[],\"isRetentionFall\":0,\"isRetentionFallComment\":0}");
        // A default scene with no conditions, so the first query carries no time range.
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":[{\"id\":1,\"name\":\"All\",\"isDefault\":1,\"scene\":{\"items\":{}}}]}");
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\"}]}");
        Activity list = SignedInSession.open("gct://crm/customer");
        assertTrue(SignedInSession.await(() -> session.server.get("customer/web/filter/my").getAsJsonObject().has("offset")));
        pause();
        // Goes through the session's tap helper instead of performClick, as the test name says.
        SignedInSession.tap(list.findViewById(R.id.btn_filter)); // 筛选, in its own parent
        PopupWindow popup = shownPopup(list);
        assertTrue(popup.isShowing());
        RecyclerView rows = popup.getContentView().findViewById(R.id.rv_filter_list);
        View[] nameRow = new View[1]; // 客户名称, a text condition
        // Reads the laid-out children and polls, since the popup lays its rows out after it is
        // shown; the one-element array lets the lambda hand the row out.
        boolean found = SignedInSession.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (SignedInSession.texts(rows.getChildAt(i)).contains("客户名称")) nameRow[0] = rows.getChildAt(i);
            }
            return nameRow[0] != null;
        });
        // On failure the message reports the child count, the list height and every text shown.
        assertTrue(rows.getChildCount() + " rows, " + rows.getHeight() + "px: " + SignedInSession.texts(rows), found);
        SignedInSession.tapRow(nameRow[0]);
        // The text condition starts an input screen, launched by hand from the recorded intent.
        Activity input = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        ((android.widget.EditText) input.findViewById(R.id.et_content)).setText("North");
        // Confirming the input through its menu item returns the value to the popup.
        SignedInSession.tap(SignedInSession.menuItem(input, R.id.tv_right));
        SignedInSession.tap(popup.getContentView().findViewById(R.id.btn_confirm));
        // The posted body must carry the typed value as a JSON string.
        assertTrue(SignedInSession.await(() -> session.server.get("customer/web/filter/my").toString().contains("\"North\"")));

        // Waits out the throttle left by the popup's confirm tap before the sort button is tapped.
        pause();
        SignedInSession.tap(list.findViewById(R.id.btn_sort)); // 排序 opens the sort popup, not 附近
        // The sort button starts no activity.
        assertTrue(shadowOf(list).getNextStartedActivity() == null);
        java.lang.reflect.Field sortField = CustomerListActivity.class.getDeclaredField("sortController");
        sortField.setAccessible(true);
        Object sort = sortField.get(list);
        boolean shown = false;
        // No field name of the sort controller is relied on: every declared field holding a
        // PopupWindow is checked, and one showing is enough.
        for (java.lang.reflect.Field f : sort.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(sort) instanceof PopupWindow) shown |= ((PopupWindow) f.get(sort)).isShowing();
        }
        assertTrue(shown);
    }
}
