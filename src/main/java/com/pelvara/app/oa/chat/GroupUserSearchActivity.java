/*
 * Shows one group's members and lets the owner search them and remove them, either one at a time
 * by long press or in batches through a delete mode. onCreate loads the members once into
 * groupContacts. Each text change then either rebuilds the full list or starts a background
 * SearchTask, and both paths rebuild displayedUsers from fresh UserSelectModel wrappers,
 * re-marking those already in selectedUsers. In delete mode the adapter's check boxes report back
 * through onCheck, which keeps selectedUsers, the avatar strip and the submit button in step. A
 * successful delete request ends in exitDeleteMode(true), which drops the removed contacts locally
 * and re-applies the current search.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.UserSelectModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.UserContactDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUserSearchActivity extends BaseActivity implements View.OnClickListener, OnCheckListener {

    public static final String INTENT_GROUP_ID = "_intent_group_id";
    public static final String INTENT_USER_LIST = "_intent_user_list";
    public static final String INTENT_IS_OWNER = "_intent_user_owner";
    public static final String INTENT_OWNER_ID = "_intent_owner_id";
    /**
     * Read only in onCreateOptionsMenu, where the value "11" hides the delete action.
     */
    public static final String INTENT_TARGET_TYPE = "target_type";

    private LinearLayout bottomLayout;
    private HorizontalScrollView selectedScrollView;
    private LinearLayout selectedContainer;
    private TextView submitButton;

    private GroupSearchAdapter adapter;
    private ClearEditText searchView;
    private TextWatcher searchWatcher;
    private View emptyView;
    private ListView listView;
    /**
     * Set only by enterDeleteMode and exitDeleteMode. It drives the menu title, the adapter's
     * check boxes, the long-press handler and the back key.
     */
    private boolean deleteMode = false;
    private String groupId;
    /**
     * Filled once in onCreate and shrunk only after the server confirms a batch delete.
     */
    private List<Contact> groupContacts = new ArrayList<>();  // 群成员列表
    private boolean isOwner;
    private Long ownerId;

    /**
     * Cleared and refilled rather than replaced, so it stays the same object that initViews passed
     * to the adapter.
     */
    private List<UserSelectModel> displayedUsers = new ArrayList<>();   // 显示的人的列表
    /**
     * Holds the models chosen for deletion. A long-press delete also reuses it, holding just one
     * model.
     */
    private List<UserSelectModel> selectedUsers = new ArrayList<>();

    /**
     * Holds the latest search; it is cancelled before a new one starts, so an older keyword's
     * result cannot arrive after a newer one.
     */
    private SearchTask searchTask = null;

    /**
     * Created with the activity on the main thread; it runs the delayed menu refresh and the strip
     * scroll.
     */
    private Handler handler = new Handler();

    /**
     * Starts the screen only when userList is non-empty; with an empty list the call does nothing.
     */
    public static void navGroupUserSearchActivity(Context context, String groupId, ArrayList<String> userList, boolean isOwner, Long ownerId, String targetType) {
        Intent intent = new Intent(context, GroupUserSearchActivity.class);
        if (userList.size() > 0) {
            intent.putStringArrayListExtra(INTENT_USER_LIST, userList);
            intent.putExtra(INTENT_GROUP_ID, groupId);
            intent.putExtra(INTENT_IS_OWNER, isOwner);
            intent.putExtra(INTENT_OWNER_ID, ownerId);
            intent.putExtra(INTENT_TARGET_TYPE, targetType);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the single item reads "取消" in delete
        // mode and a red "删除" otherwise.
        MenuItem menuItem = menu.findItem(R.id.next_step);
        if (deleteMode) {
            menuItem.setTitle("取消");
        } else {
            SpannableStringBuilder delete = new SpannableStringBuilder("删除");
            ForegroundColorSpan fcs = new ForegroundColorSpan(this.getResources().getColor(R.color.color_FF5757));
            // The span covers characters 0 to 2, which is the whole two-character word.
            delete.setSpan(fcs, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            menuItem.setTitle(delete);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        String targetType = getIntent().getStringExtra(INTENT_TARGET_TYPE);
        // The item is visible only to the owner, and never when the target type is "11".
        menu.findItem(R.id.next_step).setVisible(isOwner && !TextUtils.equals(targetType, "11"));
        menu.findItem(R.id.next_step).setTitle("删除");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The same item both enters and leaves delete mode, depending on the current flag.
        if (i == R.id.next_step) {
            if (deleteMode) {
                handleCancelDelete();
            } else {
                enterDeleteMode();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupuser_search_layout);
        initToolbar();
        // If the extra is missing, groupId stays null and is still passed to GroupObj.fromGroupId.
        if (getIntent().hasExtra(INTENT_GROUP_ID)) {
            groupId = getIntent().getStringExtra(INTENT_GROUP_ID);
        }
        GroupObj groupObj = GroupObj.fromGroupId(groupId);
        ArrayList<Long> members = groupObj.getMembers();
        if (members != null) {
            // Each member id is resolved through ContactDoc; ids without a valid contact are
            // skipped, so groupContacts can be shorter than the member list.
            for (long id : members) {
                Contact contact = ContactDoc.getInstance().getContact(id);
                if (Contact.isValidContact(contact)) {
                    groupContacts.add(contact);
                }
            }
        }
        if (getIntent().hasExtra(INTENT_IS_OWNER)) {
            isOwner = getIntent().getBooleanExtra(INTENT_IS_OWNER, false);
        }
        // ownerId must be read before initViews, because the adapter receives it when it is
        // constructed.
        if (getIntent().hasExtra(INTENT_OWNER_ID)) {
            ownerId = getIntent().getLongExtra(INTENT_OWNER_ID, 0);
        }
        initViews();
        // With no valid members the list is never built and the empty view shows at once.
        if(groupContacts.size() > 0){
            refreshList();
        }else{
            showEmptyView();
        }
        // refreshList already binds the long-press handler; this call covers the empty path too.
        bindItemLongClick();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.empty_view);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.selected_scroll);
        selectedContainer = (LinearLayout) findViewById(R.id.scroll_linear);
        submitButton = (TextView) findViewById(R.id.submitbtn);
        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }
        setTitle(getString(R.string.group_search_title));
        searchView = (ClearEditText) findViewById(R.id.search_view);
        searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // An empty keyword restores the full list synchronously. Any other keyword cancels the
            // running search and starts a new one. Because a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, a stale search cannot overwrite the newer list.
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    refreshList();
                } else {
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    // The task searches its own copy of groupContacts, so edits made by the
                    // activity do not touch the list it reads.
                    searchTask = new SearchTask(GroupUserSearchActivity.this, new ArrayList<>(groupContacts));
                    searchTask.execute(keyword);
                }
            }
        };
        searchView.addTextChangedListener(searchWatcher);
        // The activity itself is passed as the OnCheckListener, so check-box toggles come back to
        // onCheck.
        adapter = new GroupSearchAdapter(this, displayedUsers, this, ownerId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes displayedUsers directly, so it follows whatever list the last
                // rebuild produced.
                UserSelectModel userSelectModel = displayedUsers.get(position);
                Contact contact = userSelectModel.user;
                if (contact != null)
                    UserContactDetailActivity.runActivity(GroupUserSearchActivity.this, contact.getSId());
            }
        });
    }

    private void showEmptyView(){
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView(){
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Outside delete mode, a long press asks to delete that one member and returns true to consume
     * the event. In delete mode it returns false. Calling this again only replaces the listener.
     */
    private void bindItemLongClick(){
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!deleteMode) {
                    UserSelectModel userSelectModel = displayedUsers.get(position);
                    if(userSelectModel != null){
                        confirmDeleteSingle(userSelectModel);
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * The flag is set first so that the menu refresh shows "取消". The running search is then
     * cancelled and the watcher is re-run by hand, which rebuilds the list with the adapter
     * already in check-box mode.
     */
    private void enterDeleteMode() {
        deleteMode = true;
        invalidateOptionsMenu();
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        updateSubmitButton();
        adapter.setDeleteMode(true);
        // Feeding the current text back through the watcher re-applies the filter: an empty box
        // restores all members, otherwise a new SearchTask starts.
        searchWatcher.afterTextChanged(searchView.getEditableText());
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * isSubmit is true only from a successful deleteUsers call. In that case the deleted contacts
     * leave groupContacts before the selection is cleared and the list is rebuilt, so they
     * disappear from the results.
     */
    private void exitDeleteMode(boolean isSubmit) {
        deleteMode = false;
        handler.postDelayed(new Runnable() {    // 延迟刷新菜单
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 150);
        bottomLayout.setVisibility(View.GONE);
        if(isSubmit) {      // 批量删除成功后，移除群成员。
            for (UserSelectModel userSelectModel : selectedUsers) {
                // Contacts are matched by equals; a contact that is already absent is skipped.
                if(groupContacts.contains(userSelectModel.user)){
                    groupContacts.remove(userSelectModel.user);
                }
            }
        }
        // The selection and the avatar strip are cleared on every exit, so cancelling discards all
        // choices.
        selectedUsers.clear();
        selectedContainer.removeAllViews();
        updateSubmitButton();
        adapter.setDeleteMode(false);
        searchWatcher.afterTextChanged(searchView.getEditableText());
        adapter.notifyDataSetChanged();
        bindItemLongClick();
    }

    /**
     * Rebuilds from every member, re-marking those still in selectedUsers. contains compares by
     * equals, and each wrapper here is new, so the match depends on how UserSelectModel defines
     * equals. It always shows the list view, even if it is empty.
     */
    private void refreshList() {
        displayedUsers.clear();
        for (Contact contact : groupContacts) {
            UserSelectModel userSelectModel = new UserSelectModel(contact, false);
            if (selectedUsers.contains(userSelectModel)) {
                userSelectModel.isSelect = true;
            }
            displayedUsers.add(userSelectModel);
        }
        showListView();
        adapter.notifyDataSetChanged();
        bindItemLongClick();
    }

    /**
     * Works like refreshList but over the search result, switching to the empty view when nothing
     * matches. The long-press handler is not rebound in delete mode, where it would return false
     * anyway.
     */
    private void showSearchResults(List<Contact> datas) {
        displayedUsers.clear();
        for (Contact contact : datas) {
            UserSelectModel userSelectModel = new UserSelectModel(contact, false);
            if (selectedUsers.contains(userSelectModel)) {
                userSelectModel.isSelect = true;
            }
            displayedUsers.add(userSelectModel);
        }
        if(displayedUsers.size() > 0) {
            showListView();
        }else{
            showEmptyView();
        }
        adapter.notifyDataSetChanged();
        if(!deleteMode){
            bindItemLongClick();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.submitbtn == id) {
            confirmBatchDelete();
        }
    }

    /**
     * position indexes displayedUsers. Checking appends the model to selectedUsers and adds an
     * avatar. Unchecking finds the strip child whose tag equals the model and removes both. For
     * example, with [A, B] selected, unchecking B removes strip child 1 and leaves one selected,
     * so the button shows a count of 1.
     */
    @Override
    public void onCheck(int position, boolean selected) {
        displayedUsers.get(position).isSelect = selected;
        if (!selected) {
            UserSelectModel userSelectModel = displayedUsers.get(position);
            int index = -1;
            for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                View child = selectedContainer.getChildAt(i);
                UserSelectModel model = (UserSelectModel) child.getTag(R.id.image);
                if (userSelectModel.equals(model)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                selectedContainer.removeViewAt(index);
            }
            selectedUsers.remove(userSelectModel);
            // The checking path updates the button inside addSelectedView, so only the unchecking
            // path calls it here.
            updateSubmitButton();
        } else {
            selectedUsers.add(displayedUsers.get(position));
            addSelectedView(position);
        }
    }

    /**
     * Inflates an avatar with its name for the newly checked row and appends it to the strip, then
     * scrolls the strip toward its end.
     */
    protected void addSelectedView(int position) {
        Contact contact = displayedUsers.get(position).user;
        View view = getLayoutInflater().inflate(R.layout.gallery_item, null);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(contact.getFullName());
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        RoundingParams roundParams = new RoundingParams();
        roundParams.setRoundAsCircle(true);
        builder.setRoundingParams(roundParams);
        builder.setPlaceholderImage(getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER);
        icon.setHierarchy(builder.build());
        icon.setImageURI(ImageUtil.buildUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        // The tag maps the view back to its model for onCheck and itemRemoveListener.
        view.setTag(R.id.image, displayedUsers.get(position));
        // The offset is the container width divided by the child count, taken before the new child
        // is added. For example, width 300 with 3 children gives 100, and a scroll target of 400.
        int index = 0;
        if (selectedContainer.getChildCount() > 0) {
            index = selectedContainer.getWidth() / selectedContainer.getChildCount();
        }
        selectedContainer.addView(view);
        final int scrollTarget = index + this.selectedContainer.getWidth();
        // Posted after 200 ms so the strip has laid out the new child. The target lies past the
        // old width, so the scroll heads to the newest avatar.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedScrollView.smoothScrollTo(scrollTarget, 0);
            }
        }, 200);
        view.setOnClickListener(itemRemoveListener);
        updateSubmitButton();
    }

    /**
     * Tapping an avatar removes it from the strip and from the selection, refreshes the button,
     * then passes the model to adapter.onCheckChange with false.
     */
    private View.OnClickListener itemRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserSelectModel userSelectModel = (UserSelectModel) v.getTag(R.id.image);
            int index = selectedContainer.indexOfChild(v);
            selectedContainer.removeViewAt(index);
            selectedUsers.remove(userSelectModel);
            updateSubmitButton();
            adapter.onCheckChange(userSelectModel, false);
        }
    };

    /**
     * The button is enabled only when at least one member is selected. Its label comes from the
     * submit_count format with the count, so three selections format with 3.
     */
    protected void updateSubmitButton() {
        if (null != selectedUsers) {
            if (selectedUsers.size() > 0) {
                submitButton.setText(String.format(getString(R.string.submit_count), selectedUsers.size()));
                submitButton.setEnabled(true);
            } else {
                submitButton.setText(getString(R.string.submit));
                submitButton.setEnabled(false);
            }
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Shows the number of selected members, and on confirm sends the whole selection in one
     * request.
     */
    private void confirmBatchDelete(){
        new MaterialDialog.Builder(GroupUserSearchActivity.this)
                .content(String.format(getString(R.string.delete_group_user_alert), selectedUsers == null ? 0 : selectedUsers.size()))
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteUsers(groupId, selectedUsers);
                    }
                })
                .build().show();
    }

    private void confirmDeleteSingle(final UserSelectModel model){
        new MaterialDialog.Builder(GroupUserSearchActivity.this)
                .content(String.format(getString(R.string.delete_single_group_user_alert), model == null ? "" : model.user.getFullName()))
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The selection is cleared first so the request carries only this member.
                        // The long press only works outside delete mode, where exitDeleteMode has
                        // left the list empty.
                        selectedUsers.clear();
                        selectedUsers.add(model);
                        deleteUsers(groupId, selectedUsers);
                    }
                })
                .build().show();
    }

    /**
     * With nothing selected, delete mode ends at once. Otherwise a dialog asks first, and
     * confirming discards the selection.
     */
    private void handleCancelDelete() {
        if (selectedUsers.size() == 0) {
            exitDeleteMode(false);
        } else {
            new MaterialDialog.Builder(GroupUserSearchActivity.this)
                    .content(R.string.confirm_cancel_delete_hint)
                    .positiveText(R.string.exit)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            exitDeleteMode(false);
                        }
                    }).build().show();
        }
    }

    /**
     * Sends one request with all ids, e.g. {"groupId":"g1","userIds":[5,9]}. On success, members
     * are removed locally and delete mode ends. On error a toast shows; a batch keeps its selection
     * and mode, while a single delete drops its one-model selection.
     */
    private void deleteUsers(final String groupId, List<UserSelectModel> users) {
        // The progress dialog stays up until the callback dismisses it, whether the request
        // succeeds or fails.
        showDialog();
        PelvaraRestClient.IHttpResult iHttpResult = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject data, JSONArray results, String headers) {
                dismissDialog();
                if (error == null) {
                    exitDeleteMode(true);
                } else {
                    App.showToast(error);
                    if (!deleteMode) {
                        selectedUsers.clear();
                    }
                }
            }
        };
        JSONObject json = new JSONObject();
        JsonHelp.putObject(json, "groupId", groupId);
        JSONArray array = new JSONArray();
        for (UserSelectModel userSelectModel : users) {
            // The request sends getId values, while row clicks open details by getSId.
            array.put(userSelectModel.user.getId());
        }
        JsonHelp.putObject(json, "userIds", array);
        // The JSON goes as the body of a DELETE request to group/batch, and the result arrives
        // through iHttpResult.
        PelvaraRestClient.delete(this, "group/batch", null, json.toString(), iHttpResult);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In delete mode, back runs the cancel flow instead of closing the screen; in every other
        // case the default handling applies.
        if(KeyEvent.KEYCODE_BACK == keyCode && deleteMode){
            handleCancelDelete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The class is static and holds the activity only through a WeakReference, so a pending search
     * does not keep a closed activity alive. The filtering runs off the main thread, and
     * onPostExecute delivers the results back on it.
     */
    static class SearchTask extends AsyncTask<String, Void, List<Contact>> {

        private WeakReference<GroupUserSearchActivity> activityRef;
        private List<Contact> contacts;

        public SearchTask(GroupUserSearchActivity activity, List<Contact> contacts) {
            this.activityRef = new WeakReference<>(activity);
            this.contacts = contacts;
        }

        @Override
        protected List<Contact> doInBackground(String... keyword) {
            // Only the first keyword passed to execute is used.
            return search(keyword);
        }

        @Override
        protected void onPostExecute(List<Contact> datas) {
            publishResults(datas);
        }

        protected List<Contact> search(String... keyword) {
            return this.queryContacts(keyword[0]);
        }

        protected void publishResults(List<Contact> result){
            GroupUserSearchActivity activity = activityRef.get();
            // If the activity has been collected, the results are dropped.
            if (activity == null) {
                return;
            }
            activity.showSearchResults(result);
        }

        /**
         * Delegates to ContactDoc.searchList over the copied list given to the constructor.
         */
        private List<Contact> queryContacts(String keyword) {
            return ContactDoc.getInstance().searchList(keyword, contacts);
        }
    }

}
