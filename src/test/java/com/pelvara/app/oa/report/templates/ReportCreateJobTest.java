package com.pelvara.app.oa.report.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * gct://report/create: the templates of reports/templates in a grid; the chosen one's elements (a required text, a
 * number) and fixed recipient make the form; an empty title, then an empty required element, are refused with
 * toasts; the filled report is posted to "reports", which answers the new report's id: the screen says so and
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportCreateJobTest {
    @Test
    public void createsReportFromTemplate() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            session.put("reports/templates", "["
                    + "{\"id\":\"t1\",\"name\":\"Daily log\",\"type\":0,\"icon\":1,\"templateClass\":\"basic\"},"
                    + "{\"id\":\"t2\",\"name\":\"Site visit\",\"type\":0,\"icon\":2,\"templateClass\":\"custom\","
                    + "\"reportToIds\":[9],\"reportToIdsInfo\":[{\"id\":\"9\",\"fullname\":\"Carol\"}],\"templateNodeDTOList\":["
                    + "{\"id\":\"n1\",\"name\":\"Findings\",\"type\":\"textarea\",\"required\":true,\"simpleProperty\":\"What you saw\"},"
                    + "{\"id\":\"n2\",\"name\":\"Hours on site\",\"type\":\"number\",\"required\":false,\"unitText\":\"h\"}]}]");
            Activity select = SignedInSession.open("gct://report/create");
            assertEquals(SelectTemplateActivity.class, select.getClass());
            final RecyclerView grid = (RecyclerView) select.findViewById(R.id.template_list);
            // the title header and the two templates, added one after another
            assertTrue(SignedInSession.await(() -> grid.getAdapter().getItemCount() == 3));
            List<String> shown = shown(grid);
            assertTrue(shown.toString(), shown.contains("Daily log") && shown.contains("Site visit"));

            grid.findViewHolderForAdapterPosition(2).itemView.performClick();
            final ReportCreateActivity create = (ReportCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());
            assertEquals("Site visit", create.getTitle().toString());
            String form = SignedInSession.text(create);
            assertTrue(form, form.contains("Findings") && form.contains("Hours on site") && form.contains("Carol"));

            send(create);
            assertEquals(create.getString(R.string.no_report_title), ShadowToast.getTextOfLatestToast());
            create.titleElement.getEditText().setText("Bridge inspection");
            send(create);
            assertEquals("Findings是必填项!", ShadowToast.getTextOfLatestToast());
            assertNull(session.server.get("reports"));

            // the server answers a new report with its id
            session.put("reports", "\"r9\"");
            create.container.findFirstEditText().setText("Cracks on pillar 3");
            send(create);
            assertTrue(SignedInSession.await(() -> session.server.get("reports").isJsonObject()));
            JsonObject sent = session.server.get("reports").getAsJsonObject();
            assertEquals("Bridge inspection", sent.get("title").getAsString());
            assertEquals("t2", sent.get("templateId").getAsString());
            assertTrue(sent.toString(), sent.toString().contains("Cracks on pillar 3") && sent.toString().contains("9"));
            assertTrue(SignedInSession.await(create::isFinishing));
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            String created = shadowOf(create).getResultIntent().getStringExtra("create_result_data");
            assertTrue(created, created.contains("\"id\":\"r9\"") && created.contains("Bridge inspection"));
        } finally {
            session.stop();
        }
    }

    @Test
    public void sendTappedBeforeTheTemplateHasLoadedSendsNothing() throws Exception {
        SignedInSession session = new SignedInSession();
        try {
            // a link to a template the server doesn't keep: its fetch fails and the form is never built
            Activity select = SignedInSession.open("gct://report/create?templateId=t7");
            final ReportCreateActivity create = (ReportCreateActivity) SignedInSession.launch(shadowOf(select).getNextStartedActivity());
            send(create);
            assertFalse(create.isFinishing());
            assertNull(session.server.get("reports"));
        } finally {
            session.stop();
        }
    }

    /** Taps "send" in the toolbar (its own click listener ignores taps within 600 ms of the last). */
    private static void send(Activity screen) throws InterruptedException {
        Thread.sleep(650);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.next_step, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static List<String> shown(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return SignedInSession.texts(list);
    }
}
