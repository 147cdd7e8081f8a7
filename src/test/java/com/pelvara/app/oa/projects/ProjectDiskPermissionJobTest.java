/*
 * Tests the folder permission screen, started through its own startAction with a parent id and an
 * array of member ids. The contact book singleton ContactDoc is released before and after, then
 * synced from a stub, so those member ids resolve to names. The test lists the folders, loads an
 * empty further page, then opens the contact book from a folder's button. It picks a new creator
 * through the param's callback and confirms the MaterialDialog that follows. The folders helper
 * reads the inner adapter's count because the list's adapter wraps it with a footer.
 */
package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The project disk's folder permissions: ProjectDiskPermissionActivity lists the shared folders under a parent
 * (onlinedisk/querySharedByRange/v2) and hands a folder's creator role to a project member picked from the members it
 * was started with (onlinedisk/replaceCreator). Nothing in the app starts this screen; it is opened with its own
 * ProjectDiskPermissionActivity.startAction.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectDiskPermissionJobTest {
    /**
     * Three book users, ids 7, 11 and 12, all of type 1 and status 1; only id 7 carries the root
     * flag.
     */
    private static final String BOOK = "{\"updatedAt\":\"1700000000\",\"items\":["
            + "{\"id\":7,\"fullname\":\"Li Lei\",\"type\":\"1\",\"status\":\"1\",\"root\":true},"
            + "{\"id\":11,\"fullname\":\"Alice\",\"type\":\"1\",\"status\":\"1\"},"
            + "{\"id\":12,\"fullname\":\"Bob\",\"type\":\"1\",\"status\":\"1\"}]}";
    /**
     * Two folders, each with a creator id and a matching creatorIdInfo that the rows show.
     */
    private static final String FOLDERS = "{\"items\":["
            + "{\"id\":\"f1\",\"name\":\"Drawings\",\"creatorId\":7,\"createdOrUpdatedAt\":\"1700000000000\",\"creatorIdInfo\":{\"id\":\"7\",\"fullname\":\"Li Lei\"}},"
            + "{\"id\":\"f2\",\"name\":\"Contracts\",\"creatorId\":11,\"createdOrUpdatedAt\":\"1700000000000\",\"creatorIdInfo\":{\"id\":\"11\",\"fullname\":\"Alice\"}}]}";
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        // Released first, so contacts cached by an earlier test can't satisfy the wait below.
        ContactDoc.release();
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
        ContactDoc.release();
    }

    /**
     * Measures and lays out the list at 1080 by 5000 so its rows exist as views before their texts
     * are collected.
     */
    private static List<String> laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return SignedInSession.texts(list);
    }

    /** The folder rows, without the footer the swipe view adds. */
    private static int folders(RecyclerView list) {
        return ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    @Test
    public void foldersAreListedAndOneIsHandedToAMember() throws Exception {
        session.put("addressbook/sync/v2", BOOK);
        ContactDoc doc = ContactDoc.getInstance();
        doc.syncFromServer();
        // Waits until both member ids resolve, because the candidate list built later depends on
        // them.
        assertTrue(SignedInSession.await(() -> doc.getUser(12) != null && doc.getContactsByIds(Arrays.asList(11L, 12L)).size() == 2));
        session.put("onlinedisk/querySharedByRange/v2", FOLDERS);

        // A bare Activity serves only as the context that startAction starts from; the started
        // intent is then launched as the real screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectDiskPermissionActivity.startAction(caller, "42", new long[]{11L, 12L});
        Activity screen = SignedInSession.launch(shadowOf(caller).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.rv_permission_list);
        assertTrue(SignedInSession.await(() -> folders(list) == 2));
        List<String> shown = laidOut(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Drawings", "Li Lei", "Contracts", "Alice")));

        // a further page that is empty: the code says there is no more and keeps the two folders
        session.put("onlinedisk/querySharedByRange/v2", "{\"items\":[]}");
        ((ProjectDiskPermissionActivity) screen).onLoad();
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast(screen.getString(R.string.no_more_data))));
        assertEquals(2, folders(list));

        // Child 1 is the second folder row, whose button starts the change of creator.
        list.getChildAt(1).findViewById(R.id.right_button).performClick(); // "Contracts"
        assertEquals(ContactBookActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ContactBookParam param = (ContactBookParam) App.takeObject(ContactBookActivity.class);
        List<String> candidates = new ArrayList<>();
        // The candidates come from the member ids given to startAction, in that order, so id 7,
        // which only appears as a creator, is not offered.
        for (Object item : param.sourceItems) candidates.add(((Contact) item).getFullName());
        assertEquals(Arrays.asList("Alice", "Bob"), candidates);

        session.put("onlinedisk/replaceCreator", "{}");
        // Picking id 12 does not send the change at once; it opens a confirmation first.
        param.selectDone.onSelect(Arrays.asList(12L), 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation text is built from the folder name, its current creator and the picked
        // user, in that order.
        assertEquals(screen.getString(R.string.project_change_folder_confirm, "Contracts", "Alice", "Bob"), confirm.getContentView().getText().toString());
        // Only the positive button sends replaceCreator, which the stub answers with an empty
        // object.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> ShadowToast.showedToast("转移成功")));
    }
}
