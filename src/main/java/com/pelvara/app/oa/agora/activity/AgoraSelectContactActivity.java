/*
 * Lets the user pick guests and audience members for a conference and hands both lists to
 * ChannelManager.inviteContacts on confirm. Starting lists come from an optional VideoDataInfo
 * extra and fall back to empty lists. Each of the two grids opens the contact book in multi-select
 * mode, preloaded with its current list, where an ISelect callback checks a size limit against
 * members already in the channel. If the selection is accepted, the callback replaces the list,
 * pushes it to its adapter and updates the counters. Anyone already in the channel, or already in
 * the other list, is grayed out in the picker.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.agora.adapter.VideoSelectUserAdapter;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.app.oa.agora.utils.AgoraUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择参会人界面
 *
 */
public class AgoraSelectContactActivity extends BaseActivity {

    @BindView(R.id.rv_guest)
    RecyclerView rv_guest;

    @BindView(R.id.rv_audience)
    RecyclerView rv_audience;

    @BindView(R.id.tv_guest_number)
    TextView tv_guest_number;

    @BindView(R.id.tv_audience_number)
    TextView tv_audience_number;

    @BindView(R.id.tv_ok)
    TextView tv_ok;

    private VideoSelectUserAdapter guestAdapter;
    private VideoSelectUserAdapter audienceAdapter;

    private List<Long> guestIds;
    private List<Long> audienceIds;
    private ChannelManager channelManager;
    /**
     * When false and both lists are empty, confirm just closes the screen; when true,
     * inviteContacts is called even with nothing selected.
     */
    private boolean isCreate;

    public static void runActivity(Context context, VideoDataInfo videoDataInfo, boolean isCreate) {
        Intent intent = new Intent(context, AgoraSelectContactActivity.class);
        intent.putExtra("VideoDataInfo", videoDataInfo);
        intent.putExtra("isCreate", isCreate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_select_contact_activity);
        initToolbar();
        setTitle("选择参会人");
        ButterKnife.bind(this);
        channelManager = ChannelManager.getInstance();

        Intent intent = getIntent();
        isCreate = intent.getBooleanExtra("isCreate",false);
        //将会议状态带过来，判断是创建会议还是更新会议成员
        if (intent.hasExtra("VideoDataInfo")) {
            VideoDataInfo videoDataInfo = (VideoDataInfo) intent.getSerializableExtra("VideoDataInfo");
            guestIds = videoDataInfo.guestIds;
            audienceIds = videoDataInfo.audienceIds;
        }

        // A missing extra or a null field leaves an empty list, so setupLists and the confirm
        // label can call size() without null checks.
        if (guestIds == null) {
            guestIds = new ArrayList<>();
        }

        if (audienceIds == null) {
            audienceIds = new ArrayList<>();
        }

        setupLists();
    }

