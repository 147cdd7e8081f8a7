/*
 * Builds a header view that lists either the users who committed a report template for a date or
 * those who did not, in a grid under a count label. The constructor picks one mode from
 * reportType, creates only that mode's adapter and wires its click handlers. The matching update
 * method then fills the adapter and refreshes the count and the date. Click handlers read the
 * date, counts and ownerName fields when the click happens, so they see the values from the latest
 * update and setOwnerName call.
 */
package com.pelvara.app.oa.report.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportUtils;
import com.pelvara.app.oa.report.activity.ReportManagerMoreInfoActivity;
import com.pelvara.app.oa.report.activity.SendMesRemindCommitActivity;
import com.pelvara.app.oa.report.adapter.CommittedAdapter;
import com.pelvara.app.oa.report.adapter.UncommittedAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.OnSingleItemClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.MyGridView;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class CommitInfoHolder {
    /**
     * Report date in effect: set by the constructor and replaced by each update call, and read by
     * the click listeners when a click happens.
     */
    private long date;
    private TemplateSimpleInfo templateInfo;
    private Activity activity;
    private View headerView;
    /**
     * One label for both modes: it shows the committed count in committed mode and the uncommitted
     * count in uncommitted mode.
     */
    private TextView uncommittedCountView;
    /**
     * Only the adapter for the constructor's reportType is created; the other one stays null.
     */
    private CommittedAdapter committedAdapter;
    private UncommittedAdapter uncommittedAdapter;

    /**
     * Totals supplied by the caller and passed to the more-info screen; they are separate from the
     * number of items the adapter holds.
     */
    private int committedCount;
    private int uncommittedCount;
    private String ownerName;
    private int reportType;

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Call this only in committed mode, because committedAdapter is null otherwise. It formats the
     * count into the committedNum string, swaps the grid data and stores the date that later
     * clicks will use.
     */
    public void updateCommitted(List<ReportManagerModel.CommittedUsersEntity> list, int committedCount, long date) {
        this.committedCount = committedCount;
        uncommittedCountView.setText(String.format(activity.getString(R.string.commitedNum), committedCount));
        committedAdapter.setDatas(list);
        committedAdapter.notifyDataSetChanged();
        this.date = date;

    }


    /**
     * Call this only in uncommitted mode, because uncommittedAdapter is null otherwise; it mirrors
     * updateCommitted but uses the uncommittedNum string.
     */
    public void updateUncommitted(List<UserMeta> list, int uncommittedCount, long date) {
        this.uncommittedCount = uncommittedCount;
        uncommittedCountView.setText(String.format(activity.getString(R.string.uncommitedNum), uncommittedCount));
        uncommittedAdapter.setDatas(list);
        uncommittedAdapter.notifyDataSetChanged();
        this.date = date;
    }


    /**
     * Checks the adapter of the active mode, so a null or empty list set through an update counts
     * as empty. The final false branch is unreachable because the constructor rejects any other
     * type.
     */
    public boolean isCurrentListEmpty() {

        if (reportType == REPORT_TYPE_COMMITTED) {
            return committedAdapter.getCount() <= 0;
        } else if (reportType == REPORT_TYPE_UN_COMMITTED) {
            return uncommittedAdapter.getCount() <= 0;
        } else {
            return false;
        }
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * Mode values for the constructor; any other value makes it throw IllegalArgumentException.
     */
    public static final int REPORT_TYPE_COMMITTED = 1;
    public static final int REPORT_TYPE_UN_COMMITTED = 2;

    public CommitInfoHolder(final Activity activity, @NonNull final TemplateSimpleInfo templateInfo, long date, int reportType) {
        this.templateInfo = templateInfo;
        this.date = date;
        this.activity = activity;
        this.reportType = reportType;

        // The header is inflated without a parent, and the caller attaches it through
        // getHeaderView.
        headerView = activity.getLayoutInflater().inflate(R.layout.reportmanger_header, null);
        uncommittedCountView = (TextView) headerView.findViewById(R.id.tv_uncommitcout);//已提交,未提交人数
        TextView remindCommitText = (TextView) headerView.findViewById(R.id.textview_remindcommit);//提醒提交按钮
        MyGridView gridView = (MyGridView) headerView.findViewById(R.id.gridview_uncommit);
        //已提交的人
        if (reportType == REPORT_TYPE_COMMITTED) {
            // Starts with no data; updateCommitted supplies the list later.
            committedAdapter = new CommittedAdapter(activity, null);
            gridView.setAdapter(committedAdapter);
            gridView.setOnItemClickListener(new OnSingleItemClickListener() {
                @Override
                public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell at position maxToShow - 1 acts as the "more" entry. For example,
                    // with maxToShow 8, tapping position 7 opens the full list and tapping
                    // positions 0 to 6 opens a user.
                    int maxToShow = committedAdapter.getMaxToShow();
                    if (position == maxToShow - 1) {
                        // Request code 1001 marks the committed list; the current date field and
                        // the committed total go with it.
                        ReportManagerMoreInfoActivity.actionStartActivity(activity, 1001, CommitInfoHolder.this.date, templateInfo.getType(), committedCount);
                    } else {
                        UserMeta userIdInfo = committedAdapter.getDatas().get(position).userIdInfo;
                        // A committed entry without user info gets a toast saying the user was
                        // deleted instead of opening a contact page.
                        if (userIdInfo != null) {
                            UserContactDetailActivity.runActivity(activity, userIdInfo.id);
                        } else {
                            Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Committed mode has no remind button.
            remindCommitText.setVisibility(View.GONE);
        } else if (reportType == REPORT_TYPE_UN_COMMITTED) {
            remindCommitText.setVisibility(View.VISIBLE);
            remindCommitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is built from ownerName, a possessive joiner and the report type
                    // name, and is sent under the key "reportdate".
                    String mTemplateName = ownerName + "的" + ReportUtils.getReportTypeName(activity, templateInfo.getType());
                    Intent mIntent = new Intent(activity,
                            SendMesRemindCommitActivity.class);
                    mIntent.putExtra("reportdate", mTemplateName);
                    // Reads the field through CommitInfoHolder.this at click time, so the value
                    // comes from the latest update rather than the constructor.
                    mIntent.putExtra("date", CommitInfoHolder.this.date);
                    mIntent.putExtra("type", templateInfo.getType());
                    activity.startActivity(mIntent);

                }
            });
            //未提交的人
            uncommittedAdapter = new UncommittedAdapter(activity, null);
            gridView.setAdapter(uncommittedAdapter);
            gridView.setOnItemClickListener(new OnSingleItemClickListener() {
                @Override
                public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same "more" cell rule as committed mode, but it uses request code 1000 and
                    // also passes ownerName.
                    if (position == uncommittedAdapter.getMaxToShow() - 1) {
                        ReportManagerMoreInfoActivity.actionStartActivity(activity, 1000, CommitInfoHolder.this.date, templateInfo.getType(), uncommittedCount, ownerName);
                    } else {
                        UserMeta meta = uncommittedAdapter.getDatas().get(position);
                        if (meta != null) {
                            // Tapping an uncommitted user opens the remind or profile action sheet
                            // instead of going straight to the contact page.
                            showRemindDialog(meta);
                        } else {
                            Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // Reached for any reportType other than the two constants, before any adapter is set.
            throw new IllegalArgumentException();
        }

    }

    /**
     * Shows a two-item action sheet for one user. "Remind" starts SendMesRemindCommitActivity with
     * the same extras as the header remind button plus target_id, which limits the reminder to
     * this user. "Personal info" opens the user's contact page.
     */
    private void showRemindDialog(final UserMeta target) {
        ArrayList<ActionSheetItem> items = new ArrayList<>();
        ActionSheetItem item = new ActionSheetItem("提醒", new ActionSheetItem.OnSheetItemClickListener() {
                @Override
                public void onItemClick(View item, Dialog sheetDialog) {
                    String mTemplateName = ownerName + "的" + ReportUtils.getReportTypeName(activity, templateInfo.getType());
                    Intent mIntent = new Intent(activity,
                            SendMesRemindCommitActivity.class);
                    mIntent.putExtra("reportdate", mTemplateName);
                    // The date field is read when the item is clicked, not when the dialog is
                    // built.
                    mIntent.putExtra("date", date);
                    mIntent.putExtra("type", templateInfo.getType());
                    mIntent.putExtra("target_id", target.id);
                    activity.startActivity(mIntent);
                }
            });
        items.add(item);

        items.add(new ActionSheetItem("个人信息", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View item, Dialog sheetDialog) {
                UserContactDetailActivity.runActivity(activity, target.id);
            }
        }));

        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(activity, items, true);
        dialog.setDismissOnItemClick(true);
        dialog.show();
    }
}
