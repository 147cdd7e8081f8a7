/*
 * Drives the CRM contract screens against a SignedInSession whose canned replies are keyed by
 * request path, and checks both what the screens show and the request bodies they record. Each
 * test gets a fresh session in setUp, which tearDown stops, so replies and recorded requests never
 * carry from one test to the next. Screens fill in asynchronously, so each check polls with
 * SignedInSession.await and lays the views out first, because a RecyclerView binds its rows only
 * during layout. The detail page is reached by stashing a ContractModel before launch rather than
 * through a link.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM contracts: gct://crm/contract takes its filter fields from crm/contract/create/pre, posts the page query to
 * contract/web/filter/my and lists its contracts with the paid share (a zero total reads "超100%"). The detail shows the contract of contract/{id}/portal and its two pay plans; a contract without
 * CONTRACT_ACCESS is refused with the server's message. gct://crm/contract/create shows a refusal of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmContractJobTest {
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
    public void listLoadsItsFieldsThenShowsTheContracts() throws Exception {
        // customFieldView is itself a JSON array held inside a string, which is why its quotes are
        // escaped twice.
        session.put("crm/contract/create/pre", "{\"isCreate\":1,\"customFieldView\":\"[{\\\"id\\\":1,\\\"type\\\":1,\\\"name\\\":\\\"Region\\\"},"
                + "{\\\"id\\\":2,\\\"type\\\":4,\\\"name\\\":\\\"Seats\\\"}]\",\"fieldRule\":{\"items\":[{\"field\":\"contractNum\",\"hidden\":1}]}}");
        // Contract 1 has 2500 paid of 10000, which the list must show as 25.00%; contract 2 has a
        // zero total and no paidAmount, the case shown as 超100%.
        session.put("contract/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\","
                + "\"totalAmount\":10000,\"paidAmount\":2500},{\"id\":2,\"name\":\"Pilot\",\"customerName\":\"Contoso\",\"totalAmount\":0}]}");
        Activity list = SignedInSession.open("gct://crm/contract");
        // The link resolves straight to the list activity, with no deep-link step in between.
        assertEquals(ContractListActivity.class, list.getClass());
        String[] shown = new String[1];
        // Polls until the second contract appears; the joined text is kept in an array slot
        // because a lambda cannot assign a local, and failed asserts print it.
        boolean awaited1 = SignedInSession.await(() -> {
            return (shown[0] = String.join("\n", listed(list.getWindow().getDecorView()))).contains("Pilot");
        });
        assertTrue(shown[0], awaited1);
        assertTrue(shown[0], shown[0].contains("Annual support") && shown[0].contains("Northwind Ltd") && shown[0].contains("25.00%"));
        assertTrue(shown[0], shown[0].contains("超100%")); // a zero total
        // The recorded body of the list query asks for the first page: offset 0, 20 rows, over all
        // categories.
        JsonObject sent = session.server.get("contract/web/filter/my").getAsJsonObject();
        assertEquals("ALL", sent.get("category").getAsString());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());
    }

    private static Activity openDetail(long id) {
        // Only the id is set; every field the detail page shows must come from the
        // contract/{id}/portal reply.
        ContractModel model = new ContractModel();
        model.id = id;
        // as the selected-contracts list and follow records open it
        App.stashObject(ContractDetailActivity.class, model);
        // buildIntent carries nothing about the contract, so the stash above has to be made before
        // this launch.
        return SignedInSession.launch(ContractDetailActivity.class, ContractDetailActivity.buildIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void detailShowsTheContractAndItsPayPlans() throws Exception {
        session.put("contract/9/portal", "{\"operations\":[\"CONTRACT_ACCESS\"],\"item\":{\"id\":9,\"name\":\"Annual support\","
                + "\"customerName\":\"Northwind Ltd\",\"totalAmount\":128456,\"paidAmount\":5000}}");
        // Stage 1 is fully paid, 5000 of 5000, which must read 100.00%; stage 2's receivable of
        // 123456 is shown in units of 10,000 as 12.34万, so 12.3456 is cut rather than rounded.
        session.put("contract/9/plan/feed", "{\"items\":[{\"id\":1,\"contractId\":9,\"stage\":1,\"receivable\":5000,\"paidAmount\":5000},"
                + "{\"id\":2,\"contractId\":9,\"stage\":2,\"receivable\":123456,\"paidAmount\":0}]}");
        Activity detail = openDetail(9);
        TextView name = detail.findViewById(R.id.tv_contract_name);
        assertTrue(SignedInSession.await(() -> "Annual support".contentEquals(name.getText())));
        assertEquals("客户：Northwind Ltd", ((TextView) detail.findViewById(R.id.tv_customer_name)).getText().toString());
        View root = detail.getWindow().getDecorView();
        String[] shown = new String[1];
        assertTrue(SignedInSession.await(() -> {
            // Laid out again on every poll, because the plan rows arrive after the contract and
            // are bound only during layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown[0] = String.join("\n", SignedInSession.texts(root));
            return shown[0].contains("2期");
        }));
        assertTrue(shown[0], shown[0].contains("1期") && shown[0].contains("12.34万") && shown[0].contains("100.00%"));
    }

    @Test
    public void contractWithoutAccessIsRefused() throws Exception {
        // An empty operations list, with no CONTRACT_ACCESS, is the refusal case; the page must
        // finish and toast the reply's own message.
        session.put("contract/8/portal", "{\"operations\":[],\"message\":\"无权查看该合同\"}");
        Activity detail = openDetail(8);
        assertTrue(SignedInSession.await(detail::isFinishing));
        assertTrue(ShadowToast.showedToast("无权查看该合同"));
    }

    @Test
    public void createShowsTheRefusalOfTheServer() throws Exception {
        session.put("crm/contract/create/pre", "{\"isCreate\":0,\"message\":\"没有创建合同的权限\"}");
        Activity deepLink = SignedInSession.open("gct://crm/contract/create");
        // The create link lands on CrmDeepLinkActivity, which asks crm/contract/create/pre before
        // any form is opened.
        assertEquals(CrmDeepLinkActivity.class, deepLink.getClass());
        assertTrue(SignedInSession.await(deepLink::isFinishing));
        // getTextOfLatestToast is used here, so the refusal must be the last toast shown.
        assertEquals("没有创建合同的权限", ShadowToast.getTextOfLatestToast());
        // Nothing is started after the refusal, so no create form follows the link.
        assertNull(shadowOf(deepLink).getNextStartedActivity());
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(View view) {
        // Walks view groups recursively but collects text only inside RecyclerViews, so text
        // outside the lists is left out; each list is measured and laid out at 1080×1920 first so
        // that its rows are bound.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
