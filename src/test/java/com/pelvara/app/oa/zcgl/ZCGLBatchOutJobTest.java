package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Assets, batch stock-out from gct://zcgl/list's button: batch enter → batch create, which refuses to send without
 * a recipient or items; "add" opens item add, which walks the category structure (asset/itemSpecific/strucGet,
 * a level per screen), the item names (nameBelongTo) and models (getModelOptions), loads the stock
 * (query/allStore) and batches (getBatchInfo), refuses no category / no quantity, and hands the item back; the batch
 * is sent to asset/store/decrease/batch.
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLBatchOutJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/asset/itemSpecific/strucGet", "{\"itemSpecificStruc\":["
                + "{\"id\":\"g1\",\"name\":\"IT\",\"children\":[{\"id\":\"c1\",\"name\":\"Computers\"},{\"id\":\"c3\",\"name\":\"Phones\"}]},"
                + "{\"id\":\"c2\",\"name\":\"Office\"}]}");
        session.put("/asset/store/query/allStore", "{\"amount\":\"12500\",\"inAmount\":\"8000\",\"materials\":["
                + "{\"id\":\"m1\",\"name\":\"Laptop\",\"itemSpecificId\":\"c1\",\"itemSpecificName\":\"Computers\",\"unit\":\"pc\","
                + "\"model\":\"T14\",\"selfDefineField\":[{\"value\":\"16G\"}],"
                + "\"store\":{\"id\":\"s1\",\"available\":\"3\",\"total\":\"5\",\"amount\":\"9000\"}},"
                + "{\"id\":\"m2\",\"name\":\"Projector\",\"itemSpecificId\":\"c2\",\"itemSpecificName\":\"Office\","
                + "\"model\":\"X1\",\"store\":{\"id\":\"s2\",\"available\":\"0\",\"total\":\"2\",\"amount\":\"3500\"}}]}");
        session.put("/asset/itemSpecific/nameBelongTo", "[\"Laptop\",\"Monitor\"]");
        session.put("/asset/itemInfo/getModelOptions", "[\"T14\",\"X1 Carbon\"]");
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"itemSpecificName\":\"Computers\","
                + "\"specificField\":[{\"fieldName\":\"Memory\"}]}");
        session.put("/asset/store/getBatchInfo/m1", "[{\"batch\":\"B1\",\"price\":\"3000\",\"available\":\"2\"},"
                + "{\"batch\":\"B2\",\"price\":\"2800\",\"available\":\"1\"}]");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static RecyclerView shown(Activity screen, int id, int atLeast) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        SignedInSession.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast;
        });
        return list;
    }

    /** Lets the HTTP answers of the screen arrive (the screen shows nothing until a picker opens). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            SignedInSession.await(() -> true);
            Thread.sleep(20);
        }
    }

    /** Opens the picker a row of item add starts, checks its choices and taps one. */
    private static void pick(Activity from, int row, List<String> choices, int tap) throws Exception {
        from.findViewById(row).performClick();
        pick(SignedInSession.launch(shadowOf(from).getNextStartedActivity()), choices, tap);
    }

    private static Activity pick(Activity picker, List<String> choices, int tap) throws Exception {
        RecyclerView list = shown(picker, R.id.recycler, 2);
        assertEquals(choices, SignedInSession.texts(list));
        list.findViewHolderForAdapterPosition(tap).itemView.performClick();
        return picker;
    }

    @Test
    public void batchOutAddsAnItemThroughTheStructureAndSendsIt() throws Exception {
        Activity list = SignedInSession.open("gct://zcgl/list");
        assertEquals(ZCGLListActivity.class, list.getClass());
        list.findViewById(R.id.fab).performClick();
        Activity enter = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        assertEquals(BatchEnterActivity.class, enter.getClass());
        enter.findViewById(R.id.llBatchCreate).performClick();
        assertTrue(enter.isFinishing());
        Activity batch = SignedInSession.launch(shadowOf(enter).getNextStartedActivity());
        assertEquals(BatchCreateActivity.class, batch.getClass());

        // nothing chosen: refused, nothing sent
        batch.findViewById(R.id.tvOut).performClick();
        assertEquals("请选择领用人", ShadowToast.getTextOfLatestToast());
        batch.findViewById(R.id.llUser).performClick();
        assertEquals(ContactBookActivity.class.getName(), shadowOf(batch).getNextStartedActivity().getComponent().getClassName());
        ((ContactBookParam) App.takeObject(ContactBookActivity.class)).selectDone.onSelect(Arrays.asList(11L), 0);
        batch.findViewById(R.id.tvOut).performClick();
        assertEquals("请选择物品信息", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/asset/store/decrease/batch"));

        batch.findViewById(R.id.tvAdd).performClick();
        Activity add = SignedInSession.launch(shadowOf(batch).getNextStartedActivity());
        assertEquals(ItemAddActivity.class, add.getClass());
        shadowOf(add).clickMenuItem(R.id.sure);
        assertEquals("请选择物品分类", ShadowToast.getTextOfLatestToast());

        // the structure: a group opens its own level; a leaf is the category
        settle(); // the structure's answer
        add.findViewById(R.id.llStruc).performClick();
        Activity top = pick(SignedInSession.launch(shadowOf(add).getNextStartedActivity()), Arrays.asList("IT", "Office"), 0);
        Activity level = pick(SignedInSession.launch(shadowOf(top).getNextStartedActivity()), Arrays.asList("Computers", "Phones"), 0);
        assertTrue(top.isFinishing() && level.isFinishing());
        assertEquals("Computers", ((TextView) add.findViewById(R.id.tvStruc)).getText().toString());
        settle(); // the names' answer
        assertEquals("c1", session.server.get("/asset/itemSpecific/nameBelongTo").getAsJsonObject().get("itemSpecificId").getAsString());

        pick(add, R.id.llItem, Arrays.asList("Laptop", "Monitor"), 0);
        assertEquals("Laptop", ((TextView) add.findViewById(R.id.tvItem)).getText().toString());
        settle(); // the models' answer
        pick(add, R.id.llModel, Arrays.asList("T14", "X1 Carbon"), 0);
        TextView stock = add.findViewById(R.id.tvStockCount);
        assertTrue(SignedInSession.await(() -> "3".equals(stock.getText().toString())));
        JsonObject asked = session.server.get("/asset/store/query/allStore").getAsJsonObject();
        assertEquals("[\"T14\"]", asked.get("modelSet").toString());
        assertEquals("Laptop", asked.get("itemInfoName").getAsString());
        assertTrue(SignedInSession.texts(shown(add, R.id.recycler, 1)).contains("16G"));

        assertTrue(SignedInSession.await(() -> add.findViewById(R.id.llBatchSn).isEnabled()));
        pick(add, R.id.llBatchSn, Arrays.asList("B1", "B2"), 1);
        TextView chosen = add.findViewById(R.id.tvBatchSn);
        assertTrue(SignedInSession.await(() -> "B2".equals(chosen.getText().toString())));
        shadowOf(add).clickMenuItem(R.id.sure);
        assertEquals("请添加领取数量", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etUseCount)).setText("2");
        shadowOf(add).clickMenuItem(R.id.sure);
        assertTrue(add.isFinishing());

        List<String> items = SignedInSession.texts(shown(batch, R.id.recycler, 1));
        assertTrue(items.toString(), items.containsAll(Arrays.asList("Laptop", "规格型号 T14", "物品批次 B2", "2")));
        assertEquals("共计1项", ((TextView) batch.findViewById(R.id.tvTotal)).getText().toString());

        session.put("/asset/store/decrease/batch", "{}");
        batch.findViewById(R.id.tvOut).performClick();
        assertTrue(SignedInSession.await(batch::isFinishing));
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("/asset/store/decrease/batch").getAsJsonObject();
        JsonObject item = sent.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(1, sent.getAsJsonArray("items").size());
        assertEquals("11", item.get("belongTo").getAsString());
        assertEquals("m1", item.get("itemInfoId").getAsString());
        assertEquals("B2", item.get("batch").getAsString());
        assertEquals(2, item.get("quantity").getAsInt());
    }
}
