/*
 * Shows one outdoor plan fetched by id and lets its creator edit or delete it and its owners start
 * outdoor attendance from it. onCreate reads the id and the isEdit flag from the intent, then
 * loadPlan requests "outdoorPlan/{id}" and bindPlan fills every section, stores planModel and
 * recomputes isOwner and isCreator. Those two flags decide which menu items appear, through
 * invalidateOptionsMenu, and whether the start button is visible. The activity stays registered on
 * EventBus from onCreate to onDestroy, so plan update events reload it and one associate status
 * can close it.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.canlendar.ODPlanDataUtil;
import com.pelvara.app.oa.outdoor.moudle.plan.event.PlanUpdateEvent;
import com.pelvara.app.oa.outdoor.util.ODPlanUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ODPlanDetailActivity extends BaseOrientationActivity {

    /**
     * Request code handed to the edit screen when the edit menu item is chosen.
     */
    public static final int PLAN_UPDATE_REQUEST = 1001;

    @BindView(R.id.text_view_work_title)
    TextView mTitleTV;

    @BindView(R.id.owner_people)
    TextView mOwnerPeopleTV;

    @BindView(R.id.mCreatorTV)
    TextView mCreatorTV;

    @BindView(R.id.textview_more_createtime)
    TextView mCreateTimeTV;

    @BindView(R.id.text_view_work_content)
    TextView mContentTV;

    @BindView(R.id.attachment_container)
    LinearLayout mAttachContainer;

    @BindView(R.id.text_view_work_associate)
    TextView mAssociateTV;

    @BindView(R.id.pic_default)
    ImageView mAddressPic;

    @BindView(R.id.poi)
    TextView mPoiTV;

    @BindView(R.id.address)
    TextView mAddressTV;

    @BindView(R.id.right_arrow)
    ImageView mRightArrow;

    @BindView(R.id.address_entry)
    View mAddressView;

    @BindView(R.id.mBottomLinear)
    View mBottomView;

    @BindView(R.id.mStartPointIV)
    ImageView mStartPointIV;

    @BindView(R.id.mEndPointIV)
    ImageView mEndPointIV;

    @BindView(R.id.textview_end_time)
    TextView mEndTimeTV;

    @BindView(R.id.mEndTimeLinear)
    View mEndTimeLinear;

    @BindView(R.id.ownerLinear)
    View mOwnerView;

    @BindView(R.id.mStartAttendButton)
    Button mStartAttendButton;

    /**
     * The plan from the last successful load, null until then. The start button, the location row,
     * edit and delete all read this field at the moment they run.
     */
    private ODPlanModel planModel;
    private AssociateProcessor associateProcessor;
    private String planId;
    /**
     * Defaults to true, so a launch without the extra still allows editing; the menu needs both
     * this and isCreator.
     */
    private boolean isEdit = true;
    /**
     * Both flags stay false until bindPlan computes them, so the menu and the start button stay
     * hidden before the first load.
     */
    private boolean isOwner = false;
    private boolean isCreator = false;

    /**
     * Leaves out the isEdit extra, so the screen opens in edit mode. A null context is ignored
     * silently.
     */
    public static void runActivity(Context context, String planId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanDetailActivity.class);
        intent.putExtra("planId", planId);
        context.startActivity(intent);
    }

    public static void runActivity(Context context, String planId, boolean isEdit) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODPlanDetailActivity.class);
        intent.putExtra("planId", planId);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_detail_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The current field value is the default, so a missing extra keeps it true.
        isEdit = getIntent().getBooleanExtra("isEdit", isEdit);
        // Can be null; loadPlan then sends nothing and the screen stays unfilled.
        planId = getIntent().getStringExtra("planId");
        initViews();
        loadPlan();
    }

    private void initViews() {
        initToolbar();
        setTitle(getString(R.string.od_outdoor_plan));
        // The processor is built disabled, so relations are shown read-only; its detail view goes
        // into the attachment container, and bindPlan later feeds it the plan's relations.
        associateProcessor = new AssociateProcessor.Builder(this)
                .setEnabled(false).build();
        mAttachContainer.addView(associateProcessor.getDetailView().getView());
        // 开始外勤
        mStartAttendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the plan has loaded does nothing.
                if (planModel == null) {
                    return;
                }
                // convertAssociate takes a list, so the plan is wrapped in a one-element list. The
                // plan's related customer, if any, is passed along so the attendance screen starts
                // linked to both.
                List<ODPlanModel> temp = new ArrayList<ODPlanModel>();
                temp.add(planModel);
                RelateModel model = new RelateModel();
                model.outdoorPlan = ODPlanModel.convertAssociate(temp);
                model.customer = planModel.getRelate() != null ? planModel.getRelate().customer : null;
                ODOutDoorEnterActivity.runRelateActivity(ODPlanDetailActivity.this, model);
            }
        });
    }

    private void loadPlan() {
        // An empty id sends no request and shows no progress dialog.
        if (TextUtils.isEmpty(planId)) {
            return;
        }
        // The dialog shown here is dismissed in the callback's onFinish.
        showDialog();
        PelvaraRestClient.getRequest("outdoorPlan/" + planId).setTag(this).enqueue(new WbgResponseCallback<WbgResponse<ODPlanModel>>() {
            @Override
            public void onSuccess(WbgResponse<ODPlanModel> response) {
                super.onSuccess(response);
                // A null response leaves the previous plan and views untouched; a null data is
                // stored, and bindPlan returns early on it.
                if (response != null) {
                    planModel = response.data;
                    bindPlan(planModel);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ODPlanDetailActivity.this.dismissDialog();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                Toast.makeText(ODPlanDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                // The message is toasted for every error; for these three codes the screen also
                // closes instead of staying empty.
                if ("40002".equals(errorCode) || "40017".equals(errorCode) || "40012".equals(errorCode)) {
                    ODPlanDetailActivity.this.finish();
                }
            }
        });
    }

    /**
     * Rebuilds every section from the model and can run more than once, because update events call
     * loadPlan again.
     */
    private void bindPlan(final ODPlanModel model) {
        if (model == null) {
            return;
        }
        //主账号是否是任务负责人
        if (!CollectionUtils.isNullOrEmpty(model.getOwner())) {
            // The owner list holds numeric ids, so the account's string id is converted with
            // StringUtils.toLong first; owners [12, 34] and user "34" give true. An empty owner
            // list leaves isOwner at its previous value.
            isOwner = model.getOwner().contains(StringUtils.toLong(Account.getInstance().getUserId()));
        }
        //主账号是否是任务创建者
        if (!TextUtils.isEmpty(model.getCreatedById())) {
            // Both ids are compared as longs rather than as strings.
            isCreator = StringUtils.toLong(model.getCreatedById()) == StringUtils.toLong(Account.getInstance().getUserId());
        }
        // Makes onCreateOptionsMenu run again so edit and delete follow the freshly computed
        // isCreator.
        invalidateOptionsMenu();

        if (!TextUtils.isEmpty(model.getTitle())) {
            mTitleTV.setVisibility(View.VISIBLE);
            mTitleTV.setText(model.getTitle());
        }
        // 负责人
        if (!CollectionUtils.isNullOrEmpty(model.getOwnerInfo())) {
            List<String> strings = new ArrayList<String>();
            for (UserMeta meta : model.getOwnerInfo()) {
                strings.add(meta.fullname);
            }
            // Names are joined with "、", so ["A", "B"] shows as "A、B".
            String owners = StringUtils.joinStrings(strings, "、");
            mOwnerPeopleTV.setText(owners);
        }
        // 创建者
        UserMeta creator = model.getCreatedByIdInfo();
        if (creator != null) {
            mCreatorTV.setText(creator.fullname);
        }
        mCreateTimeTV.setVisibility(View.VISIBLE);
        // Index 0 is the start text and index 1 the end text. An empty end hides the end row and
        // the start marker, leaving a single time.
        String[] dateRange = ODPlanUtils.splitDateRange(model.getStartAt(), model.getEndAt());
        if (!TextUtils.isEmpty(dateRange[1])) {
            mStartPointIV.setVisibility(View.VISIBLE);
            mEndTimeLinear.setVisibility(View.VISIBLE);
            mCreateTimeTV.setText(dateRange[0]);
            mEndTimeTV.setText(dateRange[1]);
            mEndPointIV.setVisibility(View.VISIBLE);
        } else {
            //没有结束时间
            mStartPointIV.setVisibility(View.GONE);
            mEndTimeLinear.setVisibility(View.GONE);
            mCreateTimeTV.setText(dateRange[0]);
        }

        // 计划内容
        if (!TextUtils.isEmpty(model.getContent())) {
            // Real content uses one text colour; an absent content shows a placeholder in the
            // secondary colour that the empty location also uses.
            mContentTV.setTextColor(getResources().getColor(R.color.color_333333));
            mContentTV.setText(model.getContent());
        } else {
            mContentTV.setText(getString(R.string.od_none_plan_content));
            mContentTV.setTextColor(getResources().getColor(R.color.color_999999));
        }
        mAddressView.setVisibility(View.VISIBLE);
        mAddressPic.setVisibility(View.VISIBLE);
        // 地址 坐标 poi
        if (TextUtils.isEmpty(model.getCoordinate()) || TextUtils.isEmpty(model.getPlace())) {
            mRightArrow.setVisibility(View.GONE);
            mAddressTV.setVisibility(View.GONE);
            mPoiTV.setText("暂无地点");
            mPoiTV.setTextColor(getResources().getColor(R.color.color_999999));
            // Drawable alpha runs from 0 to 255, so 153 dims the background and the other branch's
            // 255 makes it fully opaque again.
            mAddressPic.getBackground().setAlpha(153);

        } else {
            mPoiTV.setText(model.getPoi());
            mAddressPic.getBackground().setAlpha(255);
            mAddressTV.setText(model.getPlace());
            mAddressTV.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);
            // The listener reads the planModel field at click time, so the map gets the latest
            // loaded plan.
            mAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("planModel", planModel);
                    bundle.putSerializable("locationType", 102);//定位页类型
                    MapActivity.runOutdoorLocationActivity(ODPlanDetailActivity.this, bundle);
                }
            });
        }

        // The associate header is shown only when the relation model exists and is not empty.
        if (model.getRelate() == null || model.getRelate().isEmpty()) {
            mAssociateTV.setVisibility(View.GONE);
        } else {
            mAssociateTV.setVisibility(View.VISIBLE);
        }
        mBottomView.setVisibility(View.VISIBLE);
        associateProcessor.applyRelateModel(planModel.getRelate());

        // Only owners get the start button. A reload recomputes it.
        if (isOwner) {//主账号为负责人时
            mStartAttendButton.setVisibility(View.VISIBLE);//开始外勤
        } else {
            mStartAttendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates the delete to ODPlanDataUtil. On a non-null result it posts a refresh event with
     * refresh set to true and closes; this activity's own handler ignores such events, so it never
     * reloads the deleted plan.
     */
    private void deletePlan() {
        if (planModel == null) {
            return;
        }
        showDialog();
        ODPlanDataUtil.getInstance().deletePlan(planModel, new ODPlanDataUtil.NetCallback() {
            @Override
            public void onSuccess(ODPlanModel model) {
                if (model != null) {
                    Toast.makeText(ODPlanDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(PlanUpdateEvent.createRefresh(true));
                    ODPlanDetailActivity.this.finish();
                }
            }

            @Override
            public void onFinish() {
                ODPlanDetailActivity.this.dismissDialog();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Unlike loadPlan, an empty message is not toasted here.
                if (!TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(ODPlanDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showDeleteDialog() {
        // Only the positive button triggers deletePlan; cancelling just closes the dialog.
        new MaterialDialog.Builder(this)
                .content(R.string.od_plan_dialog_delete_content)
                .negativeText(R.string.od_plan_dialog_cancel)
                .positiveText(R.string.od_plan_dialog_delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        deletePlan();
                    }
                }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_outdoor, menu);
        // All three items share one condition, so they appear together only when the user created
        // the plan and editing is allowed.
        menu.findItem(R.id.more).setVisible(isCreator && isEdit);
        menu.findItem(R.id.edit).setVisible(isCreator && isEdit);
        menu.findItem(R.id.delete).setVisible(isCreator && isEdit);
        return super.onCreateOptionsMenu(menu);
    }

    // 编辑，删除
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit) {
            // The menu stays hidden until bindPlan has set isCreator, so planModel is normally
            // loaded by the time this runs.
            ODPlanNewActivity.runUpdateActivityForResult(this, planModel, PLAN_UPDATE_REQUEST);
        } else if (id == R.id.delete) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made during creation are released here; the EventBus one matches the
        // register call in onCreate.
        associateProcessor.unregister();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AssociateStatusEvent event) {
        // Closes the screen when an associate status event with status 106 arrives.
        if (event != null && event.status == 106) {
            finish();
        }
    }

    public void onEventMainThread(PlanUpdateEvent event) {
        // Events with refresh false, such as those after an edit, reload the plan; refresh true
        // events, like the one deletePlan posts, are ignored.
        if (event != null && !event.refresh) {
            loadPlan();
        }
    }
}
