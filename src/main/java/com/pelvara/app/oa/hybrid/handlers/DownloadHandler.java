/*
 * Downloads a file for the page. It checks that a url is present, copies an optional header object
 * into a string map, wraps both in a DownloadFile and queues it with DownloadService. The same JS
 * callback is then answered several times: status 0 with the progress on each progress change,
 * status 1 with the file path on success, or an error on failure. The page must tell these replies
 * apart by their status field.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.widget.Toast;

import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.hybrid.JsHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@JsHandler
public class DownloadHandler extends BaseHandler<JSONObject> {

    public DownloadHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    @Override
    public void handle(WBGWebView view, JSONObject params, JSCallback callback, String api) {
        // The url is checked first, so a missing url gives a clear error instead of a
        // JSONException from getString.
        if (!params.has("url")) {
            callback.respond(NativeResponse.error("you must set url!"));
            return;
        }
        try {
            String url = params.getString("url");
            Map<String, String> header = new HashMap<>();
            if (params.has("header")) {
                JSONObject headerData = params.getJSONObject("header");
                if (headerData != null) {
                    // org.json returns an untyped Iterator from keys(), hence the cast. A value
                    // that getString cannot read drops into the outer catch and is answered with
                    // an error.
                    Iterator iterator = headerData.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        header.put(key, headerData.getString(key));
                    }
                }
            }
            // Only the url and the header map carry request data into the DownloadFile.
            DownloadFile downloadFile = new DownloadFile(url, null, null, 0, header);
            DownloadService.enqueue(mActivity, downloadFile, new IDownloadListener() {
                @Override
                public void onDownloadProgressChange(double progress) {
                    // A JSONException here is only logged, and the object is still sent, possibly
                    // without its fields.
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put("status", 0);
                        respObj.put("progress", progress);
                    } catch (JSONException e) {
                        PelvaraLog.error(TAG, e.toString());
                    }
                    callback.respond(NativeResponse.successWithData(respObj));
                }

                @Override
                public void onDownloadSuccess(File file) {
                    // Besides the callback reply, a long toast shows the saved path to the user.
                    Toast.makeText(mActivity, "下载到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    JSONObject respObj = new JSONObject();
                    try {
                        respObj.put("status", 1);
                        respObj.put("filePath", file.getAbsoluteFile());
                    } catch (JSONException e) {
                        PelvaraLog.error(TAG, e.toString());
                    }
                    callback.respond(NativeResponse.successWithData(respObj));
                }

                @Override
                public void onDownloadFailure() {
                    // The user sees a toast and the page gets an error reply; no file or reason is
                    // passed along.
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_LONG).show();
                    callback.respond(NativeResponse.error("download failed"));
                }
            });

        } catch (JSONException e) {
            // This is reached when the url or a header value cannot be read. The exception text
            // goes back to the page as the error.
            PelvaraLog.error(TAG, e.toString());
            callback.respond(NativeResponse.error(e.toString()));
        }
    }
}
