package com.pelvara.app.oa.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanritor.module.Router;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.stubs.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** gct://task/detail: the task with its sub-tasks from the server; a link without id is answered "任务不存在". */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailJobTest {
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        server = new SignedInSession().server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the link as the app does (Router → DeepLinkActivity) and starts the screen it dispatches to. */
    static Activity route(Router.Builder link) {
        assertTrue(link.setContext(RuntimeEnvironment.getApplication()).open());
        Intent toDeepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), toDeepLink.getComponent().getClassName());
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create().get();
        Intent screen = shadowOf(deepLink).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
            return Robolectric.buildActivity(type, screen).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void await(Activity activity, int viewId, String text) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (text.contentEquals(((TextView) activity.findViewById(viewId)).getText())) return;
            Thread.sleep(20);
        }
        assertEquals(text, ((TextView) activity.findViewById(viewId)).getText().toString());
    }

    static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void showsTaskFromServer() throws Exception {
        server.put("/project/projects/tasks/7", JsonParser.parseString("{\"id\":\"7\",\"title\":\"Write the report\","
                + "\"content\":\"Quarterly numbers\",\"status\":\"0\",\"principalIds\":[1,2],"
                + "\"children\":[{\"id\":\"8\",\"title\":\"Collect\"},{\"id\":\"9\",\"title\":\"Draft\"}],"
                + "\"completedChildTask\":1}"));
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail").setId("7"));
        assertEquals(TaskDetailActivity.class, detail.getClass());
        await(detail, R.id.tv_title, "Write the report");
        assertEquals("Quarterly numbers", ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(texts(detail.findViewById(R.id.item_sub_task)).contains("1/2")); // one of two sub-tasks done
    }

    @Test
    public void linkWithoutIdIsRefused() throws Exception {
        Activity detail = route(new Router.Builder().setUrl("gct://task/detail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }
}
