/*
 * Renders an approval's history as a vertical list of inflated rows. setStatus flattens the
 * model's review records and their comments into one list. For each item it calls addStatusView,
 * which asks processStatus to set the status icon and label and to classify the row. That
 * classification then goes to addComment, addSingleHistory or addMultiHistory to fill the row
 * body, and notice-scope readers and field-change records are added underneath. Rows are inserted
 * at index 0, so the last item of the list appears first on screen. The hasSetPendingState flag
 * carries over between rows and between calls until clearViews resets it.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalHistoryAttachmentsActivity;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ChangeOperation;
import com.pelvara.app.oa.approval.model.CommentHistory;
import com.pelvara.app.oa.approval.model.History;
import com.pelvara.app.oa.approval.model.NoticeScope;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects clearViews before each repeat call of setStatus; without it a second call adds more rows
 * and keeps the pending flag set by the first.
 */
public class ApproveStatusView extends LinearLayout {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Copied from the model's isBlocked on each setStatus; it chooses the blocked icon instead of
	 * the pending one for the caller's own in-progress row and for an unfinished parallel step
	 * (result 9).
	 */
	private boolean isCurrentBlocked = false;
	/**
	 * Set by processStatus on the first caller-owned waiting row and on result 9; later
	 * caller-owned waiting rows then show as not reached. Only clearViews resets it.
	 */
	private boolean hasSetPendingState = false;// 是否已设置了等待的状态
	//判断当前界面是未到达 已经待处理还是无需处理
	private static final int OUT_UNREACH_STATUS = 1001;
	private static final int OUT_PENDING_STATUS = OUT_UNREACH_STATUS + 1;
	private static final int OUT_PASS_STATUS = OUT_PENDING_STATUS + 1;
	private static final int OUT_UNCOMPLETED_STATUS = OUT_PASS_STATUS + 1;
	private static final int INNER_NO_PROCESS_STATUS = OUT_UNCOMPLETED_STATUS +1;
	/**
	 * Wraps role names in HTML font markup that assembleRejectHint renders through Html.fromHtml.
	 */
	public final static String START_FONT_TAG = "<font color=\"#20d152\">";
	public final static String END_FONT_TAG = "</font>";

	public ApproveStatusView(Context context) {
		super(context);
		init(context);
	}

