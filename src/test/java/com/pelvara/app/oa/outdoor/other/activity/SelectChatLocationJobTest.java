/*
 * Follows a hybrid page's chooseLocation call through MapActivity to the chat location picker,
 * then its keyword search, and back to the page's JavaScript callback. setUp grants location
 * permission and sets the stub.* system properties that the location and POI search read; tearDown
 * clears all four. Helpers lay out a RecyclerView to read its texts, find a clickable row by its
 * label, and poll both the activity's and the application's started-intent queues.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.hybrid.app.HybridFragment;
import com.pelvara.app.oa.hybrid.bridge.WebViewJavaScriptBridge;
import com.pelvara.app.oa.outdoor.model.PoiData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The chat/hybrid location picker as a hybrid page's chooseLocation reaches it (gct://brief/list, then MapActivity with
 * page_type 3): SelectChatLocationActivity lists the located place and the places of the POI search stand-in
 * ("stub.places") within 500 m; its search (SelectChatPoiSearchActivity) lists the places of the located city that
 * hold the keyword, says "找到0个搜索结果" where the only match has no address, and hands the tapped place back; the
 * picker's OK returns that place, which the page is answered with.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectChatLocationJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("stub.location", "31.23040,121.47370");
        System.setProperty("stub.location.address", "上海市黄浦区人民大道200号");
        System.setProperty("stub.location.city", "上海市");
        // Seven candidates: a mall and a residence near the position, a far office, three cafés
        // (one in 苏州市), and a parking lot with no address field.
        System.setProperty("stub.places", "["
                + "{\"name\":\"来福士广场\",\"tag\":\"购物服务\",\"address\":\"西藏中路268号\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2320,\"longitude\":121.4745},"
                + "{\"name\":\"福州路小区\",\"tag\":\"商务住宅\",\"address\":\"福州路600号\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2312,\"longitude\":121.4741},"
                + "{\"name\":\"陆家嘴金融中心\",\"tag\":\"公司企业\",\"address\":\"世纪大道8号\",\"city\":\"上海市\",\"district\":\"浦东新区\",\"latitude\":31.2360,\"longitude\":121.5010},"
                + "{\"name\":\"星巴克咖啡(来福士店)\",\"tag\":\"咖啡厅\",\"address\":\"西藏中路268号\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2330,\"longitude\":121.4750},"
                + "{\"name\":\"Manner咖啡(南京东路店)\",\"tag\":\"咖啡厅\",\"address\":\"南京东路300号\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2390,\"longitude\":121.4800},"
                + "{\"name\":\"Seesaw咖啡(苏州店)\",\"tag\":\"咖啡厅\",\"address\":\"观前街1号\",\"city\":\"苏州市\",\"district\":\"姑苏区\",\"latitude\":31.3100,\"longitude\":120.6200},"
                + "{\"name\":\"人民广场停车场\",\"tag\":\"停车场\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"latitude\":31.2300,\"longitude\":121.4730}]");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.places");
        System.clearProperty("stub.location");
        System.clearProperty("stub.location.address");
        System.clearProperty("stub.location.city");
        session.stop();
    }

    /**
     * A RecyclerView binds rows only after layout, so each read measures and lays it out at
     * 1080×1920; rows that would fall below that height are not bound and not read.
     */
    private static String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }

    /**
     * Finds the first TextView whose text equals the given string, then climbs to its nearest
     * ancestor with a click listener and returns that row; returns null when no label matches.
     */
    private static View row(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View row = root;
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent started(Activity from) throws InterruptedException {
        // A start can be recorded on the activity or on the application depending on the context
        // used, so each poll checks both queues; the array cell carries the hit out of the lambda.
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void picksANearbyOrSearchedPlaceForThePage() throws Exception {
        Activity page = SignedInSession.open("gct://brief/list");
        // The page's fragment in R.id.container owns the WebView whose "native" interface is the
        // bridge called below.
        HybridFragment fragment = (HybridFragment) ((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.container);
        ShadowWebView web = shadowOf(fragment.getWebView());
        ((WebViewJavaScriptBridge) web.getJavascriptInterface("native")).callNative("chooseLocation", "{}", "cb1");
        Intent toMap = started(page);
        assertEquals(MapActivity.class.getName(), toMap.getComponent().getClassName());
        // page_type 3 is the value this flow passes to MapActivity, which then starts
        // SelectChatLocationActivity.
        assertEquals(3, toMap.getIntExtra("page_type", 0));
        Activity map = SignedInSession.launch(toMap);
        Intent toPicker = started(map);
        assertEquals(SelectChatLocationActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = SignedInSession.launch(toPicker);

        // the located place first, then the places within 500 m nearest first; the office 2.6 km away is not listed
        RecyclerView nearby = picker.findViewById(R.id.poi_list);
        assertTrue(SignedInSession.await(() -> shown(nearby).contains("来福士广场")));
        String list = shown(nearby);
        assertTrue(list, list.indexOf("上海市黄浦区人民大道200号") < list.indexOf("福州路小区")
                && list.indexOf("福州路小区") < list.indexOf("来福士广场"));
        assertFalse(list, list.contains("陆家嘴金融中心"));

        shadowOf(picker).clickMenuItem(R.id.search);
        Intent toSearch = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectChatPoiSearchActivity.class.getName(), toSearch.getComponent().getClassName());
        Activity search = SignedInSession.launch(toSearch);
        EditText keyword = search.findViewById(R.id.edit_text_search);
        TextView empty = search.findViewById(R.id.empty_view);

        // the only 停车场 in the city has no address: nothing to show
        keyword.setText("停车场");
        // The search reply comes in later, so the test waits for the empty view to become visible
        // before checking its text.
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("找到0个搜索结果", empty.getText().toString());

        // 咖啡 matches three cafés, but only the two in the located city 上海市 may be listed; >= 2
        // tolerates further matches.
        keyword.setText("咖啡");
        RecyclerView found = search.findViewById(R.id.poi_list);
        assertTrue(SignedInSession.await(() -> found.getAdapter().getItemCount() >= 2 && shown(found).contains("Manner咖啡(南京东路店)")));
        String results = shown(found);
        assertTrue(results, results.contains("星巴克咖啡(来福士店)") && !results.contains("Seesaw咖啡(苏州店)"));
        // Once results are shown, the empty view is hidden with GONE.
        assertEquals(View.GONE, empty.getVisibility());

        // Tapping a result finishes the search with RESULT_CODE_SEARCH_LOCATION and the place
        // under "data_poi".
        row(found, "Manner咖啡(南京东路店)").performClick();
        assertTrue(search.isFinishing());
        assertEquals(SelectChatPoiSearchActivity.RESULT_CODE_SEARCH_LOCATION, shadowOf(search).getResultCode());
        assertEquals("Manner咖啡(南京东路店)", ((PoiData) shadowOf(search).getResultIntent().getSerializableExtra("data_poi")).addressTitle);

        // the picker takes the searched place; OK returns it (with the map's snapshot) to the page
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(picker::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        PoiData place = (PoiData) result.getSerializableExtra("position");
        assertEquals("Manner咖啡(南京东路店)", place.addressTitle);
        assertEquals("南京东路300号", place.addressDetail);
        assertTrue(result.hasExtra("path"));

        // Robolectric does not hand the picker's result back to the page by itself, so it is
        // delivered by hand against the original intent to MapActivity.
        shadowOf(page).receiveResult(toMap, Activity.RESULT_OK, result);
        // The bridge answers by evaluating JavaScript that names the callback id, and the poll
        // waits for that call.
        assertTrue(SignedInSession.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb1'")));
        String answer = web.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("Manner咖啡(南京东路店)") && answer.contains("南京东路300号"));
    }
}
