/*
 * Builds the shared header of a detail screen for subclasses of DetailActivity and keeps a
 * floating attachment-count badge in step with where the attachment grid sits on screen. The
 * header holds the title, content, creator, receivers, scope, create time, receipt line,
 * attachments, associated items and labels. onCreate hooks the comment list's scroll events so
 * that each scroll re-measures the grid and calls computeAttachCountVisibility; a one-second
 * delayed run does the same check once layout has settled. createView hands off to
 * createHeaderView, which fills the protected view fields that subclasses later populate.
 * bindReceiptClick and setReceiptStatus wire the receipt summary to a lazily created dialog, and a
 * result for request code 1000 with RESULT_OK reloads the detail and its comments.
 */
package com.pelvara.app.oa.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AssociateElement;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;

/**
 * The view fields below stay null until createHeaderView runs, so subclass code should use them
 * only after the header has been created.
 */
public abstract class ARADetailActivity extends DetailActivity {

    protected TextView workTitleView;
    protected TextView workContentView;
    protected TextView accepterView;
    protected TextView createNameView;
    /**
     * moreButton and hideButton swap between the collapsed panel (hideInfoLayout) and the expanded
     * one (moreInfoLayout).
     */
    protected TextView moreButton, hideButton;
    protected TextView moreCreaterView;
    protected View moreAccepterLayout;
    protected TextView moreAccepterView;
    protected View receiptLayout;
    protected View moreScoperLayout;
    protected TextView moreScoperView;
    protected TextView moreCreateTimeView;
    protected TextView receiptContentView;
    protected View hideInfoLayout;
    protected View moreInfoLayout;
    protected VoteElement voteElement;
    protected LinearLayout attachmentContainer;
    protected AssociateElement associateElement;
    protected LabelView labelView;
    /**
     * Created on the first receipt tap and reused afterwards.
     */
    protected ReceiptDialog receiptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, a pending jump to the attachments with a still-negative
                // scrollOffset scrolls again. Once the offset reaches zero or more, the jump is
                // treated as finished and attachmentClicked is cleared.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(attachmentClicked && scrollOffset < 0){
                        scrollToAttachments();
                    }else if(scrollOffset >= 0){
                        attachmentClicked = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll re-reads the grid's on-screen Y, so the badge follows the grid as it
                // moves.
                setAttachCountViewVisible(computeAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getGridView())));
            }
        });
        // Runs the same check one second after creation, so the badge is right before the user
        // scrolls at all.
        App.runDelayed(new Runnable() {
            @Override
            public void run() {
                setAttachCountViewVisible(computeAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getGridView())));
            }
        },1000);
    }

    /**
     * 根据附件列表和appBarLayout的位置，计算角标的可见性
     * @param y 附件列表的位置
     * @return View.VISIBLE || View.GONE
     */
    private int computeAttachCountVisibility(int y) {
        // Hidden by default. It is shown only when the grid is out of view, meaning below the
        // bottom bar or wholly above the app bar plus status bar, and the count is positive.
        // Example: on a 1920px screen with a 150px bottom bar, a grid at y=1800 lies past 1770 and
        // counts as out of view.
        int flag = View.GONE;

        // 附件列表位于底部栏之下，或已滚动到titleBar之上时，显示角标
        if(y > Utils.getScreenHeight(this) - bottomLayout.getHeight()
                || attachmentContainer2.getGridView() != null && y + attachmentContainer2.getGridView().getHeight() < appBarLayout.getHeight() + Utils.getStatusBarHeight(this)){
            // The count text must be digits only and greater than zero. "3" shows the badge, while
            // "", "0" or "3+" keep it hidden.
            String countStr = attachmentCount.getText().toString().trim();
            if(!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr) && StringUtils.toInt(countStr) > 0){
                flag = View.VISIBLE;
            }
        }
        return flag;
    }

    /**
     * The detail header of this screen (and of its subclasses, through createHeaderView).
     */
    @Override
    protected View createView() {
        return createHeaderView();
    }

    /**
     * Inflates the header, caches its children in the protected fields and wires the
     * expand/collapse toggle. Subclasses can override it to add to the returned view.
     */
    protected View createHeaderView() {
        View headerView = layoutInflater.inflate(R.layout.layout_report_detail_header, null);
        hideInfoLayout = headerView.findViewById(R.id.layout_hide_info);
        moreInfoLayout = headerView.findViewById(R.id.layout_more_info);
        workTitleView = (TextView)headerView.findViewById(R.id.textview_work_title);
        workContentView = (TextView)headerView.findViewById(R.id.textview_work_content);
        createNameView = (TextView)headerView.findViewById(R.id.textview_create_name);
        moreButton = (TextView)headerView.findViewById(R.id.textview_more_btn);
        accepterView = (TextView)headerView.findViewById(R.id.textview_accepter);
        hideButton = (TextView)headerView.findViewById(R.id.textview_hide_btn);
        moreCreaterView = (TextView)headerView.findViewById(R.id.textview_more_creater);
        moreAccepterLayout = headerView.findViewById(R.id.layout_more_accepter);
        moreAccepterView = (TextView)headerView.findViewById(R.id.textview_more_accepter);
        moreScoperLayout = headerView.findViewById(R.id.layout_more_scoper);
        moreScoperView = (TextView)headerView.findViewById(R.id.textview_more_scoper);
        moreCreateTimeView = (TextView)headerView.findViewById(R.id.textview_more_createtime);
        receiptLayout = headerView.findViewById(R.id.layout_receipt);
        receiptContentView = (TextView)headerView.findViewById(R.id.textview_receipt_content);
        // Taps on the receipt text go to this activity's own onClick.
        receiptContentView.setOnClickListener(this);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After any tap on either toggle, exactly one of the two info panels is visible.
                moreInfoLayout.setVisibility(View.VISIBLE);
                hideInfoLayout.setVisibility(View.GONE);
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.GONE);
                hideInfoLayout.setVisibility(View.VISIBLE);
            }
        });
        // attachmentContainer2 is the same inherited container that the badge logic measures; its
        // layout is placed inside the header's attachment area.
        attachmentContainer2 = new AttachmentContainer(this, false);
        attachmentContainer = (LinearLayout)headerView.findViewById(R.id.attachment_container);
        attachmentContainer.addView(attachmentContainer2.getLayout());

        // A read-only associate element titled with the associate string is added under the
        // attachments with a 10dp top margin.
        EModel associateModel = new EModel();
        associateModel.setName(getString(R.string.associate));
        associateElement = new AssociateElement(associateModel, associateProcessor);
        associateElement.setEditable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int offset = Utils.dpToPx(10.0F);
        params.setMargins(0, offset, 0, 0);
        attachmentContainer.addView(associateElement.createView(attachmentContainer), params);
        labelView = (LabelView)headerView.findViewById(R.id.label_view);
        return headerView;
    }

    /**
     * The lists are captured when the listener is bound. A tap while the dialog is already showing
     * does nothing, so only one receipt dialog is ever on screen.
     */
    protected void bindReceiptClick(View view, final ArrayList<UserMeta> readUsers, final ArrayList<UserMeta> unreadUsers) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(receiptDialog == null){
                    receiptDialog = new ReceiptDialog(ARADetailActivity.this);
                    receiptDialog.setData(readUsers, unreadUsers);
                    receiptDialog.show();
                }else if(!receiptDialog.isShowing()){
                    receiptDialog.setData(readUsers, unreadUsers);
                    receiptDialog.show();
                }
            }
        });
    }

    protected void setReceiptStatus(TextView tvStatus, ArrayList<String> readUsers, ArrayList<String> unreadUsers) {
        // Example: 3 read and 2 unread give a total of 5, so receiptstatus is formatted with "2"
        // and "5". 4 read and 0 unread give all_readed with "4". Two empty lists give a total of
        // 0, which equals the read size, so the all-read text is shown with "0".
        int totalSize = readUsers.size() + unreadUsers.size();
        String status;
        if(readUsers.size() == totalSize){
            status = String.format(getString(R.string.all_readed), String.valueOf(totalSize));
        }else{
            status = String.format(getString(R.string.receiptstatus), String.valueOf(unreadUsers.size()), String.valueOf(totalSize));
        }
        tvStatus.setText(status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1000 returning RESULT_OK triggers the reload of the detail and its
        // comments; every other result is ignored here.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
            fetchDetail();
            loadComments();
        }
    }
}
