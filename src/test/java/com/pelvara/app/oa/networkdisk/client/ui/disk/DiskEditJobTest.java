/*
 * Opens a folder through NetDiskModule.openFolder from a bare host activity, lists two files from
 * the stubbed /onlinedisk/show/f1 answer and tries the online-edit action on each. The file marked
 * editable:false yields a toast and starts nothing. The file marked editable:true starts
 * NDFileEditActivity, whose WebView must load the URL returned by /yiqixie/document/d1.
 * chooseAction opens a row's action sheet and taps a sheet row by its text, using find, which
 * walks the view tree depth first.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Disk edit: in a folder, a file's action sheet offers "在线编辑" to users with the edit right; an online-edit
 * document opens in the editor, which asks the server for the document's edit page (yiqixie/document/{id}) and
 * shows it; a file that can't be edited online is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskEditJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Taps a file row's action button and then the sheet's row with the given text. */
    private static void chooseAction(RecyclerView list, int position, String action) {
        // findViewHolderForAdapterPosition returns null until the list has been laid out, so
        // callers must measure and lay out the RecyclerView first.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.right_btn_linear).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        TextView row = find(sheet.getWindow().getDecorView(), action);
        // A missing row fails here with the action's name, instead of failing with a
        // NullPointerException on the click.
        assertNotNull(action + " not offered", row);
        row.performClick();
    }

    /**
     * Searches depth first, with children in index order, and the first match wins. contentEquals
     * compares the characters of the view's CharSequence, so styled text still matches. It returns
     * null when no TextView in the subtree has exactly this text.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editableDocumentOpensInTheEditorAndOtherFilesAreRefused() throws Exception {
        session.put("/onlinedisk/show/tenant", "{\"id\":\"root\",\"name\":\"网盘\",\"level\":0,\"children\":[]}");
        session.put("/onlinedisk/show/f1", "{\"id\":\"f1\",\"name\":\"Contracts\",\"level\":1,\"children\":[],"
                + "\"fileMetaDataDTOs\":["
                + "{\"id\":\"d1\",\"name\":\"plan.docx\",\"type\":\"docx\",\"length\":\"1024\",\"folderId\":\"f1\","
                + "\"editable\":true,\"previewTimes\":3,\"downloadTimes\":1,\"currentUserAuthorities\":[0,2,8]},"
                + "{\"id\":\"d2\",\"name\":\"scan.pdf\",\"type\":\"pdf\",\"length\":\"2048\",\"folderId\":\"f1\","
                + "\"editable\":false,\"previewTimes\":0,\"downloadTimes\":2,\"currentUserAuthorities\":[0,2,8]}]}");
        // The answer is a JSON string holding a URL on the stub server, and the editor is expected
        // to load exactly that URL.
        session.put("/yiqixie/document/d1", "\"" + session.server.url() + "docs/d1/edit\"");
        // The folder's contents come from /onlinedisk/show/f1, which is keyed by this id; only the
        // fields the opener reads are set.
        FolderModel folder = new FolderModel();
        folder.id = "f1";
        folder.name = "Contracts";
        folder.level = 1;
        folder.type = "0";
        // as the disk opens a folder row
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NetDiskModule.getInstance().openFolder(host, folder);
        NetWorkDiskActivity disk = (NetWorkDiskActivity) SignedInSession.launch(shadowOf(host).getNextStartedActivity());
        RecyclerView list = disk.findViewById(R.id.recycler_view);
        // The adapter may still be null right after launch, so both conditions are polled until
        // both files are listed.
        assertTrue(SignedInSession.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2));
        // Without a real window the list is not laid out, so measure and layout give the rows view
        // holders before texts and chooseAction read them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("plan.docx") && shown.contains("scan.pdf"));

        // the scan can't be edited online: a toast, no editor
        chooseAction(list, 1, "在线编辑");
        assertEquals("此文件不支持在线编辑～", ShadowToast.getTextOfLatestToast());
        // Null means that no activity was started after the refusal.
        assertNull(shadowOf(disk).getNextStartedActivity());

        chooseAction(list, 0, "在线编辑");
        Intent edit = shadowOf(disk).getNextStartedActivity();
        assertEquals(NDFileEditActivity.class.getName(), edit.getComponent().getClassName());
        NDFileEditActivity editor = (NDFileEditActivity) SignedInSession.launch(edit);
        android.webkit.WebView page = editor.findViewById(R.id.webview);
        // Polled, because the edit URL is fetched by the editor after it opens.
        assertTrue(SignedInSession.await(() -> (session.server.url() + "docs/d1/edit").equals(shadowOf(page).getLastLoadedUrl())));
        assertTrue(SignedInSession.text(editor).contains("plan.docx"));
        assertEquals(View.GONE, editor.findViewById(R.id.empty_view).getVisibility());
    }
}
