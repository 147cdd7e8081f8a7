package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import com.pelvara.app.oa.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The reminders as a user reaches them: the punch screen (gct://kaoqin/sign) signs in to attendance
 * (api/portal/wbg_app) and keeps that login in the network cache (CacheManager "cachekey_login"); its 提醒 menu opens
 * gct://kaoqin/remind, which loads the reminder times with that login. Tapping a reminder's row opens the minutes
 * list; a tapped minute is shown and, on back, sent (api/user/changeremind).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRemindJobTest {
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
        long now = System.currentTimeMillis();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\","
                + "\"company_id\":\"c1\",\"timestamp\":" + now + "}");
        session.put("/kaoqin/api/interval/info_ex", "{\"timestamp\":" + now + ",\"code\":\"0\",\"time_info\":[{\"start\":"
                + (now + 3600000) + ",\"stop\":" + (now + 7200000) + ",\"time_info_type\":\"0\",\"interval_type\":[\"0\",\"0\","
                + "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"]}]}");
        session.put("/kaoqin/api/user/getremind", "{\"before_work\":600000,\"after_work\":1200000}");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void remindScreenUsesTheCachedLogin() throws Exception {
        // no attendance login yet: the screen only says so and sends no request
        SignedInSession.open("gct://kaoqin/remind");
        assertEquals("网络异常，无法获取提醒信息", ShadowToast.getTextOfLatestToast());

        openPunchScreen();

        Activity remind = SignedInSession.open("gct://kaoqin/remind");
        assertTrue(SignedInSession.text(remind), SignedInSession.await(() -> SignedInSession.text(remind).contains("上班前10分钟提醒")));
        assertTrue(SignedInSession.text(remind).contains("下班后20分钟提醒"));
    }

    @Test
    public void reminderIsSetByTappingItsRow() throws Exception {
        session.put("/kaoqin/api/user/changeremind", "{\"before_work\":1200000,\"after_work\":1200000}");
        AttendanceActivity punch = openPunchScreen();
        shadowOf(punch).clickMenuItem(R.id.remind);
        Activity remind = SignedInSession.launch(shadowOf(punch).getNextStartedActivity());
        assertTrue(SignedInSession.text(remind), SignedInSession.await(() -> SignedInSession.text(remind).contains("上班前10分钟提醒")));
        assertTrue(SignedInSession.text(remind).contains("下班后20分钟提醒"));

        // the 上班 row opens the minutes list; its fourth row is 20
        remind.findViewById(R.id.start_work_remind_layout).performClick();
        java.lang.reflect.Field field = AttendanceSettingsActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        ListView minutes = ((ListPopupWindow) field.get(remind)).getListView();
        View row = minutes.getAdapter().getView(3, null, minutes);
        assertEquals("20", ((TextView) row).getText().toString());
        minutes.performItemClick(row, 3, 3);
        assertTrue(SignedInSession.text(remind).contains("上班前20分钟提醒"));

        remind.onBackPressed();
        assertTrue(SignedInSession.await(() -> "提醒设置更新成功".equals(ShadowToast.getTextOfLatestToast())));
        String sent = String.join("\n", session.server.requests("/kaoqin/api/user/changeremind"));
        assertTrue(sent, sent.contains("before_work=1200000") && sent.contains("after_work=1200000"));
    }

    /** The punch screen from its route, once its login has come and its one shift (two rows) is shown. */
    private static AttendanceActivity openPunchScreen() throws Exception {
        AttendanceActivity punch = (AttendanceActivity) SignedInSession.open("gct://kaoqin/sign");
        assertTrue(SignedInSession.await(() -> punch.mRecyclerView.getAdapter() != null
                && punch.mRecyclerView.getAdapter().getItemCount() == 2));
        return punch;
    }
}
