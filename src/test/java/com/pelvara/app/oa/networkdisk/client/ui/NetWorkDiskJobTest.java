package com.pelvara.app.oa.networkdisk.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** gct://netdisk: the network disk lists the folders the server holds at its root. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkDiskJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void rootListsTheServersFoldersDroppingNullEntries() throws Exception {
        // a null entry among the folders is dropped (FolderModel.initChildren)
        String root = "{\"id\":\"root\",\"name\":\"网盘\",\"level\":0,\"total\":2,"
                + "\"children\":[{\"id\":\"f1\",\"name\":\"Contracts\",\"level\":1},null,"
                + "{\"id\":\"f2\",\"name\":\"Designs\",\"level\":1}]}";
        // Stored before the deep link is opened, because the disk screen asks for the root as it
        // starts.
        session.put("/onlinedisk/show/tenant", root);

        // open() returns true once the router has handled the URL. The activity it starts is read
        // from the application's shadow on the next line.
        assertTrue(new Router.Builder().setContext(RuntimeEnvironment.getApplication()).setUrl("gct://netdisk").open());
        Intent toDeepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only create() is run, because DeepLinkActivity already starts the disk screen during
        // creation, and that intent is read from its shadow.
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create().get();
        Intent disk = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(NetWorkDiskActivity.class.getName(), disk.getComponent().getClassName());

        NetWorkDiskActivity activity = SignedInSession.launch(NetWorkDiskActivity.class, disk);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for the root to load into the adapter before its data is read.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() > 0));
        // the root lists folders only; the null entry is dropped
        List<?> items = ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getData();
        // Three entries in children, one of them null, give two items.
        assertEquals(2, items.size());
        assertEquals("Contracts", ((FolderModel) items.get(0)).name);
        assertEquals("Designs", ((FolderModel) items.get(1)).name);
        // Each child gets the id of the folder it was listed under as its parentId.
        assertEquals("root", ((FolderModel) items.get(1)).parentId);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deletingAFolderShowsTheFolderAfterIt() throws Exception {
        // 6: the delete right
        session.put("/onlinedisk/show/tenant", "{\"id\":\"root\",\"name\":\"网盘\",\"level\":0,\"total\":2,\"children\":["
                + "{\"id\":\"f1\",\"name\":\"Contracts\",\"level\":1,\"currentUserAuthorities\":[6]},{\"id\":\"f2\",\"name\":\"Designs\",\"level\":1}]}");
        assertTrue(new Router.Builder().setContext(RuntimeEnvironment.getApplication()).setUrl("gct://netdisk").open());
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().get();
        NetWorkDiskActivity activity = SignedInSession.launch(NetWorkDiskActivity.class, shadowOf(deepLink).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // getChildCount counts laid-out rows, so a count of 2 also means row 0 exists and can be
        // tapped.
        assertTrue(SignedInSession.await(() -> list.getChildCount() == 2));
        // The row's right button opens the action sheet, which is then read as the latest dialog.
        SignedInSession.tap(list.getChildAt(0).findViewById(R.id.right_btn_linear));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Sheet rows are found by their text through withText and then tapped.
        SignedInSession.tap(SignedInSession.withText(sheet.getWindow().getDecorView(), "删除"));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The delete answer and the reload answer are both stored before confirming, so the delete
        // call and the list refresh after it both see the one-folder state.
        String left = "{\"id\":\"root\",\"name\":\"网盘\",\"level\":0,\"total\":1,\"children\":[{\"id\":\"f2\",\"name\":\"Designs\",\"level\":1}]}";
        session.put("/onlinedisk/delete", left); // the folder as the server holds it after the delete
        session.put("/onlinedisk/show/tenant", left);
        SignedInSession.tap(confirm.findViewById(R.id.right_text));
        assertTrue(SignedInSession.await(() -> session.server.requests("/onlinedisk/delete").size() == 1));
        // folderIds is sent as an array holding only the deleted folder's id.
        assertEquals("[\"f1\"]", session.server.get("/onlinedisk/delete").getAsJsonObject().get("folderIds").toString());
        assertTrue(SignedInSession.await(() -> "删除成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The test waits on the adapter instead of asserting at once, because the list refresh
        // after the delete happens after the toast, not with the tap.
        assertTrue(SignedInSession.await(() -> ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getData().size() == 1));
        assertEquals("Designs", ((FolderModel) ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getData().get(0)).name);
    }
}
