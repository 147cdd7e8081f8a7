/*
 * Seeds two outdoor records on the session's server and, for each, walks from its detail through
 * the place row and MapActivity to the location screen, then collects that screen's list texts.
 * Record 11 has both a sign-in and a sign-out place; record 12 has leaveException 10 and no leave
 * fields. The helper waits for the expected row count and returns the texts joined by newlines.
 * The test then checks order with indexOf and content with contains.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 展示定位信息 as a field-work record's detail (gct://outdoor/detail?id=N) opens it from its place row, through
 * MapActivity (page_type 5): a record signed in and out lists the sign-out place first, then the sign-in place; a
 * record not signed out (leaveException 10) lists one entry, titled as attended.
 */
@RunWith(RobolectricTestRunner.class)
public class ODShowLocationJobTest {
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
    public void recordPlacesAreShownFromItsDetail() throws Exception {
        // Coordinates are JSON arrays encoded inside a string, hence the escaped quotes;
        // leaveExceptionDistance supplies the 800米 in the 距离签入位置800米 text checked below.
        session.put("/outdoor/11", "{\"id\":11,\"title\":\"Visit Acme\",\"createdById\":\"7\",\"createdAt\":1700000000000,"
                + "\"startToEnd\":\"1小时\",\"startAt\":1700000000000,\"endAt\":1700003600000,\"mapServiceVendor\":\"1\","
                + "\"place\":\"东湖路1号\",\"poi\":\"Acme 大厦\",\"coordinate\":\"[\\\"39.99\\\",\\\"116.48\\\"]\","
                + "\"leavePlace\":\"西山路2号\",\"leaveCoordinate\":\"[\\\"39.90\\\",\\\"116.40\\\"]\",\"leaveExceptionDistance\":\"800米\"}");
        // With no leave fields and leaveException 10, this record yields a single list entry.
        session.put("/outdoor/12", "{\"id\":12,\"title\":\"Visit Globex\",\"createdById\":\"7\",\"createdAt\":1700000500000,"
                + "\"startToEnd\":\"进行中\",\"leaveException\":10,\"mapServiceVendor\":\"1\","
                + "\"place\":\"南京路3号\",\"poi\":\"Globex\",\"coordinate\":\"[\\\"31.23\\\",\\\"121.47\\\"]\"}");

        String both = places("11", "Visit Acme", 2);
        assertTrue(both, both.indexOf("签出位置") < both.indexOf("签入位置") && both.contains("西山路2号")
                && both.contains("距离签入位置800米") && both.contains("Acme 大厦") && both.contains("东湖路1号"));
        String open = places("12", "Visit Globex", 1);
        assertTrue(open, open.contains("签到位置") && open.contains("南京路3号") && !open.contains("签出位置"));
    }

    /** Opens the record's detail, taps its place and returns what the location list shows. */
    private static String places(String id, String title, int count) throws Exception {
        // The detail is opened by its data URI, the same form the route uses, so the screen reads
        // the id from the query.
        OutdoorDetailActivity detail = SignedInSession.launch(OutdoorDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OutdoorDetailActivity.class).setData(Uri.parse("gct://outdoor/detail?id=" + id)));
        // The title appears only after the record loads, so this wait gates the tap on the place
        // row.
        assertTrue(SignedInSession.await(() -> title.contentEquals(detail.getTitle())));
        ((View) detail.findViewById(R.id.pic_default).getParent()).performClick();
        Activity map = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());
        // MapActivity starts the location screen and finishes; that started intent must carry
        // page_type 5.
        assertTrue(SignedInSession.await(map::isFinishing));
        Intent show = shadowOf(map).getNextStartedActivity();
        assertEquals(5, show.getIntExtra("page_type", 0));
        Activity screen = SignedInSession.launch(show);
        assertTrue(screen instanceof ODShowLocationActivity);
        // the map view (the Baidu stand-in) loads when it is first laid out, as on a device
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out the window at 1080×1920 is what starts the map loading, since
        // the map loads on its first layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == count));
        // A RecyclerView creates row views only once it is laid out, so without this second layout
        // texts would find no rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }
}
