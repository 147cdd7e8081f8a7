/*
 * Drives two customer flows under Robolectric against a fresh SignedInSession. setUp creates the
 * session for each test and tearDown stops it. Each test loads answers for request paths with put,
 * opens a screen, and polls with SignedInSession.await until the expected text is rendered. The
 * test then takes the intent the screen started and launches it itself, because Robolectric
 * records started activities but does not run them. laidOut and nameOnPage turn what is on screen
 * into strings, and session.server lets the test read back what was posted.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.adapter.CustomerDetailFragmentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Customers paged one by one and listed by region. A customer tapped in gct://crm/customer opens
 * CustomerDetailListActivity at that customer (customer/{id}); paging on shows the next one of the list, and a customer
 * the server gives no access to is announced with its message and closes the pages. The customer distribution's
 * "未标记" bar opens CustomerDistributionListActivity, which lists the customers of customer/lbs/region/feed for the
 * region and scope; a refused query is shown and leaves "暂无客户".
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPagingJobTest {
    /**
     * Recreated in setUp for each test, so answers put in one test do not carry into the next.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static String laidOut(RecyclerView list) {
        // A RecyclerView creates its rows only during layout, so it is measured and laid out as a
        // 1080×1920 screen before its texts are read; rows that fall below that height are not in
        // the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(list));
    }

    private static String nameOnPage(CustomerDetailListActivity pages, int position) {
        // Only a page fragment already cached by the adapter is read; nothing here makes the pager
        // create one.
        Fragment page = ((CustomerDetailFragmentAdapter) pages.mViewPager.getAdapter()).getCachedFragment(position);
        // Returning "" instead of throwing while the page or its view is not there yet lets the
        // await below keep polling until the name appears.
        if (page == null || page.getView() == null) return "";
        return ((TextView) page.getView().findViewById(R.id.tv_customer_name)).getText().toString();
    }

    @Test
    public void tappedCustomerOpensPagesOfTheList() throws Exception {
        // Each put answers a path the list screen asks for on its way to showing rows; the last
        // three paths answer the detail pages for ids 1, 2 and 3.
        session.put("crm/package/tourc", "1");
        session.put("crm/customer/rule/feed", "{\"fieldItems\":[],\"isRetentionFall\":0,\"isRetentionFallComment\":0}");
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":[]}");
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":3,\"name\":\"Pine Valley Foods\",\"ownerInfo\":{\"id\":8,\"fullname\":\"Han Meimei\"}}]}");
        session.put("customer/1", "{\"item\":{\"id\":1,\"name\":\"Northwind Ltd\",\"customerScore\":80},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        session.put("customer/2", "{\"item\":{\"id\":2,\"name\":\"Contoso North\",\"customerScore\":60},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        // Id 3 has an empty operations list and a message, unlike ids 1 and 2, which carry
        // CUSTOMER_ACCESS; this is the case that must close the pages.
        session.put("customer/3", "{\"item\":{\"id\":3,\"name\":\"Pine Valley Foods\"},\"operations\":[],\"message\":\"你没有查看该客户的权限\"}");
        Activity list = SignedInSession.open("gct://crm/customer");
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        // A one-element array lets the lambda store the last rendered text, because a lambda can
        // only capture effectively final locals.
        String[] shown = new String[1];
        // The wait is for the third name, so all three served customers have been laid out before
        // a row is searched for.
        assertTrue(SignedInSession.await(() -> (shown[0] = laidOut(rows)).contains("Pine Valley Foods")));
        RecyclerView.ViewHolder first = null;
        // The loop stops at the first laid-out row whose texts include the first customer's name;
        // the click below needs that row to be on screen.
        for (int i = 0; i < rows.getChildCount() && first == null; i++) {
            View row = rows.getChildAt(i);
            if (SignedInSession.texts(row).contains("Northwind Ltd")) first = rows.getChildViewHolder(row);
        }
        first.itemView.performClick();
        // Robolectric records the started intent instead of running the activity, so the test
        // checks its target and launches it itself.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerDetailListActivity.class.getName(), next.getComponent().getClassName());
        CustomerDetailListActivity pages = (CustomerDetailListActivity) SignedInSession.launch(next);
        assertTrue(SignedInSession.await(() -> "Northwind Ltd".equals(nameOnPage(pages, 0))));

        // Passing false turns off smooth scrolling, so the pager moves straight to page 1.
        pages.mViewPager.setCurrentItem(1, false);
        assertTrue(SignedInSession.await(() -> "Contoso North".equals(nameOnPage(pages, 1))));
        // The second customer is viewable, so moving to its page must not close the activity.
        assertTrue(!pages.isFinishing());

        // the third customer is not the user's to see: its message is shown and the pages close
        pages.mViewPager.setCurrentItem(2, false);
        assertTrue(SignedInSession.await(pages::isFinishing));
        assertTrue(ShadowToast.showedToast("你没有查看该客户的权限")); // whatever other page loads answer meanwhile
    }

    @Test
    public void unmarkedRegionListsItsCustomers() throws Exception {
        // unknownPoiTotal counts the customers with no place; with 2 here the screen's first
        // region reads as the unmarked bar checked below.
        session.put("customer/lbs/region/statistics", "{\"unknownPoiTotal\":2,"
                + "\"statics\":[{\"name\":\"Beijing\",\"count\":7},{\"name\":\"Shanghai\",\"count\":3}]}");
        session.put("customer/lbs/region/feed", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\"},{\"id\":2,\"name\":\"Contoso North\"}]}");
        Activity distribution = SignedInSession.launch(CustomerDistributionActivity.class,
                CustomerDistributionActivity.getIntent(RuntimeEnvironment.getApplication()));
        TextView region = distribution.findViewById(R.id.tv_region_name);
        assertTrue(SignedInSession.await(() -> "未标记".contentEquals(region.getText())));
        // layout_top is the block that shows the selected region, and clicking it opens the list
        // of that region's customers.
        distribution.findViewById(R.id.layout_top).performClick();
        Intent next = shadowOf(distribution).getNextStartedActivity();
        assertEquals(CustomerDistributionListActivity.class.getName(), next.getComponent().getClassName());
        Activity customers = SignedInSession.launch(next);
        // The list screen takes its title from the region that was tapped.
        assertEquals("未标记", customers.getTitle().toString());
        RecyclerView rows = customers.findViewById(R.id.rv_list);
        String[] shown = new String[1];
        assertTrue(SignedInSession.await(() -> (shown[0] = laidOut(rows)).contains("Contoso North")));
        assertTrue(shown[0], shown[0].contains("Northwind Ltd"));
        assertEquals(View.GONE, customers.findViewById(R.id.tv_empty).getVisibility());
        // The body last posted to the feed path is read back to check the paging parameters of the
        // first request: offset 0 and a page size of 20.
        JsonObject sent = session.server.get("customer/lbs/region/feed").getAsJsonObject();
        assertTrue(sent.get("include").getAsBoolean());
        assertEquals(0, sent.get("offset").getAsInt());
        assertEquals(20, sent.get("limit").getAsInt());

        // a refused query: its message is shown and the list reads "暂无客户"
        session.server.refuse("customer/lbs/region/feed", "500", "查询失败");
        // The same intent is launched again, so only the server's answer differs from the first
        // run.
        Activity again = SignedInSession.launch(next);
        TextView empty = again.findViewById(R.id.tv_empty);
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("暂无客户", empty.getText().toString());
        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
    }
}
