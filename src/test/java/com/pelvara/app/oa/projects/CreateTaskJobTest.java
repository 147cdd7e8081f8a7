/*
 * Drives the task-creation screen, reached through the router, against a signed-in session whose
 * stub RestServer records what the app posts. The test first taps create with no title and checks
 * that a toast appears, that no request was recorded and that the screen stays open. It then types
 * a title and picks principals through the contact book, whose parameters the screen hands over
 * via App.takeObject. It taps create again and pumps the main looper until the activity finishes,
 * then reads the recorded JSON body. The server field is set in signIn and stopped in tearDown, so
 * each test gets its own stub.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** gct://task/create: an empty title is refused with a toast; a filled form is posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateTaskJobTest {
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText whose hint text matches,
     * or null when none does. Callers call setText on the result straight away, so a missing field
     * fails the test with a NullPointerException.
     */
    private static EditText editWithHint(View view, String hint) {
        // contentEquals compares the String with the CharSequence hint by characters, so a styled
        // or Spanned hint still matches.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editWithHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void emptyTitleIsRefusedThenTaskIsCreated() throws Exception {
        // Routing goes through the helper in TaskDetailJobTest; the class check confirms that this
        // URL resolves to TaskActivity.
        Activity create = TaskDetailJobTest.route(new Router.Builder().setUrl("gct://task/create"));
        assertEquals(TaskActivity.class, create.getClass());

        shadowOf(create).clickMenuItem(R.id.action_create);
        // Idling the main looper runs the work posted by the menu click, so the toast exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(create.getString(R.string.task_title_empty), ShadowToast.getTextOfLatestToast());
        // A null from server.get means the stub recorded no request on the task path.
        assertNull(server.get("/project/projects/tasks"));
        assertFalse(create.isFinishing());

        editWithHint(create.getWindow().getDecorView(), create.getString(R.string.task_title_hint)).setText("Prepare the offer");
        // 负责人: a finger on the row opens the book; two picked users become the principals
        SignedInSession.tap(SignedInSession.withText(create.getWindow().getDecorView(), create.getString(R.string.task_principal)));
        // The screen stores its ContactBookParam for ContactBookActivity, and takeObject fetches
        // it. The picker opens with exactly one preselected id, 7.
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        assertEquals(Collections.singletonList(7L), param.selectedIds);
        // Calling selectDone directly stands in for a pick in the book, with ids 11 and 12 given
        // in that order.
        param.selectDone.onSelect(Arrays.asList(11L, 12L), 0);
        assertTrue(SignedInSession.text(create), SignedInSession.text(create).contains("2人"));
        Toolbar toolbar = (Toolbar) create.findViewById(R.id.toolbar);   // 完成 in the screen's own toolbar
        assertEquals(create.getString(R.string.task_create), toolbar.getTitle().toString());
        SignedInSession.tap(SignedInSession.menuItem(create, R.id.action_create));
        // Polls for at most 250 rounds of 20 ms, about five seconds, running posted UI work each
        // time so the network callback can finish the activity; it stops early once isFinishing is
        // true.
        for (int i = 0; i < 250 && !create.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(create.isFinishing());
        assertTrue(ShadowToast.showedToast(create.getString(R.string.task_create_success)));
        JsonObject sent = server.get("/project/projects/tasks").getAsJsonObject();
        assertEquals("Prepare the offer", sent.get("title").getAsString());
        // The principals go out as a JSON array in the order they were picked.
        assertEquals("[11,12]", sent.getAsJsonArray("principalIds").toString());
    }
}
