/*
 * Runs the collect and delete actions for a detail screen hosted by the given Activity, keyed by
 * an integer type code. Types 101, 104, 105 and 106 can be collected; these and also 103 and 602
 * map to a REST path and a display name, so they can be deleted. Deleting first asks in a
 * confirmation dialog, then sends a DELETE request. On success it clears the locally cached
 * detail, ends the Activity with result 10002, and notifies other screens through a local
 * broadcast and an EventBus DeleteEvent.
 */
package com.pelvara.app.oa.outdoor;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.core.db.ActivitiesDetailManager;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;

import de.greenrobot.event.EventBus;

public class DetailControl {
    private Activity activity;

    public DetailControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing for a null activity or detail, or for a type outside 101, 104, 105 and 106.
     */
    public void collect(BasicDetailModel detail, int type, View anchorView) {
        if (null == activity || null == detail) {
            return;
        }
        switch (type) {
            case 101:
            case 104:
            case 105:
                CollectionUtil.collectRAP(activity, anchorView, String.valueOf(type), detail.id, detail.createdById, detail.title, detail.content, detail.attachments, detail.newAttachments);
                break;
            case 106:
                // Type 106 requires detail to be an OutdoorDetail, otherwise these casts throw
                // ClassCastException; endAt is sent as its decimal string.
                CollectionUtil.collectOutdoor(activity, anchorView, detail.id, detail.createdById, detail.title, ((OutdoorDetail) detail).place,
                        ((OutdoorDetail) detail).poi, ((OutdoorDetail) detail).endAt + "", detail.attachments, detail.newAttachments);
                break;
        }
    }

    /**
     * Only the positive button starts the delete; cancelling or dismissing leaves everything
     * unchanged.
     */
    public void confirmDelete(final long id, final int type) {
        new MaterialDialog.Builder(activity)
                .content(String.format(activity.getString(R.string.activity_delete_dialog), getModuleName(type)))
                .positiveText(activity.getString(R.string.confirm))
                .negativeText(activity.getString(R.string.cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        deleteItem(id, type);
                    }
                }).build().show();
    }

    private void deleteItem(final long id, final int type) {
        String module = getModulePath(type);
        // getModulePath gives null for unknown types, so no request is sent and no dialog is shown
        // for them.
        if (TextUtils.isEmpty(module)) return;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
        // For example type 101 with id 42 sends DELETE to "reports/42"; tagging with the activity
        // ties the request to that screen.
        PelvaraRestClient.deleteRequest(module + "/" + id).setTag(activity)
                .enqueue(new WbgResponseCallback<WbgResponse<String>>() {
                    @Override
                    public void onSuccess(WbgResponse<String> response) {
                        super.onSuccess(response);
                        Toast.makeText(activity, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                        // Runs before the broadcast and event are sent, so the host Activity is
                        // already finishing when other screens are told.
                        onDeleted(id, type);
                        Intent freshIntent = new Intent("com.weibangong.engineering.action.task");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(freshIntent);

                        // 事件驱动处理，改变其他页面的内容
                        DeleteEvent event = new DeleteEvent(String.valueOf(id), String.valueOf(type));
                        // The id and type are both posted as strings, in the same form onDeleted
                        // uses for the local cache key.
                        EventBus.getDefault().post(event);

                    }

                    @Override
                    public void onError(String code, String error) {
                        super.onError(code, error);
                        // The server message is shown only when it is non-empty; an empty error
                        // gives no feedback apart from the dialog closing.
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog opened in deleteItem is closed here whether the
                        // request succeeded or failed.
                        super.onFinish();
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).dismissDialog();
                        }
                    }
                });
    }

    /**
     * Public, so a caller can run the same cleanup without a request; module is the type code,
     * stored as a string.
     */
    public void onDeleted(long id, int module) {
        ActivitiesDetailManager.getInstance().deleteDetail(String.valueOf(id), String.valueOf(module));
        activity.setResult(10002);
        activity.finish();
    }

    /**
     * The path is the first URL segment for the DELETE request, and any type not listed gives
     * null.
     */
    private String getModulePath(int type) {
        String path = null;
        if (type == 101) {
            path = "reports";
        } else if (type == 104) {
            path = "announcements";
        } else if (type == 105) {
            path = "posts";
        } else if (type == 106) {
            path = "outdoor";
        } else if (type == 103) {
            path = "project/v2/tasks";
        } else if (type == 602) {
            path = "project/projects/news";
        }

        return path;
    }

    /**
     * Unknown types give an empty name, so the confirm message is formatted with an empty module
     * name.
     */
    private String getModuleName(int type) {
        String name = "";
        if (type == 101) {
            name = "汇报";
        } else if (type == 104) {
            name = "公告";
        } else if (type == 105) {
            name = "分享";
        } else if (type == 106) {
            name = "外勤";
        } else if (type == 103) {
            name = "任务";
        } else if (type == 602) {
            name = "项目动态";
        }
        return name;
    }
}
