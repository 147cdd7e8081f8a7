/*
 * Covers two ways of choosing tasks. The general approval form's associate button opens a chooser
 * dialog; its "关联任务" tile starts the task picker, and the two picked tasks come back to the form
 * as one line. The project page's board is opened and its popup menu starts the copy screen; that
 * screen's project picker lists the choices feed, and confirming sends the batch copy. The test
 * reads that request back from session.server. Each step launches the recorded intent by hand, and
 * SignedInSession.await waits for asynchronous loads.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Picking tasks from the associate module (a new approval's "关联任务" opens the task picker fed by
 * project/v2/tasks/myTasks; a task without a project shows no project name) and copying a board's tasks from the
 * task board's menu (the copy screen's project picker fed by project/projects/tasks/choices, then the batch copy).
 */
@RunWith(RobolectricTestRunner.class)
public class TaskPickAndCopyJobTest {
    /**
     * A fresh session per test, stopped in tearDown.
     */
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
     * Forces an exact 1080x1920 measure and layout so a list binds its rows without a real window;
     * RecyclerView and ListView both need it before their children exist.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void approvalLinksTheTasksPicked() throws Exception {
        // The general form has a single string field, which keeps the form simple enough to reach
        // the associate button.
        session.put("/options/general", "{\"id\":\"f1\",\"name\":\"通用审批\",\"type\":\"general\",\"children\":["
                + "{\"id\":\"e1\",\"key\":\"subject\",\"name\":\"申请事项\",\"type\":\"string\"}]}");
        // Task 22 has no project, so its row must hide the project name.
        session.put("project/v2/tasks/myTasks", "{\"items\":[{\"id\":21,\"title\":\"Pack books\",\"project\":{\"title\":\"Office move\"}},"
                + "{\"id\":22,\"title\":\"Book the van\"}],\"total\":2}");
        Activity form = SignedInSession.open("gct://approve/createbytype?type=general");
        assertEquals(GeneralApprovalActivity.class, form.getClass());
        // The form builds its fields after loading /options/general, so the associate button only
        // exists once that load is done.
        assertTrue(SignedInSession.await(() -> form.findViewById(R.id.associate_add_btn) != null));
        form.findViewById(R.id.associate_add_btn).performClick();
        // The associate button shows the module chooser as the latest dialog.
        Dialog types = ShadowDialog.getLatestDialog();
        RecyclerView grid = types.findViewById(R.id.recyclerview);
        layOut(grid);
        View taskTile = null;
        // The loop keeps the last child whose texts include "关联任务"; if none matches, taskTile
        // stays null and assertNotNull fails.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (SignedInSession.texts(grid.getChildAt(i)).contains("关联任务")) taskTile = grid.getChildAt(i);
        }
        assertNotNull(taskTile);
        taskTile.performClick();

        // The picker's start is read from the application's shadow rather than the form's.
        Intent toPicker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TaskSelectActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = SignedInSession.launch(toPicker);
        RecyclerView tasks = picker.findViewById(R.id.recycler_view);
        // Waits for both tasks before layout, since a layout taken earlier would bind fewer rows.
        assertTrue(SignedInSession.await(() -> tasks.getAdapter().getItemCount() == 2));
        layOut(tasks);
        List<String> shown = SignedInSession.texts(tasks);
        assertTrue(shown.toString(), shown.contains("Pack books") && shown.contains("Book the van") && shown.contains("Office move"));
        assertEquals(View.GONE, tasks.getChildAt(1).findViewById(R.id.tv_project_name).getVisibility()); // no project: no name
        tasks.getChildAt(0).performClick();
        tasks.getChildAt(1).performClick();
        // Each tap toggles a row, so after two taps the counter reads two.
        assertEquals("已选择2个任务", ((TextView) picker.findViewById(R.id.sum_select)).getText().toString());
        // Confirming with the ok item must finish the picker and return the choice to the form.
        shadowOf(picker).clickMenuItem(R.id.ok);
        assertTrue(picker.isFinishing());

