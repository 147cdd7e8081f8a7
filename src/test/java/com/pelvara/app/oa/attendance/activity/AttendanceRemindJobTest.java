package com.pelvara.app.oa.attendance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
 * cache (CacheManager "cachekey_login"), then loads the reminder times with its token.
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

        boolean[] done = {false};
        AttendanceNetUtils.requestCachedLogin(new WbgResponseCallback<WbgResponse<AttendanceLogin>>() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        assertTrue(SignedInSession.await(() -> done[0]));

        Activity remind = SignedInSession.open("gct://kaoqin/remind");
        assertTrue(SignedInSession.text(remind), SignedInSession.await(() -> SignedInSession.text(remind).contains("Notification before: 10")));
        assertTrue(SignedInSession.text(remind).contains("Off work notification after: 30"));
    }
}
