/*
 * Drives the project settings screen and the screens it opens through four Robolectric tests. The
 * tests share one stubbed project answer, PROJECT, which setUp registers on a fresh
 * SignedInSession before each test; tearDown stops the session afterwards. Each test first stubs
 * any extra endpoint with session.put. It then goes through openSettings, which waits until the
 * member grid holds its four cells, and taps cells by position. Robolectric does not run started
 * screens by itself, so the tests launch each intent themselves. Results of screens started for a
 * result are handed back with receiveResult before the caller is checked.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Members and roles from gct://project/setting: a member's avatar opens the member's detail with the custom role the
 * project gives them; the role row opens the project's role list (two fixed roles plus the server's custom roles, a
 * duplicate of a fixed role skipped, the member's role checked), where a tap picks the member's new role; opened
 * plain, a role opens its permissions. The grid's add cell
 * opens the add-member screen, whose picker sends nothing for an empty pick and adds the picked people otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProjectRolesJobTest {
    /**
     * Bits 9 and 10 set, value 512 + 1024 = 1536, sent as userPermission; the four-cell count
     * awaited in openSettings includes the add cell under these bits.
     */
    private static final long ADD_AND_SET_MEMBER = (1L << 9) | (1L << 10);
    /**
     * One leader (7) and two participators (8, 9) give the grid's three member cells in that
     * order. The roleList gives participator 9 the custom role 31, which is why Wang Fang's detail
     * shows Buyer.
     */
    private static final String PROJECT = "{\"id\":5,\"title\":\"HQ move\",\"status\":\"1\",\"userPermission\":" + ADD_AND_SET_MEMBER + ","
            + "\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}],\"participators\":[8,9],"
            + "\"participatorsInfo\":[{\"id\":\"8\",\"fullname\":\"Han Meimei\"},{\"id\":\"9\",\"fullname\":\"Wang Fang\"}],"
            + "\"roleList\":[{\"id\":\"9\",\"fullname\":\"Wang Fang\",\"role\":\"31\",\"roleName\":\"Buyer\"}]}";
    /**
     * Made fresh for each test; holds the stubbed server answers the screens read.
     */
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        session.put("project/projects/5", PROJECT);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Opens the settings link for project 5 and waits until the grid adapter reports four cells:
     * Li Lei, Han Meimei, Wang Fang and the add cell. Callers can then tap any position. The
     * assertion fails the test if the wait gives up first.
     */
    private static Activity openSettings() throws Exception {
        Activity settings = SignedInSession.open("gct://project/setting?projectId=5");
        GridView grid = settings.findViewById(R.id.member_gridView);
        assertTrue(SignedInSession.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
        return settings;
    }

    /**
     * getChildAt indexes the grid's created child views, which match adapter positions only while
     * every cell is on screen.
     */
    private static void tapCell(Activity settings, int position) {
        GridView grid = settings.findViewById(R.id.member_gridView);
        SignedInSession.tap(grid.getChildAt(position).findViewById(R.id.image_avatar));
    }

    @Test
    public void memberRoleOpensRoleListAndRolePermissions() throws Exception {
        // The server's list repeats the fixed role -1 by title and adds custom roles 31 and 32;
        // Buyer's permission has bits 3 and 9 set, Auditor's only bit 3.
        session.put("project/projects/roles/5", "[{\"id\":\"-1\",\"title\":\"项目负责人\"},"
                + "{\"id\":\"31\",\"title\":\"Buyer\",\"permission\":" + ((1L << 3) | (1L << 9)) + "},"
                + "{\"id\":\"32\",\"title\":\"Auditor\",\"permission\":" + (1L << 3) + "}]");
        Activity settings = openSettings();
        tapCell(settings, 2); // Wang Fang
        // getNextStartedActivity takes the intent the tap started; no screen runs until launch is
        // called with it.
        Intent toDetail = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProjectMemberDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = SignedInSession.launch(toDetail);
        assertEquals("Wang Fang", ((TextView) detail.findViewById(R.id.mUserName)).getText().toString());
        assertEquals("Buyer", ((TextView) detail.findViewById(R.id.mRightText)).getText().toString());

        // The role row is started for a result so the picked role can come back to the detail.
        SignedInSession.tap(detail.findViewById(R.id.mRoleRow));
        Intent toRoles = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ProjectRoleListActivity.class.getName(), toRoles.getComponent().getClassName());
        Activity roles = SignedInSession.launch(toRoles);
        // The server roles arrive asynchronously, so the wait is on the last custom role showing
        // before texts are counted.
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(roles.getWindow().getDecorView()).contains("Auditor")));
        List<String> shown = SignedInSession.texts(roles.getWindow().getDecorView());
        assertEquals(shown.toString(), 1, shown.stream().filter("项目负责人"::equals).count()); // the server's duplicate is skipped
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("项目成员", "Buyer", "Auditor")));
        // The rows container sits two levels under toolbar_content; rows 0 and 1 are the fixed
        // roles, rows 2 and 3 the custom ones.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) roles.findViewById(R.id.toolbar_content)).getChildAt(0)).getChildAt(0);
        // Four rows: the two fixed roles plus Buyer and Auditor.
        assertEquals(4, rows.getChildCount());
        ViewGroup buyer = (ViewGroup) rows.getChildAt(2);
        // The second child of a row holds the mark; Buyer carries ✓ because Wang Fang's role is
        // 31, and Auditor's mark stays empty.
        assertEquals("✓", ((TextView) buyer.getChildAt(1)).getText().toString());
        assertEquals("", ((TextView) ((ViewGroup) rows.getChildAt(3)).getChildAt(1)).getText().toString());

        // the role picked for the member is sent, and the member's row shows it
        session.put("project/projects/identify/update", PROJECT.replace("\"role\":\"31\",\"roleName\":\"Buyer\"", "\"role\":\"32\",\"roleName\":\"Auditor\""));
        // Tapping Auditor finishes the list at once, with the pick as its result.
        SignedInSession.tap(rows.getChildAt(3));
        assertTrue(roles.isFinishing());
        // Hands the list's result code and intent to the detail as the answer to the toRoles
        // request; without it the detail never learns the pick.
        shadowOf(detail).receiveResult(toRoles, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        // Exactly one update request must arrive; the role field of its body carries the picked id
        // 32.
        assertTrue(SignedInSession.await(() -> session.server.requests("project/projects/identify/update").size() == 1));
        assertEquals("32", session.server.get("project/projects/identify/update").getAsJsonObject().get("role").getAsString());
        assertTrue(SignedInSession.await(() -> "Auditor".equals(((TextView) detail.findViewById(R.id.mRightText)).getText().toString())));
    }

    @Test
    public void roleListOpenedPlainShowsARolesPermissions() throws Exception {
        // With a single custom role, rows 0 and 1 are the fixed roles and row 2 is Buyer.
        session.put("project/projects/roles/5", "[{\"id\":\"31\",\"title\":\"Buyer\",\"permission\":" + ((1L << 3) | (1L << 9)) + "}]");
        openSettings(); // the project, as the role list reads it
        // The intent carries no extras, so there is no member to update and a tap opens the role
        // instead of returning it.
        Activity roles = SignedInSession.launch(ProjectRoleListActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProjectRoleListActivity.class));
        assertTrue(SignedInSession.await(() -> SignedInSession.texts(roles.getWindow().getDecorView()).contains("Buyer")));
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) roles.findViewById(R.id.toolbar_content)).getChildAt(0)).getChildAt(0);
        SignedInSession.tap(rows.getChildAt(2));
        Intent toRole = shadowOf(roles).getNextStartedActivity();
        assertEquals(ProjectRoleDetailActivity.class.getName(), toRole.getComponent().getClassName());
        Activity role = SignedInSession.launch(toRole);
        assertEquals("Buyer", role.getTitle().toString());
        ViewGroup board = role.findViewById(R.id.taskBoardLayout);
        // The task-board section has six checkboxes. With Buyer's bits 3 and 9, index 2 here and
        // index 0 of the members section are expected checked, and the other boxes checked here
        // are expected unchecked.
        assertEquals(6, board.getChildCount());
        assertTrue(((CheckBox) board.getChildAt(2)).isChecked()); // 查看
        assertFalse(((CheckBox) board.getChildAt(0)).isChecked()); // 新建
        ViewGroup members = role.findViewById(R.id.memberLayout);
        assertTrue(((CheckBox) members.getChildAt(0)).isChecked()); // 添加成员
        assertFalse(((CheckBox) members.getChildAt(2)).isChecked()); // 移除成员
        // the role may add members, not edit the project's details
        assertFalse(((CheckBox) ((ViewGroup) role.findViewById(R.id.projectSettingLayout)).getChildAt(0)).isChecked()); // 编辑项目资料
    }

    @Test
    public void addCellOpensAddMemberAndSendsThePickedPeople() throws Exception {
        // The add answer reuses PROJECT so the add screen has a project to read back after a
        // successful add.
        session.put("project/projects/member/add", PROJECT);
        Activity settings = openSettings();
        // Position 3 is the add cell, as the grid lists the leader, then the participators, before
        // it.
        tapCell(settings, 3); // the add cell
        Intent toAdd = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProjectAddMemberActivity.class.getName(), toAdd.getComponent().getClassName());
        Activity add = SignedInSession.launch(toAdd);
        List<String> options = SignedInSession.texts(add.getWindow().getDecorView());
        assertTrue(options.toString(), options.containsAll(Arrays.asList("添加为项目负责人", "添加为项目成员")));
        ViewGroup layout = (ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        // Taps the second child of the content root; the request sent later carries role -2.
        SignedInSession.tap(layout.getChildAt(1));
        assertEquals(ContactBookActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // Fetches the ContactBookParam stored for ContactBookActivity so the test can call its
        // selectDone callback itself instead of driving the contact screen.
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);

        param.selectDone.onSelect(new ArrayList<Long>(), 0); // an empty pick sends nothing
        // A condition that never holds makes await run until it gives up, leaving time for any
        // request the empty pick might send; the result is ignored.
        SignedInSession.await(() -> false);
        assertFalse(session.server.get("project/projects/member/add").getAsJsonObject().has("memberIds")); // still only the answer put there

        // Two picked people, ids 10 and 11, with the same second argument 0 as the empty pick.
        param.selectDone.onSelect(Arrays.asList(10L, 11L), 0);
        assertTrue(SignedInSession.await(add::isFinishing));
        // The body sent: the project id 5 as a string, type 1, role -2 and the picked ids.
        JsonObject sent = session.server.get("project/projects/member/add").getAsJsonObject();
        assertEquals("5", sent.get("id").getAsString());
        assertEquals(1, sent.get("type").getAsInt());
        assertEquals("-2", sent.get("role").getAsString());
        // memberIds is checked as text, so the check holds whether the ids arrive as numbers or
        // strings.
        assertTrue(sent.get("memberIds").toString(), sent.get("memberIds").toString().contains("10") && sent.get("memberIds").toString().contains("11"));
    }

    @Test
    public void anAddAnsweredWithAProjectWithoutLeadersInfoStillCloses() throws Exception {
        // Drops the leadersInfo key from the add answer, so the add screen must cope with a
        // returned project that has no leaders list.
        session.put("project/projects/member/add", PROJECT.replace("\"leadersInfo\":[{\"id\":\"7\",\"fullname\":\"Li Lei\"}],", ""));
        Activity settings = openSettings();
        tapCell(settings, 3); // the add cell
        Activity add = SignedInSession.launch(shadowOf(settings).getNextStartedActivity());
        SignedInSession.tap(((ViewGroup) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1));
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        param.selectDone.onSelect(Arrays.asList(10L), 0);
        assertTrue(SignedInSession.await(add::isFinishing));
    }
}
