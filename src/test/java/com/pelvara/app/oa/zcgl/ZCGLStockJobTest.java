/*
 * Drives the asset screens end to end under Robolectric against canned server answers. Each test
 * stores answers for the paths it needs in a SignedInSession, opens the asset list through its gct
 * link, taps rows and buttons, and then reads back the request bodies the server recorded. The
 * helpers `shown` and `batchPicker` lay out a RecyclerView at a fixed 1080x1920 and retry until it
 * holds the expected data. `putItems` or `putNumberedItem` must run before the list opens, because
 * the list shows the allStore answer as it starts. `setUp` gives each test a fresh session and
 * `tearDown` stops it.
 */
package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Assets, from the list of gct://zcgl/list: an item's stock (list 2, asset/store/query/{id}) with its numbered
 * pieces and their "out"; and stock-in from a row's "in": the item's fields, picking one of its batches
 * (select batch SN), an empty quantity refused, then asset/store/increase. An item that must be returned (tracked by
 * serial numbers): its "out" form (asset/store/getSnOptions, several numbers picked, counted one each; no recipient
 * refused, then asset/store/decrease) and its "in" form (one typed number is one piece; no number refused, then
 * asset/store/increase).
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLStockJobTest {
    /**
     * One per test. `put` stores an answer for a path, and `server.get` returns the body sent to
     * that path, or null when nothing was sent.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Sets an empty category-structure answer before any screen opens, for every test in the
        // class.
        session.put("/asset/itemSpecific/strucGet", "{}");
    }

    /** Two items in store; the first (a laptop) must be returned or not. */
    private void putItems(int needReturn) {
        // The laptop is row 0 and the projector row 1, and `rowAction` and the tests rely on that
        // order. The laptop has 3 of 5 available and `needReturn` is spliced in as a bare number.
        // The projector has no `needReturn` field at all.
        session.put("/asset/store/query/allStore", "{\"amount\":\"12500\",\"inAmount\":\"8000\",\"materials\":["
                + "{\"id\":\"m1\",\"name\":\"Laptop\",\"itemSpecificId\":\"c1\",\"itemSpecificName\":\"Computers\","
                + "\"model\":\"T14\",\"needReturn\":" + needReturn + ",\"store\":{\"id\":\"s1\",\"available\":\"3\",\"total\":\"5\",\"amount\":\"9000\"}},"
                + "{\"id\":\"m2\",\"name\":\"Projector\",\"itemSpecificId\":\"c2\",\"itemSpecificName\":\"Office\","
                + "\"model\":\"X1\",\"store\":{\"id\":\"s2\",\"available\":\"0\",\"total\":\"2\",\"amount\":\"3500\"}}]}");
    }

    /** The laptop tracked by serial numbers, with its category's colour field. */
    private void putNumberedItem() {
        // With `needReturn` 1 the laptop's forms take serial numbers instead of batches.
        putItems(1);
        // The category's one custom field, Colour, offers black at index 0 and silver at index 1.
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"itemSpecificName\":\"Computers\","
                + "\"specificField\":[{\"fieldName\":\"Colour\",\"fieldTypeContent\":[{\"name\":\"black\"},{\"name\":\"silver\"}]}]}");
        // The field value "1" goes with the tests expecting "silver" on screen, the entry at index
        // 1 of the category's choices.
        session.put("/asset/itemInfo/fetch", "{\"id\":\"m1\",\"name\":\"Laptop\",\"model\":\"T14\",\"unit\":\"pc\","
                + "\"needReturn\":1,\"selfDefineField\":[{\"value\":\"1\"}]}");
    }

    @After
    public void tearDown() {
        // Stops the session so no answers or recorded requests carry over into the next test.
        session.stop();
    }

    /**
     * Measures and lays out the list inside the poll, because view holders and their texts exist
     * only after a layout pass. The list must reach at least two adapter items before `await`
     * succeeds. The result of `await` is not checked here, so callers fail later on a missing view
     * holder.
     */
    private static RecyclerView shown(Activity screen, int id) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        SignedInSession.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
        return list;
    }

    private static Activity list() throws Exception {
        // Opens the list by its link, as the app's router would, rather than starting the activity
        // class.
        Activity screen = SignedInSession.open("gct://zcgl/list");
        assertEquals(ZCGLListActivity.class, screen.getClass());
        TextView amount = screen.findViewById(R.id.tvAmount);
        // The total-amount label gains its prefix once the allStore answer has been applied, so
        // later steps see loaded data.
        assertTrue(SignedInSession.await(() -> amount.getText().toString().startsWith("资产总额 ")));
        return screen;
    }

    /**
     * The picker the form's batch row opens, with the choices the form holds when it opens: one opened before their
     * answer came is empty, and is closed and opened again.
     */
    private static Activity batchPicker(Activity form, List<String> choices) throws Exception {
        // A one-slot array lets the lambda below hand the picker it built back out.
        Activity[] picker = new Activity[1];
        assertTrue("no choices " + choices, SignedInSession.await(() -> {
            // Each retry clicks the batch row again, so the form starts a fresh picker carrying
            // whatever choices it holds by then.
            form.findViewById(R.id.llBatchSn).performClick();
            Intent next = shadowOf(form).getNextStartedActivity();
            // No activity started yet, for example while the form still waits for its answer, so
            // poll again.
            if (next == null) return false;
            assertEquals(SelectBatchSNActivity.class.getName(), next.getComponent().getClassName());
            // Builds the picker from the started intent, so it sees exactly the extras the form
            // passed.
            picker[0] = Robolectric.buildActivity(SelectBatchSNActivity.class, next).setup().get();
            RecyclerView list = picker[0].findViewById(R.id.recycler);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Passes only when every expected choice is on screen, in any order and with any
            // extras.
            if (SignedInSession.texts(list).containsAll(choices)) return true;
            // Finishes the stale, incomplete picker before the next attempt opens another.
            picker[0].finish();
            return false;
        }));
        return picker[0];
    }

    /** The list, and the form a tap on its first row's button opens. */
    private static Activity rowAction(int button) throws Exception {
        // Unlike `list()`, this does not wait for the amount label. It relies on `shown` waiting
        // for the rows instead.
        Activity screen = SignedInSession.open("gct://zcgl/list");
        assertEquals(ZCGLListActivity.class, screen.getClass());
        RecyclerView rows = shown(screen, R.id.pull_refresh_list);
        // Position 0 is the laptop, so the button acts on item m1.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
        // Launches the form that the click asked for, completing the start Robolectric only
        // recorded.
        return SignedInSession.launch(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anItemsStockListsItsPiecesAndTakesOneOut() throws Exception {
        // Here the laptop need not be returned, so its stock query is of the "idle" type checked
        // below.
        putItems(0);
        // Two pieces of batch B1. The second has an empty price, which the screen must show as 0.
        session.put("/asset/store/query/m1", "{\"amount\":\"6000\",\"stores\":["
                + "{\"id\":\"p1\",\"sn\":\"SN-001\",\"batch\":\"B1\",\"price\":\"3000\",\"updatedByInfo\":{\"fullname\":\"Li Lei\"}},"
                + "{\"id\":\"p2\",\"sn\":\"SN-002\",\"batch\":\"B1\",\"price\":\"\",\"updatedByInfo\":{\"fullname\":\"Han Meimei\"}}]}");
        Activity screen = list();
        RecyclerView rows = shown(screen, R.id.pull_refresh_list);
        // A tap on the row body, not on its in or out buttons, opens the item's stock list.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity stock = SignedInSession.launch(shadowOf(screen).getNextStartedActivity());
        assertEquals(ZCGLList2Activity.class, stock.getClass());
        assertEquals("Laptop", stock.getTitle().toString());

        RecyclerView pieces = shown(stock, R.id.pull_refresh_list);
        List<String> texts = SignedInSession.texts(pieces);
        assertTrue(texts.toString(), texts.contains("物品编号 SN-001") && texts.contains("物品编号 SN-002"));
        // a piece without a price shows 0
        assertTrue(texts.toString(), texts.contains("单价 3000") && texts.contains("单价 0"));
        assertTrue(texts.toString(), texts.contains("操作人 Han Meimei"));
        // The body the stock screen sent for item m1.
        JsonObject query = session.server.get("/asset/store/query/m1").getAsJsonObject();
        assertEquals(1, query.get("type").getAsInt()); // the "idle" tab of an item that needn't be returned

        // Position 1 is SN-002, and its out button starts stock-out for that one piece.
        pieces.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvOut).performClick();
        Intent out = shadowOf(stock).getNextStartedActivity();
        assertEquals(ZCGLOutActivity.class.getName(), out.getComponent().getClassName());
        // The extras are compared as a string, which only proves SN-002 travels somewhere in them.
        assertTrue(String.valueOf(out.getExtras()), String.valueOf(out.getExtras()).contains("SN-002"));
    }

    @Test
    public void stockInPicksABatchAndRefusesAnEmptyQuantity() throws Exception {
        putItems(0);
        // No custom fields, so the form shows only the item's own fields.
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"itemSpecificName\":\"Computers\",\"specificField\":[]}");
        session.put("/asset/itemInfo/fetch", "{\"id\":\"m1\",\"name\":\"Laptop\",\"model\":\"T14\",\"unit\":\"pc\","
                + "\"needReturn\":0,\"selfDefineField\":[]}");
        // Two batches make the form offer the picker instead of filling a batch itself.
        session.put("/asset/store/getBatchInfo/m1", "[{\"batch\":\"B1\",\"price\":\"3000\",\"available\":\"2\"},"
                + "{\"batch\":\"B2\",\"price\":\"2800\",\"available\":\"1\"}]");
        Activity screen = list();
        RecyclerView rows = shown(screen, R.id.pull_refresh_list);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvIn).performClick();
        Activity in = SignedInSession.launch(shadowOf(screen).getNextStartedActivity());
        assertEquals(ZCGLInActivity.class, in.getClass());
        RecyclerView fields = shown(in, R.id.recycler);
        List<String> texts = SignedInSession.texts(fields);
        assertTrue(texts.toString(), texts.contains("Laptop") && texts.contains("Computers") && texts.contains("T14"));

        // two batches: the batch row opens the batch picker; picking the second fills batch and price
        Activity pick = batchPicker(in, Arrays.asList("B1", "B2"));
        RecyclerView batches = shown(pick, R.id.recycler);
        // Position 1 in the picker is B2, price 2800.
        batches.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking one batch closes the picker at once, with no confirm step.
        assertTrue(pick.isFinishing());
        TextView batch = in.findViewById(R.id.tvBatchSn);
        // The pick reaches the form through the activity result, so this polls for the text.
        assertTrue(SignedInSession.await(() -> "B2".equals(batch.getText().toString())));
        assertEquals("2800", ((TextView) in.findViewById(R.id.tvPrice)).getText().toString());

        // no quantity: refused, nothing sent
        in.findViewById(R.id.tvOut).performClick();
        // Waits until the refusal's toast is the latest one shown.
        assertTrue(SignedInSession.await(() -> "请添加入库数量".equals(ShadowToast.getTextOfLatestToast())));
        // No body recorded for increase proves the empty quantity stopped the request.
        assertNull(session.server.get("/asset/store/increase"));

        // The success answer is stored only now, just before the valid submit.
        session.put("/asset/store/increase", "{\"id\":\"p9\"}");
        ((EditText) in.findViewById(R.id.etCount)).setText("2");
        in.findViewById(R.id.tvOut).performClick();
        // On success the form finishes itself.
        assertTrue(SignedInSession.await(in::isFinishing));
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("/asset/store/increase").getAsJsonObject();
        // The body carries the picked batch B2 and its price 2800, not B1's 3000. The quantity is
        // sent as the string "2".
        assertEquals("B2", sent.get("batch").getAsString());
        assertEquals("2", sent.get("quantity").getAsString());
        assertEquals("2800", sent.get("price").getAsString());
        assertEquals("m1", sent.get("itemInfoId").getAsString());
    }

    @Test
    public void stockInOfASingleBatchShowsItsPriceAndSends() throws Exception {
        putItems(0);
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"itemSpecificName\":\"Computers\",\"specificField\":[]}");
        session.put("/asset/itemInfo/fetch", "{\"id\":\"m1\",\"name\":\"Laptop\",\"model\":\"T14\",\"unit\":\"pc\","
                + "\"needReturn\":0,\"selfDefineField\":[]}");
        // A single batch: the form fills B1 and its price by itself, with no picker.
        session.put("/asset/store/getBatchInfo/m1", "[{\"batch\":\"B1\",\"price\":\"3000\",\"available\":\"2\"}]");
        Activity in = rowAction(R.id.tvIn);
        assertEquals(ZCGLInActivity.class, in.getClass());
        TextView batch = in.findViewById(R.id.tvBatchSn);
        assertTrue(SignedInSession.await(() -> "B1".equals(batch.getText().toString())));
        // the single batch's price shows, as a picked batch's does
        assertEquals(View.VISIBLE, in.findViewById(R.id.llPrice).getVisibility());
        assertEquals("3000", ((TextView) in.findViewById(R.id.tvPrice)).getText().toString());

        session.put("/asset/store/increase", "{\"id\":\"p9\"}");
        ((EditText) in.findViewById(R.id.etCount)).setText("4");
        in.findViewById(R.id.tvOut).performClick();
        assertTrue(SignedInSession.await(in::isFinishing));
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("/asset/store/increase").getAsJsonObject();
        assertEquals("B1", sent.get("batch").getAsString());
        assertEquals("4", sent.get("quantity").getAsString());
        assertEquals("3000", sent.get("price").getAsString());
    }

    @Test
    public void stockOutPicksNumbersNeedsARecipientAndSends() throws Exception {
        // Laptop with `needReturn` 1, so out and in work on serial numbers.
        putNumberedItem();
        // The three numbers offered for stock-out, in the order the picker must list them.
        session.put("/asset/store/getSnOptions/m1", "[{\"sn\":\"SN-001\"},{\"sn\":\"SN-002\"},{\"sn\":\"SN-003\"}]");
        Activity out = rowAction(R.id.tvOut);
        assertEquals(ZCGLOutActivity.class, out.getClass());
        List<String> rows = SignedInSession.texts(shown(out, R.id.recycler));
        // The "3" matches the laptop's available value in the allStore answer.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Laptop", "Computers", "silver", "T14", "是", "3")));

        // The same batch row opens the picker, here listing serial numbers.
        Activity pick = batchPicker(out, Arrays.asList("SN-001", "SN-002", "SN-003"));
        RecyclerView numbers = shown(pick, R.id.recycler);
        // Exactly the three numbers, in answer order, with nothing else in the list.
        assertEquals(Arrays.asList("SN-001", "SN-002", "SN-003"), SignedInSession.texts(numbers));
        numbers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lays the list out again after the first tap so the third row's holder is current, then
        // picks SN-003.
        shown(pick, R.id.recycler).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking numbers is multi-select, so the choice is confirmed through the sure menu item.
        shadowOf(pick).clickMenuItem(R.id.sure);
        assertTrue(pick.isFinishing());
        TextView chosen = out.findViewById(R.id.tvBatchSn);
        // The picked numbers are joined with ";" in list order. The count is one per number, so 2.
        assertTrue(SignedInSession.await(() -> "SN-001;SN-003".equals(chosen.getText().toString())));
        assertEquals("2", ((TextView) out.findViewById(R.id.tvCount)).getText().toString());

        // no recipient: refused, nothing sent
        out.findViewById(R.id.tvOut).performClick();
        // The refusal's toast is checked without polling, because it is already shown when the
        // click returns.
        assertEquals("请选择领用人", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/asset/store/decrease"));

        // The recipient row opens the contact book.
        out.findViewById(R.id.llUser).performClick();
        assertEquals(ContactBookActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        // The contact book's parameters are handed over through `App`, so the test takes them as
        // that screen would.
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        // Calls the selection callback directly, as if contact 11 was chosen.
        param.selectDone.onSelect(Arrays.asList(11L), 0);
        ((EditText) out.findViewById(R.id.edRemark)).setText("for the trip");
        session.put("/asset/store/decrease", "{\"id\":\"s1\"}");
        out.findViewById(R.id.tvOut).performClick();
        assertTrue(SignedInSession.await(out::isFinishing));
        assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("/asset/store/decrease").getAsJsonObject();
        // The numbers go as a JSON array and the quantity as "2". `belongTo` is the picked
        // contact's id, 11.
        assertEquals("[\"SN-001\",\"SN-003\"]", sent.get("snSet").toString());
        assertEquals("2", sent.get("quantity").getAsString());
        assertEquals(11, sent.get("belongTo").getAsLong());
        assertEquals("m1", sent.get("itemInfoId").getAsString());
        assertEquals("for the trip", sent.get("outRemark").getAsString());
    }

    @Test
    public void stockInOfANumberedPieceNeedsItsNumberAndCountsOne() throws Exception {
        putNumberedItem();
        // Stock-in of a numbered item needs no number options, so none are stored.
        Activity in = rowAction(R.id.tvIn);
        assertEquals(ZCGLInActivity.class, in.getClass());
        List<String> rows = SignedInSession.texts(shown(in, R.id.recycler));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Laptop", "Computers", "silver", "是")));
        ((EditText) in.findViewById(R.id.etPrice)).setText("3000");

        // no number typed: refused, nothing sent
        in.findViewById(R.id.tvOut).performClick();
        // The missing-number refusal.
        assertEquals("请输入物品编号", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/asset/store/increase"));

        session.put("/asset/store/increase", "{\"id\":\"p9\"}");
        ((EditText) in.findViewById(R.id.etBatchSn)).setText("SN-010");
        in.findViewById(R.id.tvOut).performClick();
        assertTrue(SignedInSession.await(in::isFinishing));
        assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = session.server.get("/asset/store/increase").getAsJsonObject();
        // The single typed number is sent as a one-item array with quantity "1".
        assertEquals("[\"SN-010\"]", sent.get("snSet").toString());
        assertEquals("1", sent.get("quantity").getAsString());
        assertEquals("3000", sent.get("price").getAsString());
    }
}