	public ApproveStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors end here; the vertical orientation stacks the status rows top to bottom.
	 */
	private void init(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Does nothing when the model or its reviews list is null. Each comment becomes a synthetic
	 * History whose result is "11", so processStatus labels it as a comment. A passed record
	 * (result "2") is inserted just before its first comment whose time string sorts at or after
	 * the record's end time; otherwise the record follows all its comments. Example: end time
	 * 10:05 with comments at 10:00 and 10:10 gives comment, record, comment.
	 */
	public void setStatus(ApprovalDetailModel approvalDetailModel) {
		if (approvalDetailModel == null || approvalDetailModel.reviews == null) {
			return;
		}
		this.isCurrentBlocked = approvalDetailModel.isBlocked;
		ArrayList<History> arrayList = approvalDetailModel.reviews;
		List<History> histories = new ArrayList<History>();
		for (int i = 0, size = arrayList.size(); i < size; i++) {
			History history = arrayList.get(i);
			boolean isFeedBack = false;
			String endTime = history.getEndTime();
			if (history.getCommentHistories() != null) {
				List<CommentHistory> commentHistories = history.getCommentHistories();
				for (int j = 0; j < commentHistories.size(); j++) {
					History commentHistory = new History();
					commentHistory.setCommentHistory(commentHistories.get(j));
					commentHistory.setResult("11");
					String commentTime = commentHistories.get(j).getCommentTime();
					// Times are compared as strings, so this relies on their text order matching
					// time order; compareTo below 1 means the comment is at or after the end time.
					// isFeedBack keeps the record from being added twice.
					if ("2".equals(history.getResult()) && endTime.compareTo(commentTime) < 1 && !isFeedBack) {
						histories.add(history);
						isFeedBack = true;
					}
					histories.add(commentHistory);
				}
			}
			// Records without comments, records not passed, and passed records whose comments all
			// came earlier are added here, after their comments.
			if (!isFeedBack) {
				histories.add(history);
			}
		}

		// Each item is paired with its predecessor in the flattened list, which addSingleHistory
		// and processStatus use to detect delegation (predecessor result "7"). A null entry draws
		// no row but still serves as the next item's predecessor.
		for (int i = 0; i < histories.size(); i++) {
			History pre = null;
			if (i > 0) {
				pre = histories.get(i - 1);
			}
			History history = histories.get(i);
			if (history != null) {
				addStatusView(pre, history, approvalDetailModel);
			}
		}
	}

	/**
	 * Drops every row and re-arms the pending flag, so the next setStatus can mark an in-progress
	 * row again.
	 */
	public void clearViews(){
		removeAllViews();
		hasSetPendingState = false;
	}

	/**
	 * Top-level rows pass flag so the submit badge can show and pass no isDelegated label, so
	 * processStatus takes its non-multi paths; the outer state -1 matches no OUT_ constant.
	 */
	private void addStatusView(History pre, History history, ApprovalDetailModel approvalDetailModel) {
		View statusView = mInflater.inflate(R.layout.approve_status_item, null);
		ImageView status = (ImageView) statusView.findViewById(R.id.approval_status);
		TextView statusName = (TextView) statusView.findViewById(R.id.status);
		TextView flag = (TextView) statusView.findViewById(R.id.flow_type_icon);
		LinearLayout approvalHistory = (LinearLayout) statusView.findViewById(R.id.approval_history);
		int stateStatus = processStatus(pre, history, approvalDetailModel, status, flag,statusName, null, false, -1, false);
		// Synthetic comment items carry a CommentHistory; records without multi-approval data get
		// a single body, the rest get one sub-row per approver.
		if (history.getCommentHistory() != null) {
			addComment(history.getCommentHistory(), approvalHistory, stateStatus);
		} else if (history.getMultiApprovalHistory() == null) {
			addSingleHistory(pre, history, approvalHistory, stateStatus);
		} else {
			addMultiHistory(history, approvalDetailModel, approvalHistory, stateStatus);
		}
		addNoticeScope(history, statusView);
		addChangeHistory(history, statusView);
		statusView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Index 0 puts each new row above the earlier ones, so the screen shows the flattened list
		// in reverse order.
		this.addView(statusView, 0);

	}

	/**
	 * Read entries show the read time and a '-已阅' suffix whose last two characters are tinted;
	 * unread entries show '未阅' in place of a time, with the name in grey.
	 */
	private void addNoticeScope(History history, View statusView) {
		TextView noticeScope = (TextView) statusView.findViewById(R.id.notice_scope);
		LinearLayout noticeScopeLinearLayout = (LinearLayout) statusView.findViewById(R.id.scope_container);
		if (!history.getNoticeScope().isEmpty()) {
			noticeScope.setVisibility(View.VISIBLE);
			noticeScopeLinearLayout.setVisibility(View.VISIBLE);
			for (NoticeScope scope : history.getNoticeScope()) {
				View view = mInflater.inflate(R.layout.approval_history_multi_layout, noticeScopeLinearLayout, false);
				TextView name = (TextView) view.findViewById(R.id.history_name);
				TextView time = (TextView) view.findViewById(R.id.history_time);
				TextView cause = (TextView) view.findViewById(R.id.history_cause);
				View timeLine = view.findViewById(R.id.time_line);
				View timeLineTop = view.findViewById(R.id.time_line_top);
				ImageView statusImg = (ImageView) view.findViewById(R.id.approval_status);

				// The multi-approval row layout is reused here, so its cause text, timeline
				// strokes and status icon are hidden.
				cause.setVisibility(View.GONE);
				timeLine.setVisibility(View.GONE);
				timeLineTop.setVisibility(View.GONE);
				statusImg.setVisibility(View.GONE);
				if (scope.isRead()) {
					time.setText(DateUtils.formatDateTime(scope.getEndTime()));
					SpannableString spannable = new SpannableString(String.format("%s-已阅", scope.getOwnerInfo().fullname));
					// spannable.length() - 2 covers exactly the two characters after the hyphen.
					spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_20D152)), spannable.length() - 2, spannable.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					name.setText(spannable);
				}else {
					time.setText("未阅");
					name.setTextColor(getResources().getColor(R.color.color_999999));
					name.setText(scope.getOwnerInfo().fullname);
				}

				noticeScopeLinearLayout.addView(view);
			}
		}else {
			noticeScope.setVisibility(View.GONE);
			noticeScopeLinearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Each change is written as operator name, '修改了', option name, a space, then the change
	 * content, which may carry a <u>…</u> pair marking text to underline.
	 */
	private void addChangeHistory(History history, View statusView) {
		View changeLine = statusView.findViewById(R.id.change_line);
		LinearLayout changeLayout = (LinearLayout) statusView.findViewById(R.id.change_container);

		if (!history.getChangeOperations().isEmpty()) {
			changeLine.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.VISIBLE);
			for (ChangeOperation operation : history.getChangeOperations()) {
				View view = mInflater.inflate(R.layout.change_operation_layout, changeLayout, false);
				TextView record = (TextView) view.findViewById(R.id.record);
				String name = Contact.getUserNameById(operation.getOperator());
				String option = operation.getChangeOptionName();
				String content = String.format("%s修改了%s %s", name, option, operation.getChangeOptionContent());
				int start = 0,end = 0;
				UnderlineSpan underlineSpan = null;
				// Only the first <u> and first </u> are used. Both positions are taken before the
				// tags are removed, so the closing index sits three too far once the
				// three-character '<u>' is gone; end - 3 corrects that. Example: 'A修改了B <u>yz</u>'
				// gives start 6 and end 11, and after stripping, 6 to 8 covers 'yz'.
				if(content.contains("<u>") && content.contains("</u>")){
					start = content.indexOf("<u>");
					end = content.indexOf("</u>");
					content = content.replace("<u>","").replace("</u>","");
					underlineSpan = new UnderlineSpan();
				}
				SpannableString spannableString = new SpannableString(content);
				if (underlineSpan != null){
					spannableString.setSpan(underlineSpan,start,end - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				// The 4 skips the three characters of '修改了' and the following space, so the dark
				// colour starts at the change content; with name 'A' and option 'B' it starts at
				// 6.
				int colorStart = name.length() + option.length();
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
						colorStart + 4, content.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				record.setText(spannableString);
				// LinkMovementMethod makes clickable spans in the text respond to taps.
				record.setMovementMethod(LinkMovementMethod.getInstance());
				changeLayout.addView(view);
			}
		}else {
			changeLine.setVisibility(View.GONE);
			changeLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * result is the classification from processStatus, either a raw result code or an OUT_
	 * constant. A row counts as delegated when the previous item was a delegation (result "7") or
	 * this record names a source.
	 */
	private void addSingleHistory(History pre, final History history, LinearLayout approvalHistory, int result) {
		//是否委托
		boolean isDelegate = (pre != null && "7".equals(pre.getResult()))
				|| !TextUtils.isEmpty(history.getSource());
		View view = mInflater.inflate(R.layout.approval_history_content_layout, approvalHistory,false);
		TextView nameTag = (TextView) view.findViewById(R.id.history_name_hint);
		TextView name = (TextView) view.findViewById(R.id.history_name);
		TextView time = (TextView) view.findViewById(R.id.history_time);
		TextView cause = (TextView) view.findViewById(R.id.history_cause);
		TextView inform = (TextView) view.findViewById(R.id.history_notify);
		TextView isDelegated = (TextView) view.findViewById(R.id.history_status);
		SimpleDraweeView signatureImg = (SimpleDraweeView) view.findViewById(R.id.signature_view);
		processAttachments(history, view);
	    // A not-reached step is drawn in grey, and assembleRoleHint is told to grey its status
	    // suffix as well.
	    if (OUT_UNREACH_STATUS == result){
            nameTag.setTextColor(getResources().getColor(R.color.color_999999));
            name.setTextColor(getResources().getColor(R.color.color_999999));
        }
		time.setText(DateUtils.formatDateTime(history.getEndTime()));
		// 3: 驳回
		if (3 == result) {
			assembleRejectHint( history, false, name);
		} else {
			name.setText(assembleRoleHint(history,null, isDelegate, OUT_UNREACH_STATUS == result,result));
		}
		cause.setVisibility(TextUtils.isEmpty(history.getCause()) ? View.GONE : View.VISIBLE);
		cause.setText(history.getCause());
		//支持选中复制
		cause.setTextIsSelectable(true);
		// Delegation is written into the name text by assembleRoleHint, so the separate status
		// label stays hidden here.
		isDelegated.setVisibility(View.GONE);
		if (history.getNewScopeMbrInfo() != null && !history.getNewScopeMbrInfo().isEmpty()) {
			inform.setVisibility(View.VISIBLE);
			List<UserMeta> newScopeMbr = history.getNewScopeMbrInfo();
			// Names are joined with '、'; members with empty names are skipped without an extra
			// separator, because the separator is set only after the first name is written.
			StringBuilder informBuilder = new StringBuilder(getResources().getString(R.string.informed_object));
			informBuilder.append("：");
			String dot = "";
			for(UserMeta userMeta : newScopeMbr){
				if (!TextUtils.isEmpty(userMeta.fullname)){
					informBuilder.append(dot).append(userMeta.fullname);
					dot = "、";
				}
			}
			inform.setText(informBuilder.toString());
		}else {
			inform.setVisibility(View.GONE);
		}
		// Only submit ("1") and retract ("4") relabel the name hint; other results keep the
		// layout's default text.
		if ("1".equals(history.getResult())) {
			nameTag.setText("提交人：");
		} else if ("4".equals(history.getResult())){
			nameTag.setText("撤回人：");
		}
		// Tapping the signature opens a preview of the same path.
		if (history.getSignature() != null && !TextUtils.isEmpty(history.getSignature().getPath())){
			signatureImg.setVisibility(View.VISIBLE);
			signatureImg.setImageURI(Uri.parse(history.getSignature().getPath()));
			signatureImg.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					ScanImagesActivity.ActionForPreview(context,history.getSignature().getPath());
				}
			});
		}
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		approvalHistory.addView(view);
	}

	/**
	 * Fills the shared history layout with the comment's author, time and text; AtUtils highlights
	 * the mentioned users and groups in replay_to_color.
	 */
	private void addComment(CommentHistory commentHistory, LinearLayout approvalHistory, int result) {
		View view = mInflater.inflate(R.layout.approval_history_content_layout, approvalHistory,false);
		TextView nameTag = (TextView) view.findViewById(R.id.history_name_hint);
		TextView name = (TextView) view.findViewById(R.id.history_name);
		TextView time = (TextView) view.findViewById(R.id.history_time);
		TextView cause = (TextView) view.findViewById(R.id.history_cause);
		time.setText(DateUtils.formatDateTime(commentHistory.getCommentTime()));
		name.setText(commentHistory.getCommentUserInfo().fullname);
		// The cause view stays hidden unless the comment has text.
		cause.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(commentHistory.getInputStr())){
			cause.setVisibility(View.VISIBLE);
			AtUtils.setHighlightedText(context,cause,context.getResources().getColor(R.color.replay_to_color),commentHistory.getInputStr(),commentHistory.getRemindUserInfo(),commentHistory.getRemindGroupInfo());
		}
		cause.setTextIsSelectable(true);
		nameTag.setText("评论人：");
		processComment(commentHistory, view);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		approvalHistory.addView(view);
	}

