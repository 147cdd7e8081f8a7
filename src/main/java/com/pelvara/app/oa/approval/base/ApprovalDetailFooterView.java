/*
 * Footer bar for the approval detail screen. init inflates the layout and caches every section and
 * button. showWithDetail picks which sections to show from the approval's state and the current
 * user's role, wiring each visible button to the single listener passed in, so the listener must
 * tell buttons apart by view. showTwoBtnLayout swaps the operation bar for a two-button bar, and
 * showRetract shows the retract action alone. showWithDetail makes sections visible but never
 * hides ones made visible by an earlier call, so the starting visibility comes from the XML.
 */
package com.pelvara.app.oa.approval.base;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.workreport.Model.report.WorkTimeEntity;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalDetailFooterView extends FrameLayout {

    private TextView mCommentBtnTv;
    private TextView mMoreBtnTv;
    private TextView mRetractBtnTv;
    private TextView mPositiveBtnTv;
    private TextView mNegativeBtnTv;
    private TextView mDeputeBtnTv;
    private TextView mCopyBtnTv;

    private View mCommentLayout;
    private View mMoreLayout;
    private View mCopyLayout;
    private View mDeputeLayout;
    private View mRetractLayout;
    private View mPositiveLayout;
    private View mNegativeLayout;

    private TextView mPositiveOperate;
    private TextView mNegativeOperate;

    private View mTwoBtnLayoutView;
    private View mApprovalOperateLayout;

    public ApprovalDetailFooterView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ApprovalDetailFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalDetailFooterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approval_detail_footer_view_layout, this, true);
        mTwoBtnLayoutView = findViewById(R.id.two_btn_layout);
        mApprovalOperateLayout = findViewById(R.id.approval_operate_layout);
        mPositiveLayout = findViewById(R.id.positive_layout);
        mNegativeLayout = findViewById(R.id.negative_layout);
        mCopyLayout = findViewById(R.id.copy_layout);
        mDeputeLayout = findViewById(R.id.depute_layout);
        mRetractLayout = findViewById(R.id.retract_layout);

        mPositiveBtnTv = (TextView) findViewById(R.id.positive_btn);
        mNegativeBtnTv = (TextView) findViewById(R.id.negative_btn);
        mRetractBtnTv = (TextView) findViewById(R.id.retract_btn);
        mCopyBtnTv = (TextView) findViewById(R.id.copy_btn);
        mDeputeBtnTv = (TextView) findViewById(R.id.depute_btn);

        mPositiveOperate = (TextView) findViewById(R.id.positive_operate);
        mNegativeOperate = (TextView) findViewById(R.id.negative_operate);

        mMoreLayout = findViewById(R.id.more_layout);
        mCommentLayout = findViewById(R.id.comment_layout);
        mMoreBtnTv = (TextView) findViewById(R.id.more_btn);
        mCommentBtnTv = (TextView) findViewById(R.id.comment_btn);
        // Animates visibility changes among this frame's direct children.
        setLayoutTransition(new LayoutTransition());
    }

    public void showWithDetail(ApprovalDetailModel detailModel, OnClickListener listener) {
        mApprovalOperateLayout.setVisibility(VISIBLE);
        // Needs at least one category, since get(0) throws on an empty list. Commentability is
        // taken from the first category only.
        boolean commentAble = detailModel.categories.get(0).isCommentAble();
        // Branch order decides the result. A user who is both the pending approver and the owner
        // is caught by the first branch and gets More instead of retract. An owner who is the
        // operator but for whom isEntrust is false falls through to the owner branch with copy and
        // retract.
        if (detailModel.isProcessing()) {
            //是否委托人
            boolean isDepute = isEntrust(detailModel);
            //待审批人是否当前用户，并且是发起者
            if (detailModel.currentUserIsOperater() && detailModel.currentUserIsOwner()
                    && !detailModel.isApprovaled() && isDepute) {
                mDeputeLayout.setVisibility(View.VISIBLE);
                mPositiveLayout.setVisibility(View.VISIBLE);
                mNegativeLayout.setVisibility(View.VISIBLE);
                mPositiveBtnTv.setText("批准");
                mNegativeBtnTv.setText("驳回");
                mDeputeBtnTv.setOnClickListener(listener);
                mPositiveBtnTv.setOnClickListener(listener);
                mNegativeBtnTv.setOnClickListener(listener);
                // When commenting is allowed, the More section is shown, and the copy section is
                // not set up in this branch.
                if (commentAble) {//出现更多
                    mMoreLayout.setVisibility(VISIBLE);
                    mMoreBtnTv.setOnClickListener(listener);
                } else {
                    checkCopy(detailModel);
                    mCopyBtnTv.setOnClickListener(listener);
                }

            } else if (detailModel.currentUserIsOperater() && !detailModel.isApprovaled() && isDepute) {
                mDeputeLayout.setVisibility(View.VISIBLE);
                mPositiveLayout.setVisibility(View.VISIBLE);
                mNegativeLayout.setVisibility(View.VISIBLE);
                mPositiveBtnTv.setText("批准");
                mNegativeBtnTv.setText("驳回");
                mDeputeBtnTv.setOnClickListener(listener);
                mPositiveBtnTv.setOnClickListener(listener);
                mNegativeBtnTv.setOnClickListener(listener);
                if (commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(listener);
                }
            } else if (detailModel.currentUserIsOwner()) {
                //抄送 撤回
                checkCopy(detailModel);
                mRetractLayout.setVisibility(View.VISIBLE);
                mCopyBtnTv.setOnClickListener(listener);
                mRetractBtnTv.setOnClickListener(listener);
                if (commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(listener);
                }
            } else {
                // With nothing to offer this user, the whole footer is hidden.
                if (commentAble) {
                    mCommentLayout.setVisibility(VISIBLE);
                    mCommentBtnTv.setOnClickListener(listener);
                } else {
                    setVisibility(View.GONE);
                }
            }
        } else if (detailModel.currentUserIsOwner() && detailModel.canReSubmit()) {
            //重新发起 删除
            checkCopy(detailModel);
            mPositiveLayout.setVisibility(View.VISIBLE);
            mNegativeLayout.setVisibility(View.VISIBLE);
            mPositiveBtnTv.setText("提交");
            mNegativeBtnTv.setText("删除");
            mCopyBtnTv.setOnClickListener(listener);
            mPositiveBtnTv.setOnClickListener(listener);
            mNegativeBtnTv.setOnClickListener(listener);
        } else if (detailModel.isAbolish() && detailModel.currentUserIsOwner()) {
            //已废弃的审批：发起者可抄送或删除
            mTwoBtnLayoutView.setVisibility(GONE);
            checkCopy(detailModel);
            mNegativeLayout.setVisibility(VISIBLE);
            mCopyBtnTv.setOnClickListener(listener);
            mNegativeBtnTv.setOnClickListener(listener);
        } else if (detailModel.currentUserIsOwner()) {
            checkCopy(detailModel);
            mCopyBtnTv.setOnClickListener(listener);
            if (commentAble) {
                mCommentLayout.setVisibility(VISIBLE);
                mCommentBtnTv.setOnClickListener(listener);
            }
        } else {
            if (commentAble) {
                mCommentLayout.setVisibility(VISIBLE);
                mCommentBtnTv.setOnClickListener(listener);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when the current user may act for any listed approver. The list is
     * approvalListInfo, or approverInfo alone when that list is null. Types 6 and 15 match if
     * mrMap maps the approver's id to a list containing the current user id, and type 2 matches on
     * the approver's own id. Other types never match. For example, an entry {id "A", type 6} with
     * mrMap {"A": ["u1", "u2"]} matches when the current user is u2. mrMap must be non-null
     * whenever a type 6 or 15 entry is present.
     */
    private boolean isEntrust(ApprovalDetailModel detailModel) {
        boolean currentUserIsEntrust = false;
        List<UserMeta> userMetaList = detailModel.approvalListInfo;
        final Map<String, List<String>> mrMap = detailModel.mrMap;
        if (userMetaList == null) {
            UserMeta approverInfo = detailModel.approverInfo;
            if (approverInfo == null) {
                return false;
            }

            userMetaList = new ArrayList<>();
            userMetaList.add(approverInfo);

        }
        for (int i = 0; i < userMetaList.size(); i++) {
            UserMeta entity = userMetaList.get(i);
            String approverId = entity.id;

            int approverType = entity.type;
            if (approverType == 6 || approverType == 15) {
                List<String> value = mrMap.get(approverId);
                if (value != null && !value.isEmpty()) {
                    for (int k = 0; k < value.size(); k++) {
                        if (Account.getInstance().getUserId().equals(value.get(k))) {
                            currentUserIsEntrust = true;
                        }
                    }
                }

            } else if (approverType == 2) {
                if (Account.getInstance().getUserId().equals(approverId)) {
                    currentUserIsEntrust = true;
                }
            }
        }
        return currentUserIsEntrust;
    }


    /**
     * Copy is hidden only for "work_report" details whose first category has a work list with more
     * than one project in its first entry. Any other detail always shows copy. detail.type must be
     * non-null.
     */
    private void checkCopy(ApprovalDetailModel detail) {
        if (detail.type.equals("work_report") && !detail.categories.isEmpty()) {
            if (checkProject(detail.categories.get(0).getChildren())) {
                mCopyLayout.setVisibility(View.GONE);
            } else {
                mCopyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mCopyLayout.setVisibility(View.VISIBLE);
        }
    }

    private Boolean checkProject(List<ApprovalOptionsModel> list) {
        for (ApprovalOptionsModel option : list) {
            if ("reportWorkList".equals(option.getType())) {
                // The value is serialized and parsed again with Gson so that whatever object
                // getValue holds becomes a list of WorkTimeEntity. Only the first entry's project
                // count is checked, and any matching option returns true.
                Gson gson = new Gson();
                ArrayList<WorkTimeEntity> workTimeEntities = (ArrayList<WorkTimeEntity>) gson.fromJson(gson.toJson(option.getValue()), new TypeToken<ArrayList<WorkTimeEntity>>() {
                }.getType());
                if (workTimeEntities.get(0).getWorkProjects().size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The background resource applies only to the positive button. Both buttons share the one
     * listener.
     */
    public void showTwoBtnLayout(String positiveText, String negativeText, int backgroundId, OnClickListener listener) {
        mApprovalOperateLayout.setVisibility(GONE);
        mTwoBtnLayoutView.setVisibility(VISIBLE);
        mPositiveOperate.setText(positiveText);
        mNegativeOperate.setText(negativeText);
        mPositiveOperate.setBackgroundResource(backgroundId);
        mPositiveOperate.setOnClickListener(listener);
        mNegativeOperate.setOnClickListener(listener);
    }

    /**
     * A processing approval gets the operation bar with retract shown. The copy button's listener
     * is wired too, while the copy section's visibility stays as it was. Any other state hides the
     * whole footer.
     */
    public void showRetract(ApprovalDetailModel detailModel, OnClickListener listener) {
        if (detailModel.isProcessing()) {
            mApprovalOperateLayout.setVisibility(VISIBLE);
            mTwoBtnLayoutView.setVisibility(GONE);
            mRetractLayout.setVisibility(View.VISIBLE);
            mCopyBtnTv.setOnClickListener(listener);
            mRetractBtnTv.setOnClickListener(listener);
        } else {
            setVisibility(View.GONE);
        }
    }
}
