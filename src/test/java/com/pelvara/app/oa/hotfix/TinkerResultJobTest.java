/*
 * Drives the hot-fix result path under Robolectric. A result service built from
 * WbgTinkerResultService receives a failed, a successful and a null patch result, and each outcome
 * is checked against what the fake server in SignedInSession holds at statistics/hotfixpackage.
 * The second half calls Tinker's installer and load reporter directly, then moves the main
 * looper's clock forward to see a refused patch reported only after a delay. Every step writes or
 * polls the same server key, so the steps must run in this order.
 */
package com.pelvara.app.oa.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.SignedInSession;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** Hot fix: the Tinker result service hands a patch result to the app's patch listener (installed at start), which reports it. */
@RunWith(RobolectricTestRunner.class)
public class TinkerResultJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SignedInSession session;

    @Before
    public void setUp() throws Exception {
        session = new SignedInSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Polls until a stored report exists and its text contains the message, then returns it as an
     * object; if the poll gives up, the assertion fails instead of returning an older report.
     */
    private JsonObject reported(String message) throws InterruptedException {
        assertTrue(SignedInSession.await(() -> session.server.get("statistics/hotfixpackage") != null
                && session.server.get("statistics/hotfixpackage").toString().contains(message)));
        return session.server.get("statistics/hotfixpackage").getAsJsonObject();
    }

    @Test
    public void patchResultsAreReported() throws Exception {
        WbgTinkerResultService service = Robolectric.buildService(WbgTinkerResultService.class).create().get();

        PatchResult failed = new PatchResult();
        failed.isSuccess = false;
        failed.e = new IllegalStateException("dex checksum mismatch");
        service.onPatchResult(failed);
        JsonObject report = reported("patch failed: dex checksum mismatch");
        assertEquals(HotFixStatistic.State.patchFailed, report.get("status").getAsInt());
        assertEquals("4.6.4", report.get("appVersion").getAsString());

        // A real file in the temporary folder, so its removal after a successful patch can be
        // seen.
        File patch = tmp.newFile("patch_signed.apk");
        PatchResult done = new PatchResult();
        done.isSuccess = true;
        done.rawPatchFilePath = patch.getPath();
        service.onPatchResult(done);
        report = reported("patch successfully");
        assertEquals(HotFixStatistic.State.patchSucceeded, report.get("status").getAsInt());
        assertFalse("the applied patch file is removed", patch.exists());

        // No result: nothing to report.
        session.put("statistics/hotfixpackage", "{\"kept\":true}");
        // Because the key was first overwritten with a marker, any report sent for the null result
        // would replace it, and the has("kept") check would fail.
        service.onPatchResult(null);
        // Nothing is expected to arrive here, so there is no condition to poll for; the sleep only
        // gives a report time to show up.
        Thread.sleep(300);
        SignedInSession.await(() -> true);
        assertTrue(session.server.get("statistics/hotfixpackage").getAsJsonObject().has("kept"));

        // Tinker is installed once a process (WbgApplicationLike), so its reporters are checked here too: a downloaded
        // patch handed to Tinker (as HotFix does) that WbgPatchListener's check refuses is reported by WbgLoadReporter;
        // one refused because a patch is running (-3) is not reported but handed over again a minute later.
        File missing = new File(tmp.getRoot(), "patch-50.apk");   // the download went missing
        // The path names a file never created in tmp, so the patch check refuses it and the "patch
        // not exist" failure is reported.
        TinkerInstaller.onReceiveUpgradePatch(RuntimeEnvironment.getApplication(), missing.getPath());
        report = reported("check patch file error: patch not exist");
        assertEquals(HotFixStatistic.State.patchFailed, report.get("status").getAsInt());

        // Resets the marker so that a report sent too early would be visible.
        session.put("statistics/hotfixpackage", "{\"kept\":true}");
        // Code -3 is the running-patch refusal, which must not be reported at once.
        Tinker.with(RuntimeEnvironment.getApplication()).getLoadReporter().onLoadPatchListenerReceiveFail(missing, -3);
        // After 59 of the 60 seconds the retry has not run yet, so the marker must still be there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(300);
        assertTrue(session.server.get("statistics/hotfixpackage").getAsJsonObject().has("kept"));
        // The last second completes the minute; the retried hand-over fails the file check again
        // and reports patchFailed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HotFixStatistic.State.patchFailed, reported("check patch file error: patch not exist").get("status").getAsInt());
    }
}
