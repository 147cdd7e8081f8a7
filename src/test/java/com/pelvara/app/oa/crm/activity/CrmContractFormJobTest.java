/*
 * Robolectric tests that fill in, send and edit contracts through the screens themselves, each
 * against a fresh SignedInSession. Its stubbed answers are what the screens fetch, and server.get
 * shows the last body posted to a path, or the stubbed answer while nothing has been posted.
 * started waits for the intent an activity starts and checks its target class, and next launches
 * that intent, which is how each picker the form opens is reached. tap sleeps before clicking
 * because the form's fields share one listener that ignores taps closer than 600 ms apart, and
 * pickDict chooses a row on the dictionary screen. Picks made in the customer and dictionary
 * screens show on the form directly, while the opportunity picker's result is handed to the form
 * with receiveResult.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.design.widget.wheel.WheelVerticalView;
import com.pelvara.lib.sdk.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The contract form (CrmContractActivity). Create: the contract list's add button fetches crm/contract/create/pre
 * (CrmPageUtils.openNewContract) and opens the form with its custom fields; the user picks the customer in
 * SelectCustomerActivity (a form sent without it is refused), types name and amount, picks the signed date in the date picker, the pay type and a custom
 * choice in CrmDictsActivity; a discount above 10 is refused, then the form is posted to contract/create.
 * Edit: nothing in the app starts the form in modify mode, so it is opened with its own buildIntent(contract,
 * OPERATION_MODIFY); it loads crm/contract/{id}/view, and a changed amount is posted to contract/{id}/update at once.
 * A customer's contracts (CustomerContractsListActivity, as the customer detail's contract entry opens it) list
 * contract/feed/customer/{id}; its add button opens the contract form for that customer, whose opportunity field
 * opens SelectOpportunityActivity on the customer's opportunities; the one picked comes back to the form and is
 * posted with the contract. The contracts chosen for an associate (ContractAssociateType) are reviewed and trimmed in
 * ShowSelectedContractsActivity, and shown read-only where the associate can't be changed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrmContractFormJobTest {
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
     * Fails with the screen's simple name if no activity starts, and on the class names if another
     * screen opens instead; it returns the intent so that a test can keep it for receiveResult.
     */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(screen.getSimpleName(), SignedInSession.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Checks and launches the next screen in one step.
     */
    private static Activity next(Activity from, Class<?> screen) throws Exception {
        return SignedInSession.launch(started(from, screen));
    }

    /**
     * Lays out any view at phone size so its lists bind their rows, then joins all its texts, one
     * per line.
     */
    private static String laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return String.join("\n", SignedInSession.texts(view));
    }

    /** A tap on a form field: the fields share one listener that takes one tap per 600 ms. */
    private static void tap(View field) throws InterruptedException {
        // 650 ms clears the 600 ms window left by the previous field tap.
        Thread.sleep(650);
        field.performClick();
    }

    /**
     * Opens the dictionary screen the form just started, requires at least two rows and clicks the
     * given row; the test then reads the picked value back from the form.
     */
    private static void pickDict(Activity form, int row) throws Exception {
        Activity dicts = next(form, CrmDictsActivity.class);
        ListView list = dicts.findViewById(R.id.customer_select_listView);
        assertTrue(list.getAdapter().getCount() >= 2);
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void createFromTheContractListSendsTheFilledForm() throws Exception {
        // Two custom fields: a type 1 text field, and a type 10 choice with options 21 and 22,
        // again written as a JSON array inside a string.
        session.put("crm/contract/create/pre", "{\"isCreate\":1,\"customFieldView\":\"[{\\\"id\\\":1,\\\"type\\\":1,\\\"name\\\":\\\"Region\\\"},"
                + "{\\\"id\\\":2,\\\"type\\\":10,\\\"name\\\":\\\"Industry\\\",\\\"optionList\\\":{\\\"optionItemList\\\":"
                + "[{\\\"id\\\":21,\\\"name\\\":\\\"Retail\\\"},{\\\"id\\\":22,\\\"name\\\":\\\"Energy\\\"}]}}]\",\"fieldRule\":{\"items\":[]}}");
        // The contract list only needs to load here, so that its add button can be used.
        session.put("contract/web/filter/my", "{\"items\":[{\"id\":1,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\",\"totalAmount\":100}]}");
        // Two customers for the picker, with ids 3 and 4.
        session.put("customer/web/filter/my", "{\"items\":[{\"id\":3,\"name\":\"Northwind Ltd\"},{\"id\":4,\"name\":\"Contoso\"}]}");
        // The create answer is a bare JSON number, 77, and it stays 77 until the form posts an
        // object.
        session.put("contract/create", "77");
        Activity list = SignedInSession.open("gct://crm/contract");
        list.findViewById(R.id.fab).performClick();
        Activity form = next(list, CrmContractActivity.class);
        // The title marks create mode.
        assertEquals("添加合同", form.getTitle().toString());
        ViewGroup custom = form.findViewById(R.id.my_define_view_parent);
        // One child per custom field in the creation info.
        assertEquals(2, custom.getChildCount());

        ((CrmCustomEditText) form.findViewById(R.id.et_title)).setText("Fleet renewal");
        shadowOf(form).clickMenuItem(R.id.tv_right); // no customer yet
        // A named contract with no customer is refused with the required-field toast for 客户名称.
        assertEquals(form.getString(R.string.crm_custom_edit_text_error_require, "客户名称"), ShadowToast.getTextOfLatestToast());
        assertEquals("77", session.server.get("contract/create").toString()); // still the served answer: nothing sent

        form.findViewById(R.id.et_customer).performClick();
        Activity customers = next(form, SelectCustomerActivity.class);
        RecyclerView rows = customers.findViewById(R.id.pull_refresh_list);
        // The customers load asynchronously, so the second must be listed before its row is
        // clicked.
        assertTrue(SignedInSession.await(() -> laidOut(rows).contains("Contoso")));
        // Row 1 is the second customer, id 4.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The ok action hands the pick back, and the form shows the customer without further
        // steps.
        shadowOf(customers).clickMenuItem(R.id.ok);
        assertEquals("Contoso", ((CrmCustomSelectItemView) form.findViewById(R.id.et_customer)).getContent());

        ((CrmCustomEditText) form.findViewById(R.id.et_total_amount)).setText("12345.6");
        ((CrmCustomEditText) custom.getChildAt(0)).setText("North");
        // The signed date opens the form's date picker.
        tap(form.findViewById(R.id.et_signed_date));
        TimePickerDialogs.pickFirstDayOfMonth();
        // The pay type opens the dictionary screen, where row 1 is picked.
        tap(form.findViewById(R.id.et_pay_type));
        pickDict(form, 1); // 现金
        // The second custom field, a choice, opens the same dictionary screen with its own
        // options.
        tap(custom.getChildAt(1));
        pickDict(form, 1); // Energy
        assertEquals("Energy", ((CrmCustomSelectItemView) custom.getChildAt(1)).getContent());

        // The discount may not exceed 10: 12 is refused with a toast and nothing is posted.
        CrmCustomEditText discount = form.findViewById(R.id.et_discount);
        discount.setText("12");
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertEquals("折扣不能大于10", ShadowToast.getTextOfLatestToast());
        assertEquals("77", session.server.get("contract/create").toString()); // still the served answer: nothing sent

        discount.setText("9.5");
        Thread.sleep(700); // one save per 600 ms
        // Sent once the discount drops to 9.5; the wait ends when the body is posted and the form
        // finishes.
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> session.server.get("contract/create").isJsonObject() && form.isFinishing()));
        JsonObject sent = session.server.get("contract/create").getAsJsonObject();
        // 4 is the id of the customer picked at row 1.
        assertEquals(4, sent.get("customerId").getAsLong());
        assertEquals("Fleet renewal", sent.get("name").getAsString());
        // The amount goes out as the typed string, not as a formatted number.
        assertEquals("12345.6", sent.get("totalAmount").getAsString());
        assertEquals(9.5, sent.get("discount").getAsDouble(), 0);
        // Pay type row 1 is sent as 1.
        assertEquals(1, sent.get("payType").getAsInt());
        // The expected date is the 1st of the current month; comparing formatted dates ignores the
        // time of day, which the picker and this calendar may set differently.
        Calendar first = new GregorianCalendar();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(DateUtils.formatDate(String.valueOf(first.getTimeInMillis())),
                DateUtils.formatDate(String.valueOf(sent.get("signedDate").getAsLong())));
        String values = sent.getAsJsonObject("customValueList").get("customValueItemList").toString();
        // The text field sends its typed value, while the choice sends the id of the picked option
        // as a string, 22 for row 1.
        assertTrue(values, values.contains("{\"id\":1,\"type\":1,\"value\":\"North\"}") && values.contains("{\"id\":2,\"type\":10,\"value\":\"22\"}"));
    }

    @Test
    public void editLoadsTheContractAndSendsTheChangedAmount() throws Exception {
        // The signed date as a millisecond count, which the edit must send back unchanged.
        long signed = new GregorianCalendar(2026, Calendar.MARCH, 5).getTimeInMillis();
        // Total 12345.6, paid 2345.6, discount 10 and pay type 1, so the form's derived fields can
        // be checked.
        session.put("crm/contract/9/view", "{\"operations\":[\"CONTRACT_ACCESS\",\"CONTRACT_EDIT\"],\"item\":{\"id\":9,"
                + "\"name\":\"Annual support\",\"customerId\":3,\"customerName\":\"Northwind Ltd\",\"totalAmount\":12345.6,\"paidAmount\":2345.6,"
                + "\"discount\":10,\"signedDate\":" + signed + ",\"signedPersonInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"payType\":1,"
                + "\"contractNum\":\"HT-2026-09\"},\"fieldRule\":{\"items\":[]}}");
        // The empty update answer has no name until the form posts.
        session.put("contract/9/update", "{}");
        // Only the id is set; the form loads everything else from crm/contract/9/view.
        ContractModel contract = new ContractModel();
        contract.id = 9;
        Activity form = SignedInSession.launch(CrmContractActivity.class,
                CrmContractActivity.buildIntent(RuntimeEnvironment.getApplication(), contract, CrmContractActivity.OPERATION_MODIFY));
        // The title marks view and edit mode.
        assertEquals("合同信息", form.getTitle().toString());
        CrmCustomEditText amount = form.findViewById(R.id.et_total_amount);
        // Amounts show with thousands separators and two decimals, so 12345.6 reads 12,345.60.
        assertTrue(SignedInSession.await(() -> "12,345.60".equals(amount.getContent())));
        assertEquals("Annual support", ((CrmCustomEditText) form.findViewById(R.id.et_title)).getContent());
        assertEquals("Northwind Ltd", ((CrmCustomSelectItemView) form.findViewById(R.id.et_customer)).getContent());
        // The unpaid field is total minus paid: 12345.6 − 2345.6 = 10000, shown as 10,000.00.
        assertEquals("10,000.00", ((CrmCustomEditText) form.findViewById(R.id.et_un_paid_amount)).getContent());
        // A discount of 10 is shown as 无折扣 instead of as a number.
        assertEquals("无折扣", ((CrmCustomEditText) form.findViewById(R.id.et_discount)).getContent());
        // Pay type 1 shows as 现金, the word of dictionary row 1 in the create test.
        assertEquals("现金", ((CrmCustomSelectItemView) form.findViewById(R.id.et_pay_type)).getContent());
        // The signed date shows as year-month-day.
        assertEquals("2026-03-05", ((CrmCustomSelectItemView) form.findViewById(R.id.et_signed_date)).getContent());
        // Loading posts nothing.
        assertNull(session.server.get("contract/9/update").getAsJsonObject().get("name")); // nothing sent on load

        // In modify mode, tapping a field opens CrmUpdateActivity to edit that one value.
        amount.performClick();
        Activity editor = next(form, CrmUpdateActivity.class);
        android.widget.EditText text = editor.findViewById(R.id.et_content);
        assertEquals("12345.60", text.getText().toString()); // without the commas
        text.setText("20000");
        // Saving the editor posts the update at once.
        shadowOf(editor).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast("修改合同成功")));
        // The whole contract is posted, not only the changed field: every loaded value goes back
        // along with the new amount.
        JsonObject sent = session.server.get("contract/9/update").getAsJsonObject();
        assertEquals("20000", sent.get("totalAmount").getAsString());
        assertEquals("Annual support", sent.get("name").getAsString());
        assertEquals(3, sent.get("customerId").getAsLong());
        assertEquals(1, sent.get("payType").getAsInt());
        // The signed date goes back as the same millisecond count it arrived as.
        assertEquals(signed, sent.get("signedDate").getAsLong());
        assertEquals(10, sent.get("discount").getAsDouble(), 0);
        assertEquals("HT-2026-09", sent.get("contractNum").getAsString());
    }

    @Test
    public void customerContractsThenAContractWithAPickedOpportunity() throws Exception {
        // Two contracts, one half paid and one unpaid, and CONTRACT_CREATE so that the add button
        // shows.
        session.put("contract/feed/customer/3", "{\"operations\":[\"CONTRACT_ACCESS\",\"CONTRACT_CREATE\"],\"items\":["
                + "{\"id\":61,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\",\"totalAmount\":1000,\"paidAmount\":500},"
                + "{\"id\":62,\"name\":\"Spare parts\",\"customerName\":\"Northwind Ltd\",\"totalAmount\":800,\"paidAmount\":0}]}");
        session.put("project/contract/config", "{\"openCrm\":false}");
        // Creation info with no custom fields.
        session.put("crm/contract/create/pre", "{\"isCreate\":1,\"customFieldView\":\"[]\",\"fieldRule\":{\"items\":[]}}");
        // Two opportunities for customer 3; the first, id 71, is the one picked.
        session.put("opportunity/feed/customer/3", "{\"operations\":[],\"items\":[{\"id\":71,\"name\":\"Fleet renewal\",\"expectedAmount\":\"5000\"},"
                + "{\"id\":72,\"name\":\"Spare parts 2027\",\"expectedAmount\":\"800\"}]}");
        session.put("customer/3", "{\"item\":{\"id\":3,\"name\":\"Northwind Ltd\"},\"operations\":[\"CUSTOMER_ACCESS\"]}");
        // A bare number again, replaced when the form posts.
        session.put("contract/create", "78");
        CustomerModel customer = new CustomerModel();
        customer.setId(3);
        customer.setName("Northwind Ltd");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerContractsListActivity.class);
        intent.putExtra("customer", customer); // as CustomerDetailFragment's contract entry builds it
        Activity list = SignedInSession.launch(CustomerContractsListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.pull_refresh_list);
        String[] shown = new String[1];
        boolean listed = SignedInSession.await(() -> (shown[0] = laidOut(rows)).contains("Spare parts"));
        // The first contract's progress is paid over total: 500 / 1000 shows as 50.00%.
        assertTrue(shown[0], listed && shown[0].contains("Annual support") && shown[0].contains("50.00%"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab).getVisibility()); // CONTRACT_CREATE

        list.findViewById(R.id.fab).performClick();
        // The add button starts the form for the list's customer.
        Activity form = SignedInSession.launch(started(list, CrmContractActivity.class));
        CrmCustomSelectItemView customerField = form.findViewById(R.id.et_customer);
        assertEquals("Northwind Ltd", customerField.getContent());
        assertTrue(!customerField.isEnabled()); // the list's customer is fixed

        form.findViewById(R.id.et_opportunity).performClick();
        // The intent is kept because the picker's result is handed back against it.
        Intent toPicker = started(form, SelectOpportunityActivity.class);
        Activity picker = SignedInSession.launch(toPicker);
        assertEquals("选择商机", picker.getTitle().toString());
        RecyclerView opportunities = picker.findViewById(R.id.pull_refresh_list);
        boolean both = SignedInSession.await(() -> (shown[0] = laidOut(opportunities)).contains("Spare parts 2027"));
        assertTrue(shown[0], both && shown[0].contains("Fleet renewal") && shown[0].contains("Northwind Ltd"));
        // Position 0 is the opportunity with id 71.
        opportunities.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are given to the form as the answer to the kept
        // intent, which is how the form learns the choice here.
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Fleet renewal", ((CrmCustomSelectItemView) form.findViewById(R.id.et_opportunity)).getContent());

        ((CrmCustomEditText) form.findViewById(R.id.et_title)).setText("Fleet contract");
        ((CrmCustomEditText) form.findViewById(R.id.et_total_amount)).setText("5000");
        // No sleep before this save, since it is the form's first.
        shadowOf(form).clickMenuItem(R.id.tv_right);
        assertTrue(SignedInSession.await(() -> session.server.get("contract/create").isJsonObject() && form.isFinishing()));
        JsonObject sent = session.server.get("contract/create").getAsJsonObject();
        assertEquals(3, sent.get("customerId").getAsLong());
        // 71, the opportunity picked at position 0.
        assertEquals(71, sent.get("opportunityId").getAsLong());
        assertEquals("Fleet contract", sent.get("name").getAsString());
        assertEquals("5000", sent.get("totalAmount").getAsString());
    }

    @Test
    public void selectedContractsAreReviewedAndTrimmed() throws Exception {
        // Three contracts, of which only the first two are chosen below.
        session.put("contract/web/filter/my", "{\"items\":[{\"id\":61,\"name\":\"Annual support\",\"customerName\":\"Northwind Ltd\"},"
                + "{\"id\":62,\"name\":\"Spare parts\",\"customerName\":\"Northwind Ltd\"},{\"id\":63,\"name\":\"Pilot\",\"customerName\":\"Contoso\"}]}");
        ContractAssociateType associate = new ContractAssociateType();
        associate.setDataList(Arrays.asList(data("61", "Annual support"), data("62", "Spare parts")));
        Activity form = Robolectric.buildActivity(Activity.class).setup().get(); // the form holding the associate

        // With false the associate can't be changed, so the chosen contracts open read-only.
        associate.onClick(form, associate, false); // an associate that can't be changed: shown read-only
        Activity readOnly = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(ShowSelectedContractsActivity.class, readOnly.getClass());
        RecyclerView shownRows = readOnly.findViewById(R.id.recycleView_customer_list);
        String shown = laidOut(shownRows);
        assertTrue(shown, shown.contains("Annual support") && shown.contains("Spare parts"));
        // Read-only rows hide their delete icon.
        assertEquals(View.GONE, shownRows.getChildAt(0).findViewById(R.id.img_delete_contract).getVisibility());

        // With true the select screen opens instead.
        associate.onClick(form, associate, true); // its "关联合同"
        Activity select = SignedInSession.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(SelectContractsActivity.class, select.getClass());
        RecyclerView listRows = select.findViewById(R.id.recyclerView_contract_list);
        // Waiting for the unchosen third contract means the whole list has loaded.
        assertTrue(SignedInSession.await(() -> laidOut(listRows).contains("Pilot")));
        TextView count = select.findViewById(R.id.tv_contract_count);
        // The count starts from the two chosen contracts.
        assertEquals("已选择2个合同", count.getText().toString());

        // Opens the screen of chosen contracts.
        select.findViewById(R.id.view_show_selected_contracts).performClick();
        Activity selected = SignedInSession.launch(shadowOf(select).getNextStartedActivity());
        assertEquals(ShowSelectedContractsActivity.class, selected.getClass());
        assertEquals("已选合同", selected.getTitle().toString());
        RecyclerView rows = selected.findViewById(R.id.recycleView_customer_list);
        String listed = laidOut(rows);
        assertTrue(listed, listed.contains("Annual support") && listed.contains("Spare parts") && !listed.contains("Pilot"));
        // Deleting the first row drops the first contract; the wait below ends when it is gone
        // from the laid-out list.
        rows.getChildAt(0).findViewById(R.id.img_delete_contract).performClick();
        String[] left = new String[1];
        boolean removed = SignedInSession.await(() -> !(left[0] = laidOut(rows)).contains("Annual support"));
        assertTrue(left[0], removed && left[0].contains("Spare parts"));
        // Confirming finishes this screen and passes the trimmed choice back, so the select
        // screen's count drops from 2 to 1.
        shadowOf(selected).clickMenuItem(R.id.tv_right);
        assertTrue(selected.isFinishing());
        assertEquals("已选择1个合同", count.getText().toString());
    }

    /**
     * A chosen contract as the associate keeps it, with the id as a string and the type
     * "contract".
     */
    private static AssociateData data(String id, String title) {
        AssociateData data = new AssociateData();
        data.id = id;
        data.title = title;
        data.type = "contract";
        return data;
    }

    private static final class TimePickerDialogs {
        /** The form's date picker, as the user turns its day wheel to the 1st and confirms. */
        static void pickFirstDayOfMonth() throws Exception {
            // Waits until the latest dialog is the app's TimePickerDialog and is showing.
            assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() instanceof com.pelvara.design.dialog.TimePickerDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            // The day wheel is set to item 0, the 1st, before the positive button confirms the
            // date.
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((WheelVerticalView) dialog.findViewById(com.pelvara.lib.design.R.id.day_wheel)).setCurrentItem(0);
            dialog.findViewById(com.pelvara.lib.design.R.id.positive_btn).performClick();
        }
    }
}
