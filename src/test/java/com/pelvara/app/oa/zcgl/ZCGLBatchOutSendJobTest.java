package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactBookActivity;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Assets, batch stock-out from gct://zcgl/list's own entry (its button → batch enter → batch create): two items are
 * added through item add (category structure, item name, model, stock, batch) and sent together to
 * asset/store/decrease/batch; without a recipient or items nothing is sent.
 * <p>
 * The list screen and item add both query asset/store/query/allStore, and every picker result reloads the list, so
 * the test waits on what the screens show, never on the request the server kept there. Item add hands the choices
 * it holds to a picker when the picker opens, so a picker opened before its answer arrived is empty: the test then
 * closes it and opens it again. Finished screens are destroyed as the system would (they leave EventBus).
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLBatchOutSendJobTest {
    private static final String LAPTOP = "{\"id\":\"m1\",\"name\":\"Laptop\",\"itemSpecificId\":\"c1\",\"itemSpecificName\":"
            + "\"Computers\",\"unit\":\"pc\",\"model\":\"T14\",\"selfDefineField\":[{\"value\":\"16G\"}],"
            + "\"store\":{\"id\":\"s1\",\"available\":\"3\",\"total\":\"5\",\"amount\":\"9000\"}}";
    private static final String PROJECTOR = "{\"id\":\"m2\",\"name\":\"Projector\",\"itemSpecificId\":\"c2\","
            + "\"itemSpecificName\":\"Office\",\"unit\":\"set\",\"model\":\"X1\",\"selfDefineField\":[{\"value\":\"1080p\"}],"
            + "\"store\":{\"id\":\"s2\",\"available\":\"4\",\"total\":\"4\",\"amount\":\"3500\"}}";

    private SignedInSession session;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/asset/itemSpecific/strucGet", "{\"itemSpecificStruc\":["
                + "{\"id\":\"g1\",\"name\":\"IT\",\"children\":[{\"id\":\"c1\",\"name\":\"Computers\"},{\"id\":\"c3\",\"name\":\"Phones\"}]},"
                + "{\"id\":\"c2\",\"name\":\"Office\"}]}");
        session.put("/asset/store/query/allStore", "{\"amount\":\"12500\",\"inAmount\":\"8000\",\"materials\":["
                + LAPTOP + "," + PROJECTOR + "]}");
        session.put("/asset/itemSpecific/nameBelongTo", "[\"Laptop\",\"Projector\"]");
        session.put("/asset/itemInfo/getModelOptions", "[\"T14\",\"X1\"]");
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"specificField\":[{\"fieldName\":\"Spec\"}]}");
        session.put("/asset/store/getBatchInfo/m1", "[{\"batch\":\"B1\",\"price\":\"3000\",\"available\":\"2\"},"
                + "{\"batch\":\"B2\",\"price\":\"2800\",\"available\":\"1\"}]");
        session.put("/asset/store/getBatchInfo/m2", "[{\"batch\":\"P1\",\"price\":\"3500\",\"available\":\"4\"}]");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Starts the screen an intent names and keeps its controller. */
    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the screens that have finished. */
    private void reap() {
        for (Iterator<ActivityController<? extends Activity>> it = started.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    private static RecyclerView laidOut(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the picker a row starts, once it has its choices; checks them and taps one; returns the picker. */
    private Activity pick(Activity from, int row, List<String> choices, int tap) throws Exception {
        Activity[] picker = new Activity[1];
        assertTrue("no choices for " + choices, SignedInSession.await(() -> {
            from.findViewById(row).performClick();
            picker[0] = start(shadowOf(from).getNextStartedActivity());
            if (laidOut(picker[0], R.id.recycler).getAdapter().getItemCount() > 0) return true;
            picker[0].finish(); // opened before the answer arrived: empty
            reap();
            return false;
        }));
        return tap(picker[0], choices, tap);
    }

    private static Activity tap(Activity picker, List<String> choices, int tap) {
        RecyclerView list = laidOut(picker, R.id.recycler);
        assertEquals(choices, SignedInSession.texts(list));
        list.findViewHolderForAdapterPosition(tap).itemView.performClick();
        return picker;
    }

    /** Adds one item through item add; the stock, the batch and the count are the ones the screen shows. */
    private void addItem(Activity batch, String category, String item, String model, String stock, String spec,
                         String batchNo, String count) throws Exception {
        batch.findViewById(R.id.tvAdd).performClick();
        Activity add = start(shadowOf(batch).getNextStartedActivity());
        assertEquals(ItemAddActivity.class, add.getClass());

        if (category.equals("Computers")) { // a group of the structure opens its own level
            Activity top = pick(add, R.id.llStruc, Arrays.asList("IT", "Office"), 0);
            tap(start(shadowOf(top).getNextStartedActivity()), Arrays.asList("Computers", "Phones"), 0);
        } else {
            pick(add, R.id.llStruc, Arrays.asList("IT", "Office"), 1);
        }
        assertEquals(category, ((TextView) add.findViewById(R.id.tvStruc)).getText().toString());
        reap();
        pick(add, R.id.llItem, Arrays.asList("Laptop", "Projector"), item.equals("Laptop") ? 0 : 1);
        assertEquals(item, ((TextView) add.findViewById(R.id.tvItem)).getText().toString());
        reap();
        pick(add, R.id.llModel, Arrays.asList("T14", "X1"), model.equals("T14") ? 0 : 1);
        reap();

        TextView stockCount = add.findViewById(R.id.tvStockCount);
        assertTrue(SignedInSession.await(() -> stock.equals(stockCount.getText().toString())
                && SignedInSession.texts(laidOut(add, R.id.recycler)).contains(spec)));
        TextView chosen = add.findViewById(R.id.tvBatchSn);
        if (batchNo.equals("B2")) { // two batches: picked
            pick(add, R.id.llBatchSn, Arrays.asList("B1", "B2"), 1);
            reap();
        }
        assertTrue(SignedInSession.await(() -> batchNo.equals(chosen.getText().toString()))); // one batch: taken at once
        assertEquals("物品批次", ((TextView) add.findViewById(R.id.tvBatchSnName)).getText().toString());
        ((EditText) add.findViewById(R.id.etUseCount)).setText(count);
        shadowOf(add).clickMenuItem(R.id.sure);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), add.isFinishing());
        reap();
    }

    @Test
    public void twoItemsAreAddedAndSentForTheRecipient() throws Exception {
        Activity list = SignedInSession.open("gct://zcgl/list");
        assertEquals(ZCGLListActivity.class, list.getClass());
        assertTrue(SignedInSession.await(() -> {
            List<String> rows = SignedInSession.texts(laidOut(list, R.id.pull_refresh_list));
            return rows.contains("Laptop") && rows.contains("Projector");
        }));
        list.findViewById(R.id.fab).performClick();
        Activity enter = start(shadowOf(list).getNextStartedActivity());
        assertEquals(BatchEnterActivity.class, enter.getClass());
        enter.findViewById(R.id.llBatchCreate).performClick();
        Activity batch = start(shadowOf(enter).getNextStartedActivity());
        assertEquals(BatchCreateActivity.class, batch.getClass());
        reap();

        // the mistakes: no recipient, then no items; nothing is sent
        batch.findViewById(R.id.tvOut).performClick();
        assertEquals("请选择领用人", ShadowToast.getTextOfLatestToast());
        batch.findViewById(R.id.llUser).performClick();
        assertEquals(ContactBookActivity.class.getName(), shadowOf(batch).getNextStartedActivity().getComponent().getClassName());
        ((ContactBookParam) App.takeObject(ContactBookActivity.class)).selectDone.onSelect(Arrays.asList(11L), 0);
        batch.findViewById(R.id.tvOut).performClick();
        assertEquals("请选择物品信息", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/asset/store/decrease/batch"));

        addItem(batch, "Computers", "Laptop", "T14", "3", "16G", "B2", "2");
        // the projector's stock answer (item add takes the first material of the query's answer)
        session.put("/asset/store/query/allStore", "{\"amount\":\"12500\",\"inAmount\":\"8000\",\"materials\":["
                + PROJECTOR + "," + LAPTOP + "]}");
        addItem(batch, "Office", "Projector", "X1", "4", "1080p", "P1", "1");

        RecyclerView items = batch.findViewById(R.id.recycler);
        assertTrue(SignedInSession.await(() -> laidOut(batch, R.id.recycler).getAdapter().getItemCount() == 2));
        List<String> rows = SignedInSession.texts(laidOut(batch, R.id.recycler));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Laptop", "规格型号 T14", "物品批次 B2",
                "Projector", "规格型号 X1", "物品批次 P1")));
        assertEquals("共计2项", ((TextView) batch.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals(2, items.getAdapter().getItemCount());

        session.put("/asset/store/decrease/batch", "{}");
        batch.findViewById(R.id.tvOut).performClick();
        assertTrue(SignedInSession.await(batch::isFinishing));
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        JsonArray sent = session.server.get("/asset/store/decrease/batch").getAsJsonObject().getAsJsonArray("items");
        assertEquals(2, sent.size());
        String[][] expected = {{"m1", "B2", "2"}, {"m2", "P1", "1"}};
        for (int i = 0; i < 2; i++) {
            JsonObject item = sent.get(i).getAsJsonObject();
            assertEquals("11", item.get("belongTo").getAsString());
            assertEquals(expected[i][0], item.get("itemInfoId").getAsString());
            assertEquals(expected[i][1], item.get("batch").getAsString());
            assertEquals(expected[i][2], item.get("quantity").getAsString());
        }
    }
}
