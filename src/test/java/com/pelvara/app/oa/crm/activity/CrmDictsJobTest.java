/*
 * Opens the CRM home so it fetches and stores the customer dict, then opens the status statistics
 * and the customer list, which must read that stored dict; a second test drives the joint follower
 * permission screen and its picker. Each test gets its own SignedInSession, and the contact book
 * is released after each one. Waits poll through SignedInSession.await, and list texts are
 * collected by laying out every RecyclerView in the window.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.db.SyncVersionManager;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM dicts and permissions: gct://crm has CrmDataFetcher fetch the customer dicts, which it stores in the account's
 * crm.db, and the screens read them back from there; a joint follower's permissions are shown and changed as the
 * customer's owner opens them from the joint people.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmDictsJobTest {
    /**
     * Made per test; put stubs a path's answer, and server holds what was sent to each path.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        // Releases the contact book that the permission test fills.
        ContactDoc.release();
        session.stop();
    }

    /** The texts of every list under the view, each list laid out on a phone-sized screen. */
    private static java.util.List<String> listed(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Each RecyclerView is laid out at 1080 by 1920 so its rows are bound before their texts
        // are read; lists nested inside rows are not searched.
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
    public void customerDictsAreStoredAndReadBackByTheScreens() throws Exception {
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[]},{\"id\":2,\"defaultCheck\":1,\"item\":[]}]}");
        // Dict version 3, with statuses 1 Potential and 2 Deal and its own statusName, which the
        // statistics screen is expected to take as its title.
        session.put("customer/dict", "{\"version\":3,\"statusDefault\":1,\"statusName\":\"客户阶段\",\"levelName\":\"客户等级\","
                + "\"status\":[{\"id\":1,\"name\":\"Potential\"},{\"id\":2,\"name\":\"Deal\"}],\"level\":[{\"id\":1,\"name\":\"A\"},{\"id\":2,\"name\":\"B\"}]}");
        Activity home = SignedInSession.open("gct://crm");
        assertEquals(CRMActivity.class, home.getClass());
        // Waits until version 3 is recorded under customer_dict, since the later screens read the
        // stored dict rather than the feed.
        assertTrue(SignedInSession.await(() -> "3".equals(SyncVersionManager.getInstance().getVersion("customer_dict"))));

        // the statuses' own name titles the status statistics
        session.put("customer/statics", "{\"items\":[{\"status\":1,\"name\":\"Potential\",\"count\":4},{\"status\":2,\"name\":\"Deal\",\"count\":2}]}");
        Activity status = SignedInSession.open("gct://crm/statistics/customerstatus");
        assertEquals("客户阶段", status.getTitle().toString());

        // the customer list names each customer's status from the stored dict; a status the dict lacks reads "未知状态"
        session.put("crm/package/tourc", "1");
        // These stubs let the customer list load: the package, the rule, the scene and the
        // filtered feed.
        session.put("crm/customer/rule/feed", "{\"fieldItems\":[],\"isRetentionFall\":0,\"isRetentionFallComment\":0}");
        session.put("crm/preference/scene/customer/feed/my", "{\"items\":[{\"id\":1,\"name\":\"All customers\",\"isDefault\":1,\"scene\":{\"items\":{}}}]}");
        // Northwind has status 2, which the dict names Deal; Contoso has 99, which the dict lacks,
        // so it reads 未知状态. No customer has status 1, so Potential is absent from the list.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Northwind Ltd\",\"status\":2,\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}},"
                + "{\"id\":2,\"name\":\"Contoso North\",\"status\":99,\"ownerInfo\":{\"id\":7,\"fullname\":\"Li Lei\"}}]}");
        Activity list = SignedInSession.open("gct://crm/customer");
        String[] shown = new String[1];
        assertTrue(SignedInSession.await(() -> (shown[0] = String.join("\n", listed(list.getWindow().getDecorView()))).contains("Contoso North")));
        assertTrue(shown[0], shown[0].contains("Deal") && shown[0].contains("未知状态") && !shown[0].contains("Potential"));
    }

    @Test
    public void jointFollowerPermissionsAreShownAndChanged() throws Exception {
        // Only user 8 is in the book, so the screen's name has to come from the follower's id "8".
        ContactDoc.release();
        UserObj user = new UserObj();
        user.setId(8);
        user.setName("Han Meimei");
        ContactDoc.getInstance().addContact(user);
        PrincipalModel follower = new PrincipalModel();
        follower.principalIdInfo = new UserMeta();
        follower.principalIdInfo.id = "8";
        // The levels are 1, 0 and 1 for customer, contact and contract; 1 shows the access hint
        // and 0 the no-access hint.
        follower.optionsCustomer = 1;
        follower.optionsContact = 0;
        follower.optionsContract = 1;
        // as the joint people list opens a follower for the customer's owner
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionSetActivity.class);
        intent.putExtra("customerId", 5L);
        // The follower is handed over through App.stashObject, keyed by the screen's class, not in
        // the intent; the intent carries only customerId 5.
        App.stashObject(PermissionSetActivity.class, follower);
        Activity set = SignedInSession.launch(PermissionSetActivity.class, intent);
        assertEquals("Han Meimei", ((TextView) set.findViewById(R.id.tv_user_name)).getText().toString());
        TextView contract = set.findViewById(R.id.tv_contract_permission);
        assertEquals(set.getString(R.string.crm_permission_access_hint), ((TextView) set.findViewById(R.id.tv_customer_permission)).getText().toString());
        assertEquals(set.getString(R.string.crm_permission_no_hint), ((TextView) set.findViewById(R.id.tv_contact_permission)).getText().toString());
        assertEquals(set.getString(R.string.crm_permission_access_hint), contract.getText().toString());

        // the level already held: nothing is sent
        Activity select = pick(set);
        // Access is the level the contract already holds, so the picker just finishes.
        select.findViewById(R.id.view_permission_access).performClick();
        assertTrue(select.isFinishing());
        // The condition never holds, so await runs its full wait, which gives a request time to
        // appear before the check that none was sent.
        SignedInSession.await(() -> false);
        assertNull(session.server.get("customer/5/joint/options"));

        Thread.sleep(700); // one click per 600 ms
        // Edit is a new level, so a request is expected to go to customer/5/joint/options.
        pick(set).findViewById(R.id.view_permission_edit).performClick();
        assertTrue(SignedInSession.await(() -> session.server.get("customer/5/joint/options") != null
                && "修改联合跟进人权限成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(set.getString(R.string.crm_permission_edit_hint), contract.getText().toString());
        JsonObject sent = session.server.get("customer/5/joint/options").getAsJsonObject();
        assertEquals("8", sent.get("principalId").getAsString());
        // The contract moves to 2, the edit level, while customer and contact keep 1 and 0.
        assertEquals(2, sent.get("optionsContract").getAsInt());
        assertEquals(1, sent.get("optionsCustomer").getAsInt());
        assertEquals(0, sent.get("optionsContact").getAsInt());
    }

    /** Taps the contract permission and opens the picker it starts, which marks the level held. */
    private static Activity pick(Activity set) throws Exception {
        // The started intent is read at once, with no wait, and the assertion requires it to be
        // the picker.
        set.findViewById(R.id.view_set_contract_permission).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(SelectPermissionActivity.class.getName(), next.getComponent().getClassName());
        Activity select = SignedInSession.launch(next);
        assertEquals(set.getString(R.string.crm_contract_permission_hint), select.getTitle().toString());
        return select;
    }
}
