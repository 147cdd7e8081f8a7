/*
 * Shows one HR notice fetched by id. navHrmDetailActivity starts the screen with the id as an
 * intent extra. onCreate binds the views and calls loadDetail, which requests hrm/notice/{id}
 * behind a progress dialog. On success the response data is stored in noticeDetail and bindDetail
 * copies its fields into the bound TextViews. Two click handlers swap between a collapsed and an
 * expanded info section.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.HrmNoticeDetailModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Map;

public class HrmDetailActivity extends BaseActivity {
    @BindView(R.id.title)
    TextView titleTv;
    @BindView(R.id.time)
    TextView timeTv;
    @BindView(R.id.to)
    TextView toTv;
    @BindView(R.id.textview_more_btn)
    TextView tvMore;
    @BindView(R.id.textview_hide_btn)
    TextView tvHint;
    @BindView(R.id.layout_hide_info)
    RelativeLayout layoutHideInfo;
    @BindView(R.id.layout_more_info)
    LinearLayout layoutMoreInfo;
    @BindView(R.id.to_who)
    TextView toWhoTv;
    @BindView(R.id.content)
    TextView contentTv;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.department)
    TextView department;
    @BindView(R.id.jobtitle)
    TextView jobTitle;
    @BindView(R.id.entry_date)
    TextView entryDate;
    @BindView(R.id.textview_more_creater)
    TextView tvMoreCreater;
    @BindView(R.id.textview_more_accepter)
    TextView tvMoreAccepter;
    @BindView(R.id.regularization_date)
    TextView regularizationDate;
    @BindView(R.id.regularization_layout)
    LinearLayout regularizationLayout;

    /**
     * Set only from a successful response in loadDetail and null until then; bindDetail writes no
     * notice fields while it is null.
     */
    HrmNoticeDetailModel noticeDetail;

    /**
     * The id goes under the extra key "_intent_id", which loadDetail reads back, so both sides
     * must use the same key. A null id still starts the activity and is formatted into the request
     * path as the text null.
     */
    public static void navHrmDetailActivity(Context context, String id) {
        Intent i = new Intent(context, HrmDetailActivity.class);
        i.putExtra("_intent_id", id);
        context.startActivity(i);
    }

    /**
     * This handler and the next are mirror images: each shows one layout and hides the other, so
     * after any click exactly one of the two sections is visible.
     */
    @OnClick(R.id.textview_hide_btn)
    public void onClickTextViewHint() {
        layoutHideInfo.setVisibility(View.VISIBLE);
        layoutMoreInfo.setVisibility(View.GONE);
    }

    @OnClick(R.id.textview_more_btn)
    public void onClickTextViewOpen() {
        layoutHideInfo.setVisibility(View.GONE);
        layoutMoreInfo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_detail_activity_layout);
        // Binding must come before loadDetail because its success callback writes into the bound
        // views.
        ButterKnife.bind(this);
        initToolbar();
        loadDetail();
    }

    private void bindDetail() {
        // The heading is set even when noticeDetail is null, so an empty response still shows a
        // titled screen.
        setTitle(R.string.hrm_title);
        if (noticeDetail != null) {
            titleTv.setText(noticeDetail.title);
            timeTv.setText(DateUtils.formatChineseSmartDateTime(String.valueOf(noticeDetail.createTime)));
            toTv.setText("微秘");
            tvMoreCreater.setText("微秘");
            tvMoreAccepter.setText(joinReceiverNames(noticeDetail));
            toWhoTv.setText(joinReceiverNames(noticeDetail));
            contentTv.setText(noticeDetail.content);
            // The regularization block is shown only when the title exactly equals this string.
            // TextUtils.equals accepts null, so a null title simply hides the block.
            regularizationLayout.setVisibility(TextUtils.equals("转正通知", noticeDetail.title) ? View.VISIBLE : View.GONE);
            name.setText(noticeDetail.regularName);
            department.setText(noticeDetail.department);
            jobTitle.setText(noticeDetail.jobTitle);
            entryDate.setText(String.format("入职日期：%s", DateUtils.formatChineseDate(noticeDetail.joinAtTime)));
            regularizationDate.setText(String.format("转正日期：%s", DateUtils.formatChineseDate(noticeDetail.regularTime)));
        }
    }

    /**
     * Puts the separator between entries but not after the last one: [A, B, C] gives A、B、C, and a
     * single name gives just that name. A null model or a null list gives an empty string, and a
     * null element is appended by StringBuilder as the text null.
     */
    private String joinReceiverNames(HrmNoticeDetailModel model) {
        StringBuilder sb = new StringBuilder();
        if (model != null && model.receiverNames != null) {
            for (int i = 0; i < model.receiverNames.size(); i ++) {
                String name = model.receiverNames.get(i);
                if (i != (model.receiverNames.size() - 1)) {
                    sb.append(name);
                    sb.append("、");
                } else {
                    sb.append(name);
                }
            }
        }
        return sb.toString();
    }

    private void loadDetail() {
        showDialog();
        Map<String, String> parmas = null;
        // The intent id fills the path segment, so id 42 requests hrm/notice/42.
        PelvaraRestClient.get(this, String.format("hrm/notice/%s", getIntent().getStringExtra("_intent_id")), parmas, new WbgResponseCallback<WbgResponse<HrmNoticeDetailModel>>() {
            @Override
            public void onSuccess(WbgResponse<HrmNoticeDetailModel> res) {
                super.onSuccess(res);
                // res.data may be null, in which case bindDetail sets only the heading.
                noticeDetail = res.data;
                bindDetail();
            }

            @Override
            public void onFinish() {
                // Pairs with the showDialog call at the start of loadDetail.
                super.onFinish();
                dismissDialog();
            }
        });
    }
}
