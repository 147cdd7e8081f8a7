/*
 * Robolectric tests of the upgrade flow: the settings screen's update check, downloading a new
 * version through UpgradeService and the storage permission screen, installing a finished
 * download, the unsupported-version alert, and applying a downloaded patch. Each test runs inside
 * a SignedInSession whose canned answers are registered with session.put before the screen or
 * service that asks for them starts. download() chains the steps in their required order: start
 * the service, take its start intent, run it, launch the permission screen it opens, then answer
 * the permission request. The patch test builds a real BSDIFF40 patch in memory from
 * bzip2-compressed blocks and checks the result the patch screen writes.
 */
package com.pelvara.app.oa.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.SignedInSession;
import com.pelvara.app.oa.runtimepermission.PermissionActivity;
import com.pelvara.app.oa.upgrade.model.UpgradeInfo;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.app.oa.work.model.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Upgrade: "check for update" in the settings asks the server's config; the download of a new version goes through
 *  the runtime permission screen, and ends when storage is refused. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {
    /**
     * Recreated for each test in setUp and stopped in tearDown.
     */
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
     * Each call launches a new settings screen, so a second call reads state saved by an earlier
     * one.
     */
    private MeSettingActivity settings() {
        return SignedInSession.launch(MeSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeSettingActivity.class));
    }

    /**
     * Offers version 53 with its notes and a download url on the session's server.
     */
    private void serveVersion53() {
        session.put("config", "{\"version\":{\"android\":\"53\",\"androidText\":\"Faster sync\",\"androidUrl\":\""
                + session.server.url() + "download/oa-53.apk\"}}");
    }

    private static android.app.Dialog tapCheckForUpdate(MeSettingActivity screen) throws Exception {
        screen.findViewById(R.id.check_for_update).performClick();
        // The check answers asynchronously, so the test waits until the latest dialog is a showing
        // UpgradeDialog.
        assertTrue(SignedInSession.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof
                com.pelvara.app.oa.core.dialog.UpgradeDialog && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkForUpdateSendsThisVersionToTheServer() throws Exception {
        serveVersion53();
        MeSettingActivity screen = settings();
        assertEquals("V4.6.4", ((android.widget.TextView) screen.findViewById(R.id.tv_version)).getText().toString());
        android.app.Dialog prompt = tapCheckForUpdate(screen);
        JsonObject sent = session.server.get("config").getAsJsonObject();
        // This build's version code goes out as the string "50" together with the system name.
        assertEquals("50", sent.get("appVersionCode").getAsString());
        assertEquals("android", sent.get("systemName").getAsString());
        // version 53 is above this build's 50: the new version's notes are offered for download, and remembered
        assertEquals("Faster sync", ((android.widget.TextView) prompt.findViewById(R.id.guide_detail)).getText().toString());
        assertEquals(screen.getString(R.string.guide_str_download_now),
                ((android.widget.TextView) prompt.findViewById(R.id.guide_btn_positive)).getText().toString());
        assertEquals("53", com.pelvara.lib.sdk.utils.SimplePrefences.getPreference("com_pelvara_oa_upgrade_data_new_version"));
        // A newly launched settings screen shows the new-version tip, from the version remembered
        // in the preference above.
        assertEquals(android.view.View.VISIBLE, settings().findViewById(R.id.new_version_tip).getVisibility());
    }

    /** Starts the download as the settings' "download now" does, and runs the service and the permission screen it opens. */
    private ServiceController<UpgradeService> download(MeSettingActivity screen, boolean grant) throws Exception {
        // The same version JSON as serveVersion53, parsed into the model the settings screen would
        // pass.
        ServerConfig.Version version = new Gson().fromJson("{\"android\":\"53\",\"androidText\":\"Faster sync\",\"androidUrl\":\""
                + session.server.url() + "download/oa-53.apk\"}", ServerConfig.Version.class);
        ConfigController.create(screen).startUpgradeService(new UpgradeInfo().version(version).showNotification(true));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services started along the way are skipped until UpgradeService's start intent is
        // found.
        while (start != null && !UpgradeService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();   // e.g. the IM service the app keeps up
        }
        assertEquals(UpgradeService.class.getName(), start.getComponent().getClassName());
        // Runs the service with its start intent: onCreate, then onStartCommand with flags 0 and
        // start id 1.
        ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity permission = SignedInSession.launch(ask);
        // The first permission requested is WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // Plays the user's answer by calling the result callback with the screen's own request
        // code.
        permission.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The permission screen finishes on either answer.
        assertTrue(permission.isFinishing());
        return service;
    }

    @Test
    public void deniedStoragePermissionEndsTheDownload() throws Exception {
        MeSettingActivity screen = settings();
        ServiceController<UpgradeService> service = download(screen, false);
        // On refusal the service stops itself, leaves no package file, and version 53 is not
        // recorded.
        assertTrue(SignedInSession.await(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertFalse(new File(ConfigController.apkDirectory, ConfigController.apkFileName).exists());
        assertNotEquals(53, UpgradePref.getVersionCode());
    }

    /** The download finishes: the package is kept with its version and checksum, and the next check offers to install it
     *  through the app's FileProvider. */
    @Test
    public void finishedDownloadIsOfferedForInstall() throws Exception {
        serveVersion53();
        // The downloaded package is this JSON text, which the later content check looks for.
        session.put("download/oa-53.apk", "{\"package\":\"oa 4.6.5 build 53\"}");
        // the folder as ConfigController's initialiser names it for this test's Application (the static outlives it)
        ConfigController.apkDirectory = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/";
        MeSettingActivity screen = settings();
        ServiceController<UpgradeService> service = download(screen, true);
        File apk = new File(ConfigController.apkDirectory, ConfigController.apkFileName);
        // Once the service has stopped itself, the file, its version code and its MD5 have all
        // been kept.
        assertTrue(SignedInSession.await(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("oa 4.6.5 build 53"));
        assertEquals(53, UpgradePref.getVersionCode());
        assertEquals(com.pelvara.lib.sdk.utils.FileUtils.getFileMd5(apk), UpgradePref.getApkMd5());

        // checking again finds the package downloaded: "install now" hands it to the installer
        android.app.Dialog prompt = tapCheckForUpdate(screen);
        android.widget.TextView install = (android.widget.TextView) prompt.findViewById(R.id.guide_btn_positive);
        // With the package downloaded, the same dialog's button now reads "install now" rather
        // than "download now".
        assertEquals(screen.getString(R.string.guide_str_install_now), install.getText().toString());
        install.performClick();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The package is passed as a content URI under the app's FileProvider authority, with read
        // permission granted to the installer.
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.pelvara.app.oa.fileprovider", installer.getData().getAuthority());
        assertTrue(installer.getData().getPath().endsWith("/" + ConfigController.apkFileName));
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A server answer saying this version is no longer served brings up the upgrade alert (DefaultUnsupportedVersionCallback). */
    @Test
    public void unsupportedVersionAlertLeadsToTheUpgradeSettings() throws Exception {
        // Called directly with status 200 and code "-1"; the callback starts the alert activity.
        new com.pelvara.app.oa.core.net.DefaultUnsupportedVersionCallback().onUnsupportedVersion(200, "-1", "version retired");
        Intent alertIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeAlertActivity.class.getName(), alertIntent.getComponent().getClassName());
        Activity alert = SignedInSession.launch(alertIntent);
        // isShowing is a static flag, true while the alert is up and false once "update now"
        // closes it.
        assertTrue(UpgradeAlertActivity.isShowing());
        alert.findViewById(R.id.tv_update_now).performClick();
        assertTrue(alert.isFinishing());
        assertFalse(UpgradeAlertActivity.isShowing());
        assertEquals(MeSettingActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());

        // "Later" just closes it.
        Activity again = SignedInSession.launch(alertIntent);
        again.findViewById(R.id.tv_update_later).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    private static byte[] bzip2(byte[] data) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // try-with-resources closes the compressor before toByteArray, which writes its final
        // block; reading out earlier would give an incomplete stream.
        try (org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream bz =
                     new org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream(out)) {
            bz.write(data);
        }
        return out.toByteArray();
    }

    private static void offt(java.nio.ByteBuffer buf, long value) {
        // Byte order comes from the buffer, and both callers set little-endian; for non-negative
        // values this matches bsdiff's sign-and-magnitude offsets, which is why negative values
        // are not allowed here.
        buf.putLong(value);   // little-endian, non-negative
    }

    /** A BSDIFF40 patch turning old into next (next at least as long as old): one control entry, a diff and an extra block. */
    private static byte[] bsdiff(byte[] old, byte[] next) throws Exception {
        // One control entry is three 8-byte numbers, 24 bytes: bytes to add from the diff block,
        // bytes to copy from the extra block, and how far to move in old.
        java.nio.ByteBuffer ctrlRaw = java.nio.ByteBuffer.allocate(24).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Worked example from the patch test: old is 25 bytes and next 36, so the entry is (25,
        // 11, 0).
        offt(ctrlRaw, old.length);
        offt(ctrlRaw, next.length - old.length);
        offt(ctrlRaw, 0);
        byte[] diffRaw = new byte[old.length];
        // Byte-wise difference, wrapping mod 256: adding it back to old gives the first old.length
        // bytes of next.
        for (int i = 0; i < old.length; i++) diffRaw[i] = (byte) (next[i] - old[i]);
        byte[] ctrl = bzip2(ctrlRaw.array());
        byte[] diff = bzip2(diffRaw);
        // The extra block is the tail of next beyond old's length, " with fixes" in the patch
        // test.
        byte[] extra = bzip2(java.util.Arrays.copyOfRange(next, old.length, next.length));
        // The header is 32 bytes: the 8-byte magic plus three 8-byte numbers, followed by the
        // three compressed blocks.
        java.nio.ByteBuffer patch = java.nio.ByteBuffer.allocate(32 + ctrl.length + diff.length + extra.length)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        patch.put("BSDIFF40".getBytes(StandardCharsets.US_ASCII));
        offt(patch, ctrl.length);
        offt(patch, diff.length);
        // The third header number is the size of the file the patch produces.
        offt(patch, next.length);
        patch.put(ctrl).put(diff).put(extra);
        return patch.array();
    }

    private static int patchFlag(Intent broadcast) {
        // Yields 0 when the broadcast carries no flag.
        return broadcast.getIntExtra("com_pelvara_oa_upgrade_data_patch_flag", 0);
    }

    /**
     * Scans every broadcast sent so far and keeps the last one with the patch action, or null if
     * there is none.
     */
    private Intent lastPatchBroadcast() {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com_pelvara_oa_upgrade_action_patch_apk".equals(i.getAction())) found = i;
        }
        return found;
    }

    /** A downloaded patch is applied to the installed package (PatchApkActivity, as UpgradeService starts it). */
    @Test
    public void downloadedPatchIsAppliedToTheInstalledApk() throws Exception {
        byte[] installed = "OA package 4.6.4 build 50".getBytes(StandardCharsets.UTF_8);
        byte[] next = "OA package 4.6.5 build 53 with fixes".getBytes(StandardCharsets.UTF_8);
        File apk = File.createTempFile("installed", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), installed);
        // Pointing sourceDir at the temp file makes it the package the patch is applied to.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();   // the installed package
        File dir = new File(ConfigController.apkDirectory);
        dir.mkdirs();
        File patch = new File(dir, ConfigController.patchFileName);

        // No patch downloaded: the screen says so and reports failure.
        patch.delete();
        PatchApkActivity.launch(RuntimeEnvironment.getApplication());
        Activity none = SignedInSession.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(none.isFinishing());
        assertTrue(ShadowToast.showedToast("增量包不存在"));
        // The failure broadcast carries flag 4097.
        assertEquals(4097, patchFlag(lastPatchBroadcast()));

        Files.write(patch.toPath(), bsdiff(installed, next));
        PatchApkActivity.launch(RuntimeEnvironment.getApplication());
        Activity patching = SignedInSession.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(SignedInSession.await(patching::isFinishing));
        // The success broadcast carries flag 4096, and the written package equals next byte for
        // byte.
        assertEquals(4096, patchFlag(lastPatchBroadcast()));
        assertEquals(new String(next, StandardCharsets.UTF_8), new String(Files.readAllBytes(
                new File(ConfigController.apkDirectory, ConfigController.apkFileName).toPath()), StandardCharsets.UTF_8));
    }
}
