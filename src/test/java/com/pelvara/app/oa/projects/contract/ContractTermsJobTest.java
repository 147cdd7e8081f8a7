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
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A new receipt contract's payment terms (gct://project/contract/create → "receipt contract" → a type whose terms
 * section is shown): the terms row opens the term editor, which refuses a term above what is left of the contract's
 * amount; two saved terms are listed under the form and sent with the contract.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractTermsJobTest {
    private static final String SAVED = "{\"id\":\"c9\",\"type\":2,\"status\":1}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("api/project/invoice/type/list", "[{\"id\":\"i1\",\"name\":\"VAT\",\"types\":[2]}]");
        session.put("api/project/contract/type/query/visible/list", "[{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]}]");
        session.put("api/project/contract/type/t1", "{\"defaultFields\":[{\"name\":\"name\",\"required\":1,\"status\":0},"
                + "{\"name\":\"number\",\"required\":0,\"status\":0},{\"name\":\"amount\",\"required\":0,\"status\":0},"
                + "{\"name\":\"remark\",\"required\":0,\"status\":0},{\"name\":\"spec\",\"required\":0,\"status\":0}],\"customFields\":[]}");
        session.put("api/project/contract/save/nextStep", SAVED);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void twoTermsAreAddedAndSentAndAnOverAmountIsRefused() throws Exception {
        Activity helper = SignedInSession.open("gct://project/contract/create");
        helper.findViewById(R.id.contract_receive).performClick();
        Intent[] started = new Intent[1];
        SignedInSession.await(() -> (started[0] = shadowOf(helper).getNextStartedActivity()) != null);
        Activity types = SignedInSession.launch(started[0]);
        View[] sales = new View[1];
        assertTrue(SignedInSession.await(() -> (sales[0] = row(types.getWindow().getDecorView(), "Sales")) != null));
        sales[0].performClick();
        Activity create = SignedInSession.launch(shadowOf(types).getNextStartedActivity());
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
        shadowOf(create).clickMenuItem(R.id.action_create);
        assertTrue(SignedInSession.await(() -> shadowOf(create).getNextStartedActivity() != null));
        JsonArray spec = session.server.get("api/project/contract/save/nextStep").getAsJsonObject().getAsJsonArray("spec");
        assertEquals(2, spec.size());
        assertEquals(3000, spec.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
        assertEquals(2000, spec.get(1).getAsJsonObject().get("amount").getAsDouble(), 0.001); // the last term may come back as "2000.0" after the form balances the total
    }

    /** Taps the terms row, types the amount into the term editor and saves; hands the editor's answer back. */
    private static void addTerm(Activity create, String amount, boolean saved) throws Exception {
        create.findViewById(R.id.contract_terms).performClick();
        Intent toTerm = shadowOf(create).getNextStartedActivity();
        assertEquals(ContractTermsCreateActivity.class.getName(), toTerm.getComponent().getClassName());
        assertEquals("5000", toTerm.getStringExtra("totalAmount"));
        Activity term = SignedInSession.launch(toTerm);
        ((EditText) ((ViewGroup) ((ViewGroup) term.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText(amount);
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
