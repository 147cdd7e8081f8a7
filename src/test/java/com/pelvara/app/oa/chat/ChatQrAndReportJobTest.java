/*
 * Drives group 301's info screen against the stub server through two flows: the group QR screen
 * and the report screens. setUp resets the ContactDoc singleton and seeds an address-book sync
 * with users 7 and 11 and groups 301 and 302. It waits until the synced contacts can be read, then
 * seeds chat 301's details. Both tests enter through groupInfo(), which returns only once the
 * group name is on screen; after that, each click is followed by launching the activity the click
 * started. What the screens hand on is read back from the MessageAction singleton and from what
 * the stub server holds for each path; tearDown stops the server and releases ContactDoc and
 * ChatListManager so that no singleton state reaches the next test.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Group QR code (the group info's QR row): the group and the join code from chat-QRCode/join/{group} shown, the code
 * drawn, "recommend" builds the join-group card for the contact picker; a group without join info says so and
 * recommends nothing.
 * Report (the group info's report row): the five reasons listed; the detail refuses an empty description and a
 * report without an uploaded picture, then posts the report with the picture uploaded through Qiniu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatQrAndReportJobTest {
    /**
     * Owns the stub server and the launch/await helpers; it is created fresh in setUp and stopped
     * in tearDown.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // Drops any ContactDoc left over from an earlier test, so getInstance below builds one
        // that reads this test's seeded sync.
        ContactDoc.release();
        session = new SignedInSession();
        // Two users and two groups of type "4", both with members 7 and 11; group 302 later gets
        // no chats entry and no chat-QRCode answer, which the no-join-info case relies on.
        session.put("addressbook/sync/v2", "{\"updatedAt\":\"1700000000\",\"items\":["
                + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\"},"
                + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
                + "{\"id\":301,\"fullname\":\"Team room\",\"type\":\"4\",\"status\":\"1\",\"userIds\":[7,11]},"
                + "{\"id\":302,\"fullname\":\"Lunch\",\"type\":\"4\",\"status\":\"1\",\"userIds\":[7,11]}]}");
        final ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        // The sync completes asynchronously, so this polls until user 11 is valid and group 302
        // resolves before any screen looks them up.
        assertTrue(SignedInSession.await(() -> UserObj.isValidUser(doc.getUser(11)) && doc.getGroup(302).getId() == 302));
        // The group info screen loads this entry; its fullname is what groupInfo waits for, and
        // owner 7 is the reporter id expected in the posted report.
        session.put("chats/301", "{\"id\":\"301\",\"fullname\":\"Team room\",\"ownerId\":\"7\",\"userIds\":[\"7\",\"11\"]}");
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
        ChatListManager.getInstance().unInit();
    }

    /**
     * Opens group 301 as target type "1" and waits for the name to read "Team room", because the
     * name arrives asynchronously from chats/301; clicks made before that would hit an unloaded
     * screen.
     */
    private ChatGroupInfoActivity groupInfo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupInfoActivity.class);
        intent.putExtra("group_id", "301");
        intent.putExtra("target_type", "1");
        final ChatGroupInfoActivity info = SignedInSession.launch(ChatGroupInfoActivity.class, intent);
        assertTrue(SignedInSession.await(() -> "Team room".equals(((TextView) info.findViewById(R.id.chat_group_name)).getText().toString())));
        return info;
    }

    @Test
    public void groupQrCodeShowsTheJoinCodeAndRecommendsIt() throws Exception {
        // The id "q77" is expected back as the forward card's token, and the code text is expected
        // under the QR image.
        session.put("chat-QRCode/join/301", "{\"id\":\"q77\",\"code\":\"该二维码7天内有效\"}");
        ChatGroupInfoActivity info = groupInfo();
        info.findViewById(R.id.group_qrcode_layout).performClick();
        // performClick only records the started intent; launch then builds that activity so it can
        // be inspected.
        final Activity qr = SignedInSession.launch(shadowOf(info).getNextStartedActivity());
        assertEquals(ChatGroupQRCodeActivity.class, qr.getClass());
        // The QR bitmap is drawn asynchronously, so the check waits for the ImageView to get a
        // drawable.
        assertTrue(SignedInSession.await(() -> ((ImageView) qr.findViewById(R.id.iv_group_qrcode)).getDrawable() != null));
        assertEquals("该二维码7天内有效", ((TextView) qr.findViewById(R.id.tv_qrcode_msg)).getText().toString());
        assertEquals("Team room", ((TextView) qr.findViewById(R.id.tv_group_name)).getText().toString());

        qr.findViewById(R.id.tv_recommend).performClick();
        assertEquals(ContactBookActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
        // Recommend leaves its result on the MessageAction singleton: forward type 4, plus a card
        // carrying the join id as token and the group's name and id, and it opens the contact
        // picker where recipients are chosen.
        assertEquals(4, MessageAction.getInstance().forwardType);
        assertEquals("q77", MessageAction.getInstance().forwardMessage.chatContent.token);
        assertEquals("Team room", MessageAction.getInstance().forwardMessage.chatContent.groupName);
        assertEquals("301", MessageAction.getInstance().forwardMessage.chatContent.groupId);

        // a group the server has no join info for: nothing to recommend
        Activity none = SignedInSession.launch(ChatGroupQRCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatGroupQRCodeActivity.class).putExtra(ChatGroupQRCodeActivity.GROUP_ID, "302"));
        // With no chat-QRCode answer for 302, loading fails and a toast appears; only a non-empty
        // toast is awaited here, so its wording is not pinned.
        assertTrue(SignedInSession.await(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty()));
        // The name still comes through for 302 even though the join info failed, since the group
        // is known from the contact sync.
        assertEquals("Lunch", ((TextView) none.findViewById(R.id.tv_group_name)).getText().toString());
        none.findViewById(R.id.tv_recommend).performClick();
        // Recommend refuses with this toast, and the next check confirms that no contact picker
        // was started.
        assertTrue(SignedInSession.await(() -> "获取二维码信息失败,无法推荐".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(none).getNextStartedActivity());
        SignedInSession.await(() -> true); // ButterKnife's click debounce is released on the main looper
    }

    @Test
    public void reportListsReasonsAndPostsTheDetailWithItsPicture() throws Exception {
        // Mounted storage and read permission are set up front so the pick-photo path further down
        // can start the album.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The upload token is shaped "ak:sign:<policy>", where the policy is a JSON scope and
        // deadline in URL-safe Base64; NO_WRAP keeps the token on one line.
        String policy = android.util.Base64.encodeToString("{\"scope\":\"oa-report\",\"deadline\":4102444800}"
                .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        // The key answered here is where the upload lands, and it becomes the picturePath that is
        // checked after posting.
        session.put("files/qiniu/token", "{\"key\":\"report/7/r1.jpg\",\"uptoken\":\"ak:sign:" + policy + "\"}");
        session.put("security/employee/complaints/add", "{}");

        ChatGroupInfoActivity info = groupInfo();
        info.findViewById(R.id.linearReport).performClick();
        Activity report = SignedInSession.launch(shadowOf(info).getNextStartedActivity());
        assertEquals(ChatReportActivity.class, report.getClass());
        RecyclerView reasons = (RecyclerView) report.findViewById(R.id.recycler);
        // A RecyclerView creates no child views until it is measured and laid out; an exact
        // 1080x3000 is tall enough for all five reason rows.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        reasons.layout(0, 0, 1080, 3000);
        List<String> shown = SignedInSession.texts(reasons);
        assertTrue(shown.toString(), shown.contains("发布色情/违法信息") && shown.contains("存在其他违规行为") && shown.size() == 5);
        // Child 1 is the second reason, and the detail screen is expected to show it after its
        // label.
        reasons.getChildAt(1).performClick();
        final Activity detail = SignedInSession.launch(shadowOf(report).getNextStartedActivity());
        assertEquals(ChatReportDetailActivity.class, detail.getClass());
        assertEquals("举报理由：存在欺诈骗钱行为", ((TextView) detail.findViewById(R.id.tvReason)).getText().toString());

        // an empty description, then no picture yet: refused, nothing posted
        detail.findViewById(R.id.btSubmit).performClick();
        // The first submit has an empty description, so it is refused before the picture is even
        // considered.
        assertTrue(SignedInSession.await(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) detail.findViewById(R.id.etContent)).setText("asks for a deposit");
        // The counter tracks typed length against a limit of 100: "asks for a deposit" is
        // 4+1+3+1+1+1+7 = 18 characters.
        assertEquals("18/100", ((TextView) detail.findViewById(R.id.tvContentNum)).getText().toString());
        detail.findViewById(R.id.btSubmit).performClick();
        assertTrue(SignedInSession.await(() -> "图片不合格".equals(ShadowToast.getTextOfLatestToast())));
        // The stub's entry for the report path still has no reasonsReport, so neither refused
        // submit reached it.
        assertNull(session.server.get("security/employee/complaints/add").getAsJsonObject().get("reasonsReport"));

        // the picture: "pick photo" opens the album, the picked picture is uploaded
        detail.findViewById(R.id.image).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser list is the album choice, which starts an activity for result.
        chooser.getListView().performItemClick(null, 1, 1);
        // Reusing the very intent that was started for result lets receiveResult route the answer
        // to the same request code.
        Intent album = shadowOf(detail).getNextStartedActivityForResult().intent;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Nine bytes in all; the final check counts them again on the upload host.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 4, 5, 6, (byte) 0xFF, (byte) 0xD9});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        // The picker answers with its picked paths in the "pathList" extra, here the one cached
        // file.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
        // Waits until the token request for this picture has reached the stub, carrying a
        // "fileName" field.
        assertTrue(SignedInSession.await(() -> session.server.get("files/qiniu/token").getAsJsonObject().has("fileName")));
        ((EditText) detail.findViewById(R.id.etPhone)).setText("13800138000");
        // submitted again until the upload has answered and the picture is accepted
        assertTrue(SignedInSession.await(() -> {
            // The upload answers asynchronously, and until then each submit is refused with the
            // picture toast; every such refusal is cleared and submit is clicked again, until
            // posting finishes the activity.
            if ("图片不合格".equals(ShadowToast.getTextOfLatestToast())) {
                ShadowToast.reset();
                detail.findViewById(R.id.btSubmit).performClick();
            }
            return detail.isFinishing();
        }));
        // Only after the post does the success toast replace the refusal toast.
        assertTrue(SignedInSession.await(() -> "成功".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject posted = session.server.get("security/employee/complaints/add").getAsJsonObject();
        assertEquals("存在欺诈骗钱行为", posted.get("reasonsReport").getAsString());
        // The picture path is the server URL followed by the key from the token answer,
        // "report/7/r1.jpg".
        assertEquals(session.server.url() + "report/7/r1.jpg", posted.get("picturePath").getAsString());
        assertEquals("asks for a deposit", posted.get("detailedDescription").getAsString());
        assertEquals("13800138000", posted.get("contactInformation").getAsString());
        // The reporter is the signed-in user 7 and the reported target is group 301.
        assertEquals("7", posted.get("whistleblowersId").getAsString());
        assertEquals("301", posted.get("beReportedId").getAsString());
        // the upload host kept the picture
        try (java.io.InputStream kept = new java.net.URL(session.server.url() + "report/7/r1.jpg").openStream()) {
            // The stub host stored exactly the nine bytes written to proof.jpg under that key.
            assertEquals(9, kept.readAllBytes().length);
        }
    }
}
