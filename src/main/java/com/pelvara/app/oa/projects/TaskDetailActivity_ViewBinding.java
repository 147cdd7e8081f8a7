/*
 * Connects the views of a TaskDetailActivity layout to that activity's fields and releases them
 * again. The constructor looks up each field's view by id in the given source view, checks its
 * type, and assigns it straight to the package-visible field on the target. unbind reverses this
 * by setting every one of those fields back to null. The activity must create the binding after
 * its layout is inflated and call unbind at most once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.IconTextArrowView;
import com.pelvara.app.oa.projects.view.TaskItemPrincipalView;
import com.pelvara.app.oa.projects.view.TaskItemPriorityView;
import com.pelvara.app.oa.projects.view.TaskItemSubTaskView;

public class TaskDetailActivity_ViewBinding implements Unbinder {

    /**
     * Activity whose fields are filled; it is nulled on unbind, which marks the binding as spent.
     */
    private TaskDetailActivity target;

    /**
     * Must be called on the UI thread after source holds the whole task-detail layout. Each lookup
     * needs the id to exist and its view to match the stated class, otherwise construction stops
     * with an exception naming the field.
     */
    @UiThread
    public TaskDetailActivity_ViewBinding(TaskDetailActivity target, View source) {
        this.target = target;
        // The quoted text ("field 'mBtnTaskStatus'") is used only in the error message when the
        // view is missing or of another type.
        target.mBtnTaskStatus = Utils.findRequiredViewAsType(source, R.id.btn_task_status, "field 'mBtnTaskStatus'", Button.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        target.mTvAddDesc = Utils.findRequiredViewAsType(source, R.id.tv_add_desc, "field 'mTvAddDesc'", TextView.class);
        target.mItemViewSubTask = Utils.findRequiredViewAsType(source, R.id.item_sub_task, "field 'mItemViewSubTask'", TaskItemSubTaskView.class);
        target.mItemViewPriority = Utils.findRequiredViewAsType(source, R.id.item_priority, "field 'mItemViewPriority'", TaskItemPriorityView.class);
        // The attachments, start time, due time, workload, customer, approval, scope, related-task
        // and reminder rows all share IconTextArrowView, so their ids must stay on rows of that
        // class in the layout.
        target.mItemViewAttachments = Utils.findRequiredViewAsType(source, R.id.item_attachments, "field 'mItemViewAttachments'", IconTextArrowView.class);
        target.mItemViewStartTime = Utils.findRequiredViewAsType(source, R.id.item_start_time, "field 'mItemViewStartTime'", IconTextArrowView.class);
        target.mItemViewDueTime = Utils.findRequiredViewAsType(source, R.id.item_due_time, "field 'mItemViewDueTime'", IconTextArrowView.class);
        target.mPredictWorkload = Utils.findRequiredViewAsType(source, R.id.item_predict_work, "field 'mPredictWorkload'", IconTextArrowView.class);
        target.mItemViewCustomer = Utils.findRequiredViewAsType(source, R.id.item_customer, "field 'mItemViewCustomer'", IconTextArrowView.class);
        target.mItemViewApproval = Utils.findRequiredViewAsType(source, R.id.item_approval, "field 'mItemViewApproval'", IconTextArrowView.class);
        target.mItemViewScope = Utils.findRequiredViewAsType(source, R.id.item_scope, "field 'mItemViewScope'", IconTextArrowView.class);
        target.mItemViewRelatedTask = Utils.findRequiredViewAsType(source, R.id.item_related_task, "field 'mItemViewRelatedTask'", IconTextArrowView.class);
        target.itemRemind = Utils.findRequiredViewAsType(source, R.id.item_clock, "field 'itemRemind'", IconTextArrowView.class);
        target.btnLike = Utils.findRequiredViewAsType(source, R.id.btn_like, "field 'btnLike'", ImageView.class);
        target.textviewLikeContent = Utils.findRequiredViewAsType(source, R.id.textview_like_content, "field 'textviewLikeContent'", TextView.class);
        target.layoutLike = Utils.findRequiredViewAsType(source, R.id.layout_like, "field 'layoutLike'", LinearLayout.class);
        target.textviewExpendTip = Utils.findRequiredViewAsType(source, R.id.textview_expend_tip, "field 'textviewExpendTip'", TextView.class);
        target.imageviewCommentArrow = Utils.findRequiredViewAsType(source, R.id.imageview_comment_arrow, "field 'imageviewCommentArrow'", ImageView.class);
        target.layoutExpendComment = Utils.findRequiredViewAsType(source, R.id.layout_expend_comment, "field 'layoutExpendComment'", LinearLayout.class);
        // Despite its name, tvNoConment is bound as a RelativeLayout, and the layout must declare
        // that id as one.
        target.tvNoConment = Utils.findRequiredViewAsType(source, R.id.tv_no_conment, "field 'tvNoConment'", RelativeLayout.class);
        // bottomLayout is bound as a TextView, not a layout container.
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", TextView.class);
        target.textviewReceiptContent = Utils.findRequiredViewAsType(source, R.id.textview_receipt_content, "field 'textviewReceiptContent'", TextView.class);
        target.layoutReceipt = Utils.findRequiredViewAsType(source, R.id.layout_receipt, "field 'layoutReceipt'", LinearLayout.class);
        // Principal and acceptor use the same TaskItemPrincipalView class under two different ids.
        target.itemPrincipal = Utils.findRequiredViewAsType(source, R.id.item_principal, "field 'itemPrincipal'", TaskItemPrincipalView.class);
        target.itemAcceptor = Utils.findRequiredViewAsType(source, R.id.item_acceptor, "field 'itemAcceptor'", TaskItemPrincipalView.class);
        target.tvParent = Utils.findRequiredViewAsType(source, R.id.tv_parent, "field 'tvParent'", TextView.class);
        target.tvCreateBy = Utils.findRequiredViewAsType(source, R.id.tv_create_by, "field 'tvCreateBy'", TextView.class);
        // parent_layout and parent_name keep underscore field names, so code in the activity
        // refers to them by exactly these names.
        target.parent_layout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parent_layout'", LinearLayout.class);
        target.parent_name = Utils.findRequiredViewAsType(source, R.id.parent_name, "field 'parent_name'", TextView.class);
    }

    /**
     * Subclasses that override this must call through, so the fields are still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        TaskDetailActivity target = this.target;
        // A second unbind call fails here instead of silently nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The binding drops its own reference first and then works on the local copy, so the
        // object is already marked spent while the fields are being cleared.
        this.target = null;

        // Every field set in the constructor is cleared here, so the activity no longer holds its
        // views after unbinding; a field added above also needs a line in this list.
        target.mBtnTaskStatus = null;
        target.mTvTitle = null;
        target.mTvDesc = null;
        target.mTvAddDesc = null;
        target.mItemViewSubTask = null;
        target.mItemViewPriority = null;
        target.mItemViewAttachments = null;
        target.mItemViewStartTime = null;
        target.mItemViewDueTime = null;
        target.mPredictWorkload = null;
        target.mItemViewCustomer = null;
        target.mItemViewApproval = null;
        target.mItemViewScope = null;
        target.mItemViewRelatedTask = null;
        target.itemRemind = null;
        target.btnLike = null;
        target.textviewLikeContent = null;
        target.layoutLike = null;
        target.textviewExpendTip = null;
        target.imageviewCommentArrow = null;
        target.layoutExpendComment = null;
        target.tvNoConment = null;
        target.bottomLayout = null;
        target.textviewReceiptContent = null;
        target.layoutReceipt = null;
        target.itemPrincipal = null;
        target.itemAcceptor = null;
        target.tvParent = null;
        target.tvCreateBy = null;
        target.parent_layout = null;
        target.parent_name = null;
    }
}
