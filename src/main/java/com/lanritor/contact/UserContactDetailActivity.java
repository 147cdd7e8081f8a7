/*
 * Shows a user's contact profile with a header, two tabs (a detail fragment and a work-feed
 * fragment) and a bottom bar for sending a message or handling a group request. The static
 * runActivity launchers open it only for a valid, non-deleted user in ContactDoc, and otherwise
 * fall back to a server status query. onCreate reads the user id from a plain or deep-link intent,
 * builds the views, adds the detail fragment and registers with EventBus, so contact-book changes
 * refresh the screen until onDestroy unregisters. A server range check decides whether the More
 * menu item shows; the menu may be built before or after that reply, so both paths apply the flag.
 */
package com.lanritor.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.config.FileConfig;
import com.lanritor.file.model.FileSource;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own tab listener; onTabSelected swaps the two fragments inside R.id.container.
 */
public class UserContactDetailActivity extends BaseActivity implements
        TabLayout.OnTabSelectedListener {

    /**
     * Carries the user id as a String; readIntentExtras reads it back with getSerializableExtra
     * and casts it to String.
     */
    public static final String INTENT_USER = "user";
    /**
     * Group-request status string: empty or "2" shows the send button, while "0" and "1" show the
     * refuse and apply buttons (see initViews).
     */
    public static final String INTENT_STATUS = "status";
    /**
     * The group id and message id are read straight from the intent when the refuse or apply
     * button posts to group/handle.
     */
    public static final String INTENT_GROUP_ID = "groupId";
    public static final String INTENT_MESSAGE_ID = "messageId";
    /**
     * These positions are also indices into tabTitles, so the tab order added in initViews must
     * match them.
     */
    public static final int POS_USERDETAIL_FRAGMENT = 0;
    public static final int POS_FEEDLIST_FRAGMENT = 1;
    private static String[] tabTitles = new String[]{
            "个人资料", "工作动态"
    };
    @BindView(R.id.txt_user_name)
    TextView mUserName;
    @BindView(R.id.img_user_avatar)
    SimpleDraweeView mUserAvatar;
    @BindView(R.id.txt_user_title)
    TextView mUserTitle;
    @BindView(R.id.status_icon)
    TextView mStatusIcon;
    @BindView(R.id.admin_icon)
    ImageView mAdminIcon;
    @BindView(R.id.titletab)
    TabLayout titleTab;
    @BindView(R.id.send_layout)
    LinearLayout mSendLayout;
    @BindView(R.id.btn_group_refuse)
    TextView mGroupRefuse;
    @BindView(R.id.btn_group_apply)
    TextView mGroupApply;
    @BindView(R.id.btn_send)
    TextView mSendBtn;
    /**
     * Looked up in ContactDoc by id and replaced by a fresh lookup on every contact-book change
     * event.
     */
    private UserObj user;
    private FragmentManager fragmentManager;
    /**
     * Set only on the non-deep-link path, so a deep link always leaves it null and gets the send
     * button whenever sending is allowed.
     */
    private String status;

    /**
     * Fragment last switched to; stays null until the first tab switch, because initViews adds the
     * detail fragment directly.
     */
    private Fragment currentFragment;
    private ContactDetailFragment detailFragment;
    private ContactFeedListPagerFragment feedListFragment;
    /**
     * Kept from onCreateOptionsMenu so the range-check reply can update the More item; it is null
     * if that reply arrives first.
     */
    private Menu menu;
    /**
     * Result of the range check; false until the reply arrives, so More stays hidden in the
     * meantime.
     */
    private boolean moreMenuVisible;
    private UserGuideWindow guideWindow;

    /**
     * Whether the profile tab is shown first; false when opened by a deep link of type "work".
     */
    private boolean showDetailTab = true;

    /**
     * Re-reads the user by its current id and closes the screen if the user is no longer valid or
     * is now deleted; otherwise it refreshes the name, the title and the badges.
     */
    public void onEventMainThread(OnContactBookChanged event) {
        user = ContactDoc.getInstance().getUser(user.getId());
        if (!UserObj.isValidUser(user) || user.isDeleted()) {
            finish();
            return;
        }
        mUserName.setText(user.getFullName());
        mUserTitle.setText(user.getJobTitle());
        updateStatusIcons();
        // The new data is pushed into the detail fragment only while that fragment is attached and
        // not being removed.
        if (!(detailFragment.isAdded()
                && !detailFragment.isDetached()
                && !detailFragment.isRemoving())) {
            return;
        }
        detailFragment.loadDetail(user);
    }

    /**
     * Opens the screen only when ContactDoc holds a valid user for this id. A deleted user gets a
     * dialog instead, and an unknown id triggers checkUserStatus, so the screen does not open in
     * either case.
     */
    public static void runActivity(final Context context, final String userId) {
        UserObj user = ContactDoc.getInstance().getUser(StringUtils.toLong(userId));
        if (UserObj.isValidUser(user)) {
            if (user.isDeleted()) {
                // 在通讯录点击已经离职进来，需要提示
                new MaterialDialog.Builder(context)
                        .content("用户已删除")
                        .negativeText("").positiveText("我知道了")
                        .build()
                        .show();
                return;
            }
            // Only the id travels in the intent; onCreate looks the user up again.
            Intent intent = new Intent(context, UserContactDetailActivity.class);
            intent.putExtra(INTENT_USER, userId);
            context.startActivity(intent);
        } else {
            checkUserStatus(context, StringUtils.toLong(userId));
        }
    }

    /**
     * Makes the same checks as the Context overload, but also passes the group, message and status
     * extras, which switch the bottom bar into group-request mode.
     */
    public static void runActivity(final Activity activity, final String userId, String groupId, String messageId, String status) {
        long mUserId = StringUtils.toLong(userId);
        UserObj user = ContactDoc.getInstance().getUser(mUserId);
        if (UserObj.isValidUser(user)) {
            if (user.isDeleted()) {
                // 在通讯录点击已经离职进来，需要提示
                new MaterialDialog.Builder(activity)
                        .content("用户已删除")
                        .negativeText("").positiveText("我知道了")
                        .build()
                        .show();
                return;
            }
            Intent intent = new Intent(activity, UserContactDetailActivity.class);
            intent.putExtra(INTENT_USER, userId);
            intent.putExtra(INTENT_STATUS, status);
            intent.putExtra(INTENT_GROUP_ID, groupId);
            intent.putExtra(INTENT_MESSAGE_ID, messageId);
            activity.startActivity(intent);
        } else {
            checkUserStatus(activity, mUserId);
        }
    }

    /**
     * GETs contacts/v2/{userId} only to surface a server error. A dialog appears when both the
     * error and a non-empty errorCode come back; a success shows nothing and opens no screen.
     */
    public static void checkUserStatus(final Context context, long userId) {
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String errorCode) {
                if (error != null && errorCode != null && errorCode.length() > 0) {
                    new MaterialDialog.Builder(context)
                            .content(error)
                            .negativeText("").positiveText("我知道了").build().show();
                }
            }
        };
        PelvaraRestClient.get(context, "contacts/v2/" + userId, null, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets user, status and showDetailTab. With no user the activity finishes before any
        // layout, binding or EventBus registration.
        readIntentExtras();
        if (user == null) {
            finish();
            return;
        }

        setContentView(R.layout.usercontactdetail_activity);
        initToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Binding and the fragment manager must both be ready before initViews, which uses the
        // bound views and adds the first fragment.
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        // Contact-book events are delivered to onEventMainThread from here until onDestroy.
        EventBus.getDefault().register(this);

        initViews();
        // Posting defers the watermark until after layout, so appBar.getHeight() returns the
        // measured height instead of 0.
        final View appBar = findViewById(R.id.materialupappbar);
        appBar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addWatermark(UserContactDetailActivity.this, appBar.getHeight(), Utils.dpToPx(66.0F));
            }
        });
        // For a deep link of type "work", this selection happens after the listener is attached,
        // so onTabSelected hides the detail fragment and adds the feed fragment.
        if (!showDetailTab) {
            TabLayout.Tab tab = titleTab.getTabAt(POS_FEEDLIST_FRAGMENT);
            if (tab != null) {
                tab.select();
            }
        }
        // Runs asynchronously; its reply sets moreMenuVisible and, if the menu already exists,
        // shows the guide.
        checkUserInRange();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu for the range-check callback. More's visibility is set here only when
        // SecurePref's user status is false, but onPrepareOptionsMenu applies moreMenuVisible
        // again in every case.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        if (!SecurePref.getInstance().getUserStatus()) {
            menu.findItem(R.id.more).setVisible(moreMenuVisible);
        }
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on each invalidateOptionsMenu, including the one in initViews, so More follows
        // moreMenuVisible.
        menu.findItem(R.id.more).setVisible(moreMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveToContacts();
            return true;
        }
        // Hands this user to ContactSettingActivity.
        if (item.getItemId() == R.id.more) {
            ContactSettingActivity.ActionContactSettingItentForresult(UserContactDetailActivity.this, user);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * POSTs a body holding a one-element userIds array with this user's id and roleTemplate 1. The
     * "flag" field of a successful reply makes More both visible and enabled. When the menu
     * already exists, the reply also builds and shows a guide window under the Save toolbar item,
     * shifted up by 10dp, so the guide appears only if the menu was created first.
     */
    private void checkUserInRange() {
        PelvaraRestClient.IHttpResult result = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String errorCode) {
                // Errors are ignored, which leaves More hidden.
                if (error == null) {
                    moreMenuVisible = JsonHelp.getBoolean(response, "flag");
                    if (UserContactDetailActivity.this.menu != null) {
                        menu.findItem(R.id.more).setVisible(moreMenuVisible);
                        menu.findItem(R.id.more).setEnabled(moreMenuVisible);
                        PelvaraLog.debug("Guide", "----------->new Guide()");
                        guideWindow = new UserGuideWindow.Builder(UserContactDetailActivity.this,
                                "first_open_user_contact_detail")
                                .addWithOffset(
                                        toolbar.findViewById(R.id.save),
                                        1,
                                        -1 * Utils.dpToPx(10.0F),
                                        getString(R.string.guide_for_save_to_contact)
                                )
                                .build();
                        guideWindow.show();
                    }
                }
            }
        };
        JSONObject body = new JSONObject();
        JSONArray userIds = new JSONArray();
        JsonHelp.addLong(userIds, user.getId());
        JsonHelp.putObject(body, "userIds", userIds);
        JsonHelp.putInt(body, "roleTemplate", 1);
        PelvaraRestClient.post(this, "security/employee/inRange", null, body.toString(), result);
    }

    private void saveToContacts() {
        // Request code 17 is matched in onRequestPermissionsResult, which finishes the save once
        // the permission is granted.
        if (!checkPermission(Manifest.permission.WRITE_CONTACTS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_CONTACTS},
                    17);
        } else {
            ContactBookActivity.addToContact(user);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            // An empty grantResults array, as happens when the request is cancelled, counts as a
            // denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactBookActivity.addToContact(user);
            } else {
                showToast("权限被禁止，无法保存联系人到手机通讯录");
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each position names the fragment to hide and the one to show; switchContent does nothing
        // if the target is already current.
        if (tab.getPosition() == POS_USERDETAIL_FRAGMENT) {
            switchContent(feedListFragment, detailFragment);
        } else if (tab.getPosition() == POS_FEEDLIST_FRAGMENT) {
            PelvaraAgent.trackTimedEvent("M10507");
            switchContent(detailFragment, feedListFragment);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Deep links carry the id under "id" and a "type" extra, where "work" opens the feed tab;
     * normal launches use INTENT_USER and INTENT_STATUS. Either way the id string is parsed to a
     * long and looked up in ContactDoc, and onCreate finishes when the lookup gives null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        String userIdStr;
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // The cast expects a String extra; the runActivity launchers put the id in as a
            // String.
            userIdStr = (String) intent.getSerializableExtra("id");
            String type = intent.getStringExtra("type");
            showDetailTab = ("work".equals(type) ? false : true);
        } else {
            userIdStr = (String) intent.getSerializableExtra(INTENT_USER);
            status = intent.getStringExtra(INTENT_STATUS);
        }
        long userId = StringUtils.toLong(userIdStr);
        user = ContactDoc.getInstance().getUser(userId);
    }

    private void initViews() {
        // Both fragments get the same user object. Only the detail fragment is added now; the feed
        // fragment is added on the first switch to it.
        detailFragment = new ContactDetailFragment();
        detailFragment.setUser(user);

        feedListFragment = new ContactFeedListPagerFragment();
        feedListFragment.setUser(user);

        // Tapping the avatar previews the stored avatar URL as a one-image list starting at index
        // 0; with no avatar nothing happens.
        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<String> previewList = new ArrayList<>();
                if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())) {
                    previewList.add(user.getAvatar());
                    FileConfig.getPreviewer().previewImages(UserContactDetailActivity.this, previewList, null, 0, 1, null, FileSource.NORMAL, false, false);
                }
            }
        });
        TabLayout.Tab tab1 = titleTab.newTab();
        tab1.setText(tabTitles[POS_USERDETAIL_FRAGMENT]);
        // tab1 is selected before the listener is set, so this first selection does not call
        // switchContent.
        tab1.select();
        titleTab.addTab(tab1);
        TabLayout.Tab tab2 = titleTab.newTab();
        tab2.setText(tabTitles[POS_FEEDLIST_FRAGMENT]);
        titleTab.addTab(tab2);
        titleTab.setOnTabSelectedListener(this);

        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                // The header loads a small-size image URL built from the avatar.
                String url = ImageUtil.buildUrl(user.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL);
                mUserAvatar.setImageURI(url);

            }
            mUserName.setText(user.getFullName());
            mUserTitle.setText(user.getJobTitle());
        }

        // The bottom bar shows only when checkSendBtn allows it. An empty or "2" status shows just
        // the send button; "0" shows an enabled refuse button beside apply; "1" shows a disabled
        // refused label. Any other value keeps both group buttons with their layout text.
        if (checkSendBtn()) {
            mSendLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(status) || "2".equals(status)) {
                mSendBtn.setVisibility(View.VISIBLE);
                mGroupRefuse.setVisibility(View.GONE);
                mGroupApply.setVisibility(View.GONE);
            } else {
                mSendBtn.setVisibility(View.GONE);
                mGroupRefuse.setVisibility(View.VISIBLE);
                mGroupApply.setVisibility(View.VISIBLE);
                if ("0".equals(status)) {  // 处理中
                    mGroupRefuse.setText("拒绝");
                    mGroupRefuse.setEnabled(true);
                } else if ("1".equals(status)) {  // 已拒绝
                    mGroupRefuse.setText("已拒绝");
                    mGroupRefuse.setEnabled(false);
                }
            }
        } else {
            // Detaches any CoordinatorLayout behavior before hiding the bar, so the hidden bar no
            // longer reacts to coordinated scrolling.
            ViewGroup.LayoutParams lp = mSendLayout.getLayoutParams();
            if (lp instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) lp;
                params.setBehavior(null);
            }
            mSendLayout.setVisibility(View.GONE);
        }

        updateStatusIcons();

        // Re-runs onPrepareOptionsMenu so More matches moreMenuVisible.
        invalidateOptionsMenu();

        // The detail fragment becomes the first content of R.id.container, matching the
        // pre-selected first tab.
        fragmentManager.beginTransaction()
                .add(R.id.container, detailFragment)
                .commit();
    }

    /**
     * Posts to group/handle with the intent's ids and a final 0; for example, groupId "g1", sId
     * "u7" and messageId "m3" give "group/handle/g1/u7/m3/0", and a missing extra is formatted as
     * the text null. On success the refuse button turns into the disabled refused label.
     */
    @OnClick(R.id.btn_group_refuse)
    public void groupRefuse(View view) {
        showDialog();
        String groupId = getIntent().getStringExtra(INTENT_GROUP_ID);
        String messageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
        String url = String.format("group/handle/%s/%s/%s/%s", groupId, user.getSId(), messageId, 0);
        PelvaraRestClient.post(App.application, url, null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String errorCode) {
                dismissDialog();
                if (TextUtils.isEmpty(error)) {
                    mGroupRefuse.setText("已拒绝");
                    mGroupRefuse.setEnabled(false);
                } else {
                    // Error code "30011" resets the bar to the send button before the error toast
                    // is shown.
                    if ("30011".equals(errorCode)) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mGroupRefuse.setVisibility(View.GONE);
                        mGroupApply.setVisibility(View.GONE);
                    }
                    showToast(error);
                }
            }
        });
    }

    /**
     * Sends the same request as groupRefuse with a final 1; on success the two group buttons give
     * way to the send button.
     */
    @OnClick(R.id.btn_group_apply)
    public void groupApply(View view) {
        showDialog();
        String groupId = getIntent().getStringExtra(INTENT_GROUP_ID);
        String messageId = getIntent().getStringExtra(INTENT_MESSAGE_ID);
        String url = String.format("group/handle/%s/%s/%s/%s", groupId, user.getSId(), messageId, 1);
        PelvaraRestClient.post(App.application, url, null, null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray jsonArray, String errorCode) {
                dismissDialog();
                if (TextUtils.isEmpty(error)) {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mGroupRefuse.setVisibility(View.GONE);
                    mGroupApply.setVisibility(View.GONE);
                } else {
                    if ("30011".equals(errorCode)) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mGroupRefuse.setVisibility(View.GONE);
                        mGroupApply.setVisibility(View.GONE);
                    }
                    showToast(error);
                }
            }
        });
    }

    @OnClick(R.id.btn_send)
    public void sendMsg(View v) {
        PelvaraAgent.trackTimedEvent("M10510");
        // Passes the user's sId, name and a chat type string, "7" when isWeimi and "2" otherwise,
        // then finishes so that Back does not return to this profile.
        Router.openChatRoom(this, user.getSId(), user.getFullName(), user.isWeimi() ? "7" : "2");
        this.finish();
    }

    /**
     * Root outranks admin, and either badge shows only for a user who is neither blocked nor
     * unactivated. Otherwise the admin icon hides and the numeric status picks the text badge: 0
     * and 2 show their drawables, -1, 1 and 3 hide it, and any other value leaves it as it was.
     */
    private void updateStatusIcons() {
        boolean isAdmin = user.isAdmin();
        if (user.isRoot() && !user.isBlocked() && !user.isUnActivated()) {
            mStatusIcon.setVisibility(View.GONE);
            mAdminIcon.setVisibility(View.VISIBLE);
            mAdminIcon.setImageResource(R.drawable.superadmin_icon);
        } else if (isAdmin && !user.isBlocked() && !user.isUnActivated()) {
            mStatusIcon.setVisibility(View.GONE);
            mAdminIcon.setVisibility(View.VISIBLE);
            mAdminIcon.setImageResource(R.drawable.admin_icon);
        } else {
            mAdminIcon.setVisibility(View.GONE);
            switch (StringUtils.toInt(user.getStatus())) {
                case -1:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
                case 0:
                    mStatusIcon.setVisibility(View.VISIBLE);
                    mStatusIcon.setBackgroundResource(R.drawable.no_activation);
                    break;
                case 1:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    mStatusIcon.setVisibility(View.VISIBLE);
                    mStatusIcon.setBackgroundResource(R.drawable.disable);
                    break;
                case 3:
                    mStatusIcon.setVisibility(View.GONE);
                    break;
            }
        }
        // Also runs on every contact change, so the bottom bar stays hidden whenever IM is
        // disabled.
        if (ProductVersionConfig.isImDisable()) {
            mSendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The animation follows the target: push-right toward the detail fragment, push-left toward
     * the feed. The first visit adds the target and later visits show it; from is hidden in both
     * cases. commitAllowingStateLoss lets a switch after onSaveInstanceState go through instead of
     * throwing.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction fragmentTransaction;
            if (to instanceof ContactDetailFragment) {
                fragmentTransaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                fragmentTransaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            }
            if (!to.isAdded()) {
                fragmentTransaction.hide(from).add(R.id.container, to)
                        .commitAllowingStateLoss();
            } else {
                fragmentTransaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sending is offered only when IM is enabled and the user is activated.
     */
    public boolean checkSendBtn() {
        if (ProductVersionConfig.isImDisable()) {
            return false;
        }
        return user.isActivated();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
