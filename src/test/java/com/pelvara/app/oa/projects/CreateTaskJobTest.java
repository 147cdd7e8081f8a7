package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.stubs.RestServer;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** gct://task/create: an empty title is refused with a toast; a filled form is posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateTaskJobTest {
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        // Chuck's provider comes from its AAR's manifest, which the build does not merge; the app's logging
        // interceptor writes every request there.
        Robolectric.setupContentProvider(ChuckContentProvider.class, "com.pelvara.app.oa.chuck.provider");
        server = new RestServer(null, 0).start();
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        NetConstants.applySetting(setting);
        NetConstants.saveEnv(3);
        Profile profile = new Profile();
        profile.profile = new Profile.ProfileBean();
        profile.profile.id = "1";
        profile.profile.fullname = "Tester";
        profile.profile.access_token = "token";
        profile.settings = setting;
        Account.getInstance().update(profile);
    }

    @After
    public void tearDown() {
        server.stop();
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
    public void emptyTitleIsRefusedThenTaskIsCreated() throws Exception {
        Activity create = TaskDetailJobTest.route(new Router.Builder().setUrl("gct://task/create"));
        assertEquals(TaskActivity.class, create.getClass());

        shadowOf(create).clickMenuItem(R.id.action_create);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(create.getString(R.string.task_title_empty), ShadowToast.getTextOfLatestToast());
        assertNull(server.get("/project/projects/tasks"));
        assertFalse(create.isFinishing());

        editWithHint(create.getWindow().getDecorView(), create.getString(R.string.task_title_hint)).setText("Prepare the offer");
        shadowOf(create).clickMenuItem(R.id.action_create);
        for (int i = 0; i < 250 && !create.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(create.isFinishing());
        assertTrue(ShadowToast.showedToast(create.getString(R.string.task_create_success)));
        JsonObject sent = server.get("/project/projects/tasks").getAsJsonObject();
        assertEquals("Prepare the offer", sent.get("title").getAsString());
        assertEquals(1, sent.getAsJsonArray("principalIds").get(0).getAsInt());
    }
}
