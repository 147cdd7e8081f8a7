/*
 * Robolectric tests of contract detail screens reached by deep links. Each test stubs the record,
 * the contract or the types before opening the link, then waits for the loaded text, because the
 * screens fill in after their requests answer. Amounts and status labels are compared through
 * ContractUtils, so the tests follow its formatting. Whether bottom actions show depends on the
 * record's status, its creator and the approvers returned by the process request. One test delays
 * the contract's answer until after the invoice types, to check that the invoice form still gets
 * the type matching the contract's kind.
 */
package com.pelvara.app.oa.projects.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The contract notices' routes: gct://project/record/detail shows the pay record of project/contract/payRecord/{id}
 * with the default items the spec type of api/project/spec/type/{id} lists and the record's custom fields;
 * gct://project/invoice/detail the invoice of project/contract/invoice/{id}; gct://project/refund/detail the refund
 * record and its contract. An empty remark shows the "no data" text; both detail screens mark the notice read.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractRecordDetailJobTest {
    /**
     * A new session per test holds that test's stubbed answers and the server's record of
     * requests; tearDown stops it.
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
    public void recordDetailShowsDefaultAndCustomFields() throws Exception {
        // A draft (status 1) of kind 2, created by user 7, with an empty remark. It has one text
        // custom field and one list field of type 5 whose values are A and B.
        session.put("project/contract/payRecord/r1", "{\"id\":\"r1\",\"type\":2,\"amount\":\"1234.5\",\"payType\":\"Bank transfer\","
                + "\"payDate\":1600000000000,\"payPsnInfo\":{\"id\":\"9\",\"fullname\":\"Han Meimei\"},\"remark\":\"\",\"status\":1,"
                + "\"createdById\":7,\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"contractId\":\"c1\",\"contractName\":\"Office lease\","
                + "\"projectName\":\"HQ\",\"specTypeInfo\":{\"id\":\"s1\",\"name\":\"Receipt\"},"
                + "\"customFields\":[{\"fieldName\":\"Region\",\"type\":1,\"valueStr\":\"North\"},"
                + "{\"fieldName\":\"Tags\",\"type\":5,\"valueList\":[\"A\",\"B\"]}]}");
        // The spec type lists amount, supplierType and remark as default fields; only listed
        // defaults are shown.
        session.put("api/project/spec/type/s1", "{\"defaultFields\":[{\"name\":\"amount\"},{\"name\":\"supplierType\"},{\"name\":\"remark\"}]}");
        Activity detail = SignedInSession.open("gct://project/record/detail?id=r1");
        assertEquals(RecordDetailActivity.class, detail.getClass());
        // The list field's values are expected joined by 、, and that text is waited for before the
        // texts are collected.
        boolean shown = SignedInSession.await(() -> SignedInSession.text(detail).contains("A、B"));
        List<String> texts = SignedInSession.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), shown);
        // The amount is compared with formatAmount(1234.5), so the test follows whatever format
        // that method produces.
        assertTrue(texts.toString(), texts.contains(ContractUtils.formatAmount(1234.5)) && texts.contains("Bank transfer"));
        assertTrue(texts.toString(), texts.contains("Region") && texts.contains("North") && texts.contains("Tags"));
        assertFalse(texts.toString(), texts.contains("Han Meimei")); // payer not among the spec type's default fields
        assertTrue(texts.toString(), texts.contains(ContractUtils.getAmountName(detail, 2))); // labelled by the record's type: 收款金额
        // The contract name is shown with the project name in parentheses.
        assertEquals("Office lease (HQ)", ((TextView) detail.findViewById(R.id.tv_content11)).getText().toString());
        // An empty remark shows the no-data text.
        assertEquals(detail.getString(R.string.task_no_data), ((TextView) detail.findViewById(R.id.contract_note)).getText().toString());
        // a draft of the signed-in creator can be edited and deleted
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_edit).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_delete).getVisibility());
        // Marking the notice read is sent asynchronously, to a path built from the record's kind 2
        // and its id.
        assertTrue(SignedInSession.await(() -> session.server.get("api/project/contract/2/r1/markNotice") != null));
    }

    @Test
    public void anApproverOfARecordUnderApprovalMayApproveIt() throws Exception {
        // Under approval (status 2), created by user 8, with no type admins. Only the process
        // answer can make the signed-in user an actor on it.
        session.put("project/contract/payRecord/r5", "{\"id\":\"r5\",\"type\":2,\"amount\":\"80\",\"status\":2,"
                + "\"newPayRecord\":true,\"contractId\":\"c1\",\"createdById\":8,\"contractTypeInfo\":{\"id\":\"t1\",\"typeAdmin\":[]}}");
        // the signed-in user is the first approver; a later supervisor step names someone else
        session.put("api/custom_process/get_process/r5/1", "{\"approver\":[{\"type\":1,\"id\":\"7\",\"assigneeInfo\":{\"id\":\"7\"}},"
                + "{\"type\":6,\"id\":\"m1\"}],\"mrMap\":{\"m1\":[\"12\"]}}");
        Activity detail = SignedInSession.open("gct://project/record/detail?id=r5");
        // isShown, rather than visibility alone, waits until the approve button and its parents
        // are shown after the process answer arrives.
        assertTrue(SignedInSession.await(() -> detail.findViewById(R.id.bottom_approval).isShown()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_reject).getVisibility());
    }

    @Test
    public void paymentRecordOfARouteIsTitledAsAPayment() throws Exception {
        // Kind 1 marks a payment, so the payment title is expected and the receive title must be
        // absent.
        session.put("project/contract/payRecord/r3", "{\"id\":\"r3\",\"type\":1,\"amount\":\"50\",\"status\":1,\"contractId\":\"c1\",\"createdById\":8,"
                + "\"contractTypeInfo\":{\"id\":\"t1\",\"name\":\"Sales\",\"typeAdmin\":[]}}");
        Activity detail = SignedInSession.open("gct://project/record/detail?id=r3");
        String payment = detail.getString(R.string.create_payment_detail_title);
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(detail.getWindow().getDecorView()).contains(payment)));
        assertFalse(SignedInSession.texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.create_receive_detail_title)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void changeRecordReadsItsRemark() throws Exception {
        // Status 3 with one review of result 7 whose remark is the text checked in the history.
        session.put("project/contract/payRecord/r2", "{\"id\":\"r2\",\"type\":2,\"amount\":\"100\",\"status\":3,\"contractId\":\"c1\","
                + "\"createdById\":8,\"contractTypeInfo\":{\"id\":\"t1\",\"name\":\"Sales\",\"typeAdmin\":[]},\"reviews\":[{\"result\":7,\"remark\":\"金额调整\",\"createdAt\":1600000000000}]}");
        Activity detail = SignedInSession.open("gct://project/record/detail?id=r2");
        View row = detail.findViewById(R.id.approval_record);
        // The row is loaded once it shows the label getStatusText gives for status 3.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(row).contains(ContractUtils.getStatusText(3))));
        SignedInSession.tap(row);
        // Tapping the row starts the history screen, which is launched here from the detail's next
        // started intent.
        Activity history = SignedInSession.launch(org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(history).contains("金额调整")));
        // A review without a person or other fields must not print the word null.
        assertFalse(SignedInSession.text(history), SignedInSession.text(history).contains("null"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void invoiceOfARoutedContractFollowsItsKindWhenTheTypesAnswerFirst() throws Exception {
        // The type for kind 1 comes first and the one for kind 2 second, so choosing the first
        // type would fail the final check.
        session.put("api/project/invoice/type/list", "[{\"id\":\"i2\",\"name\":\"Plain\",\"types\":[1]},{\"id\":\"i1\",\"name\":\"VAT\",\"types\":[2]}]");
        session.server.refuse("project/contract/c5", "1", "busy"); // the contract answers after the type list
        Activity detail = SignedInSession.open("gct://project/contract/detail?id=c5");
        // The invoice types are answered before the contract, which is still refused at this
        // point.
        assertTrue(SignedInSession.await(() -> session.server.requests("api/project/invoice/type/list").size() == 1));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The contract is stubbed only now, as kind 2 with a 10000 amount, so the reload triggered
        // by the event gets it.
        session.put("project/contract/c5", "{\"id\":\"c5\",\"name\":\"Support\",\"number\":\"HT-005\",\"type\":2,\"amount\":\"10000\",\"status\":3,"
                + "\"principalById\":7,\"principalByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},"
                + "\"contractType\":{\"id\":\"t1\",\"name\":\"Sales\",\"types\":[2]},"
                + "\"payReceive\":{\"received\":\"0\",\"receivables\":\"10000\"},\"invoice\":{\"received\":\"0\",\"receivables\":\"10000\"},\"spec\":[]}");
        de.greenrobot.event.EventBus.getDefault().post(com.pelvara.app.oa.projects.contract.utils.OnContractEvent.ofCancel()); // loads again
        TextView number = detail.findViewById(R.id.contract_number);
        // The number appears once the reloaded contract has been bound.
        assertTrue(SignedInSession.await(() -> "HT-005".contentEquals(number.getText())));
        SignedInSession.tap(detail.findViewById(R.id.bottom_invoice));
        android.content.Intent toForm = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(InvoiceCreateActivity.class.getName(), toForm.getComponent().getClassName());
        // The invoice form must get i1, the type whose kinds include the contract's kind 2.
        assertEquals("i1", ((com.pelvara.app.oa.projects.contract.model.ContractTypeModel) toForm.getSerializableExtra("CONTRACT_TYPE")).getId());
    }

    @Test
    public void invoiceDetailShowsInvoice() throws Exception {
        // Kind 2, status 3, with an empty remark. It has a text field and a numeric field whose
        // valueDou 3 must show as 3.
        session.put("project/contract/invoice/v1", "{\"id\":\"v1\",\"type\":2,\"amount\":\"800\",\"invoiceType\":\"VAT\",\"invoiceDate\":1600000000000,"
                + "\"remark\":\"\",\"status\":3,\"contractId\":\"c1\",\"contractName\":\"Office lease\",\"createdById\":8,"
                + "\"contractTypeInfo\":{\"id\":\"t1\",\"name\":\"Sales\",\"typeAdmin\":[\"7\"]},"
                + "\"customFields\":[{\"fieldName\":\"Title\",\"type\":1,\"valueStr\":\"Acme Ltd\"},{\"fieldName\":\"Count\",\"type\":2,\"valueDou\":\"3\"}]}");
        Activity detail = SignedInSession.open("gct://project/invoice/detail?id=v1");
        assertEquals(InvoiceDetailActivity.class, detail.getClass());
        boolean shown = SignedInSession.await(() -> SignedInSession.text(detail).contains("Acme Ltd"));
        List<String> texts = SignedInSession.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), shown);
        assertTrue(texts.toString(), texts.contains("VAT") && texts.contains(ContractUtils.formatAmount(800)) && texts.contains("Count") && texts.contains("3"));
        assertEquals("Office lease", ((TextView) detail.findViewById(R.id.tv_content11)).getText().toString());
        // The kind-2 invoice is labelled as a receive invoice.
        assertEquals(detail.getString(R.string.contract_receive_invoice), ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(detail.getString(R.string.task_no_data), ((TextView) detail.findViewById(R.id.contract_note)).getText().toString());
        // Reading the invoice is also marked with the kind 2 and id path.
        assertTrue(SignedInSession.await(() -> session.server.get("api/project/contract/2/v1/markNotice") != null));
    }

    @Test
    public void refundDetailShowsRefundAndItsContract() throws Exception {
        // The refund record points to contract c2 and is created by user 8, not by the signed-in
        // user 7.
        session.put("project/contract/payRecord/f1", "{\"id\":\"f1\",\"type\":2,\"amount\":\"300\",\"payType\":\"Cash\",\"payDate\":1600000000000,"
                + "\"remark\":\"\",\"status\":1,\"createdById\":8,\"contractId\":\"c2\"}");
        // 2500 received of a 10000 amount gives the 25% completion checked below.
        session.put("project/contract/c2", "{\"id\":\"c2\",\"name\":\"Cloud service\",\"number\":\"HT-002\",\"amount\":\"10000\","
                + "\"supplier\":{\"id\":\"s1\",\"name\":\"Acme\",\"supplierType\":\"Customer\"},\"payReceive\":{\"received\":\"2500\"},"
                + "\"signPsnInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"},\"customSigner\":\"Bob\",\"remark\":\"Yearly\"}");
        Activity detail = SignedInSession.open("gct://project/refund/detail?id=f1");
        assertEquals(ContractRefundDetailActivity.class, detail.getClass());
        TextView number = detail.findViewById(R.id.tv_number);
        // The number comes from the contract and Cash from the refund record, so both requests
        // must have answered.
        boolean shown = SignedInSession.await(() -> "HT-002".contentEquals(number.getText()) && SignedInSession.text(detail).contains("Cash"));
        List<String> texts = SignedInSession.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), shown);
        assertTrue(texts.toString(), texts.contains(ContractUtils.formatAmount(300)));
        assertEquals("Cloud service", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Acme", ((TextView) detail.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("25%", ((TextView) detail.findViewById(R.id.tv_completion)).getText().toString());
        assertEquals(detail.getString(R.string.task_no_data), ((TextView) detail.findViewById(R.id.contract_note)).getText().toString());
        // a draft of another user offers no actions
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar).getVisibility());
    }
}
