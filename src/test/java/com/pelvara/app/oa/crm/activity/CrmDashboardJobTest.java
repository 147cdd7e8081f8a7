package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
 * The CRM home's work page (gct://crm, page "工作台") scoped to the signed-in user of the contact book: the sales brief's six
 * counts (crm/platform/stats/present/*), the target dial (crm/platform/stats/contract) with the advice of
 * api/tourc/spectrum_insight, and the sales funnel (crm/opportunity/statics/funnel) the layout asks for; its
 * settings button opens the platform settings with the shown and the hidden sections of the layout. The platform
 * page's lists, opened with the intents its own buttons build (CrmNotificationFragment) for the people chosen there,
 * fed by the platform feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmDashboardJobTest {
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
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":["
                + "{\"id\":1,\"name\":\"销售漏斗\",\"hidden\":0},{\"id\":6,\"name\":\"客户存量\",\"hidden\":1}]},"
                + "{\"id\":2,\"defaultCheck\":0,\"item\":[]}]}");
        String[] types = {"CUSTOMER", "CONTACT", "OUTDOOR", "DEAL", "CONTRACT", "OPPORTUNITY"};
        for (int i = 0; i < types.length; i++) session.put("crm/platform/stats/present/" + types[i], String.valueOf(11 + i));
        session.put("crm/platform/stats/contract", "{\"targetAmount\":200000,\"totalAmount\":150000,\"paidAmount\":90000}");
        session.put("api/tourc/spectrum_insight", "{\"insight\":[\"Two deals wait for a visit\",\"Pay plans are on time\"],\"goal_status\":\"SAFE\"}");
        session.put("crm/opportunity/statics/funnel", "{\"items\":["
                + "{\"name\":\"Contact\",\"type\":\"DEFAULT\",\"count\":5,\"percentage\":20,\"stageAmount\":\"5000\"},"
                + "{\"name\":\"Quote\",\"type\":\"DEFAULT\",\"count\":3,\"percentage\":60,\"stageAmount\":\"3000\"},"
                + "{\"name\":\"Won\",\"type\":\"SUCCESS\",\"count\":2},{\"name\":\"Lost\",\"type\":\"FAIL\",\"count\":1}]}");
    }

    @After
    public void tearDown() {
        ContactDoc.release();
        session.stop();
    }

    private static String shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return String.join("\n", SignedInSession.texts(root)) + "\n" + String.join("\n", listed(root));
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof android.support.v7.widget.RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void workPageShowsTheBriefTheDialAndTheFunnel() throws Exception {
        Activity crm = SignedInSession.open("gct://crm");
        assertEquals(CRMActivity.class, crm.getClass());
        String[] text = new String[1];
        boolean awaited1 = SignedInSession.await(() -> (text[0] = shown(crm)).contains("Pay plans are on time") && text[0].contains("Won   2"));
        assertTrue(text[0], awaited1);
        assertEquals("11", ((TextView) crm.findViewById(R.id.tv_create_customer_count)).getText().toString());
        assertEquals("16", ((TextView) crm.findViewById(R.id.tv_create_opportunity_count)).getText().toString());
        assertTrue(text[0], text[0].contains("Two deals wait for a visit") && text[0].contains("安全"));
        assertEquals("Lost   1", ((TextView) crm.findViewById(R.id.textview_funnel_lostcount)).getText().toString());
        assertEquals("[7]", session.server.get("crm/platform/stats/contract").getAsJsonObject().get("scope").toString());
    }

    @Test
    public void settingsButtonOpensThePlatformSettings() throws Exception {
        Activity crm = SignedInSession.open("gct://crm");
        SignedInSession.await(() -> crm.findViewById(R.id.layout_parent) != null);
        // the work page's own settings button, beside its sections (which carry buttons of that id too)
        android.view.ViewGroup page = (android.view.ViewGroup) crm.findViewById(R.id.layout_parent).getParent();
        View settingsButton = null;
        for (int i = 0; i < page.getChildCount(); i++) if (page.getChildAt(i).getId() == R.id.iv_setting) settingsButton = page.getChildAt(i);
        settingsButton.performClick();
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(crm).getNextStartedActivity()) != null
                && CrmPlatformSettingActivity.class.getName().equals(next[0].getComponent().getClassName())));
        Activity settings = SignedInSession.launch(next[0]);
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(settings)).contains("销售漏斗")));
        assertTrue(text[0], text[0].contains("客户存量"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_dashboard_delete).getVisibility()); // one section hidden
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_dashboard_check).getVisibility()); // the work page is the default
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
