/*
 * Drives the acceptor screen end to end under Robolectric against responses put on a
 * SignedInSession's server. A contact book is synced first so the member ids resolve to names,
 * then the screen is started through its static entry. Its change button hands a ContactBookParam
 * to the contact picker, and the test calls that param's selectDone directly in place of a user's
 * pick. The confirm dialog's positive button sends the update, after which the screen shows the
 * new acceptor and finishes.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The task's acceptor (the task's creator): TaskAcceptorActivity shows the current one and, with permission bit 21,
 * lets the user pick another from the task's members and sends the change to project/projects/surveyor/update.
 * Nothing in the app starts this screen; it is opened with its own TaskAcceptorActivity.startAction.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAcceptorJobTest {
    /**
     * Three contacts with ids 7, 11 and 12; only 11 and 12 are passed as the task's members, so id
     * 7, the current acceptor, must not appear among the picker's items.
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // The shared contact document is released before the session starts and again after it
        // stops, so contacts synced in one test don't carry into the next.
        ContactDoc.release();
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
    }

    @Test
    public void acceptorIsPickedFromTheMembersAndSent() throws Exception {
        session.put("addressbook/sync/v2", BOOK);
        ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        // The sync finishes asynchronously; the wait ends only once id 12 resolves and both member
        // ids map to contacts, before the screen is opened.
        assertTrue(SignedInSession.await(() -> doc.getUser(12) != null && doc.getContactsByIds(Arrays.asList(11L, 12L)).size() == 2));
        session.put("project/projects/surveyor/update", "{\"id\":\"70\",\"createdByIdInfo\":{\"id\":\"12\",\"fullname\":\"Bob\"}}");

        UserMeta current = new UserMeta();
        current.id = "7";
        current.fullname = "Li Lei";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission value 1 << 21 (2097152) sets only bit 21, which the bottom-bar visibility
        // check below depends on.
        TaskAcceptorActivity.startAction(caller, current, "70", 1 << 21, new Long[]{11L, 12L});
        Activity screen = SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        assertEquals("Li Lei", ((TextView) screen.findViewById(R.id.mUserName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_bar).getVisibility());

        screen.findViewById(R.id.btn_update).performClick();
        assertEquals(ContactBookActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // App.takeObject returns the parameter handed to the contact book under its class key; its
        // sourceItems hold the selectable contacts in order.
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        ArrayList<String> names = new ArrayList<>();
        for (Object item : param.sourceItems) names.add(((Contact) item).getFullName());
        assertEquals(Arrays.asList("Alice", "Bob"), names);

        ShadowDialog.reset();
        assertTrue(param.selectDone.onSelect(new ArrayList<Long>(), 0)); // an empty pick asks nothing
        // A wait whose condition never holds runs until it gives up, giving any dialog the empty
        // pick might open time to appear before the null check.
        SignedInSession.await(() -> false);
        assertNull(ShadowDialog.getLatestDialog());

        // Picking id 12 opens a confirm dialog instead of sending at once; the request goes out
        // only after its positive button.
        assertTrue(param.selectDone.onSelect(Arrays.asList(12L), 0));
        assertTrue(SignedInSession.await(() -> ShadowDialog.getLatestDialog() != null));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(screen::isFinishing));
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.mUserName)).getText().toString());
        // The body the server recorded must carry the task id as a string and the chosen contact
        // as createdById.
        JsonObject sent = session.server.get("project/projects/surveyor/update").getAsJsonObject();
        assertEquals("70", sent.get("id").getAsString());
        assertEquals(12, sent.get("createdById").getAsLong());
    }
}
