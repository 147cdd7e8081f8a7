/*
 * Reaches the assistant's settings from MeSettingActivity's button and checks that the switches
 * mirror the feed reply. Turning the clue switch on posts isRecommendLeads 1 and leaves the switch
 * on. After the server is set to refuse, turning weather off flips the switch at once. Then the
 * refusal's message is toasted and the switch goes back on, while the recorded body still holds
 * the attempted 0.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.work.activity.MeSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The intelligent assistant's settings, opened from the user's settings (MeSettingActivity's assistant button): the
 * switches of crm/preference/switch/recommend/feed; turning one on posts it to crm/preference/switch/recommend, and a
 * switch the server refuses to change is shown the refusal and turned back.
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentAssistantSettingJobTest {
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
    public void switchesOfTheServerAreShownAndChangesPosted() throws Exception {
        session.put("crm/preference/switch/recommend/feed", "{\"isRecommend\":1,\"isRecommendCustomerLbs\":1,"
                + "\"isRecommendLeads\":0,\"isRecommendWeather\":1,\"isRecommendCustomerSucexp\":0}");
        session.put("crm/preference/switch/recommend", "1"); // the count of settings changed
        MeSettingActivity me = SignedInSession.launch(MeSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeSettingActivity.class));
        // The click only records the started intent, so the settings screen is launched from it.
        me.findViewById(R.id.btn_intelligent_assistant).performClick();
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(IntelligentAssistantSettingActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = SignedInSession.launch(next);
        SwitchCompat all = settings.findViewById(R.id.switch_all);
        SwitchCompat nearby = settings.findViewById(R.id.switch_nearby_customer);
        SwitchCompat clue = settings.findViewById(R.id.switch_clue);
        SwitchCompat weather = settings.findViewById(R.id.switch_weather);
        SwitchCompat success = settings.findViewById(R.id.switch_success_exp);
        // Waiting on the all switch marks that the feed reply has been applied to the switches.
        assertTrue(SignedInSession.await(all::isChecked));
        // Besides the checked states, the nearby switch is checked to be enabled while the all
        // switch is on.
        assertTrue(nearby.isChecked() && weather.isChecked() && nearby.isEnabled());
        assertFalse(clue.isChecked() || success.isChecked());

        clue.performClick();
        // The wait ends once a JSON object body has been recorded for the switch path.
        assertTrue(SignedInSession.await(() -> session.server.get("crm/preference/switch/recommend").isJsonObject()));
        assertEquals(1, session.server.get("crm/preference/switch/recommend").getAsJsonObject().get("isRecommendLeads").getAsInt());
        assertTrue(clue.isChecked());

        // the server refuses: its message is shown and the switch goes back on
        session.server.refuse("crm/preference/switch/recommend", "500", "服务器繁忙");
        weather.performClick();
        // The switch flips off as soon as it is clicked, before the server has answered.
        assertFalse(weather.isChecked());
        assertTrue(SignedInSession.await(() -> "服务器繁忙".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(weather.isChecked());
        // The body still records the attempted value 0, so the request went out even though the
        // switch went back on.
        assertEquals(0, session.server.get("crm/preference/switch/recommend").getAsJsonObject().get("isRecommendWeather").getAsInt());
    }
}
