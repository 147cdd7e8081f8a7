/*
 * Shows the detail screen of one report on top of the shared detail base class. onCreate reads the
 * report id and the fields the base class needs, and createHeaderView captures the template
 * container from the header. Content arrives either from a JSON string through parseDetailModel or
 * from the "reports/<id>" request in fetchDetail, which also hands the result to saveDetail. Both
 * paths end in showDetail, which fills the header, attachments, receipts, likes, votes,
 * associations and labels from detailModel. The number 101 is used as the object type, the comment
 * type and the module type.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.ARADetailActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.AtUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ReportDetailActivity extends ARADetailActivity implements View.OnClickListener {

    private TemplateAtomLayout templateLayout;
    private BasicDetailModel detailModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A deep link carries the id under "id"; every other launch, including runActivity, uses
        // "reportId".
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            objectId = intent.getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("reportId");
        }
        // The constant is compared against the extra, so a missing "from" extra gives false rather
        // than failing.
        collected = "collection".equals(intent.getStringExtra("from"));
        // objectId, collected and objectType are set before super.onCreate so they are already in
        // place when the base class's own onCreate runs.
        objectType = String.valueOf(101);
        super.onCreate(savedInstanceState);
        // The header stays invisible until showDetail has filled it and turns it back on.
        headerView.setVisibility(View.INVISIBLE);
        setTitle(R.string.reprot_detail);
        title = getResources().getString(R.string.work_notice);
        workTitleView.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.no_replay_yet);

        // Posted to the toolbar so it runs after layout, when getHeight returns the measured
        // height instead of 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                // 45 dp converted to pixels for the current screen density.
                int mBackgroundCx = Utils.dpToPx(45.0f);
                SafeWaterMarkUtils.addWatermark(ReportDetailActivity.this, toolbar.getHeight(), mBackgroundCx);
            }
        });
    }

    @Override
    protected View createHeaderView() {
        View view = super.createHeaderView();
        // showDetail writes into templateLayout, so this lookup must succeed before any detail is
        // shown.
        templateLayout = (TemplateAtomLayout) view.findViewById(R.id.template_container);
        return view;
    }

    @Override
    protected void fetchDetail() {
        PelvaraRestClient.get(this,
                "reports/" + objectId, null, new WbgResponseCallback<WbgResponse<BasicDetailModel>>() {
                    @Override
                    public void onError(String statusCode, String errorMessage) {
                        Toast.makeText(ReportDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        // The toast is always shown; codes 40002 and 40017 then close the screen,
                        // and 40012 goes through finishAfterDelete with the report's object type.
                        if ("40002".equals(statusCode) || "40017".equals(statusCode)) {
                            finish();
                        }
                        if("40012".equals(statusCode)){
                            finishAfterDelete(objectType);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<BasicDetailModel> response) {
                        // The bottom bar and its divider are shown on any successful response,
                        // even when data turns out to be null.
                        bottomLayout.setVisibility(View.VISIBLE);
                        commentLayoutLine.setVisibility(View.VISIBLE);
                        detailModel = response.data;
                        // A null payload leaves the screen as it was and is not saved.
                        if (detailModel != null) {
                            showDetail();
                            saveDetail(objectId, objectType, detailModel);
                        }
                    }
                });
    }

    @Override
    protected void parseDetailModel(String detailStr) {
        // An empty string is skipped, and a string that fails to parse is only logged, so the
        // screen keeps whatever it showed before.
        try {
            if (!TextUtils.isEmpty(detailStr)) {
                detailModel = Convert.fromJson(detailStr, BasicDetailModel.class);
                showDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run more than once on the same screen, from parseDetailModel and from fetchDetail, so each
     * part either replaces its content or reuses views it made earlier.
     */
    private void showDetail() {
        if (detailModel == null) {
            return;
        }

        likers = detailModel.likeList;
        creatorId = detailModel.createdById;

        // setFlags(2) is skipped in one case only: the screen was opened from a collection and the
        // current user is not the creator.
        if (collected && Account.getInstance().isCurrentUserId(detailModel.createdById)) {
            setFlags(2);
        } else if (!collected) {
            setFlags(2);
        }

        createNameView.setText(detailModel.getCreatedByName());

        moreCreaterView.setText(detailModel.getCreatedByName());

        // The accepter rows are bound only for a non-empty list; the summary view then copies the
        // text bindUserMeta put into accepterView.
        if (detailModel.reportToIdsInfo != null
                && !detailModel.reportToIdsInfo.isEmpty()) {
            bindUserMeta(detailModel.reportToIdsInfo, accepterView, moreAccepterLayout);
            moreAccepterView.setText(accepterView.getText().toString());
        }
        // Scope and at-scope users are merged into one list before binding.
        bindUserMeta(mergeUserMetas(detailModel.scopeInfo, detailModel.atScopeInfo), moreScoperView, moreScoperLayout);

        moreCreateTimeView.setText(DateUtils.formatSmartTime(detailModel.createdAt));

        // Template content wins; the plain content view is used only when there is no template.
        boolean hasTpl = false;
        if (detailModel.returnFormatedContent != null
                && !detailModel.returnFormatedContent.isEmpty()) {
            // templates
            templateLayout.clear();
            templateLayout.addTemplateItem(detailModel.returnFormatedContent, false);
            templateLayout.setVisibility(View.VISIBLE);
            templateLayout.markAtString(detailModel.atUserInfo, detailModel.atGroupInfo);
            hasTpl = true;
        }

        if (!hasTpl && !TextUtils.isEmpty(detailModel.content)) {
            workContentView.setVisibility(View.VISIBLE);
            AtUtils.setHighlightedText(this, workContentView,
                    getResources().getColor(R.color.replay_to_color), detailModel.content, detailModel.atUserInfo, detailModel.atGroupInfo);
        }

        if (!TextUtils.isEmpty(detailModel.title)) {
            workTitleView.setVisibility(View.VISIBLE);
            workTitleView.setText(detailModel.title);
        }

        //  附件元素
        if (detailModel.attachments.length > 0) {
            addAttachments(detailModel.attachments);
        }

        if (detailModel.newAttachments != null) {
            showAttachments(detailModel.newAttachments);
        }

        // Receipts are shown only when both the read and the unread values are present.
        if (detailModel.readReceipt != null && detailModel.unreadReceipt != null) {
            receiptLayout.setVisibility(View.VISIBLE);
            setReceiptStatus(receiptContentView, detailModel.readReceipt, detailModel.unreadReceipt);
            bindReceiptClick(receiptContentView, detailModel.readReceiptInfo, detailModel.unreadReceiptInfo);
        }

        // like
        if (!TextUtils.isEmpty(detailModel.likeCount)) {
            likeLayout.setVisibility(View.VISIBLE);
            // The like count string is substituted into the localized format text.
            likeContent.setText(String.format(getResources().getString(R.string.text_like_count), detailModel.likeCount));
            setupLikesDialog(this, likeContent, detailModel.likeList);
        }

        // Both branches set the icon so a repeated call reflects the current like state.
        if (isLikedByCurrentUser()) {
            btnLike.setImageResource(R.drawable.work_liked_bg);
        } else {
            btnLike.setImageResource(R.drawable.work_unlike_bg);
        }

        // vote
        if (detailModel.elementsObject != null) {
            List<VoteModel> votes = detailModel.elementsObject.getVotes();
            if (votes != null) {
                // The vote view is created and added once; later calls clear it and refill it with
                // the new votes.
                if (voteElement == null) {
                    voteElement = new VoteElement();
                    voteElement.setEditable(false);
                    attachmentContainer.addView(voteElement.createView(attachmentContainer));
                } else {
                    voteElement.clearVotes();
                }
                voteElement.addVotes(votes);
            }
        }

        // associate
        associateProcessor.applyRelateModel(detailModel.relate);
        // The associate view is hidden when every associated list is empty and the element already
        // exists.
        if (associateProcessor.isAllDataEmpty() && associateElement != null) {
            associateElement.createView(attachmentContainer).setVisibility(View.GONE);
        }
        // The creator gets editable labels saved to "reports/<id>"; each change switches the title
        // between "add" and plain label and posts "refresh_list_report" on the EventBus. Others
        // see read-only labels, and only when there are tags.
        if (Account.getInstance().isCurrentUserId(detailModel.createdById)) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(true);
            labelView.setUpdatePath("reports/" + detailModel.id);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> dataList) {
                    if (dataList == null || dataList.isEmpty()) {
                        labelView.setTitle(R.string.label_add);
                    } else {
                        labelView.setTitle(R.string.label);
                    }
                    EventBus.getDefault().post("refresh_list_report");
                }
            });
            labelView.setDataList(detailModel.tagList);
        } else if (detailModel.tagList != null && !detailModel.tagList.isEmpty()) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setEditable(false);
            labelView.setDataList(detailModel.tagList);
            findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
        }

        headerView.setVisibility(View.VISIBLE);

        loadProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onComment(Comment otherComment) {
        // Comments are opened for result with request code 1000 and object type 101.
        startActivityForResult(CommentActivity.getIntent(this, otherComment, objectId, 101), 1000);
    }

    @Override
    protected BasicDetailModel getDetailModel() {
        return detailModel;
    }

    @Override
    protected int getModuleType() {
        return 101;
    }

    protected void openJsWebPage(String url) {
        // The broadcast carries only this action, with no extras.
        Intent pageChangeIntent = new Intent("com.weibangong.engineering.action.jswebactivity");
        sendBroadcast(pageChangeIntent);
    }

    /**
     * Sets only "reportId" and no deep-link flag, so onCreate reads the id from that extra.
     */
    public static void runActivity(Context context, String reportId) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        intent.putExtra("reportId", reportId);
        context.startActivity(intent);
    }
}
