/*
 * Drives one clue's address flow from start to finish under Robolectric. Canned JSON answers are
 * put into a SignedInSession for every endpoint the screens call. The clue detail is then
 * launched, its navigation popup is read and clicked, and each started Intent is relaunched by
 * hand to reach the map and then the nearby-clue list. Each step polls with SignedInSession.await
 * because the screens load asynchronously. Lists are measured and laid out by hand so their rows
 * exist to be read. All answers go in before the detail launches, since the later screens read
 * them as they open.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A clue's addresses: navigation from the clue detail offers the located addresses (one without coordinates is
 * left out), the chosen one shows on the clue's map, and its "附近线索" lists the clues of api/tourc/clue/nearby
 * with their distances in the saved industry.
 */
@RunWith(RobolectricTestRunner.class)
public class ClueLocationJobTest {
    /**
     * One session per test, created in setUp and stopped in tearDown. It serves the answers put
     * into it to the screens under test.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Granted before any screen launches so that location-dependent code does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stops the session opened in setUp so each test starts from a fresh one.
        session.stop();
    }

    @Test
    public void addressOpensTheMapAndItsNearbyClues() throws Exception {
        // The value 17 in left_time is what the nearby screen later shows as its contact count,
        // not the number of clues listed.
        session.put("api/tourc/clue/left_time", "{\"left_time\":17,\"left_desc\":\"30天内有效\"}");
        session.put("api/tourc/clue/simrec", "{\"clue_list\":[]}");
        // Three addresses, of which the second has no coordinates. The test expects only the first
        // and third to be offered.
        session.put("api/tourc/clue/detail", "{\"clueId\":\"a1\",\"companyName\":\"Westlake Software\",\"called\":0,"
                + "\"coordinate_addr\":[{\"addr\":\"1 Wensan Rd, Hangzhou\",\"coordinates\":[120.13,30.27]},"
                + "{\"addr\":\"Unknown Rd\"},{\"addr\":\"8 Binjiang Ave, Hangzhou\",\"coordinates\":[120.21,30.19]}]}");
        // The saved industry_id I65 matches the one industry served by the next answer, so the
        // nearby screen shows that industry's name.
        session.put("api/tourc/clue/condition", "{\"area\":\"杭州\",\"industry\":\"软件\",\"area_id\":\"330100\",\"industry_id\":\"I65\"}");
        session.put("api/tourc/clue/industry", "{\"industry_list\":[{\"industryId\":\"I65\",\"industryName\":\"软件\"}]}");
        // Distances are in metres: 2500 is expected as 2.50km and 345.7 as 345m. The second clue
        // has no foundTime.
        session.put("api/tourc/clue/nearby", "{\"clue_list\":["
                + "{\"clueId\":\"b1\",\"companyName\":\"Qiantang Data\",\"foundTime\":\"2015-03-02\",\"contactNum\":2,\"distance\":2500},"
                + "{\"clueId\":\"b2\",\"companyName\":\"Xixi Cloud\",\"contactNum\":4,\"called\":1,\"distance\":345.7}]}");
        // as the clue list opens a clue
        Activity detail = SignedInSession.launch(ClueDetailActivity.class,
                ClueDetailActivity.getIntent(RuntimeEnvironment.getApplication(), "a1", ClueDetailActivity.ROUTE_CLUE_LIST));
        // Waits for the navigation entry to become visible, that is, for the detail to load,
        // before clicking it.
        assertTrue(SignedInSession.await(() -> detail.findViewById(R.id.tv_navigation).getVisibility() == View.VISIBLE));
        detail.findViewById(R.id.tv_navigation).performClick();
        // The address choice opens as a popup rather than an activity, so it is fetched from the
        // application's shadow.
        PopupWindow addresses = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = addresses.getContentView().findViewById(R.id.rv_address);
        // Laying the popup's list out first creates its rows. Without layout the RecyclerView has
        // no children to read or click.
        List<String> offered = laidOut(rows);
        assertEquals(String.valueOf(offered), 2, rows.getAdapter().getItemCount()); // "Unknown Rd" has no coordinates
        assertTrue(String.valueOf(offered), offered.contains("1 Wensan Rd, Hangzhou") && offered.contains("8 Binjiang Ave, Hangzhou"));
        // Of the two offered rows, row 1 is the address after the one left out, so the map is
        // expected to show the third address served.
        rows.getChildAt(1).performClick();
        addresses.getContentView().findViewById(R.id.btn_next_step).performClick();

        // Robolectric records the next activity but does not start it, so each hop is launched
        // from its Intent explicitly.
        Intent toMap = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClueLocationActivity.class.getName(), toMap.getComponent().getClassName());
        Activity map = SignedInSession.launch(toMap);
        TextView place = map.findViewById(R.id.tv_current_location);
        View screen = map.getWindow().getDecorView();
        // The current-location text fills only after the map view has a size. Each poll therefore
        // re-measures and re-lays-out the whole window at 1080x1920 before checking.
        boolean located = SignedInSession.await(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920); // drawn on a phone-sized screen: the map loads
            return "8 Binjiang Ave, Hangzhou".contentEquals(place.getText());
        });
        // The failure message includes the map's height, to show whether layout ever gave the map
        // a size.
        assertTrue(place.getText() + " | map " + map.findViewById(R.id.baidu_mapview).getHeight(), located);
        assertEquals("Westlake Software", ((TextView) map.findViewById(R.id.tv_company_name)).getText().toString());

        // tv_right is a menu item of the map screen. Clicking it is expected to start the nearby
        // list.
        shadowOf(map).clickMenuItem(R.id.tv_right);
        Intent toNearby = shadowOf(map).getNextStartedActivity();
        assertEquals(NearbyClueListActivity.class.getName(), toNearby.getComponent().getClassName());
        Activity nearby = SignedInSession.launch(toNearby);
        // A one-element array lets the lambda keep the last text it read, for use in the failure
        // messages.
        String[] shown = new String[1];
        boolean listed = SignedInSession.await(() -> (shown[0] = String.join("\n", laidOut(nearby.getWindow().getDecorView()))).contains("Xixi Cloud"));
        assertTrue(shown[0], listed);
        assertTrue(shown[0], shown[0].contains("Qiantang Data") && shown[0].contains("成立于 2015-03-02 | 2.50km"));
        // There are two spaces after the label because the missing foundTime leaves an empty value
        // between the label and the separator.
        assertTrue(shown[0], shown[0].contains("成立于  | 345m")); // no founding date: left blank
        assertEquals("8 Binjiang Ave, Hangzhou", ((TextView) nearby.findViewById(R.id.tv_current_location)).getText().toString());
        assertEquals("软件", ((TextView) nearby.findViewById(R.id.tv_industry)).getText().toString());
        assertEquals("17", ((TextView) nearby.findViewById(R.id.tv_contact_count)).getText().toString());
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> laidOut(View view) {
        List<String> out = new java.util.ArrayList<>();
        // Recursion stops at the first RecyclerView on each branch. The list's own rows are read
        // by SignedInSession.texts rather than walked here.
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            // Views that are neither lists nor ViewGroups add nothing.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(laidOut(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
