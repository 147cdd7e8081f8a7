/*
 * Robolectric tests open approval forms of NC types by link, with a stub server that answers per
 * path and records what each path was sent. session.server.get gives that record as JSON, and null
 * while nothing was sent, which is how the tests see an element's requests and the form's submit.
 * Each test follows a user: the form loads, a row is tapped, and the picker started by that tap is
 * launched by hand from the shadow's next started intent. Choices are made there, and the form is
 * checked for what it shows and sends. Polling await and short sleeps let loads done on other
 * threads reach the main thread.
 */
package com.pelvara.app.oa.approval.nc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * NC elements of approval forms (gct://approve/createbytype). type=ncbuy: a form whose external-data element ("externalSelect") fetches its option
 * tree from the url its actions name; empty, the required field is refused; tapped, it opens the tree picker,
 * where a folded node is expanded and two nodes are checked; the form shows both and sends their ids. type=ncpay: an
 * NC-related child form's add button opens NcAssociateSelectActivity ("access/func/{relationNcId}"), which shows the
 * NC system's refusal, then (pulled again) two bills; the bill picked fills the child form with its two rows.
 * type=ncbank: a composite ("control") fills its supplier tree from its function; the bank tree offers nothing until a
 * supplier is picked, which asks the supplier's url for its banks (sending the supplier's id).
 */