    private void setupLists() {
        tv_guest_number.setText(getString(R.string.agora_contact_number, guestIds.size()));
        tv_audience_number.setText(getString(R.string.agora_contact_number, audienceIds.size()));
        // The confirm label shows the combined number of selected guests and audience.
        tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));

        guestAdapter = new VideoSelectUserAdapter(this, guestIds, true);
        guestAdapter.setClickListener(new VideoSelectUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View view) {

                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择嘉宾", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> userIds, int selectedCount) {

                        Map<Long, AgoraUser> map = channelManager.getGuests();
                        long ownerId = channelManager.getOwnerId();
                        // The owner in the guest map does not count toward the limit. For example,
                        // the owner plus 2 guests gives size 3, then 2. Picking 4 makes 6, which
                        // is over 5, and the toast says at most 3 can be chosen this time.
                        int group1Count = map.size();
                        // count already in channel user
                        if(map.containsKey(ownerId)) {
                            group1Count--;
                        }

                        if(userIds.size() + group1Count > 5) {
                            App.showToast(String.format(Locale.getDefault(),
                                    "嘉宾最多可选择%1$d人，本次最多可选%2$d人", 5, 5 - group1Count));
                            // Returning false leaves guestIds, the adapter and the counters
                            // unchanged.
                            return false;
                        }
                        // The picker's list replaces guestIds wholesale, because it starts from
                        // the previous choice set in param.selectedIds.
                        guestIds = userIds;
                        guestAdapter.setUserIds(guestIds);
                        tv_guest_number.setText(getString(R.string.agora_contact_number, guestIds.size()));
                        tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));
                        return true;
                    }
                });

                param.selectedIds = guestIds;
                // Current channel guests and audience, plus this screen's audience picks, are
                // grayed out, so no one can be picked as both guest and audience.
                HashSet<Long> excludeIds = new HashSet<>();
                excludeIds.addAll(channelManager.getGuests().keySet());
                excludeIds.addAll(channelManager.getAudiences().keySet());
                excludeIds.addAll(audienceIds);
                param.selectedGrayIds = AgoraUtils.toList(excludeIds);

                param.bGlobalSearch = false;
                param.bMultiSelect = true;

                ContactBookActivity.runActivity(AgoraSelectContactActivity.this, param);
            }

            @Override
            public void onUserClick(View view, int index, long userId) {
                // Tapping a picked user opens their contact detail, with the id passed as a
                // string.
                UserContactDetailActivity.runActivity(AgoraSelectContactActivity.this, "" + userId);
            }
        });
        // Both grids use five columns.
        rv_guest.setLayoutManager(new GridLayoutManager(this, 5));
        rv_guest.setAdapter(guestAdapter);

        audienceAdapter = new VideoSelectUserAdapter(this, audienceIds, true);
        audienceAdapter.setClickListener(new VideoSelectUserAdapter.OnClickListener() {
            @Override
            public void onJoinClick(View view) {

                ContactBookParam param = ContactBookParam.buildMultiUserSelectParam("选择观众", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> userIds, int selectedCount) {

                        Map<Long, AgoraUser> map = channelManager.getAudiences();
                        // Unlike the guest check, nothing is subtracted here. For example, 90
                        // current audience members plus 5 picks gives 95, which is over 94, so the
                        // toast says 4.
                        int group2Count = map.size();

                        if(userIds.size() + group2Count > 94) {
                            int number = 94 - group2Count;
                            App.showToast(String.format(Locale.getDefault(),
                                    "观众最多可选择%1$d人，本次最多可选%2$d人", 94, number));
                            return false;
                        }

                        audienceIds = userIds;
                        audienceAdapter.setUserIds(audienceIds);
                        tv_audience_number.setText(getString(R.string.agora_contact_number, audienceIds.size()));
                        tv_ok.setText(getString(R.string.agora_contact_ok, guestIds.size() + audienceIds.size()));

                        return true;
                    }
                });

                param.selectedIds = audienceIds;
                HashSet<Long> excludeIds = new HashSet<>();
                excludeIds.addAll(channelManager.getGuests().keySet());
                excludeIds.addAll(channelManager.getAudiences().keySet());
                // This mirrors the guest picker: this screen's guest picks are grayed out for the
                // audience choice.
                excludeIds.addAll(guestIds);
                param.selectedGrayIds = AgoraUtils.toList(excludeIds);

                param.bGlobalSearch = false;
                param.bMultiSelect = true;

                ContactBookActivity.runActivity(AgoraSelectContactActivity.this, param);
            }

            @Override
            public void onUserClick(View view, int index, long userId) {
                UserContactDetailActivity.runActivity(AgoraSelectContactActivity.this, "" + userId);
            }
        });
        rv_audience.setLayoutManager(new GridLayoutManager(this, 5));
        rv_audience.setAdapter(audienceAdapter);
    }

    @OnClick(R.id.tv_ok)
    public void ok(View view) {
        // Only an update with nothing picked closes the screen without inviting; every other case
        // sends both lists, possibly empty, to inviteContacts.
        if((guestIds == null || guestIds.size()==0) && (audienceIds == null || audienceIds.size()==0) && !isCreate){
            finish();
        } else {
            channelManager.inviteContacts(AgoraSelectContactActivity.this, guestIds, audienceIds);
        }
    }
}