	/**
	 * result is the parent row's classification; each sub-approver row passes it to processStatus
	 * as the outer state, so its label reflects the parent step's state.
	 */
	private void addMultiHistory(History history, ApprovalDetailModel approvalDetailModel, LinearLayout approvalHistory, int result) {
		if (history == null) {
			return;
		}
		// Holds the previous sibling so a delegation step marks the next sibling as delegated.
		History pre = null;
		if (history.getMultiApprovalHistory() == null || history.getMultiApprovalHistory().getMultiHistory() == null) {
			return;
		}
		for (int i = 0; i < history.getMultiApprovalHistory().getMultiHistory().size(); i++) {
			// A null entry ends the whole loop, so siblings after it are not drawn.
			if (history.getMultiApprovalHistory().getMultiHistory().get(i) == null){
				return;
			}
			View view = mInflater.inflate(R.layout.approval_history_multi_layout, approvalHistory,false);
			ImageView statusImg = (ImageView) view.findViewById(R.id.approval_status);
			TextView name = (TextView) view.findViewById(R.id.history_name);
			TextView time = (TextView) view.findViewById(R.id.history_time);
			TextView cause = (TextView) view.findViewById(R.id.history_cause);
			TextView inform = (TextView) view.findViewById(R.id.history_notify);
			TextView isDelegated = (TextView) view.findViewById(R.id.history_status);
			final History historyItem = history.getMultiApprovalHistory().getMultiHistory().get(i);
			SimpleDraweeView signatureImg = (SimpleDraweeView) view.findViewById(R.id.signature_view);
			processAttachments(historyItem, view);
			View timeLine = view.findViewById(R.id.time_line);
			View timeLineTop = view.findViewById(R.id.time_line_top);
			//支持选中复制
			cause.setTextIsSelectable(true);

			// hasSetBlockByAdmin is true, so an unprocessed sub-approver under a not-reached
			// parent is shown as needing no processing; flag is null, so sub-rows never show the
			// submit badge.
			int stateStatus = processStatus(pre, historyItem, approvalDetailModel, statusImg, null, name, isDelegated, true, result, true);
			if (historyItem.getEndTime() != null) {
				time.setText(DateUtils.formatDateTime(historyItem.getEndTime()));
			}
			if (historyItem.getCause() != null && !TextUtils.isEmpty(historyItem.getCause())) {
				cause.setText(historyItem.getCause());
			} else {
				cause.setVisibility(View.GONE);
			}
			if (historyItem.getNewScopeMbr() != null && historyItem.getNewScopeMbr().size() != 0) {
				inform.setVisibility(View.VISIBLE);
				List<Long> newScopeMbr = historyItem.getNewScopeMbr();
				// Unlike the single-row path, members are given as ids and rendered by
				// Contact.buildIdsString after an ASCII colon.
				inform.setText(getResources().getString(R.string.informed_object) + ":" + Contact.buildIdsString(newScopeMbr));
			} else {
				inform.setVisibility(View.GONE);
			}
			// For no-process rows the top stroke joins every row except the first. The last row
			// always ends the line by hiding the bottom stroke and showing the top one, and other
			// rows keep the layout's default strokes.
			if (INNER_NO_PROCESS_STATUS == stateStatus){
				if (i != 0){
					timeLineTop.setVisibility(View.VISIBLE);
				}else {
					timeLineTop.setVisibility(View.GONE);
				}
				if(i == history.getMultiApprovalHistory().getMultiHistory().size() - 1){
					timeLine.setVisibility(View.GONE);
					timeLineTop.setVisibility(View.VISIBLE);
				}
			}else if (i == history.getMultiApprovalHistory().getMultiHistory().size() - 1){
				timeLine.setVisibility(View.GONE);
				timeLineTop.setVisibility(View.VISIBLE);
			}

			if (historyItem.getSignature() != null && !TextUtils.isEmpty(historyItem.getSignature().getPath())){
				signatureImg.setVisibility(View.VISIBLE);
				signatureImg.setImageURI(Uri.parse(historyItem.getSignature().getPath()));
				signatureImg.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void onSingleClick(View v) {
						ScanImagesActivity.ActionForPreview(context,historyItem.getSignature().getPath());
					}
				});
			}

			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			approvalHistory.addView(view);

