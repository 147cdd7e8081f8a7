/*
 * Records audio to an MP3 file in the cache and uploads it for the web page, driven by the
 * startRecord, stopRecord and cancelRecord options from the JS bridge. mRecorder and mFile
 * together hold one recording session. start creates them; stop uploads the file and then reset
 * clears them once the upload reports back; cancel clears them at once. While mRecorder is
 * non-null a new startRecord is refused, so sessions never overlap. A Timer stops the recording
 * after sixty seconds if the page has not already stopped or cancelled it, and one progress dialog
 * is built on the first call and reused.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.Manifest;
import android.support.annotation.Nullable;

import com.czt.mp3recorder.MP3Recorder;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.design.dialog.DelayProgressDialog;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.hybrid.JsHandler;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

@JsHandler
public class AudioRecordHandler extends BaseHandler<JSONObject> {
    /**
     * The active recorder for the current session. Null means no session, and every option checks
     * it before acting.
     */
    private MP3Recorder mRecorder;
    private DelayProgressDialog mDialog;
    /**
     * The cache file the recorder writes to. reset deletes it, and stop calls reset only after the
     * upload has reported success or failure.
     */
    private File mFile;

    public AudioRecordHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject param, final JSCallback callback, String option) {
        // Built once on the first call and made non-cancelable, so neither Back nor an outside
        // touch hides it while an upload is running.
        if (mDialog == null) {
            mDialog = new DelayProgressDialog(mActivity);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        switch (option) {
            case "startRecord":
                PelvaraLog.debug(TAG, "start record...");
                if (mRecorder != null) {
                    callback.respond(NativeResponse.error("Recorder is already started!"));
                    return;
                }

                // Storage is checked before recording permission. Each missing permission starts a
                // system request and returns an error at once, so the page must call startRecord
                // again after the grant. Session state is left untouched on these paths.
                if (!Utils.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION_WRITE_STORAGE);
                    callback.respond(NativeResponse.error("no write external storage permission"));
                    return;
                }

                if (!Utils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    mFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RC_PERMISSION_RECORD);
                    callback.respond(NativeResponse.error("no audio record permission"));
                    return;
                }

                start(callback);
                break;
            case "stopRecord":
                PelvaraLog.debug(TAG, "stop record...");
                if (mRecorder == null) {
                    callback.respond(NativeResponse.error("Recorder has not been started!"));
                    return;
                }
                // A recording already stopped is uploading; stop and reset belong to that upload.
                if (!mRecorder.isRecording()) {
                    callback.respond(NativeResponse.error("Recorder is already stopped!"));
                    return;
                }
                stop(callback);
                break;
            case "cancelRecord":
                PelvaraLog.debug(TAG, "cancel record...");
                // cancelRecord uses the same guards as stopRecord. A recording that is stopped and
                // still uploading cannot be cancelled, so reset never deletes the file while the
                // upload is reading it.
                if (mRecorder == null) {
                    callback.respond(NativeResponse.error("Recorder has not been started!"));
                    return;
                }
                if (!mRecorder.isRecording()) {
                    callback.respond(NativeResponse.error("Recorder is already stopped!"));
                    return;
                }
                cancel(callback);
                break;
            default:
                callback.respond(NativeResponse.error(option + " option not supported!"));
        }
    }

    private void start(final JSCallback callback) {
        // A random UUID names the file, so each session writes to its own cache path.
        String location = UUID.randomUUID().toString();
        mFile = new File(DownAudioUtil.getCachePath(location));
        mRecorder = new MP3Recorder(mFile);

        try {
            mRecorder.start();
        } catch (IOException e) {
            // The session ends here, so a later startRecord is taken and no timer is left.
            reset();
            callback.respond(NativeResponse.error("IOException"));
            return;
        }

        // Auto-stop after 60 * 1000 ms = 60 seconds. The Timer fires on its own thread, and stop
        // shows a dialog, so the stop runs on the main thread. The check skips it when this
        // recording was stopped (its upload may still run) or cancelled, also when a later
        // recording has started since.
        final MP3Recorder recorder = mRecorder;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecorder == recorder && recorder.isRecording()) {
                            stop(callback);
                        }
                    }
                });
            }
        }, 60 * 1000);
    }

    private void stop(final JSCallback callback) {
        // The recorder is stopped before the upload starts, so the file is complete when it is
        // read. Both upload callbacks dismiss the dialog, reset the session and answer the page,
        // so a new startRecord is accepted only after the upload ends.
        mRecorder.stop();
        mDialog.setMessage("语音上传中，请稍后...");
        mDialog.show();
        UploadMangerUtils.uploadFile(mFile.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                mDialog.dismiss();
                reset();

                callback.respond(buildResponse(file));
            }

            @Override
            public void onError() {
                mDialog.dismiss();
                reset();
                callback.respond(NativeResponse.error("upload failed!"));
            }
        });
    }

    private void cancel(JSCallback callback) {
        reset();
        callback.respond(NativeResponse.success());
    }

    /**
     * Stops the recorder if it is still running, deletes the cache file and clears both fields. It
     * reads mRecorder without a null check, so callers use it only while a session exists.
     */
    private void reset() {
        if (mRecorder.isRecording()) {
            mRecorder.stop();
        }
        if (mFile != null) {
            mFile.delete();
        }
        mFile = null;
        mRecorder = null;
    }

    /**
     * Copies nine fields of the uploaded file into the JSON data returned to the page.
     */
    private NativeResponse buildResponse(QiniuFile file) {
        JSONObject data = new JSONObject();
        JsonHelp.putObject(data, "createAt", file.createAt);
        JsonHelp.putObject(data, "url", file.url);
        JsonHelp.putObject(data, "id", file.id);
        JsonHelp.putObject(data, "key", file.key);
        JsonHelp.putObject(data, "height", file.height);
        JsonHelp.putObject(data, "width", file.width);
        JsonHelp.putObject(data, "length", file.length);
        JsonHelp.putObject(data, "type", file.type);
        JsonHelp.putObject(data, "name", file.name);

        return NativeResponse.successWithData(data);
    }
}
