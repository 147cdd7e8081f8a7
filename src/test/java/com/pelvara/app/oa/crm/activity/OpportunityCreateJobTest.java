/*
 * Walks the new-opportunity form from its deep link to a created opportunity, with canned
 * create-pre, customer and create replies. The deep-link activity finishes after starting the
 * form, which the test then launches. It picks a level in CrmDictsActivity and a customer in
 * SelectCustomerActivity, and each pick shows on the form at once. Three saves follow: one without
 * a name and one with a three-decimal amount each toast and post nothing. The third posts a body
 * whose name, customer, amount, level, progress and stage are checked. Sleeps between taps and
 * saves keep each action past the form's rate limits.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://crm/opportunity/create: CrmDeepLinkActivity fetches opportunity/create/pre and opens the new-opportunity form
 * with its custom fields, the level options of its field rules and the lowest stage of its progress; an amount with
 * three decimals is refused, and so is the form without its required name; with the customer picked in
 * SelectCustomerActivity, the opportunity is posted to opportunity/create.
 */
@RunWith(RobolectricTestRunner.class)
public class OpportunityCreateJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Lays a view out at a fixed 1080 by 1920 px so a RecyclerView binds its rows, and returns
     * every text it holds, one per line.
     */
    private static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(view));
    }

    @Test
    public void createsAnOpportunityAfterRefusingThreeDecimals() throws Exception {
        // The stages are listed in reverse: Proposal with order 2 before Contact with order 1. So
        // the posted stageId of 31 shows that the lowest order is picked, not the first listed.
        session.put("opportunity/create/pre", "{\"customFieldView\":[{\"id\":1,\"type\":1,\"name\":\"Budget owner\"},{\"id\":2,\"type\":1,\"name\":\"Competitor\"}],"
                + "\"progressView\":[{\"id\":3,\"progressStageItem\":[{\"id\":32,\"stageName\":\"Proposal\",\"order\":2},{\"id\":31,\"stageName\":\"Contact\",\"order\":1}]}],"
                + "\"fieldRule\":{\"items\":[{\"field\":\"level\",\"options\":[{\"id\":1,\"name\":\"Key\"},{\"id\":2,\"name\":\"Normal\"}]}]}}");
        // Two customers; the second row, Contoso, is the one picked, hence the posted customerId
        // 4.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":3,\"name\":\"Northwind Ltd\"},{\"id\":4,\"name\":\"Contoso\"}]}");
        Activity deepLink = SignedInSession.open("gct://crm/opportunity/create");
        assertEquals(CrmDeepLinkActivity.class, deepLink.getClass());
        Intent[] next = new Intent[1];
        // The wait holds once create/pre has been answered and the deep-link activity has both
        // finished and started the form.
        assertTrue(SignedInSession.await(() -> deepLink.isFinishing() && (next[0] = shadowOf(deepLink).getNextStartedActivity()) != null));
        Activity form = SignedInSession.launch(next[0]);
        assertEquals(CrmOpportunityActivity.class, form.getClass());
        assertEquals("添加商机", form.getTitle().toString());
        // The custom field names from create/pre appear among the form's texts.
        String shown = SignedInSession.text(form);
        assertTrue(shown, shown.contains("Budget owner") && shown.contains("Competitor"));

        form.findViewById(R.id.item_level).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(CrmDictsActivity.class.getName(), pick.getComponent().getClassName());
        Activity levels = SignedInSession.launch(pick);
        ListView list = levels.findViewById(R.id.customer_select_listView);
        // The level picker lists exactly the two options of the level field rule.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second option, Normal with id 2, which is the level posted at the end.
        shadowOf(list).performItemClick(1);
        assertEquals("Normal", ((CrmCustomSelectItemView) form.findViewById(R.id.item_level)).getContent());

        Thread.sleep(650); // one tap per 600 ms
        form.findViewById(R.id.item_customer).performClick();
        Intent toCustomers = shadowOf(form).getNextStartedActivity();
        assertEquals(SelectCustomerActivity.class.getName(), toCustomers.getComponent().getClassName());
        Activity customers = SignedInSession.launch(toCustomers);
        RecyclerView rows = customers.findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> laidOut(rows).contains("Contoso")));
        // Position 1 is Contoso; the row click selects it and the ok action returns it to the
        // form.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(customers).clickMenuItem(R.id.ok);
        assertEquals("Contoso", ((CrmCustomSelectItemView) form.findViewById(R.id.item_customer)).getContent());

        shadowOf(form).clickMenuItem(R.id.tv_right); // the name is still empty
        // The required-field toast names the field, here 商机名称, through the string's format
        // argument.
        assertEquals(form.getString(R.string.crm_custom_edit_text_error_require, "商机名称"), ShadowToast.getTextOfLatestToast());
        // A wait that never succeeds gives a request time to be recorded before the null check.
        SignedInSession.await(() -> false);
        assertNull(session.server.get("opportunity/create"));

        ((CrmCustomEditText) form.findViewById(R.id.et_name)).setText("Fleet renewal");
        CrmCustomEditText amount = form.findViewById(R.id.et_amount);
        // 1200.505 has three decimals, one more than the two allowed.
        amount.setText("1200.505");
        Thread.sleep(600); // one save per 500 ms
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertEquals("商机成交金额小数位不能超过2位", ShadowToast.getTextOfLatestToast());
        SignedInSession.await(() -> false);
        assertNull(session.server.get("opportunity/create"));

        // 1200.5 has a single decimal, passes, and is posted as the same string.
        amount.setText("1200.5");
        Thread.sleep(600); // one save per 500 ms
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> "创建商机成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(form.isFinishing());
        JsonObject sent = session.server.get("opportunity/create").getAsJsonObject();
        assertEquals("Fleet renewal", sent.get("name").getAsString());
        assertEquals(4, sent.get("customerId").getAsLong());
        assertEquals("1200.5", sent.get("expectedAmount").getAsString());
        assertEquals(2, sent.get("level").getAsInt());
        // progressId is the progress view's id, 3, and stageId is the id of its lowest-order
        // stage, 31.
        assertEquals(3, sent.get("progressId").getAsInt());
        assertEquals(31, sent.get("stageId").getAsInt());
    }
}
