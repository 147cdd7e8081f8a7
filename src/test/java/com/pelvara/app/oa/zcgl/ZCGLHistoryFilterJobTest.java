package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.lib.sdk.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Assets, the history's filter (gct://zcgl/list → history → search): the structure row opens the category picker
 * fed by asset/itemSpecific/strucGet, the date row opens the date screen, which refuses an end before the start;
 * with a category and an end date the records are asked again from asset/record with itemSpecificId and updateEnd.
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLHistoryFilterJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/asset/itemSpecific/strucGet", "{\"itemSpecificStruc\":[{\"id\":\"c1\",\"name\":\"Computers\"},"
                + "{\"id\":\"c2\",\"name\":\"Office\"}]}");
        session.put("/asset/itemSpecific/nameBelongTo", "[\"Laptop\",\"Monitor\"]");
        session.put("/asset/store/query/allStore", "{\"amount\":\"0\",\"inAmount\":\"0\",\"materials\":[]}");
        session.put("/asset/record", "{\"items\":[]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static RecyclerView shown(View root, int atLeast) throws InterruptedException {
        RecyclerView list = root.findViewById(R.id.recycler);
        assertTrue(SignedInSession.await(() -> texts(list) != null && list.getAdapter().getItemCount() >= atLeast));
        return list;
    }

    /** The rows' texts after a layout pass (the filter's list sits in a popup that nothing lays out). */
    private static List<String> texts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter() == null ? null : SignedInSession.texts(list);
    }

    /** Opens the time picker of a field of the date screen and confirms it, a year earlier when asked. */
    private static void pickDate(Activity dates, int field, boolean yearBefore) throws InterruptedException {
        pastDebounce();
        dates.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (yearBefore) {
            AbstractWheel years = picker.findViewById(R.id.year_wheel);
            years.setCurrentItem(years.getCurrentItem() - 1);
        }
        picker.findViewById(R.id.positive_btn).performClick();
    }

    /** The date fields share one listener that drops a second click within 600 ms. */
    private static void pastDebounce() throws InterruptedException {
        Thread.sleep(650);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void filterByCategoryAndEndDateAsksTheRecordsAgain() throws Exception {
        Activity list = SignedInSession.open("gct://zcgl/list");
        shadowOf(list).clickMenuItem(R.id.history);
        Activity history = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        assertEquals(ZCGLHistoryActivity.class, history.getClass());
        assertTrue(SignedInSession.await(() -> session.server.get("/asset/record") != null));
        for (int i = 0; i < 10; i++) { // the filter's structure answer
            SignedInSession.await(() -> true);
            Thread.sleep(20);
        }

        shadowOf(history).clickMenuItem(R.id.search);
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = shown(filter.getContentView(), 7);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(Arrays.asList("操作时间", "物品分类", "物品名称")));

        // the category, tapped in the popup as drawn: the picker lists the structure's two leaves
        rows.requestLayout();
        SignedInSession.tap(rows.findViewHolderForAdapterPosition(3).itemView);
        Activity struc = SignedInSession.launch(shadowOf(history).getNextStartedActivity());
        assertEquals(SelectStrucActivity.class, struc.getClass());
        RecyclerView leaves = shown(struc.getWindow().getDecorView(), 2);
        assertEquals(Arrays.asList("Computers", "Office"), SignedInSession.texts(leaves));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the window's frame
        SignedInSession.tap(leaves.findViewHolderForAdapterPosition(1).itemView); // a finger at the row's centre
        assertTrue(struc.isFinishing());
        assertTrue(SignedInSession.await(() -> texts(rows).contains("Office")));

        // the date: an end a year before the start is refused and the screen stays
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity dates = SignedInSession.launch(shadowOf(history).getNextStartedActivity());
        assertEquals(ZCGLSelectDateActivity.class, dates.getClass());
        pickDate(dates, R.id.tv_start_time, false);
        pickDate(dates, R.id.tv_end_time, true);
        String end = ((TextView) dates.findViewById(R.id.tv_end_time)).getText().toString();
        shadowOf(dates).clickMenuItem(R.id.tv_right);
        assertEquals("开始时间不能早于结束时间", ShadowToast.getTextOfLatestToast());
        assertFalse(dates.isFinishing());
        // the start cleared: only an end bound, shown as "早于" the end
        pastDebounce();
        dates.findViewById(R.id.tv_start_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_btn).performClick();
        shadowOf(dates).clickMenuItem(R.id.tv_right);
        assertTrue(dates.isFinishing());
        assertTrue(SignedInSession.await(() -> texts(rows).contains("早于" + end)));

        filter.getContentView().findViewById(R.id.tvSure).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("/asset/record").getAsJsonObject().has("itemSpecificId")));
        JsonObject asked = session.server.get("/asset/record").getAsJsonObject();
        assertEquals("c2", asked.get("itemSpecificId").getAsString());
        assertEquals(end, DateUtils.formatDate(asked.get("updateEnd").getAsString()));
        assertFalse(asked.has("updateStart"));
        assertEquals(0, asked.get("offset").getAsInt());
    }
}
