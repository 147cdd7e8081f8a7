package com.pelvara.app.oa.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The field-work type filter. Only ODOutdoorListFilterView starts it, and nothing in the app shows that view; it is
 * opened the way that view does, ODTypeSelectActivity.runActivityForResult(host, chosen ids, 10001). The types are the
 * app's own list (R.array.od_filter_type, no server request): the chosen ids come up checked, a tap adds one and the
 * confirm hands the ids back; with no earlier choice (null, as the view starts it first) nothing is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ODTypeSelectJobTest {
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
    public void chosenTypesAreCheckedAndHandedBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ODTypeSelectActivity select = start(host, Arrays.asList(2L, 4L));
        RecyclerView rows = select.findViewById(R.id.mRecyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(Arrays.asList("签入", "签出", "拜访", "其他"), SignedInSession.texts(rows));
        assertTrue(rows.getChildAt(1).findViewById(R.id.mCheckImg).isSelected());
        assertFalse(rows.getChildAt(2).findViewById(R.id.mCheckImg).isSelected());
        Button confirm = select.findViewById(R.id.mConfirmBtn);
        assertEquals("确定(2)", confirm.getText().toString());

        rows.getChildAt(2).findViewById(R.id.mLinear).performClick();
        assertEquals("确定(3)", confirm.getText().toString());
        confirm.performClick();
        ShadowActivity shadow = shadowOf(select);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Arrays.asList(2L, 3L, 4L), shadow.getResultIntent().getSerializableExtra("type"));

        ODTypeSelectActivity fresh = start(host, null);
        assertEquals("确定", ((Button) fresh.findViewById(R.id.mConfirmBtn)).getText().toString());
        assertEquals(0, ((ODTypeSelectActivity.FilterTypeAdapter) ((RecyclerView) fresh.findViewById(R.id.mRecyclerView)).getAdapter()).getCheckedCount());
    }

    private static ODTypeSelectActivity start(Activity host, List<Long> ids) {
        ODTypeSelectActivity.runActivityForResult(host, ids, 10001);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        return SignedInSession.launch(ODTypeSelectActivity.class, started.intent);
    }
}
