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
        session.put("/onlinedisk/show/tenant", root);

        assertTrue(new Router.Builder().setContext(RuntimeEnvironment.getApplication()).setUrl("gct://netdisk").open());
        Intent toDeepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, toDeepLink).create().get();
        Intent disk = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(NetWorkDiskActivity.class.getName(), disk.getComponent().getClassName());

        NetWorkDiskActivity activity = SignedInSession.launch(NetWorkDiskActivity.class, disk);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() > 0));
        // the root lists folders only; the null entry is dropped
        List<?> items = ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getData();
        assertEquals(2, items.size());
        assertEquals("Contracts", ((FolderModel) items.get(0)).name);
        assertEquals("Designs", ((FolderModel) items.get(1)).name);
        assertEquals("root", ((FolderModel) items.get(1)).parentId);
    }
}
