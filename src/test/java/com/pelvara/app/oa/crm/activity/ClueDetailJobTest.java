/*
 * Opens a clue's detail screen directly through ClueDetailActivity.getIntent under Robolectric,
 * with the detail, time-left and similar-company endpoints answered from canned JSON. The test
 * waits for the company name, checks each base_info field, the located address and the contact
 * button, and then polls the similar list until its last company shows. A session is made before
 * the test and stopped after it.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A clue's detail, as the clue list opens it: api/tourc/clue/detail fills the company with its base_info and located
 * address (so navigation is offered), a legal person given as "null" is left blank, an uncalled clue offers
 * "立刻联系", and the similar companies of api/tourc/clue/simrec are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ClueDetailJobTest {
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
    public void detailShowsTheCompanyAndItsSimilarCompanies() throws Exception {
        // Answered so the request has a response, though no assertion reads it.
        session.put("api/tourc/clue/left_time", "{\"left_time\":17,\"left_desc\":\"30天内有效\"}");
        // called 0 gives the main button its "立刻联系" caption; legal_person is the string "null",
        // not JSON null, which is the case that leaves the field blank.
        session.put("api/tourc/clue/detail", "{\"clueId\":\"a1\",\"companyName\":\"Westlake Software\",\"called\":0,"
                + "\"base_info\":{\"legal_person\":\"null\",\"found_time\":\"2012-05-01\",\"main_scope\":\"Software\",\"reg_capital\":\"500万\"},"
                + "\"coordinate_addr\":[{\"addr\":\"1 Wensan Rd, Hangzhou\",\"coordinates\":[120.13,30.27]}]}");
        // The two similar clues differ in called, 0 and 1, so both button captions appear;
        // contactNum 2 gives the "2条联系信息" line.
        session.put("api/tourc/clue/simrec", "{\"clue_list\":["
                + "{\"clueId\":\"b1\",\"companyName\":\"Qiantang Data\",\"contactNum\":2,\"called\":0},"
                + "{\"clueId\":\"b2\",\"companyName\":\"Xixi Cloud\",\"contactNum\":4,\"called\":1}]}");
        Activity detail = SignedInSession.launch(ClueDetailActivity.class,
                ClueDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "a1", ClueDetailActivity.ROUTE_CLUE_LIST));
        TextView company = detail.findViewById(R.id.tv_company_name);
        assertTrue(SignedInSession.await(() -> "Westlake Software".contentEquals(company.getText())));
        assertEquals("500万", ((TextView) detail.findViewById(R.id.tv_register_money)).getText().toString());
        assertEquals("Software", ((TextView) detail.findViewById(R.id.tv_main_scope)).getText().toString());
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_legal_person)).getText().toString()); // "null": blank
        assertTrue(((TextView) detail.findViewById(R.id.tv_location)).getText().toString().contains("1 Wensan Rd"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_navigation).getVisibility());
        assertEquals("立刻联系", ((ClueDetailActivity) detail).mBtnContactCompany.getText().toString()); // the similar rows hold buttons of that id too
        RecyclerView similar = detail.findViewById(R.id.rv_similar_company);
        String[] shown = new String[1];
        // shown keeps the texts from the last poll for the failure message below.
        boolean awaited = SignedInSession.await(() -> (shown[0] = laidOut(similar)).contains("Xixi Cloud"));
        assertTrue(shown[0], awaited);
        assertTrue(shown[0], shown[0].contains("Qiantang Data") && shown[0].contains("2条联系信息") && shown[0].contains("继续联系"));
    }

    /**
     * Measures the list at exactly 1080 by 1920, lays it out, and joins the row texts with
     * newlines so that one substring check can cover every row.
     */
    private static String laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
