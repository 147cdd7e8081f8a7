/*
 * Checks the business search screen under Robolectric before and after a keyword is typed, with
 * the name search answered from canned JSON. Setting the search field's text is the only action
 * taken; the test then polls the laid-out list, and finally checks the hit-count line and that the
 * hint has gone. The session is stopped in finally so it is released even when an assertion fails.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * gct://crm/business: with no keyword the search hint shows and nothing is asked; a typed name lists the companies of
 * rush/api/shuidi/name/search with the hit count, and a company without a legal person shows "未知".
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessSearchJobTest {
    @Test
    public void typedNameListsTheCompanies() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            session.put("rush/api/shuidi/name/search", "{\"numFound\":2,\"docs\":["
                    + "{\"name\":\"Westlake Software\",\"hl_name\":\"<hl>Westlake</hl> Software\",\"person\":\"Wang Wu\",\"status\":\"在业\"},"
                    + "{\"name\":\"Westlake Data\",\"hl_name\":\"<hl>Westlake</hl> Data\",\"person\":\"\",\"status\":\"在业\"}]}");
            Activity search = SignedInSession.open("gct://crm/business");
            assertEquals(BusinessSearchActivity.class, search.getClass());
            assertEquals(View.VISIBLE, search.findViewById(R.id.ll_business_search_hint).getVisibility());

            ((EditText) search.findViewById(R.id.et_search_business)).setText("Westlake");
            RecyclerView list = search.findViewById(R.id.rv_business_list);
            // A one-element array lets the lambda keep the last texts it saw, so every assertion
            // below can print them on failure.
            String[] shown = new String[1];
            boolean listed = SignedInSession.await(() -> {
                // A 20000 pixel high area keeps both rows laid out at once.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                List<String> texts = SignedInSession.texts(list);
                shown[0] = texts.toString();
                return texts.contains("Westlake Data");
            });
            assertTrue(shown[0], listed);
            assertTrue(shown[0], shown[0].contains("Westlake Software") && shown[0].contains("Wang Wu"));
            assertTrue(shown[0], shown[0].contains("未知")); // no legal person
            // The count line is built from numFound, 2 here.
            assertEquals("共查询到2条工商注册信息", ((TextView) search.findViewById(R.id.tv_list_num)).getText().toString());
            assertEquals(View.GONE, search.findViewById(R.id.ll_business_search_hint).getVisibility());
        } finally {
            session.stop();
        }
    }
}
