/*
 * Base for create and edit screens. It wraps every subclass layout in a shared frame with a bottom
 * bar and routes attachments, voice input, @-mentions, votes, permissions and activity results
 * through one CreateDelegate. onCreate builds the delegate and a CreateHelper over it, and
 * setContentView relies on that because it attaches the bottom bar to the delegate. The helper
 * reports upload progress and failures through overridable hooks and calls submitRequest once
 * uploads finish; submitRequest runs the request from getApi when the network is up. Voice results
 * go in at the cursor of the focused EditText, or else the one from getInputEditText. Typing '@'
 * in a bound field opens user selection, and onAtUsers splices in the resulting mention text.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.BottomBarView;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.CreateDelegateHelper;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.qiyu.wbg.ContextUtil;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * The image, file and vote change callbacks from DataChangeListener are empty here, for subclasses
 * to override.
 */
public class BaseCreateActivity extends BaseActivity implements CreateDelegate.DataChangeListener {
    protected CreateDelegate createDelegate;
    protected CreateDelegateHelper createHelper;
    /**
     * The field that receives mention text. It is set by bindEditText and must be non-null by the
     * time onAtUsers runs.
     */
    protected TextView currentEditText;

    /**
     * Subclasses return the request to send after uploads finish; the base returns null.
     */
    protected RequestBuilder getApi() {
        return null;
    }

