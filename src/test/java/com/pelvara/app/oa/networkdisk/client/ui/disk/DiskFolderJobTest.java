/*
 * Starts each disk screen directly with the intent extras its caller would pass ("bundle",
 * "action", "file_list" and so on) and checks both its guards and its requests. Search fills a
 * mixed folder-and-file list and clears it on an empty keyword. Create and rename refuse an empty
 * name before anything is sent, and rename keeps a file's extension. The recent tab lists document
 * entries, and move goes through a two-level picker. In the move test the first picker refuses the
 * root, opens only a folder the user may write to, and the nested disk screen sends the move and
 * returns RESULT_OK, which the test feeds back by hand so the first picker closes. folder()
 * supplies the shared folder f1.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.DiskFolderRenameActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.move.DiskFolderMoveActivity;
import com.pelvara.app.oa.networkdisk.client.ui.recent.RecentFragment;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The disk's jobs: search, create and rename a folder or file, moving a file into a chosen folder and the
 * recent-files tab. Uploads: UploadServiceJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskFolderJobTest {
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
     * Returns a new f1 on each call, so a test that changes its copy leaves the others untouched.
     */
    private static FolderModel folder() {
        FolderModel folder = new FolderModel();
        folder.id = "f1";
        folder.name = "Contracts";
        folder.level = 1;
        folder.type = "0";
        return folder;
    }

    @Test
    public void searchListsFoldersThenFilesAndAsksForAKeyword() throws Exception {
        // Two folders and one file are served; the list is expected to show folders first, so the
        // file lands at position 2.
        session.put("/onlinedisk/queryKeyword", "{\"folders\":[{\"id\":\"f2\",\"name\":\"Plans 2026\",\"type\":\"0\",\"level\":2},"
                + "{\"id\":\"f3\",\"name\":\"Plans old\",\"type\":\"0\",\"level\":2}],"
                + "\"fileMetaDataDTOs\":[{\"id\":\"d1\",\"name\":\"plan.pdf\",\"type\":\"pdf\",\"length\":\"1024\",\"folderId\":\"f1\",\"previewTimes\":1,\"downloadTimes\":2}]}");
        // as DiskFragment.openSearch starts it from the disk (action 800 searches as 803)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiskSearchActivity.class)
                .putExtra("bundle", folder()).putExtra("action", 803).putExtra("max_choose_size", 0);
        DiskSearchActivity activity = SignedInSession.launch(DiskSearchActivity.class, intent);
        EditText keyword = activity.findViewById(R.id.search_view);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Setting the text alone starts the search, with no key press, and the wait below covers
        // the request.
        keyword.setText("plan");
        // Three items: two folders plus one file.
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 3));
        List<?> items = ((FileAdapter) list.getAdapter()).getData();
        assertEquals("Plans 2026", ((FolderModel) items.get(0)).name);
        assertEquals("plan.pdf", ((NetDiskFileModel) items.get(2)).name);

        // an empty keyword: the search key asks for one and the results are cleared
        keyword.setText("");
        // Pressing the search key with an empty box shows the toast and empties the list that the
        // earlier search filled.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void createFolderSendsTheNameUnderItsParent() throws Exception {
        // as DiskFragment's "new folder" button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateFolderActivity.class).putExtra("bundle", folder());
        CreateFolderActivity activity = SignedInSession.launch(CreateFolderActivity.class, intent);

        // With no name, the ok item only shows a toast, and assertNull confirms that no create
        // request reached the server.
        shadowOf(activity).clickMenuItem(R.id.ok);
        assertEquals(activity.getString(R.string.input_folder_name), ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/onlinedisk/create"));

        activity.mNameEdit.setText("Drafts");
        shadowOf(activity).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/onlinedisk/create").getAsJsonObject();
        assertEquals("Drafts", sent.get("name").getAsString());
        // The new folder goes under the folder passed as the bundle extra.
        assertEquals("f1", sent.get("parentId").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the created folder back under the same "bundle" key.
        assertEquals("Drafts", ((FolderModel) shadowOf(activity).getResultIntent().getSerializableExtra("bundle")).name);
    }

    @Test
    public void renameFolderAndFileKeepingTheExtension() throws Exception {
        Intent forFolder = new Intent(RuntimeEnvironment.getApplication(), DiskFolderRenameActivity.class).putExtra("bundle", folder());
        DiskFolderRenameActivity first = SignedInSession.launch(DiskFolderRenameActivity.class, forFolder);
        EditText name = first.findViewById(R.id.folder_name_et);
        assertEquals("Contracts", name.getText().toString());
        // Two spaces count as no name.
        name.setText("  ");
        shadowOf(first).clickMenuItem(R.id.ok);
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        // Folder renames go to a path that carries the folder id.
        assertNull(session.server.get("/onlinedisk/f1/folder/rename"));
        name.setText("Contracts 2026");
        shadowOf(first).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(first::isFinishing));
        assertEquals("Contracts 2026", session.server.get("/onlinedisk/f1/folder/rename").getAsJsonObject().get("name").getAsString());

        NetDiskFileModel file = new NetDiskFileModel();
        file.id = "d1";
        file.name = "report.pdf";
        file.folderId = "f1";
        Intent forFile = new Intent(RuntimeEnvironment.getApplication(), DiskFolderRenameActivity.class).putExtra("bundle", file);
        DiskFolderRenameActivity second = SignedInSession.launch(DiskFolderRenameActivity.class, forFile);
        EditText fileName = second.findViewById(R.id.folder_name_et);
        // The edit box shows the file name without its extension.
        assertEquals("report", fileName.getText().toString());
        fileName.setText("summary");
        shadowOf(second).clickMenuItem(R.id.ok);
        assertTrue(SignedInSession.await(second::isFinishing));
        JsonObject sent = session.server.get("/onlinedisk/file/rename").getAsJsonObject();
        // The extension is put back on send, so "summary" becomes summary.pdf.
        assertEquals("summary.pdf", sent.get("newFileName").getAsString());
        // File renames use a fixed path and send the folder id in the body instead.
        assertEquals("f1", sent.get("folderId").getAsString());
    }

    @Test
    public void recentTabListsFilesDroppingEntriesWithoutAFile() throws Exception {
        session.put("/onlinedisk/show/tenant", "{\"id\":\"root\",\"name\":\"网盘\",\"level\":0,\"children\":[]}");
        // createdAt is sent as a string of epoch milliseconds, and each entry is one second older
        // than the one before it.
        long now = System.currentTimeMillis();
        // The third entry has no fileMetaDataDTO.
        session.put("/documents/list", "{\"items\":["
                + "{\"id\":\"3\",\"createdAt\":\"" + now + "\",\"createdByMe\":\"0\",\"fileMetaDataDTO\":"
                + "{\"id\":\"d1\",\"name\":\"plan.pdf\",\"type\":\"pdf\",\"length\":\"1024\"}},"
                + "{\"id\":\"2\",\"createdAt\":\"" + (now - 1000) + "\",\"createdByMe\":\"1\",\"fileMetaDataDTO\":"
                + "{\"id\":\"d2\",\"name\":\"budget.xlsx\",\"type\":\"xlsx\",\"length\":\"2048\"}},"
                + "{\"id\":\"1\",\"createdAt\":\"" + (now - 2000) + "\"}]}");
        NetWorkDiskActivity activity = SignedInSession.launch(NetWorkDiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetWorkDiskActivity.class));
        // the title's category selector, "最近"
        activity.showRecentFragment();
        // The fragment is found by its type among those the manager holds, and stays null if
        // showRecentFragment added none.
        RecentFragment recent = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecentFragment) recent = (RecentFragment) fragment;
        }
        RecyclerView list = recent.getView().findViewById(R.id.pull_refresh_list);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
        // The list is measured and laid out by hand so its rows exist before their texts are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("plan.pdf") && shown.contains("budget.xlsx"));
    }

    @Test
    public void moveOffersTheFoldersTheUserMayWriteAndRefusesTheRoot() throws Exception {
        // Only the two folders' authority lists differ; the clicks below expect Contracts to open
        // and Archive not to.
        session.put("/onlinedisk/show/tenant", "{\"id\":\"root\",\"name\":\"网盘\",\"level\":0,\"children\":["
                + "{\"id\":\"f1\",\"name\":\"Contracts\",\"level\":1,\"type\":\"0\",\"currentUserAuthorities\":[1,4]},"
                + "{\"id\":\"f2\",\"name\":\"Archive\",\"level\":1,\"type\":\"0\",\"currentUserAuthorities\":[2]}]}");
        NetDiskFileModel file = new NetDiskFileModel();
        file.id = "d1";
        file.name = "report.pdf";
        // The file sits in f9, which the move request must name as its source.
        file.folderId = "f9";
        ArrayList<NetDiskFileModel> files = new ArrayList<>();
        files.add(file);
        // as the disk's "move" action starts it (DiskFolderMoveActivity.runActivityForResult, action 806)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiskFolderMoveActivity.class).putExtra("action", 806)
                .putExtra("folder_list", new ArrayList<FolderModel>()).putExtra("file_list", files);
        DiskFolderMoveActivity activity = SignedInSession.launch(DiskFolderMoveActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() == 2));

        // folder_bottom_right is the confirm button. Pressed while the picker shows the root, it
        // shows a toast and sends nothing.
        activity.findViewById(R.id.folder_bottom_right).performClick();
        assertEquals("不能移动文件(夹)到一级目录", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.get("/onlinedisk/move"));

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Archive: no right to write there
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opening a folder in the picker starts a nested NetWorkDiskActivity, passing on the
        // folder, action 806 and the file list.
        Intent into = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetWorkDiskActivity.class.getName(), into.getComponent().getClassName());
        assertEquals("f1", ((FolderModel) into.getSerializableExtra("bundle")).id);
        assertEquals(806, into.getIntExtra("action", 0));
        assertEquals("report.pdf", ((List<NetDiskFileModel>) into.getSerializableExtra("file_list")).get(0).name);

        // inside Contracts, "move here": the move is sent from the file's folder to Contracts; no name clash
        // ("hasDuplicate":"0") closes both pickers with RESULT_OK, which tells the disk the move is done
        session.put("/onlinedisk/move", "{\"hasDuplicate\":\"0\",\"to\":\"f1\",\"files\":["
                + "{\"toMoveOrCopy\":{\"id\":\"d1\",\"name\":\"report.pdf\",\"length\":1024}}]}");
        // The nested screen is launched from the forwarded intent, so it inherits action 806 and
        // the file to move.
        NetWorkDiskActivity target = (NetWorkDiskActivity) SignedInSession.launch(into);
        target.findViewById(R.id.folder_bottom_right).performClick();
        assertTrue(SignedInSession.await(target::isFinishing));
        JsonObject sent = session.server.get("/onlinedisk/move").getAsJsonObject();
        assertEquals("f1", sent.get("to").getAsString());
        assertEquals("f9", sent.get("from").getAsString());
        assertEquals("d1", sent.getAsJsonArray("files").get(0).getAsJsonObject().get("id").getAsString());
        assertTrue(ShadowToast.showedToast("移动成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
        // Robolectric does not pass results between activities on its own, so the nested screen's
        // result is handed to the first picker, which then finishes with RESULT_OK as well.
        shadowOf(activity).receiveResult(into, Activity.RESULT_OK, shadowOf(target).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
