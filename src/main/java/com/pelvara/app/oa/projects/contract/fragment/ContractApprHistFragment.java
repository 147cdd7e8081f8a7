/*
 * Displays a fixed list of approval history entries handed over through App.takeObject, with no
 * network loading, refresh or EventBus registration. The base onCreateView calls setupData after
 * the adapter exists, so the taken list is copied into historyList and then into items through
 * setItems. bindHistory then fills each row with a result badge, an icon, the result text, the
 * person, the time, an optional remark and an optional link to a change-detail screen.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractHistoryDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalHistory;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractApprHistFragment extends ContractBaseListFragment<ContractApprovalHistory, ContractApprHistFragment.ViewHolder> {
    /**
     * A local copy of the entries. setItems copies it again into the base class's items list,
     * which is the list the adapter reads.
     */
    private List<ContractApprovalHistory> historyList = new ArrayList<>();

    @Override
    protected boolean autoLoad() {
        // Returning false stops onActivityCreated from showing the loading dialog and calling
        // loadPage, since all data comes from setupData.
        return false;
    }

    @Override
    protected boolean usesEventBus() {
        // With false, the base class neither registers nor unregisters this fragment with
        // EventBus.
        return false;
    }

    @Override
    protected void bindItem(ViewHolder holder, ContractApprovalHistory item) {
        bindHistory(holder, item);
    }

    protected void bindHistory(ViewHolder holder, final ContractApprovalHistory history) {
        if (history != null) {
            // Result 2 gets a blue 新增 badge and result 7 a green 修改 badge. Any other result hides
            // the badge, so a recycled row cannot keep an old one.
            if (history.result == 2) {
                holder.statusHintView.setVisibility(View.VISIBLE);
                holder.statusHintView.setText("新增");
                holder.statusHintView.setTextColor(getResources().getColor(R.color.color_288FBF));
                holder.statusHintView.setBackgroundResource(R.drawable.shape_288fbf_stroke);
            } else if (history.result == 7) {
                holder.statusHintView.setVisibility(View.VISIBLE);
                holder.statusHintView.setText("修改");
                holder.statusHintView.setTextColor(getResources().getColor(R.color.project_green));
                holder.statusHintView.setBackgroundResource(R.drawable.shape_1ab394_stroke);
            } else {
                holder.statusHintView.setVisibility(View.GONE);
            }
            holder.iconView.setImageResource(history.getResId());
            holder.statusView.setText(history.getResult());
            // The getOwner() text comes first, followed by the full name; it stands alone when
            // ownerInfo is null.
            holder.principalView.setText(history.getOwner() + (history.ownerInfo != null ? history.ownerInfo.fullname : ""));
            holder.dateView.setText(DateUtils.formatChineseSmartDateTime(String.valueOf(history.startTime)));
            // The remark row is shown only for a non-empty remark.
            if (!TextUtils.isEmpty(history.getRemark())) {
                holder.noteView.setText(history.getRemark());
                holder.noteView.setVisibility(View.VISIBLE);
            } else {
                holder.noteView.setVisibility(View.GONE);
            }

            // The change link appears only when diff is non-null. Its click passes diff and
            // ownerInfo to the detail screen.
            if (history.diff == null) {
                holder.diffView.setVisibility(View.GONE);
            } else {
                holder.diffView.setVisibility(View.VISIBLE);
                holder.diffView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        ContractHistoryDetailActivity.start(getActivity(), history.diff, history.ownerInfo);
                    }
                });
            }
        }
    }

    @Override
    protected void setupData() {
        // The unchecked cast assumes the object stored under this key is a list of histories. A
        // null result leaves the list empty.
        List<ContractApprovalHistory> histories = (List<ContractApprovalHistory>) App.takeObject("CONTRACT_APPROVAL_RECORD_DATA");
        if (histories != null) {
            historyList.addAll(histories);
            setItems(historyList);
        }
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup viewGroup) {
        return inflateItemView(viewGroup);
    }

    protected ViewHolder inflateItemView(ViewGroup viewGroup) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.contract_approval_history_item, viewGroup, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView statusHintView;
        TextView statusView;
        TextView principalView;
        TextView dateView;
        TextView noteView;
        TextView diffView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img);
            statusHintView = (TextView) itemView.findViewById(R.id.statusTxtHint);
            statusView = (TextView) itemView.findViewById(R.id.statusTxt);
            principalView = (TextView) itemView.findViewById(R.id.principalTxt);
            dateView = (TextView) itemView.findViewById(R.id.dateTxt);
            noteView = (TextView) itemView.findViewById(R.id.noteTxt);
            diffView = (TextView) itemView.findViewById(R.id.tvDiff);
        }
    }
}
