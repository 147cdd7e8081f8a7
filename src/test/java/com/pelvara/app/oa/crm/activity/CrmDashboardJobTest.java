/*
 * Drives the CRM home and the platform list screens under Robolectric against paths stubbed on a
 * SignedInSession, then checks the shown texts, the view states and the bodies the screens sent.
 * setUp fills the contact book with users 7 and 8 and stubs the layout, brief, dial, insight and
 * funnel feeds that the home tests read; a single test overrides a feed before it opens a screen.
 * shown and listed turn a screen into text by laying out the whole window and each RecyclerView,
 * and next follows the intent a tapped view starts. Each wait goes through SignedInSession.await,
 * and the lambdas write their last result into one-element arrays so a failing assertion can print
 * it.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The CRM home's work page (gct://crm, page "工作台") scoped to the signed-in user of the contact book: the sales brief's six
 * counts (crm/platform/stats/present/*), the target dial (crm/platform/stats/contract) with the advice of
 * api/tourc/spectrum_insight, and the sales funnel (crm/opportunity/statics/funnel) the layout asks for; its
 * settings button opens the platform settings with the shown and the hidden sections of the layout. The platform
 * page's lists, opened with the intents its own buttons build (CrmNotificationFragment) for the people chosen there,
 * fed by the platform feeds. A tapped count of the sales brief opens PlatformSalesInfoListActivity: the new customers
 * of crm/customer/feed/platform/present for the signed-in user and this month; no new contact reads "暂无联系人". The
 * focus customers of api/tourc/topk (an owner missing from the contact book is left blank) and the recommended clues of
 * api/tourc/clue/tourcrecomm (PlatformTourcListActivity); the customers about to fall back to the open sea
 * (PlatformCustomerFallActivity: one never followed up shows "-"); the customers of an insight stage
 * (PlatformCustomerInsightListActivity: a refused query is shown).
 */
