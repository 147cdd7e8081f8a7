/*
 * Opens an approval's detail, goes through its status row to the review history, and checks which
 * reviews offer an attachments link and what the attachments screen lists. The approval has two
 * reviews, only the first carrying files and a picture; the test collects every link view in the
 * history, keeps those shown with text and expects exactly one. Tapping it must list the two files
 * by name and show the picture section rather than the empty view.
 */
package com.pelvara.app.oa.approval.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.file.model.CommonFileModel;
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
 * An approval's review history (detail → status row → ApprovalHistoryActivity): the review carrying files shows the
 * "查看附件" link, the one without files none; the link opens ApprovalHistoryAttachmentsActivity with the review's
 * two files and its picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalHistoryAttachmentsJobTest {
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
    public void reviewFilesAreListed() throws Exception {
        // Reviewed approval with two reviews: the finished one at flowIndex 0 carries two
        // attachments and one image, while the pending one at flowIndex 1 carries none.
        session.put("/general/a6", "{\"id\":\"a6\",\"type\":\"general\",\"title\":\"采购审批\",\"status\":\"2\","
                + "\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},"
                + "\"approver\":\"7\",\"approverInfo\":{\"id\":\"7\",\"name\":\"Li Lei\",\"type\":2},\"approverList\":[7],"
                + "\"reviews\":[{\"owner\":\"12\",\"ownerInfo\":{\"id\":\"12\",\"name\":\"Bob\"},\"result\":\"1\",\"flowIndex\":0,"
                + "\"endTime\":\"1700000000000\",\"changeOperations\":[],"
                + "\"attachments\":[" + file("f1", "合同扫描.pdf") + "," + file("f2", "报价单.xlsx") + "],\"images\":[" + file("g1", "发票.jpg") + "]},"
                + "{\"owner\":\"7\",\"ownerInfo\":{\"id\":\"7\",\"name\":\"Li Lei\"},\"result\":\"0\",\"flowIndex\":1,\"changeOperations\":[]}],"
                + "\"categories\":[{\"id\":\"f1\",\"name\":\"采购\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"item\",\"name\":\"物品\",\"type\":\"string\",\"value\":\"显示器\"}]}]}");
        ApprovalDetailActivity detail = SignedInSession.launch(ApprovalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailActivity.class)
                        .putExtra("id", "a6").putExtra("type", "general").putExtra("_intent_detail_type", 2));
        // The field value appears only once the detail has loaded and drawn its form.
        assertTrue(SignedInSession.await(() -> detail.detailModel != null && SignedInSession.text(detail).contains("显示器")));
        detail.headerView.getApprovalDetailStatusView().performClick();
        // The status-row tap records the history intent; launching it builds the history screen.
        Activity history = SignedInSession.launch(shadowOf(detail).getNextStartedActivity());

        List<View> links = new ArrayList<>();
        // Each poll clears and collects again, because history rows are added after launch; two
        // links are expected, one per review.
        assertTrue(SignedInSession.await(() -> { links.clear(); collect(history.getWindow().getDecorView(), R.id.history_att, links); return links.size() >= 2; }));
        List<View> shown = new ArrayList<>();
        // A review without files leaves its link hidden or empty, so only shown links with text
        // count.
        for (View link : links) if (link.isShown() && ((TextView) link).length() > 0) shown.add(link);
        assertEquals(1, shown.size()); // the pending review has no files
        assertEquals("查看附件", ((TextView) shown.get(0)).getText().toString());

        shown.get(0).performClick();
        ApprovalHistoryAttachmentsActivity files = (ApprovalHistoryAttachmentsActivity) SignedInSession.launch(shadowOf(history).getNextStartedActivity());
        ListView list = (ListView) files.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        // Only CommonFileModel entries are named, in adapter order, so other entry types are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CommonFileModel) names.add(((CommonFileModel) list.getAdapter().getItem(i)).name);
        }
        assertEquals("[合同扫描.pdf, 报价单.xlsx]", names.toString());
        // The image is not among the file rows; it is expected to show the picture section, and
        // the empty view stays gone.
        assertEquals(View.VISIBLE, files.findViewById(R.id.tv_imgs).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * JSON for one file in a review; length, time and url are fixed, only id and name vary.
     */
    private static String file(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"file\",\"length\":\"2048\",\"createdAt\":\"1700000000000\","
                + "\"url\":\"http://127.0.0.1/" + id + "\"}";
    }

    /**
     * Depth-first walk that also tests the root, collecting every view with the given id.
     */
    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }
}
