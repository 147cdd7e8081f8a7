package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Copying a project from its settings: the copy row opens the parts picker, whose ok opens the copy's form (the
 * sub-create screen) with the chosen parts; an empty name is refused with a toast and nothing is sent; a named copy is
 * posted to project/projects/copy and the copy result page names the new project.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectCopyJobTest {
    private static final String COPIED = "{\"id\":12,\"title\":\"HQ move 2\"}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("project/projects/5", "{\"id\":5,\"title\":\"HQ move\",\"status\":\"1\",\"userPermission\":" + ((1L << 3) | (1L << 6)) + ","
                + "\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}],\"participatorsInfo\":[{\"id\":\"8\",\"fullname\":\"Han Meimei\"}]}");
        session.put("project/projects/copy", COPIED);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static EditText editWithHint(View view, String hint) {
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
    public void copyIsNamedAndSent() throws Exception {
        Activity settings = SignedInSession.open("gct://project/setting?projectId=5");
        assertTrue(SignedInSession.await(() -> settings.findViewById(R.id.project_copy_layout).getVisibility() == View.VISIBLE));
        settings.findViewById(R.id.project_copy_layout).performClick();
        Intent toPicker = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProjectCopySelectActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = SignedInSession.launch(toPicker);
        picker.findViewById(R.id.ok_btn).performClick();
        Intent toForm = shadowOf(picker).getNextStartedActivity();
        assertEquals(ProjectSubCreateActivity.class.getName(), toForm.getComponent().getClassName());
        assertEquals("5", toForm.getStringExtra("project_id"));
        assertFalse(toForm.getBooleanExtra("containBasinInfo", true));

        Activity form = SignedInSession.launch(toForm);
        assertEquals(form.getString(R.string.project_copy), form.getTitle().toString());
        shadowOf(form).clickMenuItem(R.id.action_create); // no name yet
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(form.getString(R.string.project_title_empty))));
        assertEquals(JsonParser.parseString(COPIED), session.server.get("project/projects/copy")); // nothing sent

        editWithHint(form.getWindow().getDecorView(), form.getString(R.string.project_title_hint)).setText("HQ move 2");
        Thread.sleep(700); // past the fast-tap guard
        shadowOf(form).clickMenuItem(R.id.action_create);
        Intent[] result = new Intent[1];
        assertTrue(SignedInSession.await(() -> (result[0] = shadowOf(form).getNextStartedActivity()) != null));
        assertEquals(CopyProjectActivity.class.getName(), result[0].getComponent().getClassName());
        JsonObject sent = session.server.get("project/projects/copy").getAsJsonObject();
        assertEquals("5", sent.get("id").getAsString());
        assertEquals("HQ move 2", sent.get("title").getAsString());
        assertTrue(sent.has("containTaskBoard") && sent.has("containMembers"));

        Activity done = SignedInSession.launch(result[0]);
        assertEquals(done.getString(R.string.project_copy_txt1, "HQ move 2"), ((android.widget.TextView) done.findViewById(R.id.copy_txt2)).getText().toString());
    }
}
