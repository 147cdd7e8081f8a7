package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.attendance.model.AttendanceLogin;
import com.pelvara.app.oa.attendance.net.AttendanceNetUtils;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * gct://kaoqin/remind reads the attendance login that AttendanceNetUtils.requestCachedLogin keeps in the network
 * cache (CacheManager "cachekey_login"), then loads the reminder times with its token. Tapping a reminder's row
 * opens the minutes list; a tapped minute is shown and, on back, sent (api/user/changeremind).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRemindJobTest {
    private SignedInSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void remindScreenUsesTheCachedLogin() throws Exception {
        session = new SignedInSession();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\",\"company_id\":\"c1\"}");
        session.put("/kaoqin/api/user/getremind", "{\"before_work\":600000,\"after_work\":1800000}");

        // no cached login yet: the screen only says so and sends no request
        SignedInSession.open("gct://kaoqin/remind");
        assertEquals("网络异常，无法获取提醒信息", ShadowToast.getTextOfLatestToast());

        cacheLogin();

        Activity remind = SignedInSession.open("gct://kaoqin/remind");
        assertTrue(SignedInSession.text(remind), SignedInSession.await(() -> SignedInSession.text(remind).contains("上班前10分钟提醒")));
        assertTrue(SignedInSession.text(remind).contains("下班后30分钟提醒"));
    }

    @Test
    public void reminderIsSetByTappingItsRow() throws Exception {
        session = new SignedInSession();
        session.put("/kaoqin/api/portal/wbg_app", "{\"access_token\":\"kq-1\",\"role\":\"admin\",\"if_cut\":\"0\",\"company_id\":\"c1\"}");
        session.put("/kaoqin/api/user/getremind", "{\"before_work\":600000,\"after_work\":1800000}");
        session.put("/kaoqin/api/user/changeremind", "{\"before_work\":1200000,\"after_work\":1800000}");
        cacheLogin();
        Activity remind = SignedInSession.open("gct://kaoqin/remind");
        assertTrue(SignedInSession.await(() -> SignedInSession.text(remind).contains("上班前10分钟提醒")));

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
    }

    /** The attendance login, cached as the punch screen caches it. */
    private static void cacheLogin() throws InterruptedException {
        boolean[] done = {false};
        AttendanceNetUtils.requestCachedLogin(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        assertTrue(SignedInSession.await(() -> done[0]));
    }
}
