/*
 * Opens the Tourc screen from a customer's detail, with a score answer and a recommend answer fed
 * through the session. The test then waits until both the insight fragment and the
 * success-experience fragment have views holding the expected texts. The shown and listed helpers
 * gather those texts and lay out each RecyclerView so its rows are bound. After checking the
 * reason rows and the company counts, the test clicks the first company, takes the intent the
 * screen tried to start, and launches it to check the experiences page.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.fragment.CustomerInsightFragment;
import com.pelvara.app.oa.crm.fragment.SuccessExpFragment;
import com.pelvara.app.oa.crm.model.CustomerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tourc, as a customer's detail opens it (TourcActivity.buildIntent(customer, ROUTE_FROM_CUSTOMER_DETAIL)): the insight
 * page lists the score reasons of api/tourc/score (a deduction whose operation is the text "null" shows no operation),
 * the success-experience page lists the companies of api/tourc/recommend with their counts, and a company opens its
 * shared experiences (SuccessExpCustomerActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class TourcJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static String shown(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        listed(view, out);
        return String.join("\n", out);
    }

    /**
     * Walks the tree depth first. A RecyclerView is measured at exactly 1080 by 1920 and laid out
     * so it binds rows, and its texts are taken whole without descending further. Any other
     * ViewGroup is walked child by child. A TextView counts only when it is itself VISIBLE, so
     * GONE or INVISIBLE labels are left out, though a parent's visibility is not checked.
     */
    private static void listed(View view, java.util.List<String> out) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) listed(((android.view.ViewGroup) view).getChildAt(i), out);
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
    }

    @Test
    public void insightAndSuccessExperiencesOfACustomer() throws Exception {
        // The deduction's operation is the four-letter string "null", not JSON null; this is the
        // case where the operation row must be hidden.
        session.put("api/tourc/score", "{\"score\":87.9,\"inc_reason\":[\"Regular visits\",\"Large orders\"],"
                + "\"dec_reason\":[{\"title\":\"No contact for 30 days\",\"content\":\"Last call in May\",\"operation\":\"null\"}],\"scores\":[]}");
        session.put("api/tourc/recommend", "[{\"companyName\":\"Westlake Software\",\"sharedInfo\":["
                + "{\"postTextId\":\"p1\",\"postType\":\"签单\",\"personName\":\"Han Meimei\",\"postTime\":\"2026-12-01 10:00\",\"postContent\":\"Won by a demo\"},"
                + "{\"postTextId\":\"p2\",\"postType\":\"拜访\",\"personName\":\"Li Lei\",\"postTime\":\"2026-12-02 10:00\",\"postContent\":\"Met the buyer\"}]},"
                + "{\"companyName\":\"Contoso\"}]");
        CustomerModel customer = new CustomerModel();
        customer.setId(5);
        customer.setName("Northwind Ltd");
        FragmentActivity tourc = SignedInSession.launch(TourcActivity.class,
                TourcActivity.buildIntent(RuntimeEnvironment.getApplication(), customer, TourcActivity.ROUTE_FROM_CUSTOMER_DETAIL));
        View[] page = new View[2];
        String[] text = new String[2];
        // Polls until both fragments exist and their texts hold the deduction title and the second
        // company. The texts are kept in the arrays so that a failure message can show what was on
        // screen.
        boolean loaded = SignedInSession.await(() -> {
            for (Fragment fragment : tourc.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CustomerInsightFragment) page[0] = fragment.getView();
                if (fragment instanceof SuccessExpFragment) page[1] = fragment.getView();
            }
            return page[0] != null && page[1] != null && (text[0] = shown(page[0])).contains("No contact for 30 days")
                    && (text[1] = shown(page[1])).contains("Contoso");
        });
        assertTrue(text[0] + "|" + text[1], loaded);
        assertTrue(text[0], text[0].contains("Regular visits") && text[0].contains("Large orders") && text[0].contains("Last call in May"));
        RecyclerView reasons = page[0].findViewById(R.id.rv_reason);
        // Position 2 is the third reason row, after the two increase reasons, and the test expects
        // it to be the deduction whose operation row is hidden.
        assertEquals(View.GONE, reasons.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_operation).getVisibility());
        // Each company row yields its name and then its post count: 2 for Westlake Software's two
        // posts, 0 for Contoso.
        assertTrue(text[1], text[1].contains("Westlake Software\n2\nContoso\n0"));
        assertEquals(View.GONE, page[1].findViewById(R.id.tv_selected_mode).getVisibility()); // only from the assistant
        assertEquals(View.GONE, page[1].findViewById(R.id.layout_empty).getVisibility());

        RecyclerView companies = page[1].findViewById(R.id.rv_success_customer);
        companies.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Under Robolectric the click only records the intent. Launching it starts the experiences
        // screen with the extras the company row put in.
        Intent next = shadowOf(tourc).getNextStartedActivity();
        assertEquals(SuccessExpCustomerActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity experiences = SignedInSession.launch(next);
        String shown = shown(experiences.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Westlake Software") && shown.contains("Won by a demo") && shown.contains("Met the buyer")
                && shown.contains("Han Meimei"));
    }
}
