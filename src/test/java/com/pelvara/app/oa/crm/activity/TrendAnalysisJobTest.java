package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.CustomerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A customer's score trend, as the customer insight's trend link opens it: the score history of api/tourc/score is
 * charted (an entry that is not a [score, date] pair is skipped) and the newest point is selected, its score below 60
 * rated "较低" with its date as yyyy年MM月dd日.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendAnalysisJobTest {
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
    public void trendChartsTheScoresAndSelectsTheNewest() throws Exception {
        session.put("api/tourc/score", "{\"scores\":[[72.5,\"2020-08-01 10:00:00\"],[80],[55,\"2020-08-15 10:00:00\"]]}");
        CustomerModel customer = new CustomerModel();
        customer.setId(3L);
        customer.setName("Northwind Ltd");
        Activity trend = SignedInSession.launch(TrendAnalysisActivity.class,
                TrendAnalysisActivity.buildIntent(RuntimeEnvironment.getApplication(), customer));
        LineChart chart = trend.findViewById(R.id.chart_line);
        assertTrue(SignedInSession.await(() -> chart.getData() != null));
        assertEquals(2, chart.getData().getEntryCount()); // the entry without a date is skipped
        assertEquals("55", ((TextView) trend.findViewById(R.id.tv_mark)).getText().toString());
        assertEquals("2020年08月15日", ((TextView) trend.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("较低", ((TextView) trend.findViewById(R.id.tv_single_index)).getText().toString());
    }
}
