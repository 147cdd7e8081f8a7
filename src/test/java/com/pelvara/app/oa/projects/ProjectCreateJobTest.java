/*
 * Exercises three project screens against a signed-in stub session. The creation test fills the
 * form field by field: name and description by hint, owner and members through ContactBookParam
 * callbacks, and dates through the two TimePickerDialogs opened one after the other. It then
 * checks each field of the posted body. The info test opens ProjectActivity with a project id and
 * reads the loaded fields back from the screen. The copy test walks from settings to the parts
 * picker, then to ProjectSubCreateActivity, then to CopyProjectActivity, checking the intent
 * extras and the posted copy body at each step. Before the second create or copy tap, the thread
 * sleeps to get past the screen's fast-tap guard.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/**
 * gct://project/create: an empty name is refused with a toast and nothing is sent; a named project is posted to
 * project/projects/create. The project info screen (ProjectSettingActivity's entry) loads the project and its members.
 * Copying a project from its settings: the copy row opens the parts picker, whose ok opens the copy's form (the
 * sub-create screen) with the chosen parts; an empty name is refused with a toast and nothing is sent; a named copy is
 * posted to project/projects/copy and the copy result page names the new project.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ProjectCreateJobTest {
    /**
     * Answers the copy request. Until a request arrives, server.get on that path still returns
     * this stub, which is how the empty-name check shows that nothing was sent.
     */
    private static final String COPIED = "{\"id\":12,\"title\":\"HQ move 2\"}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Same depth-first hint search as in the task test: it returns the first EditText with a
     * matching hint, or null.
     */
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
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void emptyNameIsRefusedThenProjectIsCreated() throws Exception {
        Activity create = SignedInSession.open("gct://project/create");
        assertEquals(ProjectActivity.class, create.getClass());
        assertTrue(SignedInSession.text(create), SignedInSession.text(create).contains("Li Lei")); // the signed-in owner

        SignedInSession.tap(SignedInSession.menuItem(create, R.id.action_create));
        // A never-true condition makes await wait out its full time, so the refused tap's toast
        // has appeared before it is read.
        SignedInSession.await(() -> false);
        assertEquals(create.getString(R.string.project_title_empty), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("project/projects/create"));

        editWithHint(create.getWindow().getDecorView(), create.getString(R.string.project_title_hint)).setText("Office move");
        editWithHint(create.getWindow().getDecorView(), create.getString(R.string.project_desc_hint)).setText("Two floors");
        View form = create.getWindow().getDecorView();
        // The contact book is synced first, so picked ids resolve to names on the form.
        session.syncBook(SignedInSession.BOOK);
        // 项目负责人: one user of the book; 项目成员: several
        SignedInSession.tap(SignedInSession.withText(form, create.getString(R.string.project_owner)));
        ((ContactBookParam) App.takeObject(ContactBookActivity.class)).selectDone.onSelect(Arrays.asList(12L), 0);
        assertTrue(SignedInSession.text(create), SignedInSession.text(create).contains("Bob"));
        SignedInSession.tap(SignedInSession.withText(form, create.getString(R.string.project_member)));
        ((ContactBookParam) App.takeObject(ContactBookActivity.class)).selectDone.onSelect(Arrays.asList(11L, 12L), 0);
        // 起止时间: the start a year on, then the end two years on, each moved on the picker's year wheel
        SignedInSession.tap(SignedInSession.withText(form, create.getString(R.string.project_date)));
        TimePickerDialog start = (TimePickerDialog) ShadowDialog.getLatestDialog();
        AbstractWheel years = start.findViewById(com.pelvara.lib.design.R.id.year_wheel);
        // Moves the start picker's year wheel one item on from where it opened.
        years.setCurrentItem(years.getCurrentItem() + 1);
        SignedInSession.tap(start.findViewById(com.pelvara.lib.design.R.id.positive_btn));
        // Confirming the start opens a second, separate dialog for the end date, which the
        // identity check confirms.
        TimePickerDialog end = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(end != start && end.isShowing());
        years = end.findViewById(com.pelvara.lib.design.R.id.year_wheel);
        years.setCurrentItem(years.getCurrentItem() + 2);
        SignedInSession.tap(end.findViewById(com.pelvara.lib.design.R.id.positive_btn));
        Thread.sleep(700); // past the fast-tap guard
        SignedInSession.tap(SignedInSession.menuItem(create, R.id.action_create));
        assertTrue(SignedInSession.await(create::isFinishing));
        assertTrue(ShadowToast.showedToast("创建成功"));
        JsonObject sent = session.server.get("project/projects/create").getAsJsonObject();
        assertEquals("Office move", sent.get("title").getAsString());
        assertEquals("Two floors", sent.get("description").getAsString());
        // The owner id is the single id passed to the first book's callback.
        assertEquals(12, sent.get("ownerId").getAsLong());
        // The members go out as participators in the order they were picked.
        assertEquals("[11,12]", sent.getAsJsonArray("participators").toString());
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, 1);
        // Both sides go through DateUtils.formatDate, so only the formatted date has to match, not
        // the exact milliseconds.
        assertEquals(DateUtils.formatDate(String.valueOf(date.getTimeInMillis())), DateUtils.formatDate(sent.get("beginDate").getAsString()));
        date.add(Calendar.YEAR, 1);
        assertEquals(DateUtils.formatDate(String.valueOf(date.getTimeInMillis())), DateUtils.formatDate(sent.get("dueDate").getAsString()));
    }

    @Test
    public void projectInfoShowsTheLoadedProject() throws Exception {
        session.put("project/projects/5", "{\"id\":5,\"title\":\"Office move\",\"description\":\"Two floors\",\"ownerId\":7,"
                + "\"ownerTitle\":\"Li Lei\",\"leaders\":[7],\"participators\":[8,9],\"userPermission\":2147483647}");
        // as ProjectSettingActivity opens it
        Activity info = SignedInSession.launch(ProjectActivity.class,
                ProjectActivity.getIntent(RuntimeEnvironment.getApplication(), "5"));
        // The title field is found by the same hint as on the create screen, since the info screen
        // reuses that form.
        EditText title = editWithHint(info.getWindow().getDecorView(), info.getString(R.string.project_title_hint));
        assertTrue(SignedInSession.await(() -> "Office move".contentEquals(title.getText())));
        String shown = SignedInSession.text(info);
        assertTrue(shown, shown.contains("Two floors"));
        assertTrue(shown, shown.contains(info.getString(R.string.project_member_count, "3"))); // leader and two participators
        assertFalse(info.isFinishing());
    }

    @Test
    public void copyIsNamedAndSent() throws Exception {
        // userPermission has bits 3 and 6 set, value 72; the test relies on these bits to make the
        // copy row visible.
        session.put("project/projects/5", "{\"id\":5,\"title\":\"HQ move\",\"status\":\"1\",\"userPermission\":" + ((1L << 3) | (1L << 6)) + ","
                + "\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}],\"participatorsInfo\":[{\"id\":\"8\",\"fullname\":\"Han Meimei\"}]}");
        session.put("project/projects/copy", COPIED);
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
        // The default passed here is true, so the assertion only passes if the picker explicitly
        // puts false.
        assertFalse(toForm.getBooleanExtra("containBasinInfo", true));

        Activity form = SignedInSession.launch(toForm);
        assertEquals(form.getString(R.string.project_copy), form.getTitle().toString());
        shadowOf(form).clickMenuItem(R.id.action_create); // no name yet
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(form.getString(R.string.project_title_empty))));
        // The stored JSON still equals the stub, so the refused tap sent no request.
        assertEquals(JsonParser.parseString(COPIED), session.server.get("project/projects/copy")); // nothing sent

        editWithHint(form.getWindow().getDecorView(), form.getString(R.string.project_title_hint)).setText("HQ move 2");
        Thread.sleep(700); // past the fast-tap guard
        shadowOf(form).clickMenuItem(R.id.action_create);
        Intent[] result = new Intent[1];
        // A one-element array lets the polling lambda keep the started intent.
        assertTrue(SignedInSession.await(() -> (result[0] = shadowOf(form).getNextStartedActivity()) != null));
        assertEquals(CopyProjectActivity.class.getName(), result[0].getComponent().getClassName());
        JsonObject sent = session.server.get("project/projects/copy").getAsJsonObject();
        assertEquals("5", sent.get("id").getAsString());
        assertEquals("HQ move 2", sent.get("title").getAsString());
        // Only the presence of the two flags is checked, not their values.
        assertTrue(sent.has("containTaskBoard") && sent.has("containMembers"));

        Activity done = SignedInSession.launch(result[0]);
        // The result page's text is the copy string formatted with the new project's name.
        assertEquals(done.getString(R.string.project_copy_txt1, "HQ move 2"), ((android.widget.TextView) done.findViewById(R.id.copy_txt2)).getText().toString());
    }
}
