/*
 * Drives three folder-setting screens under Robolectric, each started with the intent its caller
 * would build, against a signed-in session whose server records what the app sends. The viewer
 * test renders a folder's authority groups, then checks the failure toast and the bare list when
 * the folder carries none. The settings test runs the picker round trip, whose result must be
 * handed back before saving, then checks that a blank name sends nothing while a real name sends
 * the update and finishes with RESULT_OK. The default-open test checks that each tap writes the
 * preview mode to FilePreferences.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.file.utils.FilePreferences;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view.NDViewAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.lib.sdk.convert.Convert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** A folder's authority: viewing it, the folder settings with the authority picker, and the default way to open files. */
@RunWith(RobolectricTestRunner.class)
public class DiskSettingJobTest {
    /**
     * Created before each test and stopped after it, so server records and sign-in state do not
     * carry over between tests.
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

    /** A level-1 folder as the disk's list hands it over, with two authority groups. */
    private static FolderModel folder() {
        // Parsed with Convert so the model is filled the way list JSON fills it; the first group's
        // authorities [0,2] reach the picker unchanged, and the second group holds all four
        // values.
        return Convert.fromJson("{\"id\":\"f1\",\"name\":\"Contracts\",\"level\":1,\"type\":\"0\",\"authorityGroups\":["
                + "{\"authorities\":[0,2],\"groups\":[10],\"groupsInfo\":[{\"id\":\"10\",\"fullname\":\"Han Meimei\"}]},"
                + "{\"authorities\":[0,1,2,3],\"groups\":[11],\"groupsInfo\":[{\"id\":\"11\",\"fullname\":\"Wang Wu\"}]}]}",
                FolderModel.class);
    }

    @Test
    public void viewAuthorityListsEachGroupAndTellsWhenAFolderHasNone() throws Exception {
        // as ViewAuthorityAccess starts it from the folder's menu
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NDViewAuthorityActivity.class)
                .putExtra("bundle", folder()).putExtra("isProjectRoot", false);
        NDViewAuthorityActivity activity = SignedInSession.launch(NDViewAuthorityActivity.class, intent);
        ListView list = activity.findViewById(R.id.list_view);
        // Measuring and laying the ListView out in a phone-sized frame makes it create its row
        // views before their texts are read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> shown = SignedInSession.texts(list);
        assertTrue(shown.toString(), shown.contains("Contracts") && shown.contains("仅预览和下载")
                && shown.contains("Han Meimei") && shown.contains("Wang Wu"));

        // A fresh copy with authorityGroups nulled takes the no-authority path; this second intent
        // also leaves out isProjectRoot.
        FolderModel bare = folder();
        bare.authorityGroups = null;
        NDViewAuthorityActivity second = SignedInSession.launch(NDViewAuthorityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NDViewAuthorityActivity.class).putExtra("bundle", bare));
        assertEquals("查看权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ListView) second.findViewById(R.id.list_view)).getCount()); // header and footer only
    }

    @Test
    public void folderSettingsPicksAnAuthorityAndSavesNameAndGroups() throws Exception {
        // as SettingAccess starts it from the folder's menu
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiskFolderSettingActivity.class)
                .putExtra("bundle", folder()).putExtra("isprojectroot", false);
        DiskFolderSettingActivity activity = SignedInSession.launch(DiskFolderSettingActivity.class, intent);
        // The name field starts filled from the folder passed in the bundle.
        assertEquals("Contracts", activity.mNameEdit.getText().toString());
        RecyclerView groups = activity.findViewById(R.id.recycler_view);
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        // One adapter item per authority group in the folder.
        assertEquals(2, groups.getAdapter().getItemCount());

        // the first group's authority opens the picker; "preview only" comes back at once
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.access_content).performClick();
        // The click only records a start-for-result, so the test takes that intent from the shadow
        // and launches the picker itself.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NDAuthorityActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(Arrays.asList(0, 2), pick.getIntegerArrayListExtra("nd_authority_activity_data_authority"));
        NDAuthorityActivity picker = SignedInSession.launch(NDAuthorityActivity.class, pick);
        picker.findViewById(R.id.preview_only).performClick();
        assertTrue(picker.isFinishing());
        // The picker ends with code 402, and the test hands that code and intent back by hand;
        // without receiveResult the first group would keep [0,2] and the later "[0]" check would
        // fail.
        assertEquals(402, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick, 402, shadowOf(picker).getResultIntent());

        // an empty name is refused before anything is sent
        activity.mNameEdit.setText(" ");
        shadowOf(activity).clickMenuItem(R.id.ok);
        assertEquals(activity.getString(R.string.input_folder_name), ShadowToast.getTextOfLatestToast());
        // No recorded update body shows that the blank name stopped the save before any request.
        assertNull(session.server.get("/onlinedisk/f1/update"));

        activity.mNameEdit.setText("Contracts 2026");
        shadowOf(activity).clickMenuItem(R.id.ok);
        // Saving completes asynchronously, so the test polls until the activity finishes.
        assertTrue(SignedInSession.await(activity::isFinishing));
        JsonObject sent = session.server.get("/onlinedisk/f1/update").getAsJsonObject();
        assertEquals("Contracts 2026", sent.get("name").getAsString());
        assertEquals(2, sent.getAsJsonArray("authorityGroups").size());
        // The picked authority replaced the first group's [0,2] with [0] in the body sent.
        assertEquals("[0]", sent.getAsJsonArray("authorityGroups").get(0).getAsJsonObject().get("authorities").toString());
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void defaultOpenSettingsStoresTheChosenWay() throws Exception {
        // as the file preview's "default open" menu starts it
        FileOpenDefaultSettingsActivity activity = SignedInSession.launch(FileOpenDefaultSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileOpenDefaultSettingsActivity.class));
        TextView online = activity.findViewById(R.id.tv_online_first), wps = activity.findViewById(R.id.tv_wps_first);
        wps.performClick();
        // The WPS row stores mode 2 and the online row stores 1; the non-null left drawable shows
        // that the tapped row is marked.
        assertEquals(2, FilePreferences.getDefaultPreviewMode());
        assertTrue(wps.getCompoundDrawables()[0] != null);
        online.performClick();
        assertEquals(1, FilePreferences.getDefaultPreviewMode());
    }
}