@RunWith(RobolectricTestRunner.class)
public class NcElementsJobTest {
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
    public void externalTreeIsPickedAndSent() throws Exception {
        // The form's one element is required and of externalSelect kind. Its options come from
        // actions.url "nc/depts", which the stub answers at /nc/depts.
        session.put("/options/ncbuy", "{\"id\":\"f5\",\"name\":\"NC采购\",\"type\":\"ncbuy\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"dept\",\"name\":\"部门\",\"type\":\"externalData\",\"properties\":{\"required\":true,"
                + "\"externalType\":\"externalSelect\",\"actions\":{\"url\":\"nc/depts\"}}}]}");
        // The tree sits under data.data. d1 holds one level-2 child d11 and d2 holds none, so only
        // d1 can be unfolded.
        session.put("/nc/depts", "{\"status\":\"0\",\"data\":{\"data\":["
                + "{\"id\":\"d1\",\"name\":\"研发部\",\"level\":\"1\",\"children\":[{\"id\":\"d11\",\"name\":\"前端组\",\"level\":\"2\"}]},"
                + "{\"id\":\"d2\",\"name\":\"市场部\",\"level\":\"1\"}]}}");
        GeneralApprovalActivity form = (GeneralApprovalActivity) SignedInSession.open("gct://approve/createbytype?type=ncbuy");
        // the element asks its url for the tree (the query kept aside is the empty body it posts)
        assertTrue(SignedInSession.await(() -> session.server.get("/nc/depts").getAsJsonObject().size() == 0));
        // These no-op waits and the sleep let the answer come back and be handled on the main
        // looper, so the tree is in place before the row is tapped.
        for (int i = 0; i < 10; i++) SignedInSession.await(() -> true); // the answer reaches the main thread
        Thread.sleep(200);
        SignedInSession.await(() -> true);

        // Menu item 1 submits. With the required department empty, the form toasts the element
        // name in quotes followed by the required message and posts nothing, so /ncbuy stays null.
        shadowOf(form).clickMenuItem(1);
        assertEquals("\"部门\"" + form.getString(R.string.eleent_required_msg), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/ncbuy"));

        View row = findRow(form.getForm(), "部门");
        row.performClick();
        // The tap only records an intent; launch starts the picker from it so its list can be
        // used.
        Activity tree = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertTrue(tree instanceof TreeSelectActivity);
        ListView list = (ListView) tree.findViewById(R.id.node_list);
        assertEquals(names(list).toString(), "[研发部, 市场部]", names(list).toString());

        // Tapping d1's header unfolds it and inserts 前端组 after its parent. Positions become 0 研发部,
        // 1 前端组, 2 市场部.
        list.getAdapter().getView(0, null, list).findViewById(R.id.header).performClick();
        assertEquals("[研发部, 前端组, 市场部]", names(list).toString());
        // Checking positions 1 and 2 chooses 前端组 and 市场部 but not their parent 研发部.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox).performClick();
        // ok finishes the picker. The form then shows the chosen names joined with "、".
        shadowOf(tree).clickMenuItem(R.id.ok);
        assertTrue(tree.isFinishing());
        assertTrue(SignedInSession.texts(form.getForm()).toString(),
                SignedInSession.texts(form.getForm()).contains("前端组、市场部"));

        // The second submit passes the required check. Its body must carry ids d11 and d2 and the
        // name 市场部.
        shadowOf(form).clickMenuItem(1);
        assertTrue(SignedInSession.await(() -> session.server.get("/ncbuy") != null));
        String sent = session.server.get("/ncbuy").toString();
        assertTrue(sent, sent.contains("d11") && sent.contains("d2") && sent.contains("市场部"));
    }

    @Test
    public void ncBillFillsTheChildForm() throws Exception {
        // relationNc with relationNcId 88 ties the child form to function 88, so its add button
        // opens the bill picker that asks access/func/88. Each row field's relationKey names the
        // bill line key it is filled from: goodsname and qty.
        session.put("/options/ncpay", "{\"id\":\"f7\",\"name\":\"NC付款\",\"type\":\"ncpay\",\"children\":["
                + "{\"id\":\"e5\",\"key\":\"items\",\"name\":\"付款明细\",\"type\":\"subform\","
                + "\"properties\":{\"relationNc\":true,\"relationNcId\":\"88\"},\"children\":[{\"id\":\"row\",\"name\":\"明细\",\"children\":["
                + "{\"id\":\"c1\",\"key\":\"goods\",\"name\":\"物品\",\"type\":\"string\",\"properties\":{\"relationKey\":[\"goodsname\"]}},"
                + "{\"id\":\"c2\",\"key\":\"qty\",\"name\":\"数量\",\"type\":\"string\",\"properties\":{\"relationKey\":[\"qty\"]}}]}]}]}");
        // A status of "1" with a message: the picker shows that message as a toast and keeps its
        // empty view visible.
        session.put("/access/func/88", "{\"status\":\"1\",\"message\":\"NC系统未连接\"}");
        GeneralApprovalActivity form = (GeneralApprovalActivity) SignedInSession.open("gct://approve/createbytype?type=ncpay");
        assertTrue(SignedInSession.await(() -> form.getForm().findViewById(R.id.add_btn) != null));
        View add = form.getForm().findViewById(R.id.add_btn);
        add.performClick();
        NcAssociateSelectActivity select = (NcAssociateSelectActivity) SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> "NC系统未连接".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(select.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // The answer is replaced before pulling again. Status "0" brings two bills: B001 with two
        // lines and B002 with one. bill gives each a money of 3000, shown as "金额：3000".
        session.put("/access/func/88", "{\"status\":\"0\",\"data\":["
                + bill("B001", "采购单B001", "[{\"rowno\":\"1\",\"goodsname\":\"服务器\",\"qty\":\"2\"},{\"rowno\":\"2\",\"goodsname\":\"交换机\",\"qty\":\"5\"}]") + ","
                + bill("B002", "采购单B002", "[{\"rowno\":\"1\",\"goodsname\":\"显示器\",\"qty\":\"9\"}]") + "]}");
        // Calling onRefresh directly stands for the pull gesture and reloads from the new answer.
        select.onRefresh(); // pulled again
        android.support.v7.widget.RecyclerView bills = (android.support.v7.widget.RecyclerView) select.findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> bills.getAdapter().getItemCount() >= 2));
        // Laid out on a fixed area so the bill rows exist as children to read and click.
        bills.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        bills.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(bills);
        assertTrue(shown.toString(), shown.contains("采购单B001") && shown.contains("采购单B002") && shown.contains("金额：3000"));

        // Picking B001 finishes the picker. Its two lines fill two rows: the first shows 服务器 and
        // 2, and the second is listed folded as 明细(二).
        bills.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        SignedInSession.await(() -> true);
        List<String> rows = SignedInSession.texts(form.getForm());
        assertTrue(rows.toString(), rows.contains("服务器") && rows.contains("2") && rows.contains("明细(二)"));
        // After a bill has filled the child form, its add button is hidden.
        assertEquals(View.GONE, add.getVisibility());
        findRow(form.getForm(), "明细(二)").performClick(); // the second row, folded, opens
        assertTrue(SignedInSession.texts(form.getForm()).toString(), SignedInSession.await(() -> SignedInSession.texts(form.getForm()).contains("交换机")
                && SignedInSession.texts(form.getForm()).contains("5")));
    }

