/*
 * Tests four customer flows under Robolectric: a customer's location, nearby customers, joint
 * follow-up people, and the customers picked for an associate. Each test puts answers for request
 * paths into a fresh SignedInSession, opens the first screen, and follows each started intent by
 * launching it itself. Results passed back by startActivityForResult are delivered by hand with
 * receiveResult. setUp also grants fine location, which the nearby query needs in order to send a
 * coordinate. laidOut and listed lay out every list in a view tree and collect its texts, which
 * the assertions then search.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.outdoor.model.PoiData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A customer's place, nearby customers, joint people and the selected customers: the detail's "位置" shows the marked
 * place and sends a new one to customer/coordinate/update (a customer without one offers to mark it); the customers
 * of customer/lbs/my around the device are listed and shown on the map; the joint people of customer/{id}/joint/view
 * are listed with the owner (refused without JOINT_ACCESS); the customers chosen for an associate are reviewed and
 * trimmed.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerRelationsJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Granted before any screen opens, so the nearby screen can read a location and post it as
        // the coordinate checked later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The customer detail as a customer row opens it, once its name is shown. */
    private Activity detail(long id, String name) throws Exception {
        // Waiting for the name in the header makes sure the customer/{id} answer has been applied
        // before callers click anything in the detail.
        Activity detail = SignedInSession.launch(CustomerDetailActivity.class, CustomerDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), id));
        TextView title = detail.findViewById(R.id.tv_customer_name);
        assertTrue(SignedInSession.await(() -> name.contentEquals(title.getText())));
        return detail;
    }

    private static void openLocation(Activity detail) {
        // The location entry sits in a popup opened by the more button, so the popup is fetched
        // from the shadow application and the entry is clicked inside its content view.
        detail.findViewById(R.id.iv_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.ll_customer_location).performClick();
    }

    @Test
    public void locationShowsTheMarkedPlaceAndSendsTheNewOne() throws Exception {
        // Customer 3 has a coordinate and a place, and customer 4 has neither; both carry
        // CUSTOMER_EDIT.
        session.put("customer/3", "{\"item\":{\"id\":3,\"name\":\"Northwind Ltd\",\"coordinate\":\"30.27,120.13\",\"place\":\"1 Wensan Rd\"},"
                + "\"operations\":[\"CUSTOMER_ACCESS\",\"CUSTOMER_EDIT\"]}");
        session.put("customer/4", "{\"item\":{\"id\":4,\"name\":\"Contoso\"},\"operations\":[\"CUSTOMER_ACCESS\",\"CUSTOMER_EDIT\"]}");
        session.put("customer/coordinate/update", "{}");
        Activity northwind = detail(3, "Northwind Ltd");
        openLocation(northwind);
        // The detail starts the location screen for a result, and the result is handed back by
        // hand at the receiveResult call further down.
        ShadowActivity.IntentForResult toPlace = shadowOf(northwind).getNextStartedActivityForResult();
        assertEquals(CustomerLocationActivity.class.getName(), toPlace.intent.getComponent().getClassName());
        Activity place = SignedInSession.launch(toPlace.intent);
        assertEquals("1 Wensan Rd", ((TextView) place.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(View.VISIBLE, place.findViewById(R.id.tv_mark).getVisibility()); // CUSTOMER_EDIT

        place.findViewById(R.id.tv_mark).performClick();
        ShadowActivity.IntentForResult toPick = shadowOf(place).getNextStartedActivityForResult();
        assertEquals(CrmPoiSearchActivity.class.getName(), toPick.intent.getComponent().getClassName());
        PoiData picked = new PoiData();
        picked.latitude = 30.19;
        picked.longitude = 120.21;
        picked.addressDetail = "8 Binjiang Ave";
        picked.province = "浙江省";
        picked.city = "杭州市";
        // The picked place goes back under the extra key "poidata", the key the location screen
        // reads from the search result.
        shadowOf(place).receiveResult(toPick.intent, Activity.RESULT_OK, new Intent().putExtra("poidata", picked));
        assertTrue(place.isFinishing());
        // Robolectric does not return a finished activity's result, so the place screen's result
        // code and intent are passed to the detail to trigger the update post.
        shadowOf(northwind).receiveResult(toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertTrue(SignedInSession.await(() -> "客户位置信息更新成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject sent = session.server.get("customer/coordinate/update").getAsJsonObject();
        assertEquals(3, sent.get("customerId").getAsInt());
        // The coordinate is latitude then longitude joined by a comma: 30.19 and 120.21 give
        // "30.19,120.21".
        assertEquals("30.19,120.21", sent.get("coordinate").getAsString());
        assertEquals("8 Binjiang Ave", sent.get("place").getAsString());

        Activity contoso = detail(4, "Contoso");
        openLocation(contoso);
        // Customer 4 has no coordinate, so opening its location shows this dialog instead of
        // starting the location screen.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog(); // no marked place: offers to mark one
        assertTrue(ask.isShowing());
        assertEquals("客户暂未标记位置，是否标记？", ask.getContentView().getText().toString());
    }

    @Test
    public void nearbyListsTheCustomersAroundAndShowsThemOnTheMap() throws Exception {
        session.put("customer/lbs/my", "{\"total\":2,\"items\":["
                + "{\"id\":1,\"name\":\"Northwind Ltd\",\"coordinate\":\"39.91,116.40\",\"place\":\"1 Chang'an Ave\",\"distance\":\"0.4\"},"
                + "{\"id\":2,\"name\":\"Contoso\",\"coordinate\":\"39.93,116.42\",\"place\":\"9 Jianguo Rd\",\"distance\":\"2.5\"}]}");
        // as the customer list's "附近的客户" opens it
        Activity nearby = SignedInSession.launch(NearbyCustomerListActivity.class,
                NearbyCustomerListActivity.buildIntent(RuntimeEnvironment.getApplication(), CustomerListActivity.MODE_MY_ALL));
        TextView summary = nearby.findViewById(R.id.tv_summary);
        assertTrue(SignedInSession.await(() -> summary.getVisibility() == View.VISIBLE));
        // The 5 in the summary matches the distance of 5.0 sent in the query below, and the 2
        // comes from the served total.
        assertEquals("5公里内共有2个客户，在地图上查看", summary.getText().toString());
        String shown = laidOut(nearby.findViewById(R.id.rv_list));
        assertTrue(shown, shown.contains("Northwind Ltd") && shown.contains("Contoso"));
        JsonObject sent = session.server.get("customer/lbs/my").getAsJsonObject();
        assertEquals("ALL", sent.get("category").getAsString());
        assertEquals(5.0, sent.get("distance").getAsDouble(), 0);
        // Only the start of the coordinate string is checked, because the exact value depends on
        // the location the device reports.
        assertTrue(sent.toString(), sent.get("coordinate").getAsString().startsWith("39.9"));

        summary.performClick();
        Intent toMap = shadowOf(nearby).getNextStartedActivity();
        assertEquals(NearbyCustomerMapActivity.class.getName(), toMap.getComponent().getClassName());
        Activity map = SignedInSession.launch(toMap);
        assertEquals("附近5公里的客户", map.getTitle().toString());
        // The list's own query is already recorded with a different limit, so the wait is for the
        // map's query with limit 2 to replace it.
        assertTrue(SignedInSession.await(() -> session.server.get("customer/lbs/my").getAsJsonObject().get("limit").getAsInt() == 2));
        JsonObject mapQuery = session.server.get("customer/lbs/my").getAsJsonObject();
        assertEquals(2, mapQuery.get("limit").getAsInt()); // as many as the list counted
        assertEquals("ALL", mapQuery.get("category").getAsString());
    }

    @Test
    public void jointPeopleShowsTheOwnerAndThePrincipals() throws Exception {
        session.put("customer/3", "{\"item\":{\"id\":3,\"name\":\"Northwind Ltd\"},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        // JOINT_ACCESS lets the list open; the title count of 3 is the owner plus the two
        // principals.
        session.put("customer/3/joint/view", "{\"operations\":[\"JOINT_ACCESS\"],\"item\":{\"customerId\":3,\"owner\":7,"
                + "\"ownerInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"principals\":["
                + "{\"principalId\":8,\"principalIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}},"
                + "{\"principalId\":9,\"principalIdInfo\":{\"id\":\"9\",\"fullname\":\"Wang Fang\"}}]}}");
        // Customer 4's joint view has no operations, which is the refused case checked at the end
        // of the test.
        session.put("customer/4/joint/view", "{\"operations\":[],\"item\":{\"customerId\":4}}");
        Activity detail = detail(3, "Northwind Ltd");
        detail.findViewById(R.id.ll_customer_joint).performClick();
        Intent toJoint = shadowOf(detail).getNextStartedActivity();
        assertEquals(JointPeopleActivity.class.getName(), toJoint.getComponent().getClassName());
        Activity joint = SignedInSession.launch(toJoint);
        assertTrue(SignedInSession.await(() -> "联合跟进人(3人)".contentEquals(joint.getTitle())));
        assertEquals("Li Lei", ((TextView) joint.findViewById(R.id.tv_owner_name)).getText().toString());
        // The decor view is passed in, so every list on the screen is laid out and read, not just
        // one.
        String shown = laidOut(joint.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Han Meimei") && shown.contains("Wang Fang"));
        assertEquals(View.GONE, joint.findViewById(R.id.btn_edit).getVisibility()); // no OWNER_CHANGE

        // a customer whose joint people the user may not see, opened the same way
        Activity refused = SignedInSession.launch(JointPeopleActivity.class, JointPeopleActivity.getIntent(RuntimeEnvironment.getApplication(), 4));
        assertTrue(SignedInSession.await(refused::isFinishing));
        assertEquals(refused.getString(R.string.crm_no_permission_view_followup_people), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedCustomersAreReviewedAndTrimmed() throws Exception {
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\"},{\"id\":2,\"name\":\"Contoso\"},"
                + "{\"id\":5,\"name\":\"Fabrikam\"}]}");
        CustomerAssociateType associate = new CustomerAssociateType();
        // The two customers already chosen for the associate; the select screen must open with
        // them counted.
        associate.setDataList(Arrays.asList(data("1", "Northwind Ltd"), data("2", "Contoso")));
        // A plain Robolectric activity set up to stand for the form; it only needs to record the
        // intent that the associate's click starts.
        Activity form = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get(); // the form holding the associate
        associate.onClick(form, associate, true); // its "关联客户"
        Activity select = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(SelectCustomerActivity.class, select.getClass());
        String[] listed = new String[1];
        // Fabrikam is in the served list but not among the chosen customers, so seeing it shows
        // that the full list has loaded.
        boolean awaited = SignedInSession.await(() -> (listed[0] = laidOut(select.getWindow().getDecorView())).contains("Fabrikam"));
        assertTrue(listed[0], awaited);
        TextView count = select.findViewById(R.id.tv_select_count);
        assertEquals("已选择2个客户", count.getText().toString());

        select.findViewById(R.id.layout_selection).performClick();
        Activity selected = SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        assertEquals(ShowSelectedCustomersActivity.class, selected.getClass());
        RecyclerView rows = selected.findViewById(R.id.recycleView_customer_list);
        String shown = laidOut(rows);
        // The review screen lists only the chosen customers, so Fabrikam must not appear there.
        assertTrue(shown, shown.contains("Northwind Ltd") && shown.contains("Contoso") && !shown.contains("Fabrikam"));
        // The delete icon of the first laid-out row is clicked; the check below expects that row
        // to be the first chosen customer.
        rows.getChildAt(0).findViewById(R.id.img_delete_customer).performClick();
        String[] left = new String[1];
        boolean removed = SignedInSession.await(() -> !(left[0] = laidOut(rows)).contains("Northwind Ltd")); // once the row has gone
        assertTrue(left[0], removed && left[0].contains("Contoso"));
        // tv_right is the menu item that confirms the trimmed selection and closes the review
        // screen.
        shadowOf(selected).clickMenuItem(R.id.tv_right);
        assertTrue(selected.isFinishing());
        // The counter on the select screen is read again and must now show one chosen customer.
        assertEquals("已选择1个客户", count.getText().toString());
    }

    private static AssociateData data(String id, String title) {
        AssociateData data = new AssociateData();
        // The id and title are what the select and review screens match and show; the type marks
        // the entry as a customer.
        data.id = id;
        data.title = title;
        data.type = "customer";
        return data;
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static String laidOut(View view) {
        return String.join("\n", listed(view));
    }

    private static java.util.List<String> listed(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // A list is measured and laid out as a 1080×1920 screen and its texts are taken without
        // looking deeper, because its rows exist only after layout.
        if (view instanceof RecyclerView || view instanceof android.widget.AbsListView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            // Any other view group is walked child by child; a view that is neither a list nor a
            // group adds nothing.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
