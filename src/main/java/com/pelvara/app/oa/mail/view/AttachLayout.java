/*
 * Shows a mail's attachments as a vertical list of rows, one per file. addAttachFile uploads a
 * local file or links an online-disk file. Each row's right-hand icon first cancels the request;
 * after success it also deletes the server copy, and after failure it just removes the row.
 * uploadingCnt and uploadingFailed track those uploads so isUploadFinished and isAllUploadSucceed
 * can be checked before sending. addRemoteAttach adds rows for attachments that already exist, and
 * setFileDownloaded turns a finished download row into an open action.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.mail.activity.AttachDownloadActivity;
import com.pelvara.app.oa.mail.callback.AttachUploadListener;
import com.pelvara.app.oa.mail.model.UploadAttachResult;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachLayout extends LinearLayout {

    private final String downloadDir = SDCardUtils.downloadFileDir;
    LayoutInflater mInflater;
    /**
     * Uploads in flight: raised when a request starts and lowered on its success, failure or
     * cancel.
     */
    int uploadingCnt = 0;
    /**
     * Rows whose upload failed and are still shown; lowered, never below zero, when such a row is
     * removed.
     */
    int uploadingFailed = 0;
    /**
     * Rows created by addAttachFile, keyed by file model; rows from addRemoteAttach are not kept
     * here. Failure callbacks check this map so a cancelled upload is not counted a second time.
     */
    Map<CommonFileModel, View> items = new HashMap<>();
    AttachUploadListener mListener;

    public AttachLayout(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
    }

    public void setUploadListener(AttachUploadListener listener) {
        this.mListener = listener;
    }

    /**
     * The row enters items and the view only after its upload has been started. If the online-disk
     * request body cannot be built, nothing is added and no count changes.
     */
    public void addAttachFile(final CommonFileModel fileModel) {
        final View itemView = mInflater.inflate(R.layout.mail_attach_layout, this, false);
        ImageView attachType = (ImageView)itemView.findViewById(R.id.iv_attach_type);
        TextView attachName = (TextView) itemView.findViewById(R.id.tv_attach_name);
        TextView attachSize = (TextView) itemView.findViewById(R.id.tv_attach_size);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_attach_downloading);
        final ImageView deleteIv = (ImageView)itemView.findViewById(R.id.iv_attach_right);
        deleteIv.setVisibility(View.VISIBLE);

        attachName.setText(fileModel.name);
        attachType.setImageResource(FileUtils.getFileIcon(fileModel.name));
        attachSize.setText(FileUtils.formatSizeWhole(com.pelvara.lib.sdk.utils.StringUtils.toLong(fileModel.length)));


        progressBar.setVisibility(View.VISIBLE);

        // Initial handler while uploading: cancels the request by the same tag used to send it and
        // undoes the in-flight count. Success and failure both replace this handler.
        deleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PelvaraLog.error("--->>","cancel upload");
                PelvaraRestClient.cancelRequests(getHashCode(fileModel));
                uploadingCnt--;
                items.remove(fileModel);
                removeView(itemView);
                if (mListener != null) {
                    mListener.onUploadProgress(fileModel);
                }
            }
        });

        if (fileModel.isLocalFile()) {
            uploadLocalFile(fileModel, itemView);
        } else {
            if (!uploadNetFile(fileModel, itemView)) {
                return;
            }
        }

        // Every row after the first shows its divider line.
        if(getChildCount()>0) {
            View divider = itemView.findViewById(R.id.divider_line);
            divider.setVisibility(View.VISIBLE);
        }
        items.put(fileModel, itemView);
        addView(itemView);

    }

    /**
     * Sends the file to attachments.do tagged with getHashCode, so the cancel handler in
     * addAttachFile can find it.
     */
    private void uploadLocalFile(final CommonFileModel fileModel, final View itemView) {
        final File localFile = new File(fileModel.getPath());
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_attach_downloading);
        final ImageView deleteIv = (ImageView)itemView.findViewById(R.id.iv_attach_right);

        // Counted before the request is sent, so isUploadFinished is false from now until a
        // callback or cancel lowers it.
        uploadingCnt++;
        PelvaraRestClient.upload(getContext(), getHashCode(fileModel), MailNet.buildUrl("action/attach/attachments.do"), MailNet.getAuthParams(), localFile, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onObject(String tag, JSONObject result) {
                super.onObject(tag, result);

                uploadingCnt--;
                progressBar.setVisibility(View.GONE);
                // The server reply carries attachFileName and attachFileId. They are reported to
                // the listener and kept on the row tag as an UploadAttachResult.Item.
                final String attachFileName = JSONUtils.getString(result, "attachFileName");
                final String attachFileId = JSONUtils.getString(result, "attachFileId");
                if (mListener != null) {
                    mListener.onUploadError(attachFileName, attachFileId);
                }

                UploadAttachResult.Item item = new UploadAttachResult.Item();
                item.attachFileName = attachFileName;;
                item.attachFileId = attachFileId;
                itemView.setTag(item);

                // After success, removing the row also asks the server to delete the uploaded copy
                // and reports the local file's length to the listener.
                deleteIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        items.remove(fileModel);
                        removeView(itemView);
                        delAttachFormNet(attachFileId, attachFileName);
                        if (mListener != null) {
                            mListener.onUploadSuccess(fileModel, attachFileName, attachFileId, localFile.length());
                        }
                    }
                });
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errCode, String errMessage, String oriJson) {
                // A row already removed by cancel has had its count undone, so a late failure is
                // ignored.
                if (!items.containsKey(fileModel)) {
                    return;
                }
                uploadingCnt--;
                uploadingFailed++;
                if (mListener != null) {
                    mListener.onUploadStart(fileModel);
                }

                // The failure text reuses the row's download label.
                TextView downloadTv = (TextView) itemView.findViewById(R.id.tv_attach_download);
                progressBar.setVisibility(View.GONE);
                downloadTv.setText("上传失败");
                downloadTv.setTextColor(Color.RED);

                // A failed row has nothing on the server, so removing it only drops the view and
                // the failure count.
                deleteIv.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        items.remove(fileModel);
                        removeView(itemView);
                        uploadingFailed--;
                        if (uploadingFailed < 0) {
                            uploadingFailed = 0;
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to attach a file from online disk by URL instead of uploading bytes. Returns
     * false, before any count changes, if the JSON body cannot be built.
     */
    private boolean uploadNetFile(final CommonFileModel fileModel, final View itemView) {
        // Body shape: {"files":[{"fileUrl":url,"fileName":name}]}.
        JSONObject json = new JSONObject();
        try {
            JSONArray files = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("fileUrl", fileModel.url);
            object.put("fileName", fileModel.name);
            files.put(object);
            json.put("files", files);
        } catch (JSONException e) {
            return false;
        }
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_attach_downloading);
        final ImageView deleteIv = (ImageView)itemView.findViewById(R.id.iv_attach_right);

        uploadingCnt++;
        ((PostRequest) PelvaraRestClient.postRequest(MailNet.buildUrl("action/attach/onlineDiskAttach.do"))
                .setTag(getHashCode(fileModel)))
                .addParams(MailNet.getAuthParams())
                .setJsonBody(json.toString())
                .enqueue(new WbgResponseCallback<WbgResponse<UploadAttachResult>>() {

                    @Override
                    public void onSuccess(WbgResponse<UploadAttachResult> result) {
                        super.onSuccess(result);
                        // A reply without at least one file goes through onError, so it counts as
                        // a failed upload; only the first file is used.
                        if (result.data == null || result.data.files == null || result.data.files.isEmpty()) {
                            onError("", "");
                            return;
                        }
                        // The returned item is kept as the row tag and reported to the listener,
                        // as for a local upload; removal then reports fileModel.length() as the
                        // size.
                        final UploadAttachResult.Item item = result.data.files.get(0);
                        uploadingCnt--;
                        progressBar.setVisibility(View.GONE);

                        itemView.setTag(item);
                        if (mListener != null) {
                            mListener.onUploadError(item.attachFileName, item.attachFileId);
                        }

                        deleteIv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                items.remove(fileModel);
                                removeView(itemView);
                                delAttachFormNet(item.attachFileId, item.attachFileName);
                                if (mListener != null) {
                                    mListener.onUploadSuccess(fileModel, item.attachFileName, item.attachFileId, fileModel.length());
                                }
                            }
                        });
                    }

                    // Same handling as the local upload failure: ignored once the row is gone,
                    // otherwise counted, marked in red and given a delete that only removes the
                    // row.
                    @Override
                    public void onError(String errCode, String errMessage) {
                        if (!items.containsKey(fileModel)) {
                            return;
                        }
                        uploadingCnt--;
                        uploadingFailed++;
                        if (mListener != null) {
                            mListener.onUploadStart(fileModel);
                        }
                        TextView downloadTv = (TextView) itemView.findViewById(R.id.tv_attach_download);
                        progressBar.setVisibility(View.GONE);
                        downloadTv.setText("上传失败");
                        downloadTv.setTextColor(Color.RED);

                        deleteIv.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                items.remove(fileModel);
                                removeView(itemView);
                                uploadingFailed--;
                                if (uploadingFailed < 0) {
                                    uploadingFailed = 0;
                                }
                            }
                        });

                    }
                });
        return true;
    }

    /**
     * Removes a row by clicking its right-hand icon, so the handler in force at that moment
     * decides whether the upload is cancelled or the server copy deleted. fileModel must still be
     * in items, since items.get would otherwise return null.
     */
    public void removeAttach(CommonFileModel fileModel) {
        items.get(fileModel).findViewById(R.id.iv_attach_right).performClick();
    }

    /**
     * Request tag for one file's upload; two models with the same hashCode would share it.
     */
    private String getHashCode(CommonFileModel fileModel) {
        return "upload.hash." + fileModel.hashCode();
    }

    /**
     * Rows added here are not tracked in items and do not touch the upload counters. With isUpload
     * the row can be deleted from the server and url is not used; otherwise it becomes a download
     * entry.
     */
    public void addRemoteAttach(final String name, final String id, final long size, String url, boolean isUpload) {
        final View item = mInflater.inflate(R.layout.mail_attach_layout, this, false);
        ImageView attachType = (ImageView)item.findViewById(R.id.iv_attach_type);
        TextView attachName = (TextView) item.findViewById(R.id.tv_attach_name);
        TextView attachSize = (TextView) item.findViewById(R.id.tv_attach_size);

        attachName.setText(name);
        attachType.setImageResource(FileUtils.getFileIcon(name));
        attachSize.setText(FileUtils.formatSize(size));

        TextView downloadTv = (TextView) item.findViewById(R.id.tv_attach_download);
        final ImageView deleteIv = (ImageView)item.findViewById(R.id.iv_attach_right);
        if (isUpload) {
            deleteIv.setVisibility(View.VISIBLE);
            downloadTv.setVisibility(View.GONE);

            deleteIv.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    removeView(item);
                    delAttachFormNet(id, name);
                    if (mListener != null) {
                        mListener.onUploadSuccess(null, name, id, size);
                    }
                }
            });

        } else {
            // The row tag holds the DownloadFile so setFileDownloaded can later find the row by
            // its path.
            final DownloadFile file = new DownloadFile(url, name, downloadDir, size);
            HashMap<String, String> header = new HashMap<>();
            // The download sends the current mail session cookie, taken for the mail base URL.
            String cookie = PelvaraRestClient.getCookieHeader(MailNet.getBaseUrl());
            header.put("Cookie", cookie);
            file.setHeader(header);
            item.setTag(file);

            downloadTv.setText(R.string.mail_download);
            downloadTv.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    AttachDownloadActivity.actionStartForResult(getContext(), file, true);
                }
            });
        }

        if(getChildCount()>0) {
            View divider = item.findViewById(R.id.divider_line);
            divider.setVisibility(View.VISIBLE);
        }
        addView(item);
        PelvaraLog.error("--attach-->", getChildCount() + "");
    }

    /**
     * Sends a GET to delAttachment.do with the auth parameters plus id and name; the reply is not
     * read.
     */
    public void delAttachFormNet(String id, String name) {
        Map<String, String> params = MailNet.getAuthParams();
        params.put("attachFileId", id);
        params.put("attachFileName", name);
        PelvaraRestClient.get(getContext(), MailNet.buildUrl("action/attach/delAttachment.do"), params, new MailHttpCallBack() {
            @Override
            public void onMailResult(String tag, JSONObject results, JSONArray rawArray, String rawResults) {

            }
        });
    }

    /**
     * Only the views are removed; items and both counters keep their values.
     */
    public void clearAttach() {
        removeAllViews();
    }

    /**
     * True when no upload is in flight, including when none was ever started.
     */
    public boolean isUploadFinished() {
        return uploadingCnt <= 0;
    }

    public boolean isAllUploadSucceed() {
        return uploadingFailed <= 0;
    }

    /**
     * Looks only at rows tagged with a DownloadFile; filePath must be non-null, since equals is
     * called on it.
     */
    public void setFileDownloaded(String filePath) {

        for (int i=0; i<getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view.getTag() != null && view.getTag() instanceof DownloadFile) {
                final DownloadFile file = (DownloadFile) view.getTag();
                // The matching row hides its download text and shows the open icon. A tap on the
                // whole row then opens the file in AttachDownloadActivity with false instead of
                // true.
                if (filePath.equals(file.getPath())) {
                    view.findViewById(R.id.tv_attach_download).setVisibility(View.INVISIBLE);
                    ImageView rightIv = (ImageView)view.findViewById(R.id.iv_attach_right);
                    rightIv.setImageResource(R.drawable.mail_icon_open);
                    rightIv.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            AttachDownloadActivity.actionStartForResult(getContext(), file, false);
                        }
                    });
                }
            }
        }
    }
}
