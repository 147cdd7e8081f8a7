/*
 * Opens CRM settings from its buildIntent and checks the card-recognition choice and the manual
 * resync. A stored way that matches no choice must leave the label empty. Picking a choice in
 * CrmDictsActivity must update both the label and the way RecognizeCardController returns. The
 * confirmed resync must fetch the stubbed dictionary and store its version and status items.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.controller.RecognizeCardController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.db.SyncVersionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * CRM settings (CrmSetupActivity; nothing in the app starts it, so it is opened through its own buildIntent): the
 * card-recognition way is picked from its three choices (RecognizeCardController keeps it), a stored way matching no
 * choice leaves the label blank, and the manual resync fetches customer/dict through CrmDataFetcher.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmSetupJobTest {
    /**
     * A fresh session per test; it owns the stubbed server and is stopped after the test.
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

    @Test
    public void picksTheCardWayAndResyncsTheDicts() throws Exception {
        // Stored before the screen opens, so the label is read from this value when the screen is
        // created.
        RecognizeCardController.saveRecognizeType(5); // a way no choice has
        Activity setup = SignedInSession.launch(CrmSetupActivity.class, CrmSetupActivity.buildIntent(RuntimeEnvironment.getApplication()));
        TextView label = setup.findViewById(R.id.setup_select);
        assertEquals("", label.getText().toString());

        // The setup button starts the choice list.
        setup.findViewById(R.id.crm_setup_btn).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(CrmDictsActivity.class.getName(), next.getComponent().getClassName());
        Activity dicts = SignedInSession.launch(next);
        assertEquals("选择拍名片方式", dicts.getTitle().toString());
        ListView list = dicts.findViewById(R.id.customer_select_listView);
        // Measured and laid out by hand at a fixed size so the ListView creates its rows and their
        // texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String shown = String.join("\n", SignedInSession.texts(list));
        // On failure the message shows every text of the list; besides the three choices, a
        // not-installed note must appear.
        assertTrue(shown, shown.contains("本地识别") && shown.contains("网络识别") && shown.contains("总是询问") && shown.contains("尚未安装"));
        // Position 1, the second row, is network recognition; picking it finishes the list,
        // updates the label on the setup screen and saves the way.
        shadowOf(list).performItemClick(1);
        assertTrue(dicts.isFinishing());
        assertEquals("网络识别", label.getText().toString());
        assertEquals(RecognizeCardController.TYPE_NETWORK, RecognizeCardController.getRecognizeType());

        // Dictionary version 4 with two statuses and two levels; the asserts below expect version
        // and status count to come from this body.
        session.put("customer/dict", "{\"version\":4,\"statusDefault\":1,\"status\":[{\"id\":1,\"name\":\"Potential\"},{\"id\":2,\"name\":\"Deal\"}],"
                + "\"level\":[{\"id\":1,\"name\":\"A\"},{\"id\":2,\"name\":\"B\"}]}");
        // Stubs the opportunity rule feed with no field items.
        session.put("opportunity/rule/feed", "{\"fieldItems\":[]}");
        // Clearing asks first: a MaterialDialog must be showing, and nothing is assumed about the
        // resync before it is confirmed.
        setup.findViewById(R.id.clear_data_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(ask), ask instanceof MaterialDialog && ask.isShowing());
        ((MaterialDialog) ask).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> "手动同步数据成功".equals(ShadowToast.getTextOfLatestToast())));
        // Polls the stored version under the customer_dict key and the status count together,
        // since both are written after the fetch returns.
        assertTrue(SignedInSession.await(() -> "4".equals(SyncVersionManager.getInstance().getVersion("customer_dict"))
                && CustomerDictsManager.getInstance().getStatusItems().size() == 2));
        assertEquals("Deal", CustomerDictsManager.getInstance().getStatusItemById(2).getName());
    }
}
