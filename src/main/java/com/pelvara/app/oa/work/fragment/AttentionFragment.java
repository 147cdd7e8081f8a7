package com.pelvara.app.oa.work.fragment;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.core.views.sortablegridview.MyScrollView;
import com.pelvara.app.oa.notification.view.NotificationCenterView;
import com.pelvara.design.view.SimpleDraweeViewSwitcher;
import com.pelvara.design.widget.ListViewForScrollView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

/**
 * The "关注" work page: top announcements, the notification centre, and preview lists of the
 * user's approvals, processes (bpm), tasks, HR items and schedule, each with a "show all" entry,
 * above the app grid. Its views are bound by {@link AttentionFragment_ViewBinding}.
 */
public class AttentionFragment extends WorkBaseFragment {

    SimpleDraweeViewSwitcher mTopAnnouncementLabel;
    TextSwitcher mTopAnnouncementTitle;
    TextView mTopAnnouncementNumIndicatorCur;
    TextView mTopAnnouncementNumIndicatorTol;
    LinearLayout mTopAnnouncementLayout;
    NotificationCenterView mNotificationCenterView;
    View mSpaceApproval;
    View mSpaceBpm;
    View mSpaceTask;
    View mSpaceHrm;
    View mSpaceSchedule;
    View mSpaceGrid;
    TextView tvApproval;
    TextView displayAllApproval;
    ImageView moreApprovalIcon;
    RelativeLayout myApprovalLayout;
    LinearLayout approvalListLayout;
    LinearLayout mApprovalListView;
    LinearLayout mBpmListView;
    LinearLayout mTaskListView;
    LinearLayout mHrmListView;
    LinearLayout mScheduleListView;
    TextView displayAllBpm;
    RelativeLayout myBpmLayout;
    LinearLayout bpmListLayout;
    TextView displayAllTask;
    RelativeLayout myTaskBtn;
    ListViewForScrollView taskListView;
    RelativeLayout myHrmBtn;
    ListViewForScrollView hrmList;
    TextView displayAllSchedule;
    RelativeLayout myScheduleBtn;
    LinearLayout scheduleListLayout;
    SimpleDraweeView appLogoView;
    MyScrollView scrollView;
    ImageView mTipPopCloseView;
    RelativeLayout mTipPopLayout;
    TextView mTipPopContentText;
    ImageView tipPopSet;
    FrameLayout appmsg;
    RelativeLayout main;
    CustomSwipeRefreshView mSwiperRrefreshView;
    FloatingActionButton fab;
    RelativeLayout llEmptyLayout;
}
