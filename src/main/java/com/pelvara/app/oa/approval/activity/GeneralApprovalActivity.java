/*
 * The approval type, an optional pre-filled form and an optional record id travel in the start
 * Intent. onCreate either shows the given form at once or fetches it by type. The submit menu item
 * runs the form's checks. send then builds its request through buildSendRequest, which subclasses
 * may override. onSent refreshes the lists over EventBus and opens the detail. The submitting flag
 * is set in send and cleared in onFinish, so a second tap cannot send the form twice while a
 * request is in flight.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IFormSubmitListener;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Fills in and sends an approval of one type ({@code gct://approve/createbytype?type=...}): the
 * form is built from the type's elements ("options/{type}?depth=4"), or from a model already
 * filled (a copy, a draft, an edit of one's own approval). Sending checks the fields, uploads the
 * pictures and files, then POSTs the form to "{type}" (PUT "{type}/{id}" when editing) and opens
 * the approval's detail.
 */
public class GeneralApprovalActivity extends BaseActivity {

    /**
     * These are the extra keys the nav methods write. onCreate also accepts a plain "type" extra
     * when EXTRA_TYPE is absent.
     */
    protected static final String EXTRA_TYPE = "_type";
    protected static final String EXTRA_OPTIONS = "_options";
    protected static final String EXTRA_RECORD_ID = "_record_id";

    protected BaseForm form;
    protected String type;
    /** Set when an existing approval is edited. */
    protected String recordId;
    /**
     * True from the start of send until its callback's onFinish; submit returns early while it is
     * set.
     */
    private boolean submitting;
    private final Gson gson = Convert.getGson();

    /** A new approval of the type, e.g. "vacate". */
    public static void navGeneralApprovalActivity(Context context, String type) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    /** A new approval from a form already filled in. */
    public static void navGeneralApprovalActivity(Context context, ApprovalOptionsModel model) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(EXTRA_TYPE, model.getType());
        intent.putExtra(EXTRA_OPTIONS, model);
        context.startActivity(intent);
    }

    /** Edits an existing approval of one's own. */
    public static void navGeneralApprovalActivity(Context context, ApprovalDetailModel model) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        // putDetail supplies the type and the first category as the form. The record id makes
        // buildSendRequest choose PUT instead of POST.
        putDetail(intent, model);
        intent.putExtra(EXTRA_RECORD_ID, model.getId());
        context.startActivity(intent);
    }

    /** A new approval with the values of an existing one. */
    public static void copyApprovalActivity(Activity activity, ApprovalDetailModel model) {
        Intent intent = new Intent(activity, GeneralApprovalActivity.class);
        putDetail(intent, model);
        // No record id is passed, so the copy is sent as a new approval with POST.
        activity.startActivity(intent);
    }

    protected static void putDetail(Intent intent, ApprovalDetailModel model) {
        intent.putExtra(EXTRA_TYPE, model.type);
        // Only the first category becomes the form. With no categories, onCreate falls back to
        // fetching the empty form for model.type.
        if (model.categories != null && !model.categories.isEmpty()) {
            intent.putExtra(EXTRA_OPTIONS, model.categories.get(0));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_approval_layout);
        initToolbar();
        form = new BaseForm(this);
        ((ViewGroup) findViewById(R.id.container)).addView(form,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_TYPE);
        if (TextUtils.isEmpty(type)) {
            type = intent.getStringExtra("type");
        }
        recordId = intent.getStringExtra(EXTRA_RECORD_ID);
        ApprovalOptionsModel options = (ApprovalOptionsModel) intent.getSerializableExtra(EXTRA_OPTIONS);
        // A supplied form wins over the type: when both are set, no request is made and the form
        // is shown as given.
        if (options != null) {
            showForm(options);
        } else if (!TextUtils.isEmpty(type)) {
            loadForm(type);
        } else {
            showToast("审批类型为空");
            finish();
        }
    }

    public BaseForm getForm() {
        return form;
    }

    private void showForm(ApprovalOptionsModel options) {
        // A type passed in is kept. Only an empty one is taken from the form, so the send path is
        // known before submit.
        if (TextUtils.isEmpty(type)) {
            type = options.getType();
        }
        setTitle(options.getName());
        form.onCreate(options, true);
    }

    /** The elements of the type's form. */
    private void loadForm(String type) {
        showDialog();
        // For example, type "vacate" gives the path "options/vacate?depth=4". The dialog shown
        // just before is closed in onFinish.
        new GetRequest(String.format("options/%s?depth=4", type)).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                        // A missing response or missing data closes the screen, because no form
                        // can be shown without its elements.
                        if (response == null || response.data == null) {
                            showToast("审批表单不存在");
                            finish();
                            return;
                        }
                        showForm(response.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        showToast(TextUtils.isEmpty(message) ? "加载失败" : message);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, "提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        // Nothing happens while a send is in flight, or while the form has no options yet, for
        // example while loadForm is still waiting.
        if (submitting || form.getFormOptions() == null) {
            return;
        }
        form.submit(new IFormSubmitListener<FormDataModel>() {
            @Override
            public void onSubmit(Map<String, ApprovalOptionsModel> list, FormDataModel data) {
                // The list of checked fields is ignored here; only the assembled data is sent.
                send(data);
            }
        }, true);
    }

    /** The path the filled form is sent to, and whether it replaces the approval (PUT). */
    protected BaseBodyRequest<?> buildSendRequest() {
        // For example, type "vacate" with recordId "42" gives PUT "vacate/42". With no record id,
        // the same form is POSTed to "vacate".
        if (!TextUtils.isEmpty(recordId)) {
            return new PutRequest(String.format("%s/%s", type, recordId));
        }
        return new PostRequest(type);
    }

    protected void send(FormDataModel data) {
        // submitting is set before the request is built, so a second submit cannot start another
        // request.
        submitting = true;
        showDialog();
        buildSendRequest().setJsonBody(gson.toJson(data)).setTag(this)
                .enqueue(new WbgResponseCallback<WbgResponse<ApprovalDetailModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ApprovalDetailModel> response) {
                        // A null response still counts as success. onSent shows the toast and
                        // finishes, but opens no detail.
                        onSent(response == null ? null : response.data);
                    }

                    @Override
                    public void onError(String code, String message) {
                        // On error the screen stays open with the filled form, so the user can
                        // send again once onFinish clears submitting.
                        showToast(TextUtils.isEmpty(message) ? "提交失败" : message);
                    }

                    @Override
                    public void onFinish() {
                        submitting = false;
                        dismissDialog();
                    }
                });
    }

    /** The approval was saved: the lists reload and its detail opens. */
    protected void onSent(ApprovalDetailModel detail) {
        showToast("提交成功");
        // The refresh event is posted before the screen closes, so lists subscribed to StatusEvent
        // reload.
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
        if (detail != null && !TextUtils.isEmpty(detail.getId())) {
            // The response may leave type empty. The type this screen sent to is used instead, so
            // the detail screen gets a kind to load.
            if (TextUtils.isEmpty(detail.type)) {
                detail.type = type;
            }
            ApprovalDetailActivity.navApprovalDetailActivity(this, detail.getId(), detail.type);
        }
        // The screen finishes whether or not a detail could be opened.
        finish();
    }

    @Override
    protected void onDestroy() {
        // form.onDestroy lets the form release what it holds. The null check covers a destroy that
        // comes before onCreate reached new BaseForm.
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }
}
