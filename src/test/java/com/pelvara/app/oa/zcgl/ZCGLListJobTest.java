/*
 * Three tests cover ZCGLListActivity: how it renders the first page of the allStore answer, that
 * the screen and its filter popup leave EventBus once destroyed, and how it handles a refused
 * refresh. Each test serves the structure and allStore answers before the screen opens, since the
 * screen asks for both on open. The EventBus test reads the private field searchPopWindow by
 * reflection. The refresh test makes the server refuse allStore and then calls onRefresh itself.
 */
package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Assets: gct://zcgl/list asks asset/store/query/allStore (a POST query: first page of 20) and lists the stored
 * items with the totals; an item with nothing available can't be taken out; tapping an item opens its batches; a refresh
 * the server refuses is told and ends the loading.
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLListJobTest {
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
    public void listsTheStoredItemsWithTotals() throws Exception {
        session.put("/asset/itemSpecific/strucGet", "{}");
        // Amounts and counts are strings. The projector has nothing available, which is what its
        // disabled out button is checked against.
        session.put("/asset/store/query/allStore", "{\"amount\":\"12500\",\"inAmount\":\"8000\",\"materials\":["
                + "{\"id\":\"m1\",\"name\":\"Laptop\",\"itemSpecificName\":\"Computers\",\"model\":\"T14\","
                + "\"store\":{\"id\":\"s1\",\"available\":\"3\",\"total\":\"5\",\"amount\":\"9000\"}},"
                + "{\"id\":\"m2\",\"name\":\"Projector\",\"itemSpecificName\":\"Office\",\"model\":\"X1\","
                + "\"store\":{\"id\":\"s2\",\"available\":\"0\",\"total\":\"2\",\"amount\":\"3500\"}}]}");
        Activity screen = SignedInSession.open("gct://zcgl/list");
        assertEquals(ZCGLListActivity.class, screen.getClass());
        TextView amount = screen.findViewById(R.id.tvAmount);
        // The total text is awaited first, so the answer has been applied before the list is read.
        assertTrue(SignedInSession.await(() -> amount.getText().toString().startsWith("资产总额 ")));
        // The query asks for the first page, offset 0.
        assertEquals(0, session.server.get("/asset/store/query/allStore").getAsJsonObject().get("offset").getAsInt());

        RecyclerView list = screen.findViewById(R.id.pull_refresh_list);
        // A MeasureSpec value of 0 is mode UNSPECIFIED, so the list takes whatever height its rows
        // ask for.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Laptop") && shown.contains("Projector"));
        // "库存 3" comes from the laptop's available count, and "总数 2" from the projector's total.
        assertTrue(shown.toString(), shown.contains("库存 3") && shown.contains("总数 2"));
        // nothing of the projector available: its "out" is disabled
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOut).isEnabled());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvOut).isEnabled());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Only the started Intent's target class is checked; the batches screen itself is not
        // launched.
        assertEquals(ZCGLList2Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedListAndItsFilterStopTakingThePickersResults() throws Exception {
        session.put("/asset/itemSpecific/strucGet", "{}");
        session.put("/asset/store/query/allStore", "{\"amount\":\"0\",\"inAmount\":\"0\",\"materials\":[]}");
        // An ActivityController lets the test drive the screen through pause, stop and destroy in
        // that order.
        ActivityController<ZCGLListActivity> controller = Robolectric.buildActivity(ZCGLListActivity.class,
                SignedInSession.link("gct://zcgl/list")).setup();
        controller.pause().stop().destroy();
        // The popup field is found by its name; if that name changes, getDeclaredField throws
        // NoSuchFieldException and the test fails.
        Field popup = ZCGLListActivity.class.getDeclaredField("searchPopWindow");
        popup.setAccessible(true);
        // The popup registers with EventBus on its own, so both it and the screen are checked;
        // either one still on the bus would keep taking picker results after the screen is gone.
        assertFalse(EventBus.getDefault().isRegistered(popup.get(controller.get())));
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void aRefreshThatFailsSaysSoAndEndsTheLoading() throws Exception {
        session.put("/asset/itemSpecific/strucGet", "{}");
        session.put("/asset/store/query/allStore", "{\"amount\":\"0\",\"inAmount\":\"0\",\"materials\":[]}");
        ZCGLListActivity screen = (ZCGLListActivity) SignedInSession.open("gct://zcgl/list");
        TextView amount = screen.findViewById(R.id.tvAmount);
        assertTrue(SignedInSession.await(() -> amount.getText().toString().startsWith("资产总额 ")));

        // The refusal is set up after the first answer, so only the refresh fails; its message is
        // the text the toast must show.
        session.server.refuse("/asset/store/query/allStore", "500", "资产查询失败");
        CustomSwipeRefreshView refresh = screen.findViewById(R.id.swipe_layout);
        // Refreshing is set by hand to mimic the pull, so the test can see the failure clear it.
        refresh.setRefreshing(true);   // a pull on the list
        screen.onRefresh();
        assertTrue(SignedInSession.await(() -> "资产查询失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(refresh.isRefreshing());
        // Any progress dialog left showing would mean the loading never ended.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof DelayProgressDialog && dialog.isShowing());
        }
    }
}
