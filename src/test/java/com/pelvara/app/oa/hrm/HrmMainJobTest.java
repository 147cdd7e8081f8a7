package com.pelvara.app.oa.hrm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * gct://hrm: where the server's feature switch is off, the screen hands over to the HR web page with the user's token.
 */
@RunWith(RobolectricTestRunner.class)
public class HrmMainJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static HrmMainActivity open() {
        return SignedInSession.launch(HrmMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), HrmMainActivity.class));
    }

    @Test
    public void featureClosedOpensTheWebPage() throws Exception {
        session.put("/feature/featureopen/2", "{\"open\":false}");
        final HrmMainActivity activity = open();
        // The feature check runs asynchronously, so the test waits for the screen to finish before
        // it reads the started intent.
        assertTrue(SignedInSession.await(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // String.valueOf copes with a null intent or null extras, and also serves as the failure
        // message.
        assertTrue(String.valueOf(next), next != null && String.valueOf(next.getExtras()).contains("hrmFeatureIndex.html")
                && String.valueOf(next.getExtras()).contains("at=token-1"));
    }
}
