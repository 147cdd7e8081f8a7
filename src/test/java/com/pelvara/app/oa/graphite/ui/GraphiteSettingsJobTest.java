/*
 * Checks two settings screens for a Graphite document built from JSON by the document helper. The
 * participant screen lists collators and readable users with their roles. For the document's
 * creator it sends the update and closes; for another creator its done item is hidden. The
 * public-link screen shows the document's link, and switching it to public sends shareType 0.
 * Started without data, it shows a toast and finishes. Screens are launched from intents that a
 * plain host activity records.
 */
package com.pelvara.app.oa.graphite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.graphite.model.GraphiteEditorModel;
import com.pelvara.lib.sdk.convert.Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Graphite documents (smwd): participants and public-link settings. */
@RunWith(RobolectricTestRunner.class)
public class GraphiteSettingsJobTest {
    private SignedInSession session;
    /** the screen the app starts it from */
    private android.app.Activity host;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        // A bare set-up Activity whose shadow records the activity that start() asks for.
        host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * One collator ("8") and one readable user ("9") with their infos, shareType 1, and a name
     * that carries the ".ydoc" extension.
     */
    private static GraphiteEditorModel document(String creator) {
        return Convert.fromJson("{\"fileId\":\"g1\",\"name\":\"Notes.ydoc\",\"type\":\"ydoc\",\"shareType\":1,"
                + "\"creatorId\":\"" + creator + "\",\"creatorInfo\":{\"id\":\"" + creator + "\",\"fullname\":\"Li Lei\"},"
                + "\"collators\":[\"8\"],\"readableUsers\":[\"9\"],"
                + "\"collatorsInfo\":[{\"id\":\"8\",\"fullname\":\"Han Meimei\"}],"
                + "\"readableUsersInfo\":[{\"id\":\"9\",\"fullname\":\"Wang Wu\"}]}", GraphiteEditorModel.class);
    }

    @Test
    public void participantsShowRolesAndTheCreatorSavesThem() throws Exception {
        // the list item's "participants" entry (GraphiteEditorAdapter)
        GraphiteParticipantSettingsActivity.start(host, document("7"));
        GraphiteParticipantSettingsActivity own = (GraphiteParticipantSettingsActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        RecyclerView list = own.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> rows = SignedInSession.texts(list);
        // Collators are shown as able to edit and readable users as view-only.
        assertTrue(rows.toString(), rows.contains("Han Meimei") && rows.contains("可以编辑")
                && rows.contains("Wang Wu") && rows.contains("只能查看"));
        // Keeps this done tap clear of the short window in which close menu taps count once.
        Thread.sleep(700);
        shadowOf(own).clickMenuItem(R.id.done);
        assertTrue(SignedInSession.await(own::isFinishing));
        JsonObject sent = session.server.get("/api/v2/editor/update/g1").getAsJsonObject();
        // The name is sent without its ".ydoc" extension.
        assertEquals("Notes", sent.get("name").getAsString());
        // Participants are sent as arrays of user ids.
        assertEquals("[\"8\"]", sent.get("collators").toString());
        assertEquals("[\"9\"]", sent.get("readableUsers").toString());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // someone else's document can't be saved
        GraphiteParticipantSettingsActivity.start(host, document("5"));
        // This document has creator "5" rather than the creator "7" that the first test saves as
        // its own.
        GraphiteParticipantSettingsActivity other = (GraphiteParticipantSettingsActivity) SignedInSession.launch(
                shadowOf(host).getNextStartedActivity());
        // A PopupMenu only supplies an empty Menu to pass to onCreateOptionsMenu. The earlier list
        // is just an anchor view for it.
        android.view.Menu menu = new android.widget.PopupMenu(other, list).getMenu();
        other.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.done).isVisible());
    }

    @Test
    public void publicLinkSettingsMakeTheLinkPublic() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphiteEditorLinkPublicSettingsActivity.class)
                .putExtra("data", document("7"));
        GraphiteEditorLinkPublicSettingsActivity activity = SignedInSession.launch(GraphiteEditorLinkPublicSettingsActivity.class, intent);
        // The link is the server address with the static page path, the file id and the full name
        // including its extension.
        assertEquals(session.server.url() + "web-static/module/shimoFile.html?id=g1&doc=Notes.ydoc",
                ((TextView) activity.findViewById(R.id.tv_link)).getText().toString());
        // A document with shareType 1 opens showing the private content.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_private_content).getVisibility());
        activity.findViewById(R.id.view_public_link).performClick();
        assertTrue(SignedInSession.await(() -> activity.findViewById(R.id.view_public_content).getVisibility() == View.VISIBLE));
        // The public switch sends an update with shareType 0 and the name without its extension.
        JsonObject sent = session.server.get("/api/v2/editor/update/g1").getAsJsonObject();
        assertEquals(0, sent.get("shareType").getAsInt());
        assertEquals("Notes", sent.get("name").getAsString());

        // Without the "data" extra the screen has no document, so it shows its toast and finishes
        // at once.
        GraphiteEditorLinkPublicSettingsActivity bare = SignedInSession.launch(GraphiteEditorLinkPublicSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GraphiteEditorLinkPublicSettingsActivity.class));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());
    }
}
