/*
 * Routes the results that child screens of the network disk return to their host activity. It
 * branches first on resultCode and then on requestCode. Some pairs are handed to the listener with
 * a fixed action code, or with the list of checked files. Other pairs end the host activity with a
 * new result so the outcome travels one more screen up. Pairs that match no branch do nothing.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 网络硬盘页面回调公共处理类
 */
public class DiskOnActivityResult {

    private Activity activity;
    private OnActivityResultListener listener;

    /**
     * The context is cast to Activity, so callers must pass an Activity or construction throws
     * ClassCastException. The listener may be null, because every call to it below is guarded.
     */
    public DiskOnActivityResult(Context context, OnActivityResultListener listener) {
        this.activity = (Activity) context;
        this.listener = listener;
    }

    /**
     * Each branch maps a request code to the action code the listener receives. For example,
     * request 301 with RESULT_OK calls onActionSuccess(data, 806), and request 303 calls it with
     * 807.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        PelvaraLog.error("onActivityResult", "requestCode:" + requestCode + "resultCode" + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 201) {
                    if (listener != null) {
                        listener.onActionSuccess(data, 800);
                    }
                } else if (requestCode == 301 || requestCode == 303) {
                    if (listener != null) {
                        if (requestCode == 301) {
                            listener.onActionSuccess(data, 806);
                        } else {
                            listener.onActionSuccess(data, 807);
                        }
                    }
                } else if (requestCode == 304 || requestCode == 302) {
                    // For requests 302, 304 and 306 the host finishes with RESULT_OK and an empty
                    // intent, so the child's data is not passed on.
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if (requestCode == 306) {
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if (requestCode == 206) {
                    if (listener != null) {
                        listener.onActionSuccess(data, 808);
                    }
                } else if (requestCode == 205) {
                    if (listener != null) {
                        listener.onActionSuccess(data, 800);
                    }
                } else if (requestCode == 209) {
                    // The checked-file list is copied into a fresh intent under the same key, so
                    // the screen that started the host receives the selection when the host
                    // finishes.
                    Intent intent = new Intent();
                    intent.putExtra("on_result_checked_file_list", data.getSerializableExtra("on_result_checked_file_list"));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if (requestCode == 204) {
                    if (listener != null) {
                        listener.onActionSuccess(data, 805);
                    }
                } else if (requestCode == 210) {
                    // The unchecked cast trusts the child to have stored a List<CommonFileModel>
                    // under this key. If the extra is absent, null reaches the listener.
                    List<CommonFileModel> modelList = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (listener != null) {
                        listener.chooseMiddleFileCancel(modelList);
                    }
                }
                break;
            // A 207 result is relayed upward unchanged only when it answers request 301; other
            // requests with 207 are ignored.
            case 207:
                if (requestCode == 301) {
                    Intent intent = new Intent();
                    activity.setResult(207, intent);
                    activity.finish();
                }
                break;
            // For request 209 the 211 result is relayed with the list. For request 210 it reaches
            // the listener exactly as a RESULT_OK would.
            case 211:
                if (requestCode == 209) {
                    Intent intent = new Intent();
                    intent.putExtra("on_result_checked_file_list", data.getSerializableExtra("on_result_checked_file_list"));
                    activity.setResult(211, intent);
                    activity.finish();
                } else if (requestCode == 210) {
                    List<CommonFileModel> commonFileModels = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (listener != null) {
                        listener.chooseMiddleFileCancel(commonFileModels);
                    }
                }
                break;
            // Only request 209 is acted on for a 212 result; the list goes to the listener rather
            // than being relayed.
            case 212:
                if (requestCode == 209) {
                    List<CommonFileModel> commonFileModels = (List<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                    if (listener != null) {
                        listener.chooseMiddleFileCancel(commonFileModels);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * onActionSuccess gets the child's raw result intent together with the action code chosen
     * above. chooseMiddleFileCancel gets only the list extracted from the intent.
     */
    public interface OnActivityResultListener {
        void onActionSuccess(Intent data, int actionCode);
        void chooseMiddleFileCancel(List<CommonFileModel> commonFileModels);
    }
}
