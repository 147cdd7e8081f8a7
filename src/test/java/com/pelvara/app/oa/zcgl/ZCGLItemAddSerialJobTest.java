/*
 * The test walks from batch create to item add. It opens BatchCreateActivity with a plain Intent,
 * taps add, then picks structure, item and model in turn on picker screens fed by the answers
 * served in setUp. The chosen Laptop/T14 under c1 matches stock item m1, whose number list has a
 * single entry. pick keeps opening a row's picker until it has choices, and settle leaves time for
 * answers to arrive. At the end the item must be back in batch create, and taking it out without a
 * recipient must be refused with no batch decrease request sent.
 */
package com.pelvara.app.oa.zcgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Assets, item add for a numbered item (needReturn 1) from batch create (the Intent BatchEnterActivity's
 * toBatchCreate builds): the stock query gives a numbered item, its numbers come from asset/store/getSnOptions;
 * with exactly one number it is taken at once and counts one item, so the item is handed back to batch create.
 */
@RunWith(RobolectricTestRunner.class)
public class ZCGLItemAddSerialJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/asset/itemSpecific/strucGet", "{\"itemSpecificStruc\":[{\"id\":\"c1\",\"name\":\"Computers\"},"
                + "{\"id\":\"c2\",\"name\":\"Office\"}]}");
        session.put("/asset/itemSpecific/nameBelongTo", "[\"Laptop\",\"Monitor\"]");
        session.put("/asset/itemInfo/getModelOptions", "[\"T14\",\"X1 Carbon\"]");
        // One stock item, m1, with needReturn 1 and one piece of one available. It matches the
        // names picked in the test: Computers, Laptop, T14.
        session.put("/asset/store/query/allStore", "{\"materials\":[{\"id\":\"m1\",\"name\":\"Laptop\","
                + "\"itemSpecificId\":\"c1\",\"unit\":\"pc\",\"model\":\"T14\",\"needReturn\":1,"
                + "\"selfDefineField\":[{\"value\":\"16G\"}],\"store\":{\"id\":\"s1\",\"available\":\"1\",\"total\":\"1\"}}]}");
        session.put("/asset/itemSpecific/fetch", "{\"id\":\"c1\",\"specificField\":[{\"fieldName\":\"Memory\"}]}");
        // m1 has exactly one number, which the test expects to be filled in at once with the
        // number row disabled.
        session.put("/asset/store/getSnOptions/m1", "[{\"sn\":\"SN-001\"}]");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Opens the picker a row starts once it has its choices (one opened before the answer came is empty). */
    private static void pick(Activity from, int row, List<String> choices, int tap) throws Exception {
        // A one-element array lets the lambda hand the list out, since locals it captures must be
        // effectively final.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("no choices for " + choices, SignedInSession.await(() -> {
            // Each retry clicks the row again. A picker opened before the row's choices arrived is
            // finished and replaced by the next click's picker.
            from.findViewById(row).performClick();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) return false;
            Activity picker;
            try {
                picker = SignedInSession.launch(next);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            list[0] = picker.findViewById(R.id.recycler);
            list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list[0].layout(0, 0, 1080, 1920);
            // Every picker served here has two choices, so fewer than two means the answer hasn't
            // reached the row yet.
            if (list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= 2) return true;
            // The empty picker is finished so it doesn't stay behind the one the next retry opens.
            picker.finish();
            return false;
        }));
        // The rows must be in the served order, because tap is a position in that order.
        assertEquals(choices, SignedInSession.texts(list[0]));
        list[0].findViewHolderForAdapterPosition(tap).itemView.performClick();
    }

    /** Lets the HTTP answer(s) of the screen arrive. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep, about 200 ms in all, with nothing checked; the await result
        // is ignored and the rounds only give time.
        for (int i = 0; i < 10; i++) {
            SignedInSession.await(() -> true);
            Thread.sleep(20);
        }
    }

    @Test
    public void theOnlyNumberIsTakenAndCountsOneItem() throws Exception {
        // Batch create is started directly with an Intent rather than through a link.
        Activity batch = SignedInSession.launch(new Intent(RuntimeEnvironment.application, BatchCreateActivity.class));
        batch.findViewById(R.id.tvAdd).performClick();
        Activity add = SignedInSession.launch(shadowOf(batch).getNextStartedActivity());
        assertEquals(ItemAddActivity.class, add.getClass());
        settle();
        pick(add, R.id.llStruc, Arrays.asList("Computers", "Office"), 0);
        settle();
        pick(add, R.id.llItem, Arrays.asList("Laptop", "Monitor"), 0);
        settle();
        pick(add, R.id.llModel, Arrays.asList("T14", "X1 Carbon"), 0);

        TextView number = add.findViewById(R.id.tvBatchSn);
        assertTrue(SignedInSession.await(() -> "SN-001".equals(number.getText().toString())));
        assertEquals("物品编号", ((TextView) add.findViewById(R.id.tvBatchSnName)).getText().toString());
        assertFalse(add.findViewById(R.id.llBatchSn).isEnabled()); // one number: no picker
        // One number means a count of one item.
        assertEquals("1", ((TextView) add.findViewById(R.id.tvUseCount)).getText().toString());

        shadowOf(add).clickMenuItem(R.id.sure);
        // The latest toast is the failure message, so a refused confirm reports its reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), add.isFinishing());
        RecyclerView items = batch.findViewById(R.id.recycler);
        assertTrue(SignedInSession.await(() -> {
            // The batch list is laid out on each retry so its rows bind and its count can be read.
            items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, 1080, 1920);
            return items.getAdapter().getItemCount() == 1;
        }));
        assertTrue(SignedInSession.texts(items).toString(), SignedInSession.texts(items).contains("Laptop"));

        batch.findViewById(R.id.tvOut).performClick();
        assertEquals("请选择领用人", ShadowToast.getTextOfLatestToast()); // the recipient is still missing
        // No batch decrease request reached the server, so the refusal happened before anything
        // was sent.
        assertNull(session.server.get("/asset/store/decrease/batch"));
    }
}
