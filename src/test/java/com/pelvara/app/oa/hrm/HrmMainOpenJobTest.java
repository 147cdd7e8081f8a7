package com.pelvara.app.oa.hrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.hybrid.app.HybridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://hrm with the feature open: the HR main screen shows its two entries, salary and attendance. Attendance
 * asks hrm/attendance/exception first (a "40011" refusal shows the server's message and stays), the salary slip
 * asks the user's password (an empty one can't be sent) and opens the slip page once user/passwordauth accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class HrmMainOpenJobTest {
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
    public void openFeatureShowsSalaryAndAttendance() throws Exception {
        session.put("/feature/featureopen/2", "{\"open\":true}");
        Activity screen = SignedInSession.open("gct://hrm");
        assertEquals(HrmMainActivity.class, screen.getClass());
        View salary = screen.findViewById(R.id.salary_btn);
        View attendance = screen.findViewById(R.id.attendance_btn);
        assertTrue(SignedInSession.await(() -> salary.getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, attendance.getVisibility());
        assertFalse(screen.isFinishing());

        // attendance refused with "40011": the message is shown and nothing opens
        session.server.refuse("/hrm/attendance/exception", "40011", "no attendance rules");
        attendance.performClick();
        assertTrue("toast " + ShadowToast.getTextOfLatestToast() + ", started " + shadowOf(screen).peekNextStartedActivity(),
                SignedInSession.await(() -> "no attendance rules".equals(ShadowToast.getTextOfLatestToast()))
                        || SignedInSession.await(() -> "no attendance rules".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // allowed: the attendance screen opens
        session.put("/hrm/attendance/exception", "{}");
        attendance.performClick();
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(HrmAttendanceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // salary: the password dialog; an empty password can't be confirmed
        session.put("/user/passwordauth", "{}");
        salary.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("secret");
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SignedInSession.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals("secret", session.server.get("/user/passwordauth").getAsJsonObject().get("password").getAsString());
        Intent slip = shadowOf(screen).getNextStartedActivity();
        assertEquals(HybridActivity.class.getName(), slip.getComponent().getClassName());
        assertTrue(String.valueOf(slip.getExtras()), String.valueOf(slip.getExtras()).contains("工资条"));
    }
}
