package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Creating a receipt contract: gct://project/contract/create → "receipt contract" → a type opens the form laid out by
 * api/project/contract/type/{id} (default rows and two custom text rows). Sending with the required name empty is
 * answered with the "please fill" toast and nothing is sent; filled, the form posts to
 * api/project/contract/save/nextStep and opens the new contract's detail. A type whose terms section is shown: the terms
 * row opens the term editor, which refuses a term above what is left of the contract's amount; two saved terms are
 * listed under the form and sent with the contract.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractCreateJobTest {
    private static final String SAVED = "{\"id\":\"c9\",\"type\":2,\"status\":1}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("api/project/invoice/type/list", "[{\"id\":\"i1\",\"name\":\"VAT\",\"types\":[2]}]");
        session.put("api/project/contract/type/query/visible/list", "[{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]},"
                + "{\"id\":\"t2\",\"name\":\"General\",\"types\":[1,2]}]");
        session.put("api/project/contract/save/nextStep", SAVED);
    }

    /** The type's layout: name, number and amount rows, the remark row when remark is given; the terms ("spec") row hidden or shown. */
    private void putType(int specStatus, String remark, String customFields) {
        session.put("api/project/contract/type/t1", "{\"defaultFields\":[{\"name\":\"name\",\"required\":1,\"status\":0},"
                + "{\"name\":\"number\",\"required\":0,\"status\":0},{\"name\":\"amount\",\"required\":0,\"status\":0},"
                + remark + "{\"name\":\"spec\",\"required\":0,\"status\":" + specStatus + "}],"
                + "\"customFields\":" + customFields + "}");
    }

    /** gct://project/contract/create → "receipt contract" → the "Sales" type: the intent the type list starts. */
    private static Intent toSalesForm() throws Exception {
        Activity helper = SignedInSession.open("gct://project/contract/create");
        helper.findViewById(R.id.contract_receive).performClick();
        Intent[] started = new Intent[1];
        SignedInSession.await(() -> (started[0] = shadowOf(helper).getNextStartedActivity()) != null);
        Activity types = SignedInSession.launch(started[0]);
        View[] sales = new View[1];
        assertTrue(SignedInSession.await(() -> (sales[0] = row(types.getWindow().getDecorView(), "Sales")) != null));
        sales[0].performClick();
        return shadowOf(types).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void receiptContractIsFilledAndSent() throws Exception {
        putType(1, "", "[{\"customFieldId\":\"f1\",\"name\":\"Warranty\",\"type\":1,\"status\":\"0\",\"required\":0},"
                + "{\"customFieldId\":\"f2\",\"name\":\"Region\",\"type\":1,\"status\":\"0\",\"required\":0}]");
        Intent toCreate = toSalesForm();
        assertEquals(ContractCreateActivity.class.getName(), toCreate.getComponent().getClassName());

        Activity create = SignedInSession.launch(toCreate);
        assertEquals("新增Sales", create.getTitle().toString());
        LinearLayout custom = create.findViewById(R.id.llCustomerLayout);
        LinearLayout defaults = create.findViewById(R.id.llDefaultLayout);
        assertTrue(SignedInSession.await(() -> custom.getChildCount() == 2));
        List<String> shown = SignedInSession.texts(custom);
        assertTrue(shown.toString(), shown.contains("Warranty") && shown.contains("Region"));
        assertEquals(3, defaults.getChildCount()); // name, number, amount

        shadowOf(create).clickMenuItem(R.id.action_create); // the required name is empty
        String fillName = ContractUtils.getToastText(create.getResources(), create.getString(R.string.contract_name));
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(fillName)));
        assertEquals(JsonParser.parseString(SAVED), session.server.get("api/project/contract/save/nextStep")); // nothing sent

        edit(defaults.getChildAt(0)).setText("Maintenance");
        edit(defaults.getChildAt(2)).setText("5000");
        edit(custom.getChildAt(0)).setText("Two years");
        Thread.sleep(700); // past the menu's fast-tap guard (600 ms of wall time)
        shadowOf(create).clickMenuItem(R.id.action_create);
        Intent[] detail = new Intent[1];
        assertTrue(SignedInSession.await(() -> (detail[0] = shadowOf(create).getNextStartedActivity()) != null));
        assertEquals(ContractDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        assertEquals("c9", detail[0].getStringExtra("CONTRACT_ID"));
        JsonObject sent = session.server.get("api/project/contract/save/nextStep").getAsJsonObject();
        assertEquals("Maintenance", sent.get("name").getAsString());
        assertTrue(sent.toString(), sent.toString().contains("5000") && sent.toString().contains("Two years"));
    }

    @Test
    public void twoTermsAreAddedAndSentAndAnOverAmountIsRefused() throws Exception {
        putType(0, "{\"name\":\"remark\",\"required\":1,\"status\":0},", "[]");
        Activity create = SignedInSession.launch(toSalesForm());
        LinearLayout defaults = create.findViewById(R.id.llDefaultLayout);
        assertTrue(SignedInSession.await(() -> defaults.getChildCount() == 3));
        edit(defaults.getChildAt(0)).setText("Maintenance");
        edit(defaults.getChildAt(2)).setText("5000");

        addTerm(create, "6000", false); // above the contract's 5000: refused
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(create.getString(R.string.contract_terms_amount_over))));
        Thread.sleep(700); // the form's rows ignore a second tap within 600 ms
        addTerm(create, "3000", true);
        Thread.sleep(700);
        addTerm(create, "2000", true);
        List<String> listed = SignedInSession.texts(create.findViewById(R.id.contract_terms_container));
        assertTrue(listed.toString(), listed.stream().anyMatch(s -> s.contains("3000") || s.contains("3,000"))
                && listed.stream().anyMatch(s -> s.contains("2000") || s.contains("2,000")));

        Thread.sleep(700);
        shadowOf(create).clickMenuItem(R.id.action_create); // the type's required remark is empty
        String fillNote = ContractUtils.getToastText(create.getResources(), create.getString(R.string.contract_note));
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(fillNote)));
        ((EditText) create.findViewById(R.id.contract_note)).setText("Yearly");
        Thread.sleep(700);
        shadowOf(create).clickMenuItem(R.id.action_create);
        assertTrue(SignedInSession.await(() -> shadowOf(create).getNextStartedActivity() != null));
        assertEquals("Yearly", session.server.get("api/project/contract/save/nextStep").getAsJsonObject().get("remark").getAsString());
        JsonArray spec = session.server.get("api/project/contract/save/nextStep").getAsJsonObject().getAsJsonArray("spec");
        assertEquals(2, spec.size());
        assertEquals(3000, spec.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(2000, spec.get(1).getAsJsonObject().get("amount").getAsDouble(), 0.001); // the last term may come back as "2000.0" after the form balances the total
        // each new term carries the contract's kind as its type and its number as its order
        for (int i = 0; i < 2; i++) {
            assertEquals(lastTermType, spec.get(i).getAsJsonObject().get("type").getAsInt());
            assertEquals(i + 1, spec.get(i).getAsJsonObject().get("order").getAsInt());
        }
        assertTrue(lastTermType != 0);
    }

    private static int lastTermType;

    /** Taps the terms row, types the amount into the term editor and saves; hands the editor's answer back. */
    private static void addTerm(Activity create, String amount, boolean saved) throws Exception {
        create.findViewById(R.id.contract_terms).performClick();
        Intent toTerm = shadowOf(create).getNextStartedActivity();
        assertEquals(ContractTermsCreateActivity.class.getName(), toTerm.getComponent().getClassName());
        assertEquals("5000", toTerm.getStringExtra("totalAmount"));
        lastTermType = toTerm.getIntExtra("createType", 0);
        Activity term = SignedInSession.launch(toTerm);
        ((EditText) ((ViewGroup) ((ViewGroup) term.findViewById(R.id.toolbar_content)).getChildAt(0)).getChildAt(0)).setText(amount);
        shadowOf(term).clickMenuItem(R.id.action_create);
        assertEquals(saved, term.isFinishing());
        if (!saved) return;
        shadowOf(create).receiveResult(toTerm, Activity.RESULT_OK, shadowOf(term).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = edit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the laid-out type list whose title is the given text. */
    private static View row(View view, String title) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tvTitle);
                if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
