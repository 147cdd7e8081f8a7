/*
 * Fills a rounded card with the header of one approval, taken from an ApprovalDetailModel. Each
 * constructor calls init, which inflates the layout into this card and binds the child views once.
 * showWithDetail then writes the model into those views: reimbursement total, department line,
 * owner name and avatar, number, start time, status badges and any exception note. The embedded
 * ApprovalDetailStatusView is handed out through getApprovalDetailStatusView, so its content is
 * set by the caller rather than by showWithDetail.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.design.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserObj;

import java.text.DecimalFormat;

public class ApprovalDetailHeaderView extends CardView {

    private TextView mTimeTv;
    private TextView mNameTv;
    private TextView mNumberTv;
    private View mPaidIcon;
    private View mDelIcon;
    private View mProcessedIcon;
    private TextView mExceptionMsgTv;
    private SimpleDraweeView mAvatarView;
    private ApprovalDetailStatusView mStatusView;
    private TextView mReimburseTotalMoney;
    private TextView mUserDepartment;

    public ApprovalDetailHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ApprovalDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this card. Every
     * findViewById below depends on that inflate having run first.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.approval_detail_header, this, true);

        mPaidIcon = findViewById(R.id.paid_icon);
        mDelIcon = findViewById(R.id.del_icon);
        mProcessedIcon = findViewById(R.id.dealt_icon);
        mNumberTv = (TextView) findViewById(R.id.number_title);
        mExceptionMsgTv = (TextView) findViewById(R.id.approval_exception);
        mAvatarView = (SimpleDraweeView) findViewById(R.id.approver_image);
        mNameTv = (TextView) findViewById(R.id.commiter_name);
        mTimeTv = (TextView) findViewById(R.id.commiter_time);
        mReimburseTotalMoney = (TextView) findViewById(R.id.reimburse_total_money);
        mUserDepartment = (TextView) findViewById(R.id.user_department);
        mStatusView = (ApprovalDetailStatusView) findViewById(R.id.approval_status_view);
        // The corner radius is given in pixels, converted here from 5dp.
        setRadius(Utils.dpToPx(5.0F));
    }

    /**
     * A null model returns at once and leaves every view as it was.
     */
    public void showWithDetail(final ApprovalDetailModel model) {
        if (model == null) {
            return;
        }
        // Only the "reimburse" type turns the total on. Other types never set its visibility here,
        // so it keeps whatever the layout or an earlier call gave it. The "#0.00" pattern always
        // prints two decimals and at least one integer digit: an amount of "12.5" shows as
        // "￥12.50", and "0.5" as "￥0.50".
        if ("reimburse".equals(model.type)) {
            mReimburseTotalMoney.setVisibility(VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            mReimburseTotalMoney.setText("￥" + decimalFormat.format(Double.parseDouble(model.amount)));
        }

        // The department line prefers the persistOwner map's directDepartmentStr and adds its "sn"
        // after three spaces when that is non-empty, e.g. "Sales   1024". Otherwise, if
        // ownerInfo's id is a valid user, the text is built from every department in ContactDoc
        // that contains that id. If neither applies, the empty builder clears the text.
        StringBuilder builder = new StringBuilder();
        if (model.persistOwner != null && model.persistOwner.containsKey("directDepartmentStr")) {
            builder.append(model.persistOwner.get("directDepartmentStr"));
            if (!TextUtils.isEmpty((String) model.persistOwner.get("sn"))) {
                builder.append("   " + model.persistOwner.get("sn"));
            }
        } else if (model.ownerInfo != null && UserObj.isValidUser(UserObj.fromUserId(model.ownerInfo.id))) {
            builder.append(Contact.buildContactsString(ContactDoc.getInstance().getDepartsContaining(StringUtils.toLong(model.ownerInfo.id))));
        }
        mUserDepartment.setText(builder.toString());

        mNameTv.setText(model.getOwnerInfo().fullname);
        try {
            mAvatarView.setImageURI(ImageUtil.buildImageUrl(model.getOwnerInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } catch (ImageRequestBuilder.BuilderException e) {
            Log.e("lan", e.getMessage());
        }
        // For example, number "A7" is shown as "No.A7".
        mNumberTv.setText(String.format("No.%s", model.number));
        mTimeTv.setText(DateUtils.formatSmartTime(model.startTime));
        // Each badge is switched both to VISIBLE and to GONE, so a reused header always matches
        // the current model.
        mPaidIcon.setVisibility(model.isPaid() ? VISIBLE : GONE);
        mDelIcon.setVisibility(model.isAbolish() ? VISIBLE : GONE);
        mProcessedIcon.setVisibility(model.dealingMark ? VISIBLE : GONE);

        // The listener captures the final model and opens the contact detail screen for the
        // owner's id.
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(getContext(), model.getOwnerInfo().id);
            }
        });

        // A non-empty NCcomment is shown as the exception message; otherwise the view is removed
        // from the layout.
        if (!TextUtils.isEmpty(model.NCcomment)) {
            mExceptionMsgTv.setVisibility(VISIBLE);
            mExceptionMsgTv.setText(model.NCcomment);
        } else {
            mExceptionMsgTv.setVisibility(GONE);
        }
    }

    /**
     * Returns the status view bound in init; this class never fills it.
     */
    public ApprovalDetailStatusView getApprovalDetailStatusView() {
        return mStatusView;
    }
}
