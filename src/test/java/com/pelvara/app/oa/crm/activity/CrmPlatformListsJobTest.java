package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The CRM platform page's lists, opened with the intents its own buttons build (CrmNotificationFragment) for the people
 * chosen there, fed by the platform feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmPlatformListsJobTest {
    private SignedInSession session;
    private final List<Contact> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        ContactDoc.release();
        String[] names = {"Li Lei", "Han Meimei"};
        for (int i = 0; i < names.length; i++) {
            UserObj user = new UserObj();
            user.setId(7 + i);
            user.setName(names[i]);
            ContactDoc.getInstance().addContact(user);
        }
        chosen.addAll(ContactDoc.getInstance().getContactsByIds(java.util.Arrays.asList(7L, 8L)));
    }

    @After
    public void tearDown() {
        ContactDoc.release();
        session.stop();
    }

    private static String shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(root));
    }

    @Test
    public void dealCustomersOfTheChosenPeople() throws Exception {
        session.put("crm/customer/feed/platform/statistics/DEAL", "{\"items\":[{\"id\":31,\"name\":\"Acme Trading\"},{\"id\":32,\"name\":\"Globex Foods\"}]}");
        Activity list = SignedInSession.launch(PlatformCustomerAmountListActivity.buildIntent(RuntimeEnvironment.application,
                "已成单客户", chosen, PlatformCustomerAmountListActivity.TYPE_DEAL));
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(list)).contains("Globex Foods")));
        assertTrue(text[0], text[0].contains("Acme Trading") && text[0].contains("已成单客户"));
        assertEquals("Li Lei、Han Meimei", ((TextView) list.findViewById(R.id.tv_scope)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        assertEquals("[7,8]", session.server.get("crm/customer/feed/platform/statistics/DEAL").getAsJsonObject().get("scope").toString());
    }

    @Test
    public void opportunitiesDueSoonAndOverdue() throws Exception {
        session.put("crm/platform/feed/opportunity/done/un", "{\"items\":["
                + "{\"id\":41,\"name\":\"Fleet renewal\",\"customerName\":\"Acme Trading\",\"days\":5,\"expectedTime\":1700000000000},"
                + "{\"id\":42,\"name\":\"Cold chain\",\"customerName\":\"Globex Foods\",\"days\":-2,\"expectedTime\":1690000000000}]}");
        Activity list = SignedInSession.launch(PlatformOpportunityListActivity.buildIntent(RuntimeEnvironment.application, 7, chosen));
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(list)).contains("Cold chain")));
        assertTrue(text[0], text[0].contains("Fleet renewal") && text[0].contains("5天后到期"));
        assertTrue(text[0], text[0].contains("已到期")); // a negative day count is shown as overdue
        assertEquals(7, session.server.get("crm/platform/feed/opportunity/done/un").getAsJsonObject().get("days").getAsInt());
    }

    @Test
    public void scenesArePickedFromTheCustomerFilter() throws Exception {
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":[{\"id\":71,\"name\":\"Big deals\",\"isDefault\":1},"
                + "{\"id\":72,\"name\":\"Due this week\",\"isDefault\":0}]}");
        // as the customer list's filter opens it, with scene 72 in use
        Activity scenes = SignedInSession.launch(SceneManagerListActivity.buildIntent(RuntimeEnvironment.application, 72));
        android.support.v7.widget.RecyclerView list = scenes.findViewById(R.id.pull_refresh_list);
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(scenes)).contains("Due this week")));
        assertTrue(text[0], text[0].contains("Big deals") && text[0].contains("常用筛选"));
        View first = list.findViewHolderForAdapterPosition(0).itemView, second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_default_scene).getVisibility()); // the default scene is tagged
        assertEquals(View.GONE, second.findViewById(R.id.tv_default_scene).getVisibility());
        first.performClick();
        assertTrue(SignedInSession.await(scenes::isFinishing));
    }
}