@RunWith(RobolectricTestRunner.class)
public class CrmDashboardJobTest {
    /**
     * One session per test, made in setUp and stopped in tearDown; its put calls stub a path's
     * answer and its server holds what the screens sent to each path.
     */
    private SignedInSession session;
    /**
     * Contacts 7 and 8 stand for the people chosen on the platform page; the list screens send
     * their ids as the scope, so the asserted scopes read [7,8].
     */
    private final List<Contact> chosen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // Released before adding, so the book starts from this test's users; tearDown releases it
        // again.
        ContactDoc.release();
        String[] names = {"Li Lei", "Han Meimei"};
        for (int i = 0; i < names.length; i++) {
            UserObj user = new UserObj();
            // Ids run 7 then 8: Li Lei is 7 and Han Meimei is 8, the ids that the scopes and the
            // focus owners refer to.
            user.setId(7 + i);
            user.setName(names[i]);
            ContactDoc.getInstance().addContact(user);
        }
        // Read back from the book rather than built here, so the chosen list holds the contacts
        // the screens look names up in.
        chosen.addAll(ContactDoc.getInstance().getContactsByIds(java.util.Arrays.asList(7L, 8L)));
        // Section 1 is the default (defaultCheck 1) with the funnel shown and the customer stock
        // hidden (hidden 1); section 2 is empty. The settings test relies on that hidden item.
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":["
                + "{\"id\":1,\"name\":\"销售漏斗\",\"hidden\":0},{\"id\":6,\"name\":\"客户存量\",\"hidden\":1}]},"
                + "{\"id\":2,\"defaultCheck\":0,\"item\":[]}]}");
        String[] types = {"CUSTOMER", "CONTACT", "OUTDOOR", "DEAL", "CONTRACT", "OPPORTUNITY"};
        // Each count is 11 + index: CUSTOMER gets 11 and OPPORTUNITY, at index 5, gets 16, the two
        // values the work-page test reads back.
        for (int i = 0; i < types.length; i++) session.put("crm/platform/stats/present/" + types[i], String.valueOf(11 + i));
        // Target 200000, total 150000 and paid 90000 feed the dial; the insight's goal_status SAFE
        // is expected to show as 安全.
        session.put("crm/platform/stats/contract", "{\"targetAmount\":200000,\"totalAmount\":150000,\"paidAmount\":90000}");
        session.put("api/tourc/spectrum_insight", "{\"insight\":[\"Two deals wait for a visit\",\"Pay plans are on time\"],\"goal_status\":\"SAFE\"}");
        // Two DEFAULT stages plus one SUCCESS and one FAIL stage; the work page is expected to
        // show the last two as "Won   2" and "Lost   1".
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

    /**
     * Lays the whole window out on a 1080 by 5000 pixel canvas, so sections below a phone's height
     * are measured too, then appends the texts listed gathers from each RecyclerView, all joined
     * by line breaks.
     */
    private static String shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return String.join("\n", SignedInSession.texts(root)) + "\n" + String.join("\n", listed(root));
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static List<String> listed(View view) {
        List<String> out = new ArrayList<>();
        // A RecyclerView gets a 1080 by 1920 size of its own so it binds rows for that viewport;
        // the recursion stops there and does not search for lists nested inside its rows.
        if (view instanceof android.support.v7.widget.RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            out.addAll(SignedInSession.texts(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Polls the activity's record of started activities, then the application's, until one yields
     * an intent, and launches it; the || short-circuits, so the application is read only when the
     * activity has none. The array lets the lambda keep the intent it found.
     */
    private static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return SignedInSession.launch(next[0]);
    }

    @Test
    public void workPageShowsTheBriefTheDialAndTheFunnel() throws Exception {
        Activity crm = SignedInSession.open("gct://crm");
        assertEquals(CRMActivity.class, crm.getClass());
        String[] text = new String[1];
        // Waits for both the last insight line and the funnel's won row, since they come from
        // different paths.
        boolean awaited1 = SignedInSession.await(() -> (text[0] = shown(crm)).contains("Pay plans are on time") && text[0].contains("Won   2"));
        assertTrue(text[0], awaited1);
        assertEquals("11", ((TextView) crm.findViewById(R.id.tv_create_customer_count)).getText().toString());
        // OPPORTUNITY is index 5 of the stubbed types, so 11 + 5 = 16.
        assertEquals("16", ((TextView) crm.findViewById(R.id.tv_create_opportunity_count)).getText().toString());
        assertTrue(text[0], text[0].contains("Two deals wait for a visit") && text[0].contains("安全"));
        assertEquals("Lost   1", ((TextView) crm.findViewById(R.id.textview_funnel_lostcount)).getText().toString());
        // The dial's request is expected to be scoped to the signed-in user alone, id 7, not to
        // the chosen people.
        assertEquals("[7]", session.server.get("crm/platform/stats/contract").getAsJsonObject().get("scope").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void executiveRankShowsEachPlacesCounts() throws Exception {
        // A layout holding only the execution rank (item 4) makes the rank the only section under
        // test.
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[{\"id\":4,\"name\":\"执行力排行\",\"hidden\":0}]}]}");
        StringBuilder rank = new StringBuilder("{\"total\":\"3\",\"items\":[");
        String[] names = {"Li Lei", "Han Meimei", "Wang Fang"};
        for (int i = 0; i < 3; i++) {
            // Place i, from 0 to 2, is principal 7 + i with totalCount 30 - i and normalCount 10 -
            // i, so place 1 is Han Meimei with 29 and 9.
            rank.append(i == 0 ? "" : ",").append("{\"index\":").append(i).append(",\"rating\":{\"principalId\":").append(7 + i)
                    .append(",\"principalInfo\":{\"id\":\"").append(7 + i).append("\",\"fullname\":\"").append(names[i])
                    .append("\"},\"totalCount\":").append(30 - i).append(",\"normalCount\":").append(10 - i).append("}}");
        }
        session.put("crm/comment/statistics/rating", rank.append("]}").toString());
        Activity crm = SignedInSession.open("gct://crm");
        View[] places = new View[3];
        assertTrue(SignedInSession.await(() -> (places[2] = crm.findViewById(R.id.simpleDrawee_executive_info3)) != null
                && SignedInSession.texts(places[2]).contains("Wang Fang")));
        // the page asks twice on open; the places are tapped once both answers are shown
        assertTrue(SignedInSession.await(() -> session.server.requests("crm/comment/statistics/rating").size() == 2
                && com.pelvara.lib.sdk.net.http.PelvaraRestClient.getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // Runs whatever the main looper still holds once the network calls have ended, so the
        // second answer is drawn before the counts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView normal = crm.findViewById(R.id.tv_normal_record_count);
        // Before any tap the first place is shown, with normalCount 10.
        assertEquals("10", normal.getText().toString());
        // scrolled as a finger would, until the places stand in the screen's upper half, clear of the add button
        View list = places[2];
        // Climbs from the third place to the nearest scrolling container; the loop expects one to
        // exist above it.
        while (!(list instanceof android.support.v7.widget.RecyclerView || list instanceof android.widget.ScrollView
                || list instanceof android.support.v4.widget.NestedScrollView)) list = (View) list.getParent();
        int[] at = new int[2];
        places[2].getLocationInWindow(at);
        // Scrolls by the third place's window y less a third of the root's height, bringing that
        // place a third of the way down; on the 1280-pixel-high root of this config, a place at y
        // 1500 scrolls by 1500 - 426 = 1074.
        list.scrollBy(0, at[1] - list.getRootView().getHeight() / 3);
        int[] ids = {R.id.simpleDrawee_executive_info1, R.id.simpleDrawee_executive_info2, R.id.simpleDrawee_executive_info3};
        // Taps places 1, 2 and 0 so each tap changes the shown place: index 1 expects 9 and 29,
        // index 2 expects 8 and 28, and index 0 returns to 10 and 30.
        for (int i : new int[]{1, 2, 0}) {
            SignedInSession.tap(crm.findViewById(ids[i]));
            Thread.sleep(700); // the app's fast-tap guard
            assertEquals(String.valueOf(10 - i), normal.getText().toString());
            assertEquals(String.valueOf(30 - i), ((TextView) crm.findViewById(R.id.simpleDrawee_executive_inputAllCount)).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTapOnTheTrendCardOpensTheContractStatistics() throws Exception {
        // Only the trend section (item 2) is laid out.
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[{\"id\":2,\"name\":\"销售趋势\",\"hidden\":0}]}]}");
        session.put("crm/contract/statistics/amount/curve", "{\"items\":[{\"statistics\":{\"paidAmount\":3000,\"totalAmount\":8000}},"
                + "{\"statistics\":{\"paidAmount\":1000,\"totalAmount\":2000}}]}");
        Activity crm = SignedInSession.open("gct://crm");
        View[] figures = new View[1];
        assertTrue(SignedInSession.await(() -> (figures[0] = crm.findViewById(R.id.rela_trend_allinfo)) != null && figures[0].isShown()));
        SignedInSession.tap(figures[0]);
        Intent[] next = new Intent[1];
        // Polls the application first and the activity second, the reverse of next, because either
        // one may record the start.
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next[0] = shadowOf(crm).getNextStartedActivity()) != null));
        assertEquals(CrmContractStatisticsActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void settingsButtonOpensThePlatformSettings() throws Exception {
        Activity crm = SignedInSession.open("gct://crm");
        SignedInSession.await(() -> crm.findViewById(R.id.layout_parent) != null);
        // the work page's own settings button, beside its sections (which carry buttons of that id too)
        android.view.ViewGroup page = (android.view.ViewGroup) crm.findViewById(R.id.layout_parent).getParent();
        View settingsButton = null;
        // Only direct children of the page are checked, because a plain findViewById searches the
        // tree from the top and could return a section's iv_setting; if several children match,
        // the last one wins.
        for (int i = 0; i < page.getChildCount(); i++) if (page.getChildAt(i).getId() == R.id.iv_setting) settingsButton = page.getChildAt(i);
        settingsButton.performClick();
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent, so any other activity start is passed over until
        // the settings one appears.
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(crm).getNextStartedActivity()) != null
                && CrmPlatformSettingActivity.class.getName().equals(next[0].getComponent().getClassName())));
        Activity settings = SignedInSession.launch(next[0]);
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(settings)).contains("销售漏斗")));
        // 客户存量 is the item hidden in setUp's layout, so the settings list shows hidden items as
        // well as shown ones.
        assertTrue(text[0], text[0].contains("客户存量"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_dashboard_delete).getVisibility()); // one section hidden
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_dashboard_check).getVisibility()); // the work page is the default
    }

    @Test
    public void dealCustomersOfTheChosenPeople() throws Exception {
        // Two deal customers for the chosen people; the title passed in the intent, 已成单客户, is also
        // expected on screen.
        session.put("crm/customer/feed/platform/statistics/DEAL", "{\"items\":[{\"id\":31,\"name\":\"Acme Trading\"},{\"id\":32,\"name\":\"Globex Foods\"}]}");
        Activity list = SignedInSession.launch(PlatformCustomerAmountListActivity.buildIntent(RuntimeEnvironment.application,
                "已成单客户", chosen, PlatformCustomerAmountListActivity.TYPE_DEAL));
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(list)).contains("Globex Foods")));
        assertTrue(text[0], text[0].contains("Acme Trading") && text[0].contains("已成单客户"));
        // The chosen contacts' names are joined by 、 in the order they were chosen.
        assertEquals("Li Lei、Han Meimei", ((TextView) list.findViewById(R.id.tv_scope)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        // The scope carries both chosen ids.
        assertEquals("[7,8]", session.server.get("crm/customer/feed/platform/statistics/DEAL").getAsJsonObject().get("scope").toString());
    }

    @Test
    public void opportunitiesDueSoonAndOverdue() throws Exception {
        // days 5 is expected to read "5天后到期" and days -2 to read "已到期".
        session.put("crm/platform/feed/opportunity/done/un", "{\"items\":["
                + "{\"id\":41,\"name\":\"Fleet renewal\",\"customerName\":\"Acme Trading\",\"days\":5,\"expectedTime\":1700000000000},"
                + "{\"id\":42,\"name\":\"Cold chain\",\"customerName\":\"Globex Foods\",\"days\":-2,\"expectedTime\":1690000000000}]}");
        // 7 is the day window; the request is expected to send it back as its days field.
        Activity list = SignedInSession.launch(PlatformOpportunityListActivity.buildIntent(RuntimeEnvironment.application, 7, chosen));
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(list)).contains("Cold chain")));
        assertTrue(text[0], text[0].contains("Fleet renewal") && text[0].contains("5天后到期"));
        assertTrue(text[0], text[0].contains("已到期")); // a negative day count is shown as overdue
        assertEquals(7, session.server.get("crm/platform/feed/opportunity/done/un").getAsJsonObject().get("days").getAsInt());
    }

    @Test
    public void scenesArePickedFromTheCustomerFilter() throws Exception {
        // Scene 71 is the default (isDefault 1), and 72 is the one passed in as in use.
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":[{\"id\":71,\"name\":\"Big deals\",\"isDefault\":1},"
                + "{\"id\":72,\"name\":\"Due this week\",\"isDefault\":0}]}");
        // as the customer list's filter opens it, with scene 72 in use
        Activity scenes = SignedInSession.launch(SceneManagerListActivity.buildIntent(RuntimeEnvironment.application, 72));
        android.support.v7.widget.RecyclerView list = scenes.findViewById(R.id.pull_refresh_list);
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(scenes)).contains("Due this week")));
        assertTrue(text[0], text[0].contains("Big deals") && text[0].contains("常用筛选"));
        // The holders are fetched after shown has laid the list out; position 0 is expected to
        // carry the default tag and position 1 not.
        View first = list.findViewHolderForAdapterPosition(0).itemView, second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_default_scene).getVisibility()); // the default scene is tagged
        assertEquals(View.GONE, second.findViewById(R.id.tv_default_scene).getVisibility());
        // Picking a scene closes the picker, which is all this test checks of the choice.
        first.performClick();
        assertTrue(SignedInSession.await(scenes::isFinishing));
    }

    @Test
    public void salesBriefCountsOpenTheirRecords() throws Exception {
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[]}]}");
        String[] types = {"CUSTOMER", "CONTACT", "OUTDOOR", "DEAL", "CONTRACT", "OPPORTUNITY"};
        // Every count is 2 here, so the await below passes only once this test's stubs, not
        // setUp's 11, are shown.
        for (String type : types) session.put("crm/platform/stats/present/" + type, "2");
        session.put("crm/platform/stats/contract", "{\"targetAmount\":200000,\"totalAmount\":150000,\"paidAmount\":90000}");
        session.put("api/tourc/spectrum_insight", "{\"insight\":[\"Two deals wait for a visit\"],\"goal_status\":\"SAFE\"}");
        session.put("crm/customer/feed/platform/present", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}}]}");
        // An empty contact feed drives the contact list's empty view and its 暂无联系人 title.
        session.put("crm/contact/feed/platform/present", "{\"items\":[]}");
        Activity crm = SignedInSession.open("gct://crm");
        TextView count = crm.findViewById(R.id.tv_create_customer_count);
        // contentEquals compares the shown CharSequence directly, without building a String.
        assertTrue(SignedInSession.await(() -> "2".contentEquals(count.getText())));
        crm.findViewById(R.id.layout_create_customer_count).performClick();
        // next consumes the started intent, so the later contact tap's intent is the next one
        // found.
        Activity customers = next(crm);
        assertEquals(PlatformSalesInfoListActivity.class, customers.getClass());
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(customers)).contains("Contoso North")));
        assertTrue(text[0], text[0].contains("Northwind Ltd") && text[0].contains("本月"));
        assertEquals("录入客户", customers.getTitle().toString());
        assertEquals("Li Lei", ((TextView) customers.findViewById(R.id.tv_scope)).getText().toString());
        JsonObject sent = session.server.get("crm/customer/feed/platform/present").getAsJsonObject();
        // The customer list is expected to ask for the signed-in user, for this month, from offset
        // 0, the first page.
        assertEquals("[7]", sent.get("scope").toString());
        assertEquals("MONTH_THIS", sent.get("time").getAsString());
        assertEquals(0, sent.get("offset").getAsInt());

        Thread.sleep(700); // one click per 600 ms
        crm.findViewById(R.id.layout_create_contact_count).performClick();
        Activity contacts = next(crm);
        View empty = contacts.findViewById(R.id.empty_view);
        assertTrue(SignedInSession.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("暂无联系人", ((TextView) empty.findViewById(R.id.tv_empty_title)).getText().toString());
    }

    @Test
    public void focusCustomersAndRecommendedClues() throws Exception {
        // Owner 8 is Han Meimei in the book, while owner 99 matches no contact, so its row's owner
        // stays blank. This feed is a bare array, unlike the wrapped items of the others.
        session.put("api/tourc/topk", "[{\"id\":1,\"name\":\"Northwind Ltd\",\"owner\":8,\"customer_score\":91},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"owner\":99,\"customer_score\":75}]");
        session.put("api/tourc/clue/tourcrecomm", "{\"clue_list\":[{\"clueId\":\"a1\",\"companyName\":\"Westlake Software\",\"contactNum\":3},"
                + "{\"clueId\":\"a2\",\"companyName\":\"Qiantang Data\",\"contactNum\":1}]}");
        Activity focus = SignedInSession.launch(PlatformTourcListActivity.class,
                PlatformTourcListActivity.getIntent(RuntimeEnvironment.getApplication(), PlatformTourcListActivity.TYPE_FOCUS_CUSTOMER));
        assertEquals("重点关注", focus.getTitle().toString());
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(focus)).contains("Contoso North")));
        assertTrue(text[0], text[0].contains("Northwind Ltd") && text[0].contains("Han Meimei"));
        android.support.v7.widget.RecyclerView rows = focus.findViewById(R.id.rv_list);
        // Position 1 is Contoso North, whose owner is 99.
        View unknownOwner = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_owner);
        assertEquals("", ((TextView) unknownOwner).getText().toString()); // owner 99 is not in the contact book

        Activity clues = SignedInSession.launch(PlatformTourcListActivity.class,
                PlatformTourcListActivity.getIntent(RuntimeEnvironment.getApplication(), PlatformTourcListActivity.TYPE_CLUE_RECOMMEND));
        assertEquals("线索推荐", clues.getTitle().toString());
        android.support.v7.widget.RecyclerView clueRows = clues.findViewById(R.id.rv_list);
        // The clue list is measured and laid out inside every poll, because its rows are read
        // straight from the RecyclerView rather than through shown.
        boolean listed = SignedInSession.await(() -> {
            clueRows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            clueRows.layout(0, 0, 1080, 1920);
            return (text[0] = String.join("\n", SignedInSession.texts(clueRows))).contains("Qiantang Data");
        });
        assertTrue(text[0], listed);
        // contactNum 3 is expected to read "3条联系信息".
        assertTrue(text[0], text[0].contains("Westlake Software") && text[0].contains("3条联系信息"));
    }

    @Test
    public void customersAboutToFallBackToTheOpenSea() throws Exception {
        // Northwind has a followupAt and 3 days left; Contoso has no followupAt, which the screen
        // is expected to show as "-".
        session.put("crm/customer/feed/platform/retention/fall/COMMENT", "{\"items\":["
                + "{\"id\":1,\"name\":\"Northwind Ltd\",\"fallAtCommentDays\":3,\"followupAt\":1764547200000},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"fallAtCommentDays\":1}]}");
        // COMMENT selects the no-follow-up fall list, whose title is 未跟进掉保.
        Activity fall = SignedInSession.launch(PlatformCustomerFallActivity.class,
                PlatformCustomerFallActivity.getIntent(RuntimeEnvironment.getApplication(), chosen, "COMMENT"));
        assertEquals("未跟进掉保", fall.getTitle().toString());
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(fall)).contains("Contoso North")));
        assertTrue(text[0], text[0].contains("Northwind Ltd") && text[0].contains("上次跟进时间  -")); // never followed up
        assertEquals("[7,8]", session.server.get("crm/customer/feed/platform/retention/fall/COMMENT").getAsJsonObject().get("scope").toString());
    }

    @Test
    public void customersOfAnInsightStage() throws Exception {
        session.put("crm/customer/feed/platform/tourc/STAGE1", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"customerScore\":91},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"customerScore\":75}]}");
        Activity stage = SignedInSession.launch(PlatformCustomerInsightListActivity.class, PlatformCustomerInsightListActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "Stage one", chosen, "STAGE1"));
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(stage)).contains("Contoso North")));
        assertTrue(text[0], text[0].contains("Northwind Ltd"));
        assertEquals("Li Lei、Han Meimei", ((TextView) stage.findViewById(R.id.tv_scope)).getText().toString());
        assertEquals("[7,8]", session.server.get("crm/customer/feed/platform/tourc/STAGE1").getAsJsonObject().get("scope").toString());

        // The STAGE2 path is refused with code 500 and the message 查询失败, which the screen is
        // expected to show as a toast.
        session.server.refuse("crm/customer/feed/platform/tourc/STAGE2", "500", "查询失败");
        Activity refused = SignedInSession.launch(PlatformCustomerInsightListActivity.class, PlatformCustomerInsightListActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "Stage two", chosen, "STAGE2"));
        assertTrue(SignedInSession.await(() -> "查询失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The refused stage shows none of STAGE1's customers, even though both screens run in the
        // same session.
        assertTrue(!shown(refused).contains("Northwind Ltd"));
    }
}
