/*
 * Shows the current conference members from ChannelManager in a list and lets the user mute a
 * member at once, or change a member's role or remove them after a confirmation dialog. A menu
 * action switches into an edit mode in which the adapter allows multi-selection and a bottom bar
 * kicks out every selected user at once. Pressing back or a confirmed removal leaves edit mode.
 * Membership events arrive through EventBus on the main thread and refresh the adapter, and a
 * phone status event with status 1 leaves the channel and closes the screen. The EventBus
 * registration made in onCreate is released in onDestroy.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.AgoraManagerAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 会议管理页
 * 修改角色（将嘉宾移为观众或将观众移为嘉宾）
 * 或者移除成员
 */
public class AgoraManagerActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.tv_ok)
    TextView tv_ok;

    @BindView(R.id.ll_ok)
    LinearLayout ll_ok;

    private ChannelManager channelManager;

    private AgoraManagerAdapter adapter;

    /**
     * Drives both the menu items shown in onPrepareOptionsMenu and the adapter's selection mode,
     * and is changed only through setEditMode so the two stay in step.
     */
    private boolean editMode;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_manager_activity);
        initToolbar();
        setTitle("会议管理");
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        channelManager = ChannelManager.getInstance();

        setupList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupList() {
        // The confirm label starts at a count of 0 and is updated only through onSelectionChanged
        // from the adapter.
        tv_ok.setText(getResources().getString(R.string.agora_contact_ok, 0));
        adapter = new AgoraManagerAdapter(this);
        adapter.setListener(new AgoraManagerAdapter.OnClickListener() {
            @Override
            public void onToAudienceClick(View view, long userId) {
                showGuestToAudienceDialog(userId);
            }

            @Override
            public void onToGuestClick(View view, long userId) {
                showAudienceToGuestDialog(userId);
            }

            @Override
            public void onRemoveClick(View view, long userId) {
                showRemoveDialog(userId);
            }

            @Override
            public void onSelectionChanged(int selectedCount) {
                tv_ok.setText(getResources().getString(R.string.agora_contact_ok, selectedCount));
            }

            @Override
            public void onMuteClick(View view, long userId) {
                // Muting skips the confirmation dialog, and the list redraws when the matching
                // UserMuteAudioEvent is delivered.
                ChannelManager.getInstance().muteUser(userId);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    /**
     * 弹出切换嘉宾般为观众弹框
     */
    private void showGuestToAudienceDialog(final long userId) {

        // Only the positive button has a callback, so cancelling never reaches ChannelManager.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定切换嘉宾为观众吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                ChannelManager.getInstance().inviteAudience(AgoraManagerActivity.this, userId);
            }
        });
        builder.show();
    }

    /**
     * 弹出切换观众为嘉宾弹框
     */
    private void showAudienceToGuestDialog(final long userId) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定切换观众为嘉宾吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // Mirrors showGuestToAudienceDialog, but calls inviteGuest to move the member the
                // other way.
                ChannelManager.getInstance().inviteGuest(AgoraManagerActivity.this, userId);
            }
        });
        builder.show();
    }

    /**
     * 弹出移出会议弹框
     */
    private void showRemoveDialog(final long userId) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The wording follows the member's role at the moment the dialog opens, but the confirmed
        // action calls kickUser the same way for guests and audience.
        if (channelManager.isGuest(userId)) {
            builder.content("确定将嘉宾移除会议吗？");
        } else {
            builder.content("确定将观众移除会议吗？");
        }

        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                ChannelManager.getInstance().kickUser(userId);
            }
        });
        builder.show();
    }

    //--------------------------------  menu  -------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_delete_all, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Items are looked up by position, so the menu resource must keep at least two items. The
        // first is visible only outside edit mode and the second only inside it, and reordering
        // the resource would swap which action appears.
        if (editMode) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Entering edit mode also shows the confirm bar. onBackPressed and a confirmed removal hide
        // it again.
        if (id == R.id.delete_all) {
            setEditMode(true);
            ll_ok.setVisibility(View.VISIBLE);
        }

        // Both checks run independently, and every item is reported as handled by returning true.
        if (id == R.id.select_all) {
            adapter.selectAll();
        }

        return true;
    }

    @OnClick(R.id.tv_ok)
    public void ok(View view) {

        List<Long> selectedUserIds = adapter.getSelectedUserIds();

        // With a null or empty selection the screen stays in edit mode and only shows a toast.
        // Otherwise edit mode and the bar are cleared before the kick-out request is sent.
        if (selectedUserIds != null && selectedUserIds.size() > 0) {
            setEditMode(false);
            ll_ok.setVisibility(View.GONE);
            channelManager.kickOut(selectedUserIds, false);
        } else {
            showToast("勾选人员不能为空");
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only leaves edit mode, and a second press closes the
        // activity.
        if (editMode) {
            setEditMode(false);
            ll_ok.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    //-----------------------------------  edit mode  -----------------

    private void setEditMode(boolean edit) {
        editMode = edit;
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which swaps the
        // visible items to match the new flag.
        invalidateOptionsMenu();
        adapter.setEditMode(editMode);
    }

    /**
     * Every membership, mute or role event rebuilds the whole list through adapter.refresh rather
     * than updating one row.
     */
    public void onEventMainThread(UserJoinedEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(UserRemoveEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(UserMuteAudioEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(RoleChangeEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(PhoneStatusEvent event) {
        // Only status 1 leaves the channel, and any other status is ignored.
        if (event.status == 1) {
            leaveChannel();
        }
    }

    private void leaveChannel() {
        dismissDialog();
        channelManager.leave(new ChannelManager.Callback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraManagerActivity.this,
                        channelManager.getSessionId(), -1,
                        2, channelManager.getJoinState());
                // LeaveChannelEvent is posted before finish so that other subscribers can react
                // while this screen is closing.
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                // A failed leave is handled like a successful one, so the screen still closes and
                // LeaveChannelEvent is still posted, and errorMsg is dropped.
                onSuccess();
            }
        });
    }
}
