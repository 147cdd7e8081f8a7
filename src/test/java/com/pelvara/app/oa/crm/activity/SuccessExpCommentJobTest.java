/*
 * Drives the comment screen in select mode against answers fed through a SignedInSession, and
 * checks both what it shows and what it sends. The test feeds the recommend list, the like-state
 * answer and the like-set answer, then launches the screen for a customer. It waits for the first
 * post, pages right twice and adopts the post on screen. Each click is preceded by pause because
 * the arrows and button drop clicks that come too fast. A session is created before the test and
 * stopped after it.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.model.CustomerModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A customer's success experiences one by one, opened as the success-experience page's "selected" button opens it
 * (SuccessExpFragment: SuccessExpCommentActivity.buildIntent(activity, customer, SELECT_MODE)): the posts of
 * api/tourc/recommend across the companies, each with its state of rush/api/like/get; the right arrow past the last
 * post says so and stays; adopting a post posts it to rush/api/like/set.
 */
@RunWith(RobolectricTestRunner.class)
public class SuccessExpCommentJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The arrows take one click per 600 ms. */
    private static void pause() throws InterruptedException {
        // Advances the main looper's clock and then real time by 700 ms, past the 600 ms click
        // window, so the next click is not dropped whichever clock the screen measures with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Thread.sleep(700);
    }

    @Test
    public void pagesThroughThePostsAndAdoptsOne() throws Exception {
        // Two companies: the first holds posts p1 and p2, with part of p2's content wrapped in a
        // span; the second holds an empty list, so p2 is the last post the screen can reach.
        session.put("api/tourc/recommend", "[{\"companyName\":\"Westlake Software\",\"sharedInfo\":["
                + "{\"postTextId\":\"p1\",\"postType\":\"签单\",\"personName\":\"Han Meimei\",\"postTime\":\"2026-12-01 10:00\",\"postContent\":\"Won by a demo\"},"
                + "{\"postTextId\":\"p2\",\"postType\":\"拜访\",\"personName\":\"Li Lei\",\"postTime\":\"2026-12-02 10:00\",\"postContent\":\"Met the <span class=\\\"redMark\\\">buyer</span>\"}]},"
                + "{\"companyName\":\"Contoso\",\"sharedInfo\":[]}]");
        session.put("rush/api/like/get", "{\"tid\":[0]}");
        session.put("rush/api/like/set", "{}");
        CustomerModel customer = new CustomerModel();
        customer.setId(5);
        customer.setName("Northwind Ltd");
        Activity comment = SignedInSession.launch(SuccessExpCommentActivity.class, SuccessExpCommentActivity.buildIntent(
                RuntimeEnvironment.getApplication(), customer, SuccessExpCommentActivity.SELECT_MODE));
        TextView content = comment.findViewById(R.id.tv_content);
        // Posts arrive asynchronously, so the test polls until the first post's content is on
        // screen before it reads the company and person fields.
        assertTrue(SignedInSession.await(() -> "Won by a demo".contentEquals(content.getText())));
        assertEquals("Westlake Software", ((TextView) comment.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("Han Meimei", ((TextView) comment.findViewById(R.id.tv_contact_name)).getText().toString());

        pause();
        comment.findViewById(R.id.iv_right).performClick();
        // The span markup in p2's content does not appear in the shown text, only its words.
        assertEquals("Met the buyer", content.getText().toString());
        assertEquals("拜访", ((TextView) comment.findViewById(R.id.tv_title)).getText().toString());
        // Turning to p2 asks for its like state, so the request recorded at like/get carries p2 as
        // its first tid.
        assertTrue(SignedInSession.await(() -> "p2".equals(session.server.get("rush/api/like/get").getAsJsonObject().get("tid").getAsJsonArray().get(0).getAsString())));

        // past the last post (the second company has none): the screen says so and stays on it
        pause();
        comment.findViewById(R.id.iv_right).performClick();
        assertEquals("已经是最后一条啦", ShadowToast.getTextOfLatestToast());
        assertEquals("Met the buyer", content.getText().toString());

        pause();
        comment.findViewById(R.id.btn_get).performClick();
        // Polls until a request carrying a tid has reached like/set, then checks that it names the
        // shown post p2 with value "1" and pid "7", which is not the customer id 5.
        assertTrue(SignedInSession.await(() -> session.server.get("rush/api/like/set").getAsJsonObject().has("tid")));
        JsonObject sent = session.server.get("rush/api/like/set").getAsJsonObject();
        assertEquals("p2", sent.get("tid").getAsString());
        assertEquals("1", sent.get("value").getAsString());
        assertEquals("7", sent.get("pid").getAsString());
    }
}
