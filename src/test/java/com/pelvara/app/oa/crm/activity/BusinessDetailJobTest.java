/*
 * Walks from the business search list into one company's registration details under Robolectric,
 * with both search endpoints answered from canned JSON. The second search row is tapped, its
 * started intent is launched by hand, and each field on the detail screen is then compared with
 * the info response. A new session is made before the test and stopped after it.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A company found by the business search (gct://crm/business) opens its registration details of
 * rush/api/shuidi/info/search: the registered capital given as "None" reads "未知", the date keeps its day only, and with
 * no action asked (the link's search) no replace button shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessDetailJobTest {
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
    public void foundCompanyShowsItsRegistration() throws Exception {
        // Two hits are returned so that tapping position 1 picks "Westlake Data", the company the
        // info response describes.
        session.put("rush/api/shuidi/name/search", "{\"numFound\":2,\"docs\":["
                + "{\"name\":\"Westlake Software\",\"hl_name\":\"<hl>Westlake</hl> Software\",\"person\":\"Wang Wu\",\"status\":\"在业\"},"
                + "{\"name\":\"Westlake Data\",\"hl_name\":\"<hl>Westlake</hl> Data\",\"person\":\"Zhao Liu\",\"status\":\"在业\"}]}");
        // register_date carries a time part and zczb is the literal string "None", the two values
        // whose display is checked below.
        session.put("rush/api/shuidi/info/search", "{\"result\":{\"companyname\":\"Westlake Data\",\"fddb\":\"Zhao Liu\",\"address\":\"1 Lake Road\","
                + "\"register_date\":\"2010-05-12 00:00:00\",\"zczb\":\"None\",\"zyfw\":\"Data services\"}}");
        Activity search = SignedInSession.open("gct://crm/business");
        ((EditText) search.findViewById(R.id.et_search_business)).setText("Westlake");
        RecyclerView list = search.findViewById(R.id.rv_business_list);
        // The list is measured and laid out on every poll, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out; the exact
        // 1080 by 1920 specs give it a phone-sized area.
        assertTrue(SignedInSession.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(1) != null;
        }));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap starts the detail screen; its target class is checked before the intent is
        // launched.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(BusinessDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = SignedInSession.launch(next);
        TextView company = detail.findViewById(R.id.tv_company);
        // contentEquals compares the shown CharSequence directly, and the wait lasts until the
        // info response has filled the screen.
        assertTrue(SignedInSession.await(() -> "Westlake Data".contentEquals(company.getText())));
        assertEquals("Zhao Liu", ((TextView) detail.findViewById(R.id.tv_legal_person)).getText().toString());
        assertEquals("1 Lake Road", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("Data services", ((TextView) detail.findViewById(R.id.tv_business_scope)).getText().toString());
        // The time part "00:00:00" of the registered date is dropped, leaving "2010-05-12".
        assertEquals("2010-05-12", ((TextView) detail.findViewById(R.id.tv_register_date)).getText().toString());
        assertEquals("未知", ((TextView) detail.findViewById(R.id.tv_register_money)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_replace_customer).getVisibility());
    }
}
