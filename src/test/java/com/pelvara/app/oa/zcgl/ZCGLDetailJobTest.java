/*
 * The tests drive the asset screens through a SignedInSession that answers each request path with
 * canned JSON and keeps the body each request carried, readable with session.server.get. setUp
 * serves the category fetch for every test. Each test adds the store query and record answers it
 * needs before opening a screen, because the screen asks for them as it opens. shown lays a list
 * out by hand and waits until its adapter has enough rows, and detail opens the reactnative link
 * and checks that it lands on ZCGLDetailActivity; tearDown stops the session after each test.
 */
package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

/**
 * Assets: a piece's detail through its link gct://reactnative/run?module=zcgl (param.params.materialId and sn):
 * asset/store/query/{id} filtered by the number, its fields and its latest records (asset/record, four shown, the rest
 * behind "more"), the record list and a record's detail; a number the server doesn't know is answered "信息错误".
 * And the history of gct://zcgl/list's menu (asset/record, all records; none: the empty view).
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLDetailJobTest {
    /**
     * RECORD is an unterminated JSON object that ends in a comma. Each use appends type, any owner
     * or remark, and the closing brace, so the served records share item name, model, number,
     * quantity, creation time and creator.
     */
    private static final String RECORD = "{\"itemInfoName\":\"Laptop\",\"model\":\"T14\",\"sn\":\"SN-001\",\"quantity\":1,"
            + "\"createdAt\":\"1700000000000\",\"createdByInfo\":{\"fullname\":\"Li Lei\"},";
    /**
     * A new session is made in setUp for each test, so the canned answers of one test don't carry
     * into the next.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Category c1 has one specific field, Memory. The store query's itemSpecificId c1 points
        // at it, and its selfDefineField value 16G is the value the first test expects to see
        // shown for that field.
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"itemSpecificName\":\"Computers\","
                + "\"specificField\":[{\"fieldName\":\"Memory\"}]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * The result of await is ignored, so a list that never fills comes back anyway and the
     * callers' count and text assertions report the failure.
     */
    private static RecyclerView shown(Activity screen, int id, int atLeast) throws InterruptedException {
        RecyclerView list = screen.findViewById(id);
        SignedInSession.await(() -> {
            // Nothing lays the list out under Robolectric, so each retry measures and lays it out
            // to bind its view holders. The 4000 px height keeps ten or more detail rows bound; a
            // shorter list would leave later rows unbound and out of texts.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // The adapter is checked for null first because the detail sets it only once an answer
            // is in; the unknown-number test relies on it staying null.
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast;
        });
        return list;
    }

    private static Activity detail(String sn) throws Exception {
        // The param is URL-encoded so the JSON stays one query value. materialId picks the query
        // path /asset/store/query/m1, and sn travels in that request's body.
        Activity screen = SignedInSession.open("gct://reactnative/run?module=zcgl&param="
                + URLEncoder.encode("{\"params\":{\"materialId\":\"m1\",\"sn\":\"" + sn + "\"}}", "UTF-8"));
        assertEquals(ZCGLDetailActivity.class, screen.getClass());
        return screen;
    }

    @Test
    public void detailShowsThePieceItsRecordsAndARecord() throws Exception {
        // One store entry matches SN-001: type 2, available 0, an owner and an out remark. Against
        // it the test expects "待归还", the button text "归还", and "是" where needReturn is 1.
        session.put("/asset/store/query/m1", "{\"itemInfo\":{\"id\":\"m1\",\"name\":\"Laptop\",\"itemSpecificId\":\"c1\","
                + "\"model\":\"T14\",\"unit\":\"pc\",\"needReturn\":1,\"selfDefineField\":[{\"value\":\"16G\"}]},"
                + "\"stores\":[{\"id\":\"p1\",\"sn\":\"SN-001\",\"price\":\"3000\",\"type\":2,\"available\":\"0\","
                + "\"belongToInfo\":{\"fullname\":\"Han Meimei\"},\"outRemark\":\"for the trip\"}]}");
        // Five records are served, one more than the detail's four, so "more" shows and the record
        // list must hold all five.
        session.put("/asset/record", "{\"items\":["
                + RECORD + "\"type\":2,\"belongToInfo\":{\"fullname\":\"Han Meimei\"},\"remark\":\"trip\"},"
                + RECORD + "\"type\":3,\"belongToInfo\":{\"fullname\":\"Wang Wu\"}},"
                + RECORD + "\"type\":2,\"belongToInfo\":{\"fullname\":\"Wang Wu\"}},"
                + RECORD + "\"type\":3,\"belongToInfo\":{\"fullname\":\"Zhao Liu\"}},"
                + RECORD + "\"type\":1}]}");
        Activity screen = detail("SN-001");
        // The detail's query carried the number taken from the link.
        JsonObject query = session.server.get("/asset/store/query/m1").getAsJsonObject();
        assertEquals("SN-001", query.get("sn").getAsString());

        List<String> rows = SignedInSession.texts(shown(screen, R.id.recycler, 10));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Laptop", "Computers", "16G", "SN-001",
                "3000", "是", "待归还", "for the trip")));
        TextView user = screen.findViewById(R.id.tvUser);
        // tvUser is filled after the answer arrives, so its text is awaited rather than read at
        // once.
        assertTrue(SignedInSession.await(() -> "Han Meimei".equals(user.getText().toString())));
        assertEquals("归还", ((TextView) screen.findViewById(R.id.tvOutOrReturn)).getText().toString());
        // five records: the latest four, and "more"
        RecyclerView history = shown(screen, R.id.recyclerHistory, 4);
        // The test waits for at least four rows and then requires exactly four of the five served,
        // which tests the cap.
        assertEquals(4, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvMoreRecord).getVisibility());
        // The record request is filtered by the material id and the number from the link.
        JsonObject asked = session.server.get("/asset/record").getAsJsonObject();
        assertEquals("m1", asked.get("itemInfoId").getAsString());
        assertEquals("SN-001", asked.get("sn").getAsString());

        screen.findViewById(R.id.tvMoreRecord).performClick();
        // getNextStartedActivity hands over the Intent the click started, and launch runs it as
        // the next screen.
        Activity records = SignedInSession.launch(shadowOf(screen).getNextStartedActivity());
        assertEquals(ZCGLRecordListActivity.class, records.getClass());
        RecyclerView all = shown(records, R.id.recycler, 5);
        assertEquals(5, all.getAdapter().getItemCount());
        List<String> texts = SignedInSession.texts(all);
        // "领用人：Zhao Liu" comes from the fourth record and "入库" from the fifth, the one with type
        // 1.
        assertTrue(texts.toString(), texts.contains("领用人：Zhao Liu") && texts.contains("入库"));

        // Row 0 shows the first served record (type 2, Han Meimei, remark trip), and its detail is
        // expected to show "出库", "Han Meimei", quantity "1" and "trip".
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity record = SignedInSession.launch(shadowOf(records).getNextStartedActivity());
        assertEquals(ZCGLRecordDetailActivity.class, record.getClass());
        List<String> lines = SignedInSession.texts(shown(record, R.id.recycler, 15));
        assertTrue(lines.toString(), lines.containsAll(java.util.Arrays.asList("Laptop", "Computers", "SN-001",
                "出库", "Han Meimei", "1", "trip")));
    }

    @Test
    public void aChoiceFieldLeftEmptyNamesNoOption() throws Exception {
        // This overrides setUp's fetch with two choice fields, each offering two named options.
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"itemSpecificName\":\"Computers\",\"specificField\":["
                + "{\"fieldName\":\"Colour\",\"fieldTypeContent\":[{\"name\":\"Black\"},{\"name\":\"Silver\"}]},"
                + "{\"fieldName\":\"Dock\",\"fieldTypeContent\":[{\"name\":\"USB-C\"},{\"name\":\"None\"}]}]}");
        // The values line up with the fields in order. "1" selects the Colour option at index 1,
        // Silver, and the empty value selects no Dock option at all.
        session.put("/asset/store/query/m1", "{\"itemInfo\":{\"id\":\"m1\",\"name\":\"Laptop\",\"itemSpecificId\":\"c1\","
                + "\"model\":\"T14\",\"unit\":\"pc\",\"needReturn\":1,\"selfDefineField\":[{\"value\":\"1\"},{\"value\":\"\"}]},"
                + "\"stores\":[{\"id\":\"p1\",\"sn\":\"SN-001\",\"price\":\"3000\",\"type\":2,\"available\":\"0\","
                + "\"belongToInfo\":{\"fullname\":\"Han Meimei\"}}]}");
        session.put("/asset/record", "{\"items\":[" + RECORD + "\"type\":2,\"belongToInfo\":{\"fullname\":\"Han Meimei\"}}]}");
        List<String> rows = SignedInSession.texts(shown(detail("SN-001"), R.id.recycler, 10));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Laptop", "Colour", "Silver", "Dock", "T14")));
        // Neither Black (index 0 of Colour) nor USB-C (index 0 of Dock) may show, so neither field
        // falls back to its first option.
        assertTrue(rows.toString(), !rows.contains("USB-C") && !rows.contains("Black"));
    }

    @Test
    public void anUnknownNumberIsAnsweredAsAnError() throws Exception {
        // The only stores list is empty, so no entry carries the number SN-404.
        session.put("/asset/store/query/m1", "{\"itemInfo\":{\"id\":\"m1\",\"name\":\"Laptop\"},\"stores\":[]}");
        Activity screen = detail("SN-404");
        assertTrue(SignedInSession.await(() -> "信息错误".equals(ShadowToast.getTextOfLatestToast())));
        // The query still carried SN-404, so the error follows from the answer and not from a
        // dropped number.
        assertEquals("SN-404", session.server.get("/asset/store/query/m1").getAsJsonObject().get("sn").getAsString());
        RecyclerView rows = screen.findViewById(R.id.recycler);
        assertNull(rows.getAdapter()); // the screen stays unset
    }

    @Test
    public void historyOfTheListMenuListsAllRecords() throws Exception {
        // These are the list screen's own opening requests, answered so the screen can load before
        // its menu is used.
        session.put("/asset/itemSpecific/strucGet", "{}");
        session.put("/asset/store/query/allStore", "{\"amount\":\"0\",\"inAmount\":\"0\",\"materials\":[]}");
        // The second record has no sn, a quantity of 3 and type 1; it is expected to show as "入库数量
        // 3.0", with the quantity in decimal form.
        session.put("/asset/record", "{\"items\":["
                + RECORD + "\"type\":2,\"belongToInfo\":{\"fullname\":\"Han Meimei\"}},"
                + "{\"itemInfoName\":\"Projector\",\"model\":\"X1\",\"quantity\":3,\"createdAt\":\"1700000100000\","
                + "\"createdByInfo\":{\"fullname\":\"Wang Wu\"},\"type\":1}]}");
        Activity list = SignedInSession.open("gct://zcgl/list");
        assertEquals(ZCGLListActivity.class, list.getClass());
        shadowOf(list).clickMenuItem(R.id.history);
        Activity history = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        assertEquals(ZCGLHistoryActivity.class, history.getClass());
        List<String> texts = SignedInSession.texts(shown(history, R.id.pull_refresh_list, 2));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Laptop", "Projector", "物品编号 SN-001",
                "领用人 Han Meimei", "出库", "入库数量 3.0", "操作人 Wang Wu")));
        JsonObject asked = session.server.get("/asset/record").getAsJsonObject();
        // History asks for its first page: offset 0 and 20 records.
        assertEquals(0, asked.get("offset").getAsInt());
        assertEquals(20, asked.get("limit").getAsInt());
        // The empty view stays hidden while there are records.
        assertEquals(View.GONE, history.findViewById(R.id.empty_view).getVisibility());

        // nothing recorded: the empty view tells so
        session.put("/asset/record", "{\"items\":[]}");
        // The answer is swapped first; clicking the menu again starts a fresh history screen that
        // asks again and gets no items.
        shadowOf(list).clickMenuItem(R.id.history);
        Activity none = SignedInSession.launch(shadowOf(list).getNextStartedActivity());
        // The empty view turns visible only after the answer arrives, so it is awaited.
        assertTrue(SignedInSession.await(() -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertTrue(SignedInSession.texts(none.findViewById(R.id.empty_view)).contains("当前无历史记录"));
    }
}
