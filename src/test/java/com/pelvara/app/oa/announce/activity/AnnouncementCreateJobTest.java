/*
 * Robolectric test that walks the create screen from an empty-title refusal, through the type
 * picker started for a result, to a successful post. The picker is launched by hand from the
 * recorded intent. Its result is fed back through the shadow, so the create screen sees it as a
 * normal onActivityResult.
 */
package com.pelvara.app.oa.announce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * gct://announce/create: an empty title is refused with a toast and nothing is posted; the type is picked from the
 * normal types of announcementType/allList (a deleted one is not offered); the announcement is posted to
 * "announcements".
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementCreateJobTest {
    @Test
    public void picksTypeAndPublishes() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // Two types have status "0" and one has "1". The picker must list only the first two.
            session.put("announcementType/allList", "{\"items\":["
                    + "{\"annTypeId\":\"1\",\"annTypeName\":\"Company news\",\"status\":\"0\"},"
                    + "{\"annTypeId\":\"2\",\"annTypeName\":\"Holidays\",\"status\":\"0\"},"
                    + "{\"annTypeId\":\"3\",\"annTypeName\":\"Old type\",\"status\":\"1\"}],\"total\":3}");
            Activity create = SignedInSession.open("gct://announce/create");
            assertEquals(AnnouncementCreateActivity.class, create.getClass());
            ShadowActivity shadow = shadowOf(create);

            ((EditText) create.findViewById(R.id.et_content)).setText("The office is closed on Friday.");
            // Menu item 1 publishes. With content but no title, it only toasts, and server.get
            // staying null shows nothing reached announcements.
            shadow.clickMenuItem(1);
            assertEquals("请输入公告标题", ShadowToast.getTextOfLatestToast());
            assertNull(session.server.get("announcements"));

            create.findViewById(R.id.tv_type).performClick();
            // Robolectric records the picker intent instead of starting it, so the test launches
            // it itself and later returns its result.
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            Activity types = SignedInSession.launch(pick.intent);
            final RecyclerView list = (RecyclerView) types.findViewById(R.id.recycler_view);
            assertTrue(SignedInSession.await(() -> list.getAdapter().getItemCount() >= 2));
            // Measure specs of 0 mean UNSPECIFIED with size 0, so the rows size themselves before
            // the 1080 by 1920 layout binds them.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            List<String> shown = SignedInSession.texts(list);
            assertTrue(shown.toString(), shown.contains("Company news") && shown.contains("Holidays"));
            assertFalse(shown.toString(), shown.contains("Old type"));
            // With Old type filtered out, position 0 is Company news and position 1 is Holidays.
            // Picking it finishes the picker with its result set.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(types.isFinishing());
            // Hands the picker's result code and intent back to the create screen, which writes
            // the chosen name into tv_type.
            shadow.receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
            assertEquals("Holidays", ((TextView) create.findViewById(R.id.tv_type)).getText().toString());

            ((EditText) create.findViewById(R.id.et_title)).setText("Holiday notice");
            // The post is asynchronous, so the test waits for the screen to finish before reading
            // what the server received.
            shadow.clickMenuItem(1);
            assertTrue(SignedInSession.await(() -> create.isFinishing()));
            assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
            JsonObject sent = session.server.get("announcements").getAsJsonObject();
            assertEquals("Holiday notice", sent.get("title").getAsString());
            assertEquals("The office is closed on Friday.", sent.get("content").getAsString());
            // "2" is the annTypeId of Holidays, the type picked above.
            assertEquals("2", sent.get("annTypeId").getAsString());
        } finally {
            session.stop();
        }
    }
}
