/*
 * Robolectric tests that drive the new-contract form into its two pickers and back. setUp stubs a
 * single visible type and that type's layout before any screen opens. openForm follows the app's
 * path from the deep link to ContractCreateActivity and returns only after the custom row is laid
 * out, so each test can rely on the rows being present. Each test then launches the picker's
 * started intent as its own activity, picks, and checks how the form's rows show the picks. The
 * supplier test forwards the picker's result by hand; the drop-down test relies on the form being
 * updated without an activity result.
 */
package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The pickers of a new receipt contract (gct://project/contract/create → "Sales"): the customer row opens the
 * supplier picker fed by project/contract/supplier/list, whose pick fills the customer and its type ("——" for a
 * customer without one); a drop-down custom field opens the dictionary picker with the field's named options (an
 * option without a name is left out), whose two picks fill the row.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContractPickersJobTest {
    /**
     * A new session per test holds that test's stubbed answers and the server's record of
     * requests; tearDown stops it.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("api/project/invoice/type/list", "[{\"id\":\"i1\",\"name\":\"VAT\",\"types\":[2]}]");
        // Only one visible type, so openForm can wait for a single row and tap it without reading
        // its title.
        session.put("api/project/contract/type/query/visible/list", "[{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]}]");
        // Three default rows (name, customer, customer type) plus one custom field of type 5 with
        // three options. The third option has an empty name, which is why the picker is expected
        // to list two.
        session.put("api/project/contract/type/t1", "{\"defaultFields\":[{\"name\":\"name\",\"required\":1,\"status\":0},"
                + "{\"name\":\"supplierId\",\"required\":0,\"status\":0},{\"name\":\"supplierType\",\"required\":0,\"status\":0}],"
                + "\"customFields\":[{\"customFieldId\":\"f1\",\"name\":\"Region\",\"type\":5,\"status\":\"0\",\"required\":0,"
                + "\"options\":[{\"id\":1,\"name\":\"North\"},{\"id\":2,\"name\":\"South\"},{\"id\":3,\"name\":\"\"}]}]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * A RecyclerView builds child views only during layout. Measuring at 1080 by 20000 pixels
     * exactly and laying out gives it room to bind every item before the texts are collected.
     */
    private static List<String> laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
        return SignedInSession.texts(view);
    }

    /** The new "Sales" receipt contract form, reached as the app reaches it. */
    private static Activity openForm() throws Exception {
        Activity helper = SignedInSession.open("gct://project/contract/create");
        SignedInSession.tap(helper.findViewById(R.id.contract_receive));
        Intent[] started = new Intent[1];
        // The type list may be started after the tap returns, so the started intent is polled
        // rather than read once.
        SignedInSession.await(() -> (started[0] = shadowOf(helper).getNextStartedActivity()) != null);
        Activity types = SignedInSession.launch(started[0]);
        // The list is searched for by type because no id for it is used here.
        RecyclerView list = findRecycler(types.getWindow().getDecorView());
        // One child means the single stubbed type has been bound.
        assertTrue(SignedInSession.await(() -> list.getChildCount() == 1));
        SignedInSession.tap(list.getChildAt(0));
        Intent toCreate = shadowOf(types).getNextStartedActivity();
        assertEquals(ContractCreateActivity.class.getName(), toCreate.getComponent().getClassName());
        Activity create = SignedInSession.launch(toCreate);
        LinearLayout custom = create.findViewById(R.id.llCustomerLayout);
        // Waiting for the one custom row makes sure the type's layout has arrived before any test
        // touches the form's rows.
        assertTrue(SignedInSession.await(() -> custom.getChildCount() == 1));
        return create;
    }

    /**
     * Depth-first search that returns the first RecyclerView found, visible or not; null when
     * there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void customerRowPicksASupplier() throws Exception {
        // With openCrm false, the test expects the customer row to open
        // ContractSelectSupplierActivity.
        session.put("project/contract/config", "{\"openCrm\":false}");
        // The second supplier has no supplierType, which is the case checked at the end.
        session.put("project/contract/supplier/list", "[{\"id\":\"s1\",\"name\":\"Acme\",\"supplierType\":\"Customer\"},"
                + "{\"id\":\"s2\",\"name\":\"Globex\"}]");
        Activity create = openForm();
        LinearLayout defaults = create.findViewById(R.id.llDefaultLayout);
        assertEquals(3, defaults.getChildCount()); // name, customer, customer type
        defaults.getChildAt(1).performClick();
        // The picker is started for a result, so its answer has to come back through
        // receiveResult.
        Intent toSuppliers = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(ContractSelectSupplierActivity.class.getName(), toSuppliers.getComponent().getClassName());

        Activity suppliers = SignedInSession.launch(toSuppliers);
        RecyclerView list = suppliers.findViewById(R.id.recycleView);
        // The supplier list loads asynchronously; two adapter items must exist before laidOut can
        // show both rows.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 2));
        List<String> shown = laidOut(list);
        assertTrue(shown.toString(), shown.contains("Acme") && shown.contains("Globex"));
        // Child 1 is the supplier without a type.
        list.getChildAt(1).performClick(); // the row itself picks the supplier
        assertTrue(suppliers.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result code and intent are handed to the form here.
        shadowOf(create).receiveResult(toSuppliers, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
        List<String> customer = SignedInSession.texts(defaults.getChildAt(1));
        assertTrue(customer.toString(), customer.contains("Globex"));
        List<String> type = SignedInSession.texts(defaults.getChildAt(2));
        assertTrue(type.toString(), type.contains("——")); // a customer without a type
    }

    @Test
    public void dropDownFieldPicksTwoOptions() throws Exception {
        Activity create = openForm();
        LinearLayout custom = create.findViewById(R.id.llCustomerLayout);
        // The only custom row is the Region drop-down.
        SignedInSession.tap(custom.getChildAt(0));
        Intent toDicts = shadowOf(create).getNextStartedActivity();
        assertEquals(ContractDictsActivity.class.getName(), toDicts.getComponent().getClassName());

        Activity dicts = SignedInSession.launch(toDicts);
        // The picker is titled with the field's name.
        assertEquals("Region", dicts.getTitle().toString());
        ListView options = dicts.findViewById(R.id.customer_select_listView);
        assertEquals(2, options.getAdapter().getCount()); // the option without a name is left out
        // The adapter already counts two, but a ListView has children only after layout, so the
        // rows are awaited.
        assertTrue(SignedInSession.await(() -> options.getChildCount() == 2));
        List<String> shown = SignedInSession.texts(options);
        assertTrue(shown.toString(), shown.contains("North") && shown.contains("South"));
        Button ok = dicts.findViewById(R.id.btn_ok);
        for (int i = 0; i < 2; i++) {
            // The button's text is read before each tap, so each pick must change it before the
            // next row is tapped.
            String before = ok.getText().toString();
            SignedInSession.tapRow(options.getChildAt(i));
            assertTrue(SignedInSession.await(() -> !before.equals(ok.getText().toString()))); // a list's tap lands once its press shows
        }
        // After two picks the button shows the count in parentheses.
        assertEquals("确定(2)", ok.getText().toString());
        // No receiveResult follows the tap on OK, yet the row must show both options, so the
        // values reach the form without an activity result.
        SignedInSession.tap(ok);
        assertTrue(dicts.isFinishing());
        String row = String.join(" ", SignedInSession.texts(custom.getChildAt(0)));
        assertTrue(row, row.contains("North") && row.contains("South"));

        // 下一步 saves the contract with both picked values
        EditText name = null;
        // The first touchable EditText is taken as the name field, the required first default row.
        // This throws if there is none.
        for (View view : create.getWindow().getDecorView().getTouchables()) if (name == null && view instanceof EditText) name = (EditText) view;
        name.setText("Supply 2027");
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(SignedInSession.menuItem(create, R.id.action_create));
        // The save is sent asynchronously, so the test waits until the server has a body for the
        // path.
        assertTrue(SignedInSession.await(() -> session.server.get("api/project/contract/save/nextStep") != null));
        String sent = session.server.get("api/project/contract/save/nextStep").toString();
        // The quotes check that the options are sent as JSON strings.
        assertTrue(sent, sent.contains("\"North\"") && sent.contains("\"South\""));

        // back from the next step, a second 下一步 sends each value once
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(SignedInSession.menuItem(create, R.id.action_create));
        // Two recorded requests show that the second tap sent again rather than being swallowed.
        assertTrue(SignedInSession.await(() -> session.server.requests("api/project/contract/save/nextStep").size() == 2));
        // The latest body's first custom field must list each option exactly once, not doubled by
        // the earlier send.
        assertEquals("[\"North\",\"South\"]", session.server.get("api/project/contract/save/nextStep").getAsJsonObject()
                .getAsJsonArray("customFields").get(0).getAsJsonObject().get("valueList").toString());
    }
}