    private void submitRequest(){
        // Sends only when connected and pendingFlag is unset. In every other case, including when
        // pendingFlag is set, the network-unavailable toast is shown.
        if (NetworkUtils.isNetworkConnected() && !pendingFlag) {
            RequestBuilder request = getApi();
            PelvaraRestClient.execute(request);
        } else {
            Toast.makeText(BaseCreateActivity.this,
                    R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fallback target for voice input when no EditText has focus.
     */
    protected EditText getInputEditText() {
        return null;
    }

    protected void onFilesAttached(List<CommonFileModel> attachmentList, int task) {

    }

    protected void onHelperIndexChanged(int index) {

    }

    /**
     * Inner, non-static class, so its callbacks can reach this activity's submitRequest and hook
     * methods.
     */
    class CreateHelper extends CreateDelegateHelper {

        public CreateHelper(CreateDelegate delegate) {
            super(delegate);
        }

        @Override
        public void onUploadFinished() {
            submitRequest();
        }

        @Override
        public void setProgress(int mProgress) {
            onHelperIndexChanged(mProgress);
        }

        @Override
        public void onFilesFailed(List<CommonFileModel> attachments, int task) {
            onFilesAttached(attachments, task);
        }

        @Override
        public void onBeforeUpload(UploadMangerUtils.IUploadQueue queue) {
            onUploadQueueAdded(queue);
        }

        @Override
        public void onQueueCreated(UploadMangerUtils.IUploadQueue queue) {
            onUploadQueueRemoved(queue);
        }
    }

    protected void onUploadQueueRemoved(UploadMangerUtils.IUploadQueue queue) {

    }

    protected void onUploadQueueAdded(UploadMangerUtils.IUploadQueue queue) {

    }

    public static final String INTENT_RELATED = "intent_related";
    protected boolean editable;
    protected int sourceType;
    protected BottomBarView bottomBar;
    protected BasicDetailModel.ElementsObject elementsObject;
    private RelativeLayout rootView;
    protected boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On KitKat and later the navigation bar is made translucent; onStart then sets
        // fitsSystemWindows on the root so content is padded clear of the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The delegate and helper must exist before setContentView, which attaches the bottom bar
        // to createDelegate. Subclasses should therefore call setContentView only after
        // super.onCreate.
        createDelegate = new CreateDelegate(this);
        createHelper = new CreateHelper(createDelegate);
        createDelegate.setDataChangeListener(this);
        createDelegate.setVoiceCallback(new VoiceDelegate.OnVoiceCallback() {
            @Override
            public void onResult(String result) {
                // Empty results are dropped. Text is inserted at the selection start, without
                // replacing any selected range.
                if (!TextUtils.isEmpty(result)) {
                    EditText edit = getFocusedEditText();
                    if (edit == null) {
                        edit = getInputEditText();
                    }
                    if (edit != null) {
                        int index = edit.getSelectionStart();
                        edit.getText().insert(index, result);
                    }
                }
            }
        });

        // Only the four screens listed in needsBlacklistCheck make this request, and its result
        // arrives asynchronously.
        if (needsBlacklistCheck()) {
            checkBlacklist();
        }

        elementsObject = new BasicDetailModel.ElementsObject();
        Intent intent = getIntent();
        // A non-empty votingId extra pre-attaches that vote, with votingTitle as its title.
        if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("votingId"))){
            VoteModel voteModel = new VoteModel(intent.getStringExtra("votingId"), intent.getStringExtra("votingTitle"));
            createDelegate.addVote(voteModel);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The first child of the content frame is the root of activity_base_create, since
        // setContentView always installs that layout.
        ViewGroup content = (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        View rootView = content.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        createDelegate.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        createDelegate.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        createDelegate.handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.activity_base_create);
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        bottomBar = (BottomBarView) findViewById(R.id.bottom_bar);
        ViewGroup container = (LinearLayout) findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        container.addView(inflater.inflate(layoutResID, null));
        bottomBar.attachTo(createDelegate);
    }

    protected void setRootBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    protected boolean needsBlacklistCheck() {
        // Chosen by instanceof, so these four classes and their subclasses run the check.
        return this instanceof ReportCreateActivity ||
               this instanceof TaskActivity ||
               this instanceof ODAttendanceActivity ||
               this instanceof ShareActivity;
    }

    private void checkBlacklist() {
        // Queries the current user's id. The flag is true only when data is present and its result
        // is true; with no failure handler, a failed request leaves the delegate unchanged.
        PelvaraRestClient.get(this,
                "contacts/blacklist/exist/" + Account.getInstance().getUserId(), null,
                new WbgResponseCallback<WbgResponse<BlackListResult>>() {
                    @Override
                    public void onSuccess(WbgResponse<BlackListResult> response) {
                        boolean flag = response.data != null && response.data.exists;
                        applyBlacklistState(flag);
                    }
                }
        );
    }

    public static class BlackListResult {
        /**
         * Maps the JSON field "result" onto exists.
         */
        @SerializedName("result")
        public boolean exists;
    }

    protected void applyBlacklistState(boolean flag) {
        createDelegate.setExcludeCurrentUser(flag);
    }

    @Nullable
    protected EditText getFocusedEditText() {
        // Returns the focused view only if it is an EditText, otherwise null.
        View view = getCurrentFocus();
        if (view instanceof EditText) {
            return (EditText) view;
        }
        return null;
    }

    protected void enableDelegate(){
        createDelegate.setUseSystemCamera(true);
    }

    protected void notifyHelperState(boolean isRequest, int task){
        createHelper.uploadImages(isRequest, task);
    }

    protected void bindEditText(View textView) {
        // The view is stored whatever its type, but only an EditText gets the watcher. The watcher
        // opens user selection when exactly one character is typed and that character is '@'.
        // Pasting text that contains '@' changes more than one character, so it does not trigger
        // selection.
        currentEditText = (TextView) textView;
        if (currentEditText instanceof EditText) {
            ((EditText) currentEditText).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 1 && s.charAt(start) == '@') {
                        createDelegate.selectAtUsers();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    protected void setBusy(boolean busy){
        this.busy = busy;
    }

    protected boolean isBusy(){
        return busy;
    }

    public String getAtText(List<Contact> users) {
        // Example: users A and B give notify_prefix+"A"+blank+notify_prefix+"B"+blank. An empty
        // list gives "" and nothing is inserted.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            sb.append(getString(R.string.notify_prefix));
            sb.append(users.get(i).getFullName());
            sb.append(getString(R.string.blank));
        }
        return sb.toString();
    }

    @Override
    public void onImagesChange() {

    }

    @Override
    public void onFilesChange() {

    }

    @Override
    public void onVoteChange() {

    }

    @Override
    public void onAtUsers(List<Contact> users) {
        // 最简单的@字符串拼接方法
        Editable editable = currentEditText.getEditableText();
        String atText = getAtText(users);

        if (!TextUtils.isEmpty(atText)) {
            // Example: text "hi @" with the cursor at 4 has its '@' at 3 deleted. The mention is
            // then inserted at 3, so the typed '@' is replaced rather than doubled.
            int index = currentEditText.getSelectionStart();
            if (index > 0) {
                // 去掉之前输入的@字符
                if (editable.charAt(index - 1) == '@') {
                    editable.delete(index - 1, index);
                    index --;
                }
            }
            editable.insert(index, atText);
        }
    }

    @Override
    public void onBackPressed() {
        // Dismisses the helper's dialog before the default back handling.
        createHelper.cancelDialogIfShowing();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Both finish paths use the push_right_out exit animation with no enter animation.
        overridePendingTransition(0, ContextUtil.getAnimId("push_right_out"));

    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, ContextUtil.getAnimId("push_right_out"));
    }
}
