/*
 * Launches the detail screen from deep links and waits for the title to match the record fed for
 * that id. setUp feeds two records with different titles, so the loop shows each link reaches its
 * own record. The empty-id link is checked with no response needed.
 */
package com.pelvara.app.oa.outdoor.moudle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** gct://outdoor/detail?id=N: each record's detail from the server; a link without an id is refused. */
@RunWith(RobolectricTestRunner.class)
public class OutdoorDetailJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("/outdoor/11", "{\"id\":11,\"title\":\"Visit Acme\",\"place\":\"Chaoyang\",\"createdById\":\"7\",\"createdAt\":1700000000000}");
        session.put("/outdoor/12", "{\"id\":12,\"title\":\"Visit Globex\",\"place\":\"Haidian\",\"createdById\":\"8\",\"createdAt\":1700000500000}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * The intent carries only the link as its data, so the id can come only from the link's query
     * parameter.
     */
    private static OutdoorDetailActivity open(String link) {
        return SignedInSession.launch(OutdoorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OutdoorDetailActivity.class).setData(Uri.parse(link)));
    }

    @Test
    public void showsEachRecord() throws Exception {
        for (String[] record : new String[][]{{"11", "Visit Acme"}, {"12", "Visit Globex"}}) {
            final OutdoorDetailActivity activity = open("gct://outdoor/detail?id=" + record[0]);
            // The title is polled with await rather than read once at launch, and must equal the
            // fed title for that id.
            assertTrue(record[1], SignedInSession.await(() -> record[1].contentEquals(activity.getTitle())));
        }
    }

    @Test
    public void linkWithoutIdIsRefused() {
        OutdoorDetailActivity activity = open("gct://outdoor/detail?id=");
        // With id present but empty, the screen is already finishing and has toasted that the
        // record does not exist, with no wait.
        assertTrue(activity.isFinishing());
        assertEquals("外勤记录不存在", ShadowToast.getTextOfLatestToast());
    }
}
