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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The CRM platform's lists. The work page's sales brief (gct://crm) opens PlatformSalesInfoListActivity for a tapped
 * count: the new customers of crm/customer/feed/platform/present for the signed-in user and this month; no new contact
 * reads "暂无联系人". The platform page's lists, opened with the intents its own buttons build (CrmNotificationFragment),
 * for the people chosen there: the focus customers of api/tourc/topk (an owner missing from the contact book is left
 * blank) and the recommended clues of api/tourc/clue/tourcrecomm (PlatformTourcListActivity); the customers about to
 * fall back to the open sea (PlatformCustomerFallActivity: one never followed up shows "-"); the customers of an insight
 * stage (PlatformCustomerInsightListActivity: a refused query is shown).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformListsJobTest {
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
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return String.join("\n", SignedInSession.texts(root));
    }

    private static Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return SignedInSession.launch(next[0]);
    }

    @Test
    public void salesBriefCountsOpenTheirRecords() throws Exception {
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[]}]}");
        String[] types = {"CUSTOMER", "CONTACT", "OUTDOOR", "DEAL", "CONTRACT", "OPPORTUNITY"};
        for (String type : types) session.put("crm/platform/stats/present/" + type, "2");
        session.put("crm/platform/stats/contract", "{\"targetAmount\":200000,\"totalAmount\":150000,\"paidAmount\":90000}");
        session.put("api/tourc/spectrum_insight", "{\"insight\":[\"Two deals wait for a visit\"],\"goal_status\":\"SAFE\"}");
        session.put("crm/customer/feed/platform/present", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}}]}");
        session.put("crm/contact/feed/platform/present", "{\"items\":[]}");
        Activity crm = SignedInSession.open("gct://crm");
        TextView count = crm.findViewById(R.id.tv_create_customer_count);
        assertTrue(SignedInSession.await(() -> "2".contentEquals(count.getText())));
        crm.findViewById(R.id.layout_create_customer_count).performClick();
        Activity customers = next(crm);
        assertEquals(PlatformSalesInfoListActivity.class, customers.getClass());
        String[] text = new String[1];
        assertTrue(SignedInSession.await(() -> (text[0] = shown(customers)).contains("Contoso North")));
        assertTrue(text[0], text[0].contains("Northwind Ltd") && text[0].contains("本月"));
        assertEquals("录入客户", customers.getTitle().toString());
        assertEquals("Li Lei", ((TextView) customers.findViewById(R.id.tv_scope)).getText().toString());
        JsonObject sent = session.server.get("crm/customer/feed/platform/present").getAsJsonObject();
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
        View unknownOwner = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_owner);
        assertEquals("", ((TextView) unknownOwner).getText().toString()); // owner 99 is not in the contact book

        Activity clues = SignedInSession.launch(PlatformTourcListActivity.class,
                PlatformTourcListActivity.getIntent(RuntimeEnvironment.getApplication(), PlatformTourcListActivity.TYPE_CLUE_RECOMMEND));
        assertEquals("线索推荐", clues.getTitle().toString());
        android.support.v7.widget.RecyclerView clueRows = clues.findViewById(R.id.rv_list);
        boolean listed = SignedInSession.await(() -> {
            clueRows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            clueRows.layout(0, 0, 1080, 1920);
            return (text[0] = String.join("\n", SignedInSession.texts(clueRows))).contains("Qiantang Data");
        });
        assertTrue(text[0], listed);
        assertTrue(text[0], text[0].contains("Westlake Software") && text[0].contains("3条联系信息"));
    }

    @Test
    public void customersAboutToFallBackToTheOpenSea() throws Exception {
        session.put("crm/customer/feed/platform/retention/fall/COMMENT", "{\"items\":["
                + "{\"id\":1,\"name\":\"Northwind Ltd\",\"fallAtCommentDays\":3,\"followupAt\":1764547200000},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"fallAtCommentDays\":1}]}");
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

        session.server.refuse("crm/customer/feed/platform/tourc/STAGE2", "500", "查询失败");
        Activity refused = SignedInSession.launch(PlatformCustomerInsightListActivity.class, PlatformCustomerInsightListActivity.buildIntent(
                RuntimeEnvironment.getApplication(), "Stage two", chosen, "STAGE2"));
        assertTrue(SignedInSession.await(() -> "查询失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(!shown(refused).contains("Northwind Ltd"));
    }
}