        SignedInSession.await(() -> SignedInSession.text(form).contains("关联任务 - "));
        // The picked titles come back in tap order, joined by "、" after the "关联任务 - " prefix.
        assertTrue(SignedInSession.text(form), SignedInSession.text(form).contains("关联任务 - Pack books、Book the van"));
    }

    @Test
    public void boardMenuCopiesTheBoardsTasksToThePickedBoard() throws Exception {
        // 2147483647 is Integer.MAX_VALUE, every bit but the sign set, so any bit test on
        // userPermission passes.
        String project = "{\"id\":5,\"title\":\"Office move\",\"userPermission\":2147483647}";
        // The same project JSON is served at both paths.
        session.put("/project/projects/v2.2/5", project);
        session.put("/project/projects/5", project);
        // One board, id 11, holding two tasks whose ids are strings; 11 is what the copy request
        // later sends as taskBoardId.
        session.put("/project/projects/5/tasks/-1", "[{\"id\":11,\"title\":\"To do\",\"sequence\":1,\"tasks\":["
                + "{\"id\":\"21\",\"title\":\"Pack books\",\"principalIds\":[1]},{\"id\":\"22\",\"title\":\"Book the van\",\"principalIds\":[1]}]}]");
        // The recent entry carries board 41 of project 6; picking it sets both the project and the
        // board on the copy screen.
        session.put("project/projects/tasks/choices", "{\"recent\":[{\"id\":6,\"title\":\"New canteen\",\"board\":{\"id\":41,\"title\":\"Backlog\"}}],"
                + "\"projects\":[{\"id\":6,\"title\":\"New canteen\"},{\"id\":8,\"title\":\"Annual party\"}]}");
        Activity home = SignedInSession.open("gct://project/detail?projectId=5");
        assertTrue(SignedInSession.await(() -> home.findViewById(R.id.task_complete_layout) != null));
        // The condition never holds, so the wait runs out and lets the project page's loads settle
        // before the tap.
        SignedInSession.await(() -> false);
        home.findViewById(R.id.task_complete_layout).performClick();
        Activity board = SignedInSession.launch(shadowOf(home).getNextStartedActivity());
        assertEquals(ProjectDetailActivity.class, board.getClass());
        assertTrue(SignedInSession.await(() -> SignedInSession.text(board).contains("Book the van")));

        board.findViewById(R.id.img_menu).performClick();
        // The board's menu is a PopupWindow, fetched as the latest one the application shadow saw.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.batch_copy).performClick();
        Intent toCopy = shadowOf(board).getNextStartedActivity();
        assertEquals(CopyTaskActivity.class.getName(), toCopy.getComponent().getClassName());
        Activity copy = SignedInSession.launch(toCopy);
        // When copying tasks the name field is hidden.
        assertEquals(View.GONE, copy.findViewById(R.id.et_name).getVisibility());

        copy.findViewById(R.id.select_project_layout).performClick();
        Activity projects = SignedInSession.launch(shadowOf(copy).getNextStartedActivity());
        ListView list = projects.findViewById(R.id.mListView);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getCount() == 6)); // none, recent: 1, all: 2
        layOut(list);
        List<String> offered = SignedInSession.texts(list);
        assertTrue(offered.toString(), offered.contains("不关联至项目") && offered.contains("Backlog") && offered.contains("Annual party"));
        // The adapter builds a fresh view for position 2, and that view is clicked directly,
        // without laying out the list's children.
        list.getAdapter().getView(2, null, list).performClick(); // New canteen · Backlog
        assertTrue(projects.isFinishing());
        // The picker must finish and hand back both the project title and the board title.
        assertEquals("New canteen", ((TextView) copy.findViewById(R.id.select_project)).getText().toString());
        assertEquals("Backlog", ((TextView) copy.findViewById(R.id.select_project_board)).getText().toString());

        // The create item sends the copy; the screen finishes only after the request succeeds and
        // the success toast shows.
        shadowOf(copy).clickMenuItem(R.id.action_create);
        assertTrue(SignedInSession.await(copy::isFinishing));
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        // The recorded request body must carry the picked project 6 and board 41. The source board
        // 11 and project 5 are sent as strings.
        JsonObject sent = session.server.get("project/projects/tasks/batch/copy").getAsJsonObject();
        assertEquals(6, sent.get("projectId").getAsLong());
        assertEquals(41, sent.get("destinationBoardId").getAsLong());
        assertEquals("11", sent.get("taskBoardId").getAsString());
        assertEquals("5", sent.get("id").getAsString());
    }
}
