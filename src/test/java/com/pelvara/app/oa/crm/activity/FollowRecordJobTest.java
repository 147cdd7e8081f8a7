/*
 * Tests reading and writing CRM follow records under Robolectric. Each test puts answers for
 * request paths into a fresh SignedInSession and launches the screen with its own intent builder.
 * The detail test waits until both the record and its replies are shown. The writing tests share
 * writeForCustomer, which sets the required-field flags before the create screen opens. They then
 * press the send menu item and check the toast and whether the comment path received a post.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * CRM follow records: the detail (crm/comment/{id}/view) with its customer, two contacts, likes and the replies of
 * comments/list/withLog; an empty content hides the content row. Writing one from a customer follows the required
 * flags of crm/auth/comment/relation (a required picture refuses a text-only record) and posts customer/{id}/comment.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowRecordJobTest {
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
    public void detailShowsTheRecordItsLinksAndReplies() throws Exception {
        // The content is an empty string, so the content row must be hidden. There are two
        // contacts, so both are joined on one line. The like count is 2.
        session.put("crm/comment/21/view", "{\"id\":21,\"customerId\":3,\"subType\":3,\"content\":\"\",\"likeCount\":2,"
                + "\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"},"
                + "\"associations\":{\"customer\":[{\"id\":3,\"name\":\"Northwind Ltd\"}],"
                + "\"contact\":[{\"id\":4,\"name\":\"Ann\"},{\"id\":5,\"name\":\"Bob\"}]},"
                + "\"likeList\":[{\"createdById\":\"8\"},{\"createdById\":\"7\"}]}");
        session.put("comments/list/withLog", "[{\"id\":\"31\",\"content\":\"Call again on Monday\",\"createdByIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
                + "{\"id\":\"32\",\"content\":\"Offer sent\",\"createdByIdInfo\":{\"id\":\"8\",\"fullname\":\"Han Meimei\"}}]");
        // as the CRM notifications and record lists open it
        Activity detail = SignedInSession.launch(FollowRecordDetailActivity.class,
                FollowRecordDetailActivity.getIntent(RuntimeEnvironment.getApplication(), 21L));
        TextView user = detail.findViewById(R.id.tv_user_name);
        ListView list = detail.findViewById(R.id.lv_comment);
        // Waiting for both conditions covers the two loads: the user's name comes from the record,
        // and at least 3 adapter items means more than the two replies alone.
        assertTrue(SignedInSession.await(() -> "Han Meimei".contentEquals(user.getText()) && list.getAdapter().getCount() >= 3));
        assertEquals("Northwind Ltd", ((TextView) detail.findViewById(R.id.tv_association1)).getText().toString());
        // The contact names are joined with "、" after a fixed prefix: Ann and Bob give "Ann、Bob".
        assertEquals("关联联系人-Ann、Bob", ((TextView) detail.findViewById(R.id.tv_association2)).getText().toString());
        // The expected text is built from the same string resource with "2", so the check does not
        // depend on how the resource is worded.
        assertEquals(detail.getString(R.string.text_like_count, "2"), ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());
        // an empty content is not shown
        assertEquals(View.GONE, detail.findViewById(R.id.tv_content).getVisibility());

        // The height is set as AT_MOST 4000 instead of an exact screen height, so every row fits
        // and is created before the texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Call again on Monday") && shown.contains("Offer sent"));
    }

    private Activity writeForCustomer(String permission) throws Exception {
        // Put before launch, because the create screen reads these required flags when it opens.
        session.put("crm/auth/comment/relation", permission);
        // as the customer detail's "write a record" entry starts it
        Activity create = SignedInSession.launch(CreateFollowRecordActivity.class, CreateFollowRecordActivity.buildIntent(
                RuntimeEnvironment.getApplication(), 3L, "Northwind Ltd", CreateFollowRecordActivity.CUSTOMER_COMMENT));
        // A condition that never holds, with its result ignored; the call is made only for its
        // wait, so the flags can be applied before the checks below.
        SignedInSession.await(() -> false);
        assertEquals("Northwind Ltd", ((TextView) create.findViewById(R.id.tv_comment_for)).getText().toString());
        return create;
    }

    @Test
    public void requiredPictureRefusesATextOnlyRecord() throws Exception {
        // Only pictures are required, so only the picture marker is shown.
        Activity create = writeForCustomer("{\"isCommentPic\":1,\"isCommentAttach\":0,\"isCommentContact\":0}");
        assertEquals(View.VISIBLE, create.findViewById(R.id.iv_image_required).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.iv_file_required).getVisibility());
        ((EditText) create.findViewById(R.id.report_content)).setText("Visited the site");
        // tv_right is the send menu item; the record has text but no picture, so sending is
        // refused.
        shadowOf(create).clickMenuItem(R.id.tv_right);
        assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
        // Nothing was posted to the customer's comment path.
        assertNull(session.server.get("customer/3/comment"));
    }

    @Test
    public void emptyRecordIsRefusedThenPosted() throws Exception {
        // No attachments are required, so only empty content can be refused.
        Activity create = writeForCustomer("{\"isCommentPic\":0,\"isCommentAttach\":0,\"isCommentContact\":0}");
        shadowOf(create).clickMenuItem(R.id.tv_right);
        assertEquals("跟进信息不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("customer/3/comment"));

        ((EditText) create.findViewById(R.id.report_content)).setText("Visited the site");
        shadowOf(create).clickMenuItem(R.id.tv_right);
        // A text-only record is enough here; the screen closes after posting, and the posted body
        // is then read back.
        assertTrue(SignedInSession.await(create::isFinishing));
        JsonObject sent = session.server.get("customer/3/comment").getAsJsonObject();
        assertEquals("Visited the site", sent.get("content").getAsString());
    }
}
