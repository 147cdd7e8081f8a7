/*
 * Follows one association through three screens: the general approval form, the association type
 * dialog and ApprovalAssociateSelectActivity. setUp stubs the form definition at
 * "/options/general" and two approvals at "/search/type" for the picker to list. Each screen is
 * driven by hand, the next activity being started from the intent the previous one recorded, and
 * the test ends by reading the form's text for the combined row.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Associations on a new approval (gct://approve/createbytype): the form's "add" opens the type picker, "关联审批表单"
 * opens the approval picker fed by "search/type", and the two approvals picked show on the form as one association row.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalAssociateJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // One string element is enough for the form to render; the association controls are what
        // the test uses.
        session.put("/options/general", "{\"id\":\"f1\",\"name\":\"通用审批\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"subject\",\"name\":\"申请事项\",\"type\":\"string\"}]}");
        session.put("/search/type", "{\"elements\":["
                + "{\"approvalDbId\":\"a1\",\"title\":\"差旅报销申请\",\"type\":\"general\",\"approvalStatus\":4,\"createAt\":1700000000000,"
                + "\"createByInfo\":{\"id\":\"u2\",\"name\":\"李四\"},\"brief\":\"北京出差\"},"
                + "{\"approvalDbId\":\"a2\",\"title\":\"采购审批申请\",\"type\":\"general\",\"approvalStatus\":8,\"createAt\":1700000500000,"
                + "\"createByInfo\":{\"id\":\"u3\",\"name\":\"王五\"},\"brief\":\"显示器\"}]}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void pickedApprovalsAreLinkedToTheForm() throws Exception {
        GeneralApprovalActivity form = SignedInSession.launch(GeneralApprovalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralApprovalActivity.class)
                        .putExtra(GeneralApprovalActivity.EXTRA_TYPE, "general"));
        assertTrue(SignedInSession.await(() -> form.findViewById(R.id.associate_add_btn) != null));
        form.findViewById(R.id.associate_add_btn).performClick();

        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView grid = types.findViewById(R.id.recyclerview);
        // The dialog's RecyclerView is measured and laid out at a fixed size so that its first row
        // is bound and can be read and clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 800);
        assertEquals("关联审批表单", SignedInSession.texts(grid.getChildAt(0)).get(0));
        grid.getChildAt(0).performClick();
        // Picking a type closes the dialog before the approval picker is started.
        assertTrue(!types.isShowing());

        // The picker's intent is read from the application's shadow, so the start is expected to
        // go through the application context rather than the form's activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ApprovalAssociateSelectActivity picker = (ApprovalAssociateSelectActivity) SignedInSession.launch(next);
        assertTrue(SignedInSession.text(picker), SignedInSession.await(() ->
                SignedInSession.text(picker).contains("差旅报销申请") && SignedInSession.text(picker).contains("采购审批申请")));
        // Both rows' check controls are clicked, so the header should then count two selected
        // forms.
        for (int i = 0; i < 2; i++) picker.mListView.getChildAt(i).findViewById(R.id.check).performClick();
        assertTrue(SignedInSession.text(picker), SignedInSession.text(picker).contains("已经选择2个审批表单"));
        // The OK menu item hands the picked approvals back and finishes the picker.
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(picker.isFinishing());

        SignedInSession.await(() -> SignedInSession.text(form).contains("关联审批表单 - "));
        // The two titles are joined with "、" after the "关联审批表单 - " label, in the order the search
        // listed them.
        assertTrue(SignedInSession.text(form), SignedInSession.text(form).contains("关联审批表单 - 差旅报销申请、采购审批申请"));
    }
}
