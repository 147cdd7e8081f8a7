/*
 * Shows a selectable list of channel members and, once one is picked, asks ChannelManager to
 * change roles between that member and the audience member whose id came in the launch intent. The
 * list is redrawn from the adapter whenever EventBus delivers a join, removal, mute or role-change
 * event on the main thread, so the screen stays registered from onCreate until onDestroy. A phone
 * status event with status 1 makes the screen leave the channel, close contact-book screens and
 * open ChannelFinishActivity. Callers start it through runActivity, which stores the id under the
 * "audienceId" extra.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.AgoraConfirmUserAdapter;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.PhoneStatusEvent;
import com.pelvara.app.oa.agora.event.RoleChangeEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteAudioEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

public class AgoraConfirmContactActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    private AgoraConfirmUserAdapter adapter;
    private ChannelManager channelManager;
    private long audienceId;

    public static void runActivity(Context context, long audienceId) {
        Intent intent = new Intent(context, AgoraConfirmContactActivity.class);
        intent.putExtra("audienceId", audienceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_confirm_contact_activity);

        initToolbar();
        setTitle("嘉宾列表");
        ButterKnife.bind(this);

        // Registering here pairs with unregister in onDestroy, and the onEventMainThread methods
        // below receive events only while registered.
        EventBus.getDefault().register(this);

        channelManager = ChannelManager.getInstance();

        // getLongExtra falls back to 0, so a missing extra and an explicit 0 are handled alike: a
        // toast, then finish.
        audienceId = getIntent().getLongExtra("audienceId", 0);
        if (audienceId == 0) {
            showToast("未知错误");
            finish();
        }
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        adapter = new AgoraConfirmUserAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change) {
            // A result of 0 means no member is ticked, which stops the request and shows a toast
            // instead.
            final long selectedId = adapter.getSelectedUserId();
            if (selectedId == 0) {
                showToast("勾选人员不能为空");
            } else {
                // The progress dialog stays up until onSuccess dismisses it together with the
                // screen, or onError dismisses it and shows the message.
                showDialog();
                channelManager.changeRoles(selectedId, audienceId, new ChannelManager.Callback() {
                    @Override
                    public void onSuccess() {
                        dismissDialog();
                        finish();
                    }

                    @Override
                    public void onError(String errMsg) {
                        dismissDialog();
                        showToast(errMsg);
                    }
                });
            }
        }
        // Returns true for every item, including ones other than R.id.change, so none reach the
        // superclass.
        return true;
    }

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

    /**
     * Only status 1 triggers leaving; any other status is ignored.
     */
    public void onEventMainThread(PhoneStatusEvent event) {
        if (event.status == 1) {
            leaveChannel();
        }
    }

    private void leaveChannel() {
        dismissDialog();
        // Leaving ends the screen either way: onError calls onSuccess, so a failed leave still
        // closes contact-book screens, opens ChannelFinishActivity with the current session id and
        // join state, and posts LeaveChannelEvent before finishing.
        channelManager.leave(new ChannelManager.Callback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(
                        AgoraConfirmContactActivity.this,
                        channelManager.getSessionId(),
                        -1, 2, channelManager.getJoinState());
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String errMsg) {
                onSuccess();
            }
        });
    }

}
