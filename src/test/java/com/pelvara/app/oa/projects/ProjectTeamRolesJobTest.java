/*
 * Covers team roles and the disk permission notes, each test on a fresh SignedInSession. The
 * ContactDoc singleton is released before and after each test so no contacts carry over. The first
 * test syncs the book BOOK into ContactDoc before opening the team. It then walks member avatars
 * through openMember, opens the role picker and passes its result back by hand. The second test
 * starts the disk authority screen twice from one FolderModel, once as project root and once not,
 * and checks the notes each run opens.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view.NDViewAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.lib.sdk.convert.Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Team roles: in gct://project/team a member's avatar opens the member's detail in team mode; its role row opens the
 * team-role picker, whose "admin" choice is sent to project/projects/team/identify/update and shown; the team's only
 * admin gets no role choice. The disk's "view authority" footer opens the permission notes (RolesAbout).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectTeamRolesJobTest {
    /**
     * Li Lei (7) marked root, Alice (11) and Bob (12); the team answer holds only ids, yet the
     * test expects these names in the member row.
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        ContactDoc.release();
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
    }

    /** Taps the avatar of the team member at a slot (slot 0 is the add button). */
    private static Activity openMember(Activity team, int slot) throws Exception {
        // The member row is the first child of view_members, and a slot indexes its children.
        ViewGroup row = (ViewGroup) ((ViewGroup) team.findViewById(R.id.view_members)).getChildAt(0);
        row.getChildAt(slot).findViewById(R.id.user_photo).performClick();
        Intent toDetail = shadowOf(team).getNextStartedActivity();
        assertEquals(ProjectMemberDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        return SignedInSession.launch(toDetail);
    }

    @Test
    public void teamMemberBecomesAdminThroughTheTeamRolePicker() throws Exception {
        session.put("addressbook/sync/v2", BOOK);
        // Syncs from the stubbed book, then waits until Bob, the last item, is known before the
        // team opens.
        ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        assertTrue(SignedInSession.await(() -> doc.getUser(12) != null));
        session.put("project/projects/team/list", "[{\"id\":31,\"title\":\"Facilities\"}]");
        session.put("project/projects/team/31", "{\"id\":31,\"title\":\"Facilities\",\"leaders\":[7],\"participators\":[11,12],"
                + "\"teamPermission\":30,\"projects\":[]}");
        Activity team = SignedInSession.open("gct://project/team");
        ViewGroup row = (ViewGroup) ((ViewGroup) team.findViewById(R.id.view_members)).getChildAt(0);
        // Four children: the add button in slot 0, then the three members with the leader first.
        assertTrue(SignedInSession.await(() -> row.getChildCount() == 4));
        List<String> names = SignedInSession.texts(row);
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Li Lei", "Alice", "Bob")));

        // the team's only admin can't be given another role
        Activity lead = openMember(team, 1);
        // Slot 1 is Li Lei, the single leader. The role reads 团队管理员, the arrow is hidden and a tap
        // on the row starts nothing.
        assertEquals("团队管理员", ((TextView) lead.findViewById(R.id.mRightText)).getText().toString());
        assertEquals(View.INVISIBLE, lead.findViewById(R.id.mRightArrow).getVisibility());
        lead.findViewById(R.id.mRoleRow).performClick();
        assertNull(shadowOf(lead).getNextStartedActivity());

        // Slot 2 is Alice, id 11, a participator.
        Activity alice = openMember(team, 2);
        TextView role = alice.findViewById(R.id.mRightText);
        assertEquals("团队成员", role.getText().toString());
        alice.findViewById(R.id.mRoleRow).performClick();
        // Started for a result so the chosen team role comes back to Alice's detail.
        Intent toRoles = shadowOf(alice).getNextStartedActivityForResult().intent;
        assertEquals(ProjectMemberRoleActivity.class.getName(), toRoles.getComponent().getClassName());
        Activity roles = SignedInSession.launch(toRoles);
        assertEquals("选择团队角色", roles.getTitle().toString());
        assertEquals("团队成员", ((TextView) roles.findViewById(R.id.mText1)).getText().toString());
        assertEquals("团队管理员", ((TextView) roles.findViewById(R.id.mText3)).getText().toString());
        // mCheck1 marks the current role 团队成员; mCheck2 stays hidden.
        assertEquals(View.VISIBLE, roles.findViewById(R.id.mCheck1).getVisibility());
        assertEquals(View.INVISIBLE, roles.findViewById(R.id.mCheck2).getVisibility());

        // Choosing admin finishes the picker at once with RESULT_OK.
        roles.findViewById(R.id.mAdminRights).performClick();
        assertTrue(roles.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(roles).getResultCode());
        // Delivers the picker's result to the detail by hand. The detail then sends the update and
        // shows 团队管理员.
        shadowOf(alice).receiveResult(toRoles, Activity.RESULT_OK, shadowOf(roles).getResultIntent());
        assertTrue(SignedInSession.await(() -> "团队管理员".contentEquals(role.getText())));
        // Update body: team id 31 as a string, memberId 11 and type 1.
        JsonObject sent = session.server.get("project/projects/team/identify/update").getAsJsonObject();
        assertEquals("31", sent.get("id").getAsString());
        assertEquals(11, sent.get("memberId").getAsLong());
        assertEquals(1, sent.get("type").getAsInt());
    }

    @Test
    public void diskAuthorityFooterOpensThePermissionNotes() throws Exception {
        // One authority group that gives authorities 0 and 2 to group -2, named 项目成员.
        FolderModel root = Convert.fromJson("{\"id\":\"f1\",\"name\":\"HQ move\",\"level\":1,\"type\":\"0\",\"authorityGroups\":["
                + "{\"authorities\":[0,2],\"groups\":[-2],\"groupsInfo\":[{\"id\":\"-2\",\"fullname\":\"项目成员\"}]}]}", FolderModel.class);
        // The role list answer holds the two fixed project roles.
        session.put("project/role/list", "[{\"id\":\"-1\",\"title\":\"项目负责人\"},{\"id\":\"-2\",\"title\":\"项目成员\"}]");
        // The same folder is shown with isProjectRoot true and then false; only the notes' first
        // line is expected to differ.
        for (boolean projectRoot : new boolean[]{true, false}) {
            // as ViewAuthorityAccess starts it from the folder's menu
            Activity view = SignedInSession.launch(new Intent(RuntimeEnvironment.getApplication(), NDViewAuthorityActivity.class)
                    .putExtra("bundle", root).putExtra("isProjectRoot", projectRoot).putExtra("projectId", "5"));
            android.widget.ListView list = view.findViewById(R.id.list_view);
            // measure(0, 0) passes UNSPECIFIED for both sides. The layout at 1080 by 1920 then
            // creates the rows and the footer holding click_detail.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.findViewById(R.id.click_detail).performClick();
            Intent toNotes = shadowOf(view).getNextStartedActivity();
            assertEquals(RolesAboutActivity.class.getName(), toNotes.getComponent().getClassName());
            Activity notes = SignedInSession.launch(toNotes);
            assertEquals("权限说明", notes.getTitle().toString());
            List<String> shown = SignedInSession.texts(notes.findViewById(R.id.toolbar_content));
            // Nineteen texts in the notes in both cases.
            assertEquals(shown.toString(), 19, shown.size());
            assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("预览", "下载", "设置", "可以在线编辑文档")));
            // The first text is the project-root note or the folder note, depending on
            // projectRoot.
            assertEquals(projectRoot ? "项目根目录的权限按项目角色分组，同一角色的成员拥有相同的权限。"
                    : "文件夹的权限按权限组设置，同一权限组的成员拥有相同的权限。", shown.get(0));
        }
    }
}
