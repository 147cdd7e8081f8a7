/*
 * Launches CustomerOpportunityListActivity directly, with a serialized CustomerModel under the
 * customerModel extra as open() builds it. It checks the list of opportunity/feed/customer/{id}
 * for customer 5 and the refusal placeholder for customer 6. The owner set on the model, Han
 * Meimei with id 8, is the name the placeholder hint must carry, while the answer for customer 6
 * names no one.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanritor.contact.UserMeta;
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
 * A customer's opportunities, opened with the intent the customer detail's "opportunity" entry builds: the opportunities
 * of opportunity/feed/customer/{id} are listed and open their detail; a customer whose opportunities the user may not
 * see shows the placeholder naming the customer's owner.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerOpportunityListJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Only the id changes between calls; the name and the owner are the same for every customer
     * opened.
     */
    private static Activity open(long id) {
        CustomerModel customer = new CustomerModel();
        customer.setId(id);
        customer.setName("Northwind Ltd");
        UserMeta owner = new UserMeta();
        owner.id = "8";
        owner.fullname = "Han Meimei";
        customer.setOwnerInfo(owner);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerOpportunityListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerModel", customer);
        intent.putExtras(bundle);
        return SignedInSession.launch(CustomerOpportunityListActivity.class, intent);
    }

    @Test
    public void opportunitiesOfTheCustomerAndARefusedOne() throws Exception {
        session.put("opportunity/feed/customer/5", "{\"operations\":[\"OPPORTUNITY_ACCESS\"],\"items\":[{\"id\":11,\"name\":\"Server upgrade\","
                + "\"customerName\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":12,\"name\":\"Office laptops\",\"customerName\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":9,\"fullname\":\"Wang Fang\"}}]}");
        Activity list = open(5);
        RecyclerView recycler = list.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        // The recycler is measured and laid out on every poll, since its rows bind only after a
        // layout that follows the answer.
        boolean loaded = SignedInSession.await(() -> {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            return (shown[0] = String.join("\n", SignedInSession.texts(recycler))).contains("Office laptops");
        });
        assertTrue(shown[0], loaded);
        assertTrue(shown[0], shown[0].contains("Server upgrade") && shown[0].contains("Li Lei") && shown[0].contains("Wang Fang"));
        // With opportunities listed the empty view stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility()); // no OPPORTUNITY_CREATE
        // Position 1 is the second opportunity, id 12; its click starts the detail screen, whose
        // intent is checked.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OpportunityDetailActivity.class.getName(), next.getComponent().getClassName());

        // No operations and no items: the user may see none of customer 6's opportunities.
        session.put("opportunity/feed/customer/6", "{\"operations\":[],\"items\":[]}");
        Activity refused = open(6);
        View empty = refused.findViewById(R.id.empty_view);
        TextView title = empty.findViewById(R.id.tv_empty_title);
        // Waits for the refusal title, which is set once the empty answer arrives.
        assertTrue(SignedInSession.await(() -> "您无权查看和编辑这个客户的商机信息".contentEquals(title.getText())));
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The hint names the owner from the intent's model, as the answer carries no owner.
        assertEquals("请联系客户的负责人Han Meimei授权", ((TextView) empty.findViewById(R.id.tv_empty_hint)).getText().toString());
    }
}
