/*
 * Follows the card-taking flow from the CRM home under Robolectric: the dialog that asks how to
 * recognise the card, the download offer for local recognition, then network recognition into the
 * new-customer form. Dialogs are reached through ShadowDialog.getLatestDialog, so each step reads
 * whichever dialog was shown last. The chosen recognition type is read back from
 * RecognizeCardController's static getter. Saving is tried with only the name filled, and the
 * absence of a customer/create body shows it was refused.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.crm.controller.RecognizeCardController;
import com.pelvara.app.oa.crm.dialog.DownloadCamCardDialog;
import com.pelvara.app.oa.crm.dialog.SelectRecognizeTypeDialog;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://crm/takecard: the CRM home asks how to recognise the card; local recognition without the CamCard app offers
 * its download, network recognition (kept when "don't ask" is ticked) opens the new-customer form with the custom
 * fields of customer/create/pre, where a required field left empty is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRecognitionJobTest {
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
    public void takeCardAsksTheWayAndOpensTheCustomerForm() throws Exception {
        session.put("crm/preference/layout/feed", "{\"items\":[{\"id\":1,\"defaultCheck\":1,\"item\":[]},{\"id\":2,\"defaultCheck\":1,\"item\":[]}]}");
        // Field 1 is required and field 2 is not, so the refusal toast names "Tax number".
        session.put("customer/create/pre", "{\"isCreateCustomer\":1,\"customFieldView\":[{\"id\":1,\"type\":1,\"name\":\"Tax number\",\"required\":1},"
                + "{\"id\":2,\"type\":1,\"name\":\"Bank\"}],\"fieldRule\":{\"items\":[]}}");
        Activity crm = SignedInSession.open("gct://crm/takecard");
        assertEquals(CRMActivity.class, crm.getClass());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(ask), ask instanceof SelectRecognizeTypeDialog && ask.isShowing());
        assertEquals("", ((TextView) ask.findViewById(R.id.tv_hint_local)).getText().toString()); // CamCard not installed

        ask.findViewById(R.id.layout_local).performClick();
        assertTrue(!ask.isShowing() && ShadowDialog.getLatestDialog() instanceof DownloadCamCardDialog); // offers the app
        // The download dialog is dismissed so that the next getLatestDialog returns the dialog the
        // button opens.
        ShadowDialog.getLatestDialog().dismiss();

        crm.findViewById(R.id.btn_takecard).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // again != ask shows the button builds a new dialog instead of reshowing the first.
        assertTrue(String.valueOf(again), again instanceof SelectRecognizeTypeDialog && again != ask);
        again.findViewById(R.id.layout_ask).performClick(); // don't ask again
        again.findViewById(R.id.layout_web).performClick();
        // The chosen type is read from the controller's static getter, not from the dialog.
        assertEquals(RecognizeCardController.TYPE_NETWORK, RecognizeCardController.getRecognizeType());
        Intent[] form = new Intent[1];
        // The form opens asynchronously after the choice, and the assignment inside the lambda
        // keeps the intent it found.
        assertTrue(SignedInSession.await(() -> (form[0] = shadowOf(crm).getNextStartedActivity()) != null));
        assertEquals(CrmCustomerActivity.class.getName(), form[0].getComponent().getClassName());
        Activity customer = SignedInSession.launch(form[0]);
        String shown = SignedInSession.text(customer);
        assertTrue(shown, shown.contains("Tax number") && shown.contains("Bank"));

        ((CrmCustomEditText) customer.findViewById(R.id.et_name)).setText("Northwind Ltd"); // as read from the card
        // The save is the menu item with id Menu.FIRST; the expected toast is the required-field
        // message formatted with the field's name.
        shadowOf(customer).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(customer.getString(R.string.crm_custom_edit_text_error_require, "Tax number"), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("customer/create")); // the required field is still empty
    }
}