			pre = historyItem;
		}
	}

	/**
	 * The attachment link appears only if the layout has one and the record has at least one image
	 * or attachment; tapping it opens the attachments screen with both lists.
	 */
	private void processAttachments(History historyItem, View view) {
		if(historyItem != null && view != null){
			final TextView attView = (TextView) view.findViewById(R.id.history_att);
			if (attView == null){
				return;
			}
			final List images = historyItem.getImages();
			final List attachments = historyItem.getAttachments();
			if (images != null && !images.isEmpty() || (attachments != null && !attachments.isEmpty())){
				attView.setVisibility(View.VISIBLE);
				attView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(context,attachments,images);
					}
				});
			}
		}
	}

	/**
	 * Same rule as processAttachments, reading the lists from the comment instead of a record.
	 */
	private void processComment(CommentHistory commentHistory, View view) {
		if(commentHistory != null && view != null){
			final TextView attView = (TextView) view.findViewById(R.id.history_att);
			if (attView == null){
				return;
			}
			final List images = commentHistory.getImages();
			final List attachments = commentHistory.getAttachments();
			if (images != null && !images.isEmpty() || (attachments != null && !attachments.isEmpty())){
				attView.setVisibility(View.VISIBLE);
				attView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApprovalHistoryAttachmentsActivity.navApprovalHistoryAttachmentsActivity(context,attachments,images);
					}
				});
			}
		}
	}

	/**
	 * Sets the icon and status text for one record and returns its classification, by default the
	 * parsed result code. It returns OUT_PENDING_STATUS or OUT_UNREACH_STATUS for a waiting
	 * top-level step, OUT_PASS_STATUS for a passed top-level step, OUT_UNCOMPLETED_STATUS for
	 * result 9, and INNER_NO_PROCESS_STATUS for a waiting sub-approver under a not-reached parent.
	 * isMulti with a non-null isDelegated selects the sub-row wording.
	 */
	private int processStatus(History pre, History historyItem, ApprovalDetailModel approvalDetailModel, ImageView status, TextView flag, TextView statusName, TextView isDelegated,
                               boolean isMulti, int result, boolean hasSetBlockByAdmin ) {
		boolean isMultiApprove = historyItem.getMultiApprovalHistory() != null;
		// Status text treats a row as delegated only with both a delegating predecessor and a
		// source, while addSingleHistory accepts either.
		boolean isDelegatePass = (pre != null && "7".equals(pre.getResult()) &&
				historyItem.getSource() != null && !TextUtils.isEmpty(historyItem.getSource()));
		String multiApproveTag = "";
		if (isMultiApprove) {
			// processItemType 1 gets the '-平行审批' label; every other value gets '-抢占审批'.
			if (historyItem.getMultiApprovalHistory().getProcessItemType() == 1) {
				multiApproveTag = "-平行审批";
			} else {
				multiApproveTag = "-抢占审批";
			}
		}
		int returnResult = StringUtils.toInt(historyItem.getResult());

		switch (StringUtils.toInt(historyItem.getResult())) {
		case 0: {// 待审批
			// Sub-approver rows write the role hint into statusName and the state into
			// isDelegated, chosen by the parent row's state.
			if (isMulti && isDelegated != null) {
				if (OUT_UNREACH_STATUS == result) {
					if (hasSetBlockByAdmin){
						statusName.setTextColor(getResources().getColor(R.color.color_999999));
						statusName.setText(assembleRoleHint(historyItem, null, isDelegatePass, true,result));
						isDelegated.setTextColor(getResources().getColor(R.color.color_999999));
						isDelegated.setText(getResources().getString(R.string.no_process));
						status.setImageResource(R.drawable.approval_history_no_process);
						returnResult = INNER_NO_PROCESS_STATUS;
					}else {
						statusName.setTextColor(getResources().getColor(R.color.color_999999));
						statusName.setText(assembleRoleHint(historyItem, null, isDelegatePass, true,result));
						isDelegated.setTextColor(getResources().getColor(R.color.color_999999));
						isDelegated.setText(getResources().getString(R.string.unarrived));
						status.setImageResource(R.drawable.aproval_history_unreach);
					}

				} else if (OUT_PASS_STATUS == result) {
					statusName.setTextColor(getResources().getColor(R.color.color_999999));
					statusName.setText(assembleRoleHint(historyItem, null, isDelegatePass, true));
					isDelegated.setTextColor(getResources().getColor(R.color.color_999999));
					isDelegated.setText(getResources().getString(R.string.no_process));
					status.setImageResource(R.drawable.approval_history_no_process);
				} else if (OUT_PENDING_STATUS == result) {
					statusName.setTextColor(getResources().getColor(R.color.color_333333));
					statusName.setText(assembleRoleHint(historyItem, null, isDelegatePass, false,result));
					isDelegated.setTextColor(getResources().getColor(R.color.official_blue));
					isDelegated.setText(getResources().getString(R.string.approving));
					// A sub-approver whose owner isBlockedUser reports as unusable gets the
					// blocked icon.
					status.setImageResource(isBlockedUser(historyItem) ? R.drawable.approval_history_blocked
							: R.drawable.approval_history_pending);
				}else if (OUT_UNCOMPLETED_STATUS == result){
					statusName.setTextColor(getResources().getColor(R.color.color_333333));
					statusName.setText(assembleRoleHint(historyItem, null, isDelegatePass, false,result));
					isDelegated.setTextColor(getResources().getColor(R.color.official_blue));
					status.setImageResource(isBlockedUser(historyItem) ? R.drawable.approval_history_blocked
							: R.drawable.approval_history_pending);
					isDelegated.setText(getResources().getString(R.string.approving));

				}else {
					statusName.setTextColor(getResources().getColor(R.color.color_999999));
					statusName.setText(assembleRoleHint(historyItem, null, isDelegatePass, true));
					isDelegated.setTextColor(getResources().getColor(R.color.color_999999));
					isDelegated.setText(getResources().getString(R.string.no_process));
					status.setImageResource(R.drawable.approval_history_no_process);
				}

			} else {
				// 当前用户是否与审批的owner相同
				boolean isSameOwner = false;
				
				// For multi-approval records every owner must be in the caller's approver list;
				// otherwise the single owner must equal the caller's approver.
				if(isMultiApprove){
					if (approvalDetailModel.approverList != null && DataPreprocessUtil.containsAllOwners(approvalDetailModel.approverList, historyItem)) {
						isSameOwner = true;
					}
				}else{
					if (historyItem.getOwner() != null && historyItem.getOwner().equals(approvalDetailModel.approver)) {
						isSameOwner = true;
					}
				}
				
				// Only a caller-owned waiting row reached before the pending flag is set becomes
				// 'approving'. Every other waiting row, including all rows the caller does not
				// own, shows as not reached.
				if (isSameOwner && !hasSetPendingState) {// 当前用户审批 状态为正在审批
					statusName.setTextColor(getResources().getColor(R.color.official_blue));
					statusName.setText(String.format("%s%s", getResources().getString(R.string.approving),
							multiApproveTag));
					status.setImageResource(isCurrentBlocked ? R.drawable.approval_history_blocked
							: R.drawable.approval_history_pending);
					hasSetPendingState = true;
					returnResult = OUT_PENDING_STATUS;
				} else { // 待审批
					statusName.setTextColor(getResources().getColor(R.color.color_999999));
					statusName.setText(String.format("%s%s", getResources().getString(R.string.unarrived), multiApproveTag));
					status.setImageResource(R.drawable.aproval_history_unreach);
					returnResult = OUT_UNREACH_STATUS;
				}
			}
		}
		break;
		case 1: {// 提交
			// flag exists only on top-level rows; type '1' shows the custom badge, any other type
			// the system badge.
			if (flag != null) {
				flag.setVisibility(View.VISIBLE);
				if ("1".equals(historyItem.getType())) {
					flag.setText("自定义");
					flag.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
				} else {
					flag.setText("系统");
					flag.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
				}
			}
			statusName.setText(R.string.reimburse_submit);
			status.setImageResource(R.drawable.approval_history_submit);
		}
		break;
		case 2: {// 通过
			// Sub-rows fold the status into the name via assembleRoleHint. Top-level rows say
			// 'passed and added' when a target is set, and only they return OUT_PASS_STATUS.
			if (isMulti) {
				statusName.setText(assembleRoleHint(historyItem, getResources().getString(R.string.already_pass), isDelegatePass, false));
			} else {
				String flow = "";
				if (historyItem.getTarget() != null) {
					flow = getResources().getString(R.string.already_pass_and_add);
				} else {
					flow = getResources().getString(R.string.already_pass);
				}
				statusName.setText(String.format("%s%s", flow, multiApproveTag));
				returnResult = OUT_PASS_STATUS;
			}
			status.setImageResource(R.drawable.approval_history_pass);
		}
		break;
		case 3: {// 驳回
			if (isMulti) {
				// A non-empty takenOverBy marks a rejection made by an administrator.
				if (historyItem.getTakenOverBy() != null && !TextUtils.isEmpty(historyItem.getTakenOverBy())) {
					statusName.setText(assembleRoleHint(historyItem, getResources().getString(R.string.turn_down_by_admin), isDelegatePass, false));
				} else {
					assembleRejectHint(historyItem, true, statusName);
				}
			} else {
				statusName.setTextColor(getResources().getColor(R.color.color_red));
				if (historyItem.getTakenOverBy() != null && !TextUtils.isEmpty(historyItem.getTakenOverBy())) {
					statusName.setText(String.format("%s%s", getResources().getString(R.string.turn_down_by_admin), multiApproveTag));
				} else {
					statusName.setText(String.format("%s%s", getResources().getString(R.string.turn_down_status), multiApproveTag));
				}

			}
			status.setImageResource(R.drawable.approval_history_turndown);
		}
		break;
		case 4: {// 撤回
			statusName.setText(R.string.approval_repeal);
			status.setImageResource(R.drawable.approval_history_retract);
		}
		break;

		case 6: {// 删除
			statusName.setTextColor(getResources().getColor(R.color.color_red));
			statusName.setText(R.string.approval_delete);
			status.setImageResource(R.drawable.approval_history_turndown);
		}
		break;

		case 5: {// 拒绝
			if (isMulti) {
				statusName.setText(assembleRoleHint(historyItem, getResources().getString(R.string.approval_rejected), isDelegatePass, false));
			} else {
				statusName.setText(R.string.approval_rejected);
			}
			status.setImageResource(R.drawable.approval_history_turndown);
		}
		break;

		case 7: {// 委托
			if (isMulti) {
				statusName.setText(assembleRoleHint(historyItem, getResources().getString(R.string.depute_status), isDelegatePass, false));
			} else {
				statusName.setText(R.string.depute_status);
			}
			status.setImageResource(R.drawable.approval_history_pass);
		}
		break;

		case 8: {
			statusName.setText(R.string.reimburse_del_status);
			status.setImageResource(R.drawable.approval_history_turndown);
		}
		break;
		// Sets the pending flag without checking it, so later caller-owned waiting rows show as
		// not reached.
		case 9: {// 平行审批未完成
			statusName.setText(String.format("%s%s", getResources().getString(R.string.approving), multiApproveTag));
			status.setImageResource(isCurrentBlocked ? R.drawable.approval_history_blocked
					: R.drawable.approval_history_pending);
			hasSetPendingState = true;
			returnResult = OUT_UNCOMPLETED_STATUS;
					}
					break;
		case 10: {// 管理员跳过
			if (isMulti) {
				statusName.setText(assembleRoleHint(historyItem, getResources().getString(R.string.status_jump_by_admin), isDelegatePass, false));
			} else {
				statusName.setText(String.format("%s%s", getResources().getString(R.string.status_jump_by_admin), multiApproveTag));
			}
			status.setImageResource(R.drawable.approval_history_pass);
		}
		break;
		case 11: {// 评论
			statusName.setText(R.string.comment);
			status.setImageResource(R.drawable.approval_history_submit);
		}
		break;
			default:
				break;
		}
		return returnResult;
	}

	/**
	 * 审批人是否不可用(停用、删除、未激活、离职, 或角色已删除、无可用成员)
	 *
	 * @param history
	 * @return
	 */
	public boolean isBlockedUser(History history) {
        // A null owner counts as unusable; types 15 and 6 are checked with the role rules, and
        // every other type with the personal ones.
        UserMeta userMeta = history.getOwnerInfo();
		return  userMeta == null ? true :(userMeta.type == 15 || userMeta.type == 6)? (history.isEmptyMR()||userMeta.isDeleted()):(userMeta.isBlocked()||userMeta.isDeleted()||userMeta.isUnActivated()||userMeta.isLeave());
	}

	/**
	 * Leaves the label untouched when the record has no owner info. isTurnDown adds the '-驳回审批'
	 * suffix, and the text goes through Html.fromHtml, so the role's font tag takes effect and
	 * names are read as HTML.
	 */
	public void assembleRejectHint(History history, boolean isTurnDown, TextView status) {
		if (history.getOwnerInfo() == null) {
			return;
		}
		//角色的话颜色绿色
		StringBuilder nameBuilder = new StringBuilder();
		buildRoleTagString(nameBuilder, history, true);
		if (isTurnDown) {
			nameBuilder.append("-").append("驳回审批");
		}
		status.setText(Html.fromHtml(nameBuilder.toString()));
	}

    /**
     * For owner types 15 and 6, isOri writes the real operator's name (empty if none) followed by
     * the role name in green parentheses, otherwise only the green role name; other owners get
     * their plain name.
     */
    private void buildRoleTagString(StringBuilder nameBuilder, History history, boolean isOri){
        if (15 == history.getOwnerInfo().type || 6 == history.getOwnerInfo().type){
            if (isOri){
                UserMeta real = history.getRealOperatorInfo();
                nameBuilder.append(real != null ?real.fullname : "").append(START_FONT_TAG).append("(").append(history.getOwnerInfo().fullname).append(")").append(END_FONT_TAG);
            }else{
                nameBuilder.append(START_FONT_TAG).append(history.getOwnerInfo().fullname).append(END_FONT_TAG);
            }
        }else {
            nameBuilder.append(history.getOwnerInfo().fullname);
        }
    }
    
	/**
	 * 返回带有角色或离职等状态的名称
	 *
	 *
	 * @param history
	 * @param tag
	 * @param isDelegation
	 * @param isOpa 是否显示为灰色
	 * @return
	 */
	public SpannableString assembleRoleHint(History history, String tag, boolean isDelegation, boolean isOpa) {
		// -11 matches none of the OUT_ constants, so this overload never lists a role's members.
		return  assembleRoleHint(history,tag,isDelegation,isOpa,-11);
	}

		/**
		 * 返回带有角色或离职等状态的名称
		 *
		 *
		 * @param history
		 * @param tag
		 * @param isDelegation
		 * @param isOpa 是否显示为灰色
		 * @param result 外层状态, 待审批时显示角色成员
		 * @return
		 */
	public SpannableString assembleRoleHint(History history, String tag, boolean isDelegation, boolean isOpa,int result) {
		// A non-null tag becomes a '-tag' suffix at the end of the text; a missing owner yields
		// empty text.
		String flag =  tag == null? "":"-"+tag;
		UserMeta user = history.getOwnerInfo();
		if(user == null){
			return new SpannableString("");
		}
		UserMeta real = history.getRealOperatorInfo();

		boolean shouldRed = true;//是否显示红色提示
		StringBuilder builder=new StringBuilder();

		// Role owners get the real operator's name with the role in ASCII parentheses, or just the
		// role name. At most one suffix follows: deleted, no usable members, or, while the step is
		// pending or unfinished and nobody has acted, the member names.
		if (15 == user.type || 6 == user.type){
			builder.append(real == null ? user.fullname : real.fullname);
			if (real != null){
				builder.append("(").append(user.fullname).append(")");
			}

			if (user.isDeleted()){
				builder.append("(角色已删除)");
			}else if(history.isEmptyMR()){
				builder.append("(无可用成员)");
			}else if (history.getMrApproverListInfo() != null && history.getMrApproverListInfo().size() > 0 && real == null &&(OUT_PENDING_STATUS == result || OUT_UNCOMPLETED_STATUS == result)){//待审批的角色 显示成员
				List<UserMeta> list = history.getMrApproverListInfo();
				// Full-width '（' and '）' keep this list apart from the ASCII parentheses, so
				// lastIndexOf below finds exactly its bounds.
				builder.append("（").append(list.get(0).fullname);
				for (int i = 1; i < list.size(); i++){
					builder.append("、").append(list.get(i).fullname);
				}
				builder.append("）");
			}
		}else {
			// Personal owners get only the first matching status suffix, and shouldRed stays true
			// only if one was added.
			builder.append(user.fullname);
			if (user.isBlocked()){
				builder.append("(已停用)");
			}else if (user.isDeleted()){
				builder.append("(已删除)");
			}else if (user.isUnActivated()){
				builder.append("(未激活)");
			}else if (user.isLeave()){
				builder.append("(已离职)");
			}else {
				shouldRed = false;
			}
			if (isDelegation){
				builder.append("(被委托)");
			}
		}
		builder.append(flag);
		SpannableString string = new SpannableString(builder);
		if (15 != user.type && 6 != user.type){
			if (shouldRed){
				// Each personal suffix, including '(被委托)', is five characters, so the red span
				// covers the status suffix and skips the delegation suffix and the flag. Example:
				// 'Li(已离职)(被委托)' with no tag has length 12, giving 12 - 10 = 2 to 12 - 5 = 7,
				// which covers '(已离职)'.
				int start = isDelegation ? builder.length() - flag.length() - 10 : builder.length() - flag.length() - 5;
				int end = isDelegation ? builder.length() - flag.length() - 5 : builder.length() - flag.length();
				string.setSpan(new ForegroundColorSpan(getResources().getColor(isOpa ? R.color.color_999999 : R.color.approval_status_red)), start, end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}else {
			// The green span (grey if isOpa) starts after the real operator's name, or at 0 if
			// there is none. Example: real operator 'Wang' and role 'Fin' give 'Wang(Fin)', tinted
			// from 4 to 9.
			ForegroundColorSpan greenForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(isOpa ? R.color.color_999999 : R.color.color_20D152));
			int length = real == null?0:real.fullname.length();
			int suffixLength = history.isEmptyMR() ? "(无可用成员)".length() : flag.length();
			string.setSpan(greenForegroundColorSpan, length, builder.length() - suffixLength,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// A pending member list is recoloured dark over its full-width brackets. A deleted or
			// empty role gets its seven-character suffix tinted before the flag. Example:
			// 'Fin(无可用成员)' with no tag has length 10, so that span runs from 3 to 10.
			if (!user.isDeleted()&&!history.isEmptyMR()){
				if (history.getMrApproverListInfo() != null && history.getMrApproverListInfo().size() > 0 && real == null &&(OUT_PENDING_STATUS == result || OUT_UNCOMPLETED_STATUS == result)){
					string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), builder.lastIndexOf("（"), builder.lastIndexOf("）") + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}else{
				string.setSpan(new ForegroundColorSpan(getResources().getColor(isOpa ? R.color.color_999999 : R.color.approval_status_red)), builder.length() - flag.length()-(user.isDeleted()?"(角色已删除)".length():"(无可用成员)".length()), builder.length()-flag.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

		return string;
	}

}