    @Test
    public void compositeFeedsItsChildrenFromEachOther() throws Exception {
        // The composite's actions id 91 is its function, feeding key supplier. The supplier tree
        // takes setData "suppliers" from the control, and the bank tree takes setData "banks" from
        // the supplier. The supplier's own actions post to nc/banks with supplierId read from the
        // picked node's "id" field, and feed bank.
        session.put("/options/ncbank", "{\"id\":\"f8\",\"name\":\"NC收款\",\"type\":\"ncbank\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"payee\",\"name\":\"收款方\",\"type\":\"control\",\"properties\":{"
                + "\"actions\":{\"id\":\"91\",\"toKeys\":[\"supplier\"]},\"children\":["
                + "{\"id\":\"c1\",\"key\":\"supplier\",\"name\":\"供应商\",\"type\":\"tree\",\"weight\":\"1\",\"properties\":{\"selectType\":\"0\","
                + "\"actions\":{\"url\":\"nc/banks\",\"params\":[{\"name\":\"supplierId\",\"value\":\"id\"}],\"toKeys\":[\"bank\"]},"
                + "\"executionActions\":[{\"fromId\":\"control\",\"action\":{\"setData\":\"suppliers\"}}]}},"
                + "{\"id\":\"c2\",\"key\":\"bank\",\"name\":\"开户行\",\"type\":\"tree\",\"weight\":\"2\",\"properties\":{\"selectType\":\"0\","
                + "\"executionActions\":[{\"fromId\":\"supplier\",\"action\":{\"setData\":\"banks\"}}]}}]}}]}");
        // Function 91 answers with two suppliers under data.suppliers: s1 华为 and s2 联想.
        session.put("/access/func/91", "{\"status\":\"0\",\"data\":{\"suppliers\":[{\"id\":\"s1\",\"name\":\"华为\"},{\"id\":\"s2\",\"name\":\"联想\"}]}}");
        session.put("/nc/banks", "{\"status\":\"0\",\"data\":{\"banks\":[{\"id\":\"b1\",\"name\":\"招商银行\"},{\"id\":\"b2\",\"name\":\"工商银行\"}]}}");
        GeneralApprovalActivity form = (GeneralApprovalActivity) SignedInSession.open("gct://approve/createbytype?type=ncbank");
        // the composite asks its function (access/func/{id}) for the suppliers as it is built
        assertTrue(SignedInSession.await(() -> session.server.get("/access/func/91").getAsJsonObject().size() == 0
                && findRow(form.getForm(), "开户行") != null));
        Thread.sleep(200);
        SignedInSession.await(() -> true);

        // No supplier has been picked, so the bank tree has no data and its picker lists nothing.
        findRow(form.getForm(), "开户行").performClick(); // no supplier yet: no banks to pick
        ListView banks = (ListView) SignedInSession.launch(shadowOf(form).getNextStartedActivity()).findViewById(R.id.node_list);
        assertEquals(0, banks.getAdapter().getCount());

        findRow(form.getForm(), "供应商").performClick();
        Activity suppliers = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        ListView list = (ListView) suppliers.findViewById(R.id.node_list);
        assertEquals("[华为, 联想]", names(list).toString());
        // Position 1 is 联想, whose id is s2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
        shadowOf(suppliers).clickMenuItem(R.id.ok);
        // Picking a supplier posts to nc/banks. Because params maps supplierId to the node's "id",
        // the body holds s2.
        assertTrue(SignedInSession.await(() -> session.server.get("/nc/banks").getAsJsonObject().has("supplierId")));
        assertEquals("s2", session.server.get("/nc/banks").getAsJsonObject().get("supplierId").getAsString());
        // The banks answer must reach the main thread before the bank row is tapped again.
        Thread.sleep(200);
        SignedInSession.await(() -> true);

        findRow(form.getForm(), "开户行").performClick();
        ListView offered = (ListView) SignedInSession.launch(shadowOf(form).getNextStartedActivity()).findViewById(R.id.node_list);
        assertEquals("[招商银行, 工商银行]", names(offered).toString());
    }

    /**
     * Every bill gets money 3000, a millisecond billdate and supplier 华为; items is pasted in as
     * its busitem array.
     */
    private static String bill(String no, String name, String items) {
        return "{\"billno\":\"" + no + "\",\"name\":\"" + name + "\",\"money\":\"3000\",\"billdate\":\"1700000000000\","
                + "\"supplier\":{\"name\":\"华为\"},\"busitem\":" + items + "}";
    }

    /**
     * Each row is built fresh through getView with no recycled view and read at R.id.name, so the
     * result follows the adapter's current data, not what is on screen.
     */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((android.widget.TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return out;
    }

    /** The innermost clickable view (an element's row) holding a text. */
    private static View findRow(View view, String text) {
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // texts gives a list, so contains needs one whole text equal to the label; a text merely
        // holding it does not match.
        return view.hasOnClickListeners() && SignedInSession.texts(view).contains(text) ? view : null;
    }
}
