/*
 * Opens the customers screen from the project settings and checks what it shows for a non-empty
 * and an empty customer list. setUp stubs project 5 with a fixed permission mask, and
 * openCustomers waits for the settings row, taps it, checks the started intent and launches the
 * screen. Each test then stubs the customer endpoint before calling openCustomers, so the screen's
 * first load sees that answer.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The project settings' customer row opens the project's customers (project/projects/customer/{id}); the add bar shows
 * only with the add-customer permission. A project without customers shows the empty page instead of a list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectCustomerInfoJobTest {
    /**
     * Bits 17 and 18 set, 131072 + 262144 = 393216, sent as the project's userPermission.
     */
    private static final long WATCH_AND_ADD_CUSTOMER = (1L << 17) | (1L << 18);
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("project/projects/5", "{\"id\":5,\"title\":\"HQ move\",\"status\":\"1\",\"userPermission\":" + WATCH_AND_ADD_CUSTOMER + ","
                + "\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Waits until the customer row becomes visible before tapping it, because the row only shows
     * once the project has loaded.
     */
    private static Activity openCustomers() throws Exception {
        Activity settings = SignedInSession.open("gct://project/setting?projectId=5");
        View row = settings.findViewById(R.id.project_custom_layout);
        assertTrue(SignedInSession.await(() -> row.getVisibility() == View.VISIBLE));
        row.performClick();
        Intent toCustomers = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProjectCustomerInfoActivity.class.getName(), toCustomers.getComponent().getClassName());
        return SignedInSession.launch(toCustomers);
    }

    @Test
    public void customersOfTheProjectAreListed() throws Exception {
        session.put("project/projects/customer/5", "{\"items\":[{\"id\":\"c1\",\"type\":\"customer\",\"title\":\"Acme Ltd\"},"
                + "{\"id\":\"c2\",\"type\":\"customer\",\"title\":\"Globex\"}]}");
        Activity customers = openCustomers();
        ListView list = customers.findViewById(R.id.listView);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 2));
        // The list is measured and laid out at a fixed 1080 by 4000 size so that it creates its
        // row views, which texts then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Acme Ltd") && shown.contains("Globex"));
        assertEquals(View.GONE, customers.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, customers.findViewById(R.id.bottom_bar).getVisibility()); // may add customers
    }

    @Test
    public void projectWithoutCustomersShowsTheEmptyPage() throws Exception {
        session.put("project/projects/customer/5", "{\"items\":[]}");
        Activity customers = openCustomers();
        View empty = customers.findViewById(R.id.empty_view);
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
        // The adapter exists but holds no rows, so the empty page is shown instead of a list.
        assertEquals(0, ((ListView) customers.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
