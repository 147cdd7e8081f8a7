/*
 * Exercises the document screens through their static starters, called on a bare host activity
 * whose recorded intent is then launched as the real screen. The tests cover creating and renaming
 * through the create screen, the participants screen for an owner and a non-owner, and the
 * public-link settings screen. Each save goes through done; the test then reads the request body
 * recorded at the editor path and the latest toast. A fresh session and host are made before each
 * test.
 */
package com.pelvara.app.oa.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.editor.model.EditorModel;
import com.pelvara.lib.sdk.convert.Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Documents (xzwd): create and rename, the participants and the public-link settings. */
@RunWith(RobolectricTestRunner.class)
public class EditorDocumentJobTest {
    private SignedInSession session;
    /** the screen the app starts it from */
    private android.app.Activity host;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // A plain activity taken through setup, so the static starters have a live context to
        // start from; its shadow keeps each intent it starts.
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A document of the list, created by the signed-in user "7", shared with two colleagues. */
    private static EditorModel document(String creator) {
        return Convert.fromJson("{\"fileId\":\"42\",\"name\":\"Plan.ydoc\",\"type\":\"ydoc\",\"shareType\":1,"
                + "\"creatorId\":\"" + creator + "\",\"creatorInfo\":{\"id\":\"" + creator + "\",\"fullname\":\"Li Lei\"},"
                + "\"collators\":[\"8\"],\"readableUsers\":[\"9\"],"
                + "\"collatorsInfo\":[{\"id\":\"8\",\"fullname\":\"Han Meimei\"}],"
                + "\"readableUsersInfo\":[{\"id\":\"9\",\"fullname\":\"Wang Wu\"}]}", EditorModel.class);
    }

    private static void done(android.app.Activity activity) throws InterruptedException {
        Thread.sleep(700); // the menu ignores a second tap within 600 ms
        shadowOf(activity).clickMenuItem(R.id.done);
    }

    @Test
    public void createsADocumentAndRenamesASheet() throws Exception {
        // the list's "new document" entry
        EditorDocumentCreateActivity.newDoc(host);
        EditorDocumentCreateActivity create = (EditorDocumentCreateActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        EditText name = create.findViewById(R.id.item_name);
        assertEquals("请输入文档名称", name.getHint().toString());
        // A name made only of spaces counts as empty: the screen shows the empty-name toast and
        // sends nothing to /editor/create.
        name.setText("   ");
        done(create);
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/editor/create"));
        name.setText("Budget 2027");
        done(create);
        // Saving is asynchronous and the screen finishes once the create answer is handled, so the
        // test waits for that before reading the sent body.
        assertTrue(SignedInSession.await(create::isFinishing));
        JsonObject sent = session.server.get("/editor/create").getAsJsonObject();
        assertEquals("Budget 2027", sent.get("name").getAsString());
        // A new document is sent as type ydoc with shareType 1.
        assertEquals("ydoc", sent.get("type").getAsString());
        assertEquals(1, sent.get("shareType").getAsInt());
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());

        // the list item's "rename" on a sheet: the extension is left out of the field and the type kept
        EditorModel sheet = document("7");
        // Turns the fixture into a sheet with its own id 43 and a .yxls name, so the update path
        // and the kept type can be told apart from the document fixture.
        sheet.fileId = "43";
        sheet.name = "Costs.yxls";
        sheet.type = "yxls";
        EditorDocumentCreateActivity.rename(host, sheet);
        EditorDocumentCreateActivity rename = (EditorDocumentCreateActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        EditText field = rename.findViewById(R.id.item_name);
        // The field shows the name without its extension: Costs from Costs.yxls.
        assertEquals("Costs", field.getText().toString());
        field.setText("Costs 2027");
        done(rename);
        assertTrue(SignedInSession.await(rename::isFinishing));
        // The rename goes to the update path for file id 43, keeping the model's type and
        // collators.
        JsonObject renamed = session.server.get("/editor/update/43").getAsJsonObject();
        assertEquals("Costs 2027", renamed.get("name").getAsString());
        assertEquals("yxls", renamed.get("type").getAsString());
        assertEquals("[\"8\"]", renamed.get("collators").toString());
        assertEquals("重命名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void participantsShowRolesAndOnlyTheCreatorSaves() throws Exception {
        // the list item's "participants" entry (EditorAdapter)
        EditorParticipantSettingsActivity.start(host, document("7"));
        EditorParticipantSettingsActivity own = (EditorParticipantSettingsActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        RecyclerView list = own.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getAdapter().getItemCount()); // add row, owner, one editor, one reader
        List<String> rows = SignedInSession.texts(list);
        assertTrue(rows.toString(), rows.contains("所有者") && rows.contains("Han Meimei") && rows.contains("可以编辑")
                && rows.contains("Wang Wu") && rows.contains("只能查看"));
        done(own);
        assertTrue(SignedInSession.await(own::isFinishing));
        JsonObject sent = session.server.get("/editor/update/42").getAsJsonObject();
        // The owner's save sends the name without its extension, Plan from Plan.ydoc, along with
        // the unchanged editor and reader lists.
        assertEquals("Plan", sent.get("name").getAsString());
        assertEquals("[\"8\"]", sent.get("collators").toString());
        assertEquals("[\"9\"]", sent.get("readableUsers").toString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // someone else's document: no add row and no save
        EditorParticipantSettingsActivity.start(host, document("5"));
        EditorParticipantSettingsActivity other = (EditorParticipantSettingsActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        assertEquals(3, ((RecyclerView) other.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The PopupMenu only supplies an empty Menu to pass to the screen's menu creation; the
        // anchor view plays no part in the check.
        android.view.Menu menu = new android.widget.PopupMenu(other, list).getMenu();
        other.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.done).isVisible());
    }

    @Test
    public void publicLinkSettingsSwitchTheShareTypeAndShowTheLink() throws Exception {
        // the list item's "public link" entry (EditorAdapter)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorDocumentLinkPublicSettingsActivity.class)
                .putExtra("data", document("7"));
        EditorDocumentLinkPublicSettingsActivity activity = SignedInSession.launch(EditorDocumentLinkPublicSettingsActivity.class, intent);
        TextView link = activity.findViewById(R.id.tv_link);
        // The link is the server address plus the static page path, with the file id and the full
        // name including its extension.
        assertEquals(session.server.url() + "web-static/module/shimoFile.html?id=42&doc=Plan.ydoc", link.getText().toString());
        // With shareType 1 the private panel is shown and the public one hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_private_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_public_content).getVisibility());

        // Clicking the public entry sends an update with shareType 0 and the name without its
        // extension, after which the public panel appears.
        activity.findViewById(R.id.view_public_link).performClick();
        assertTrue(SignedInSession.await(() -> activity.findViewById(R.id.view_public_content).getVisibility() == View.VISIBLE));
        JsonObject sent = session.server.get("/editor/update/42").getAsJsonObject();
        assertEquals(0, sent.get("shareType").getAsInt());
        assertEquals("Plan", sent.get("name").getAsString());
        assertEquals(View.GONE, activity.findViewById(R.id.view_private_content).getVisibility());

        // a screen started without its document says so and closes
        EditorDocumentLinkPublicSettingsActivity bare = SignedInSession.launch(EditorDocumentLinkPublicSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorDocumentLinkPublicSettingsActivity.class));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());
    }
}
