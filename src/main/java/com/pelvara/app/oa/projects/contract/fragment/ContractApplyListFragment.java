/*
 * Shows a pageable list of contract-related approval requests, each row with the submitter, an
 * action line, two detail lines and a colored status. The arguments read in onAttach and the
 * applyStatus filter go into every getGrantList request that loadPage makes. The base class makes
 * the first request, loadPage(0), once the activity is created. Pull-to-refresh reloads from
 * offset 0 and load-more passes the current item count. bindApproval builds each row's text from
 * modelType and type through the three build…Text helpers.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.ContractRefundDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalModel;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractNavUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.List;

public class ContractApplyListFragment extends ContractBaseListFragment<ContractApprovalModel, ContractApplyListFragment.ViewHolder> {
    /**
     * Sent as the status filter in every request. It starts at 2, is replaced by the intValue of
     * an event of type 13, and also picks the empty-view title in setupEmptyView.
     */
    private int applyStatus = 2;
    /**
     * pageType and noticeType come from the arguments in onAttach; they default to 0 and 1 when
     * there is no Bundle or no key.
     */
    private int pageType;
    private int noticeType = 1;

    @Override
    public void onAttach(Context activity) {
        // Arguments are read here, before onActivityCreated triggers the first loadPage(0);
        // reading them later would send that first request with the default values.
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("CONTRACT_PAGE_TYPE", 0);
            noticeType = bundle.getInt("CONTRACT_NOTICE_TYPE", 1);
        }
    }

    @Override
    protected void setupData() {
        // Turns pull-to-refresh back on after initRecyclerView switched it off. This relies on the
        // base onCreateView calling setupData after initRecyclerView.
        swipeLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // The argument to loadPage is an item offset, not a page number: with 50 items loaded the
        // next call is loadPage(50). With fewer than 50 items no request is made and the footer
        // goes straight to state 2, the same state set when a later page comes back empty.
        if (items.size() < 50) {
            swipeLayout.setState(2);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, ContractApprovalModel item) {
        bindApproval(holder, item);
    }

    protected void bindApproval(ViewHolder holder, final ContractApprovalModel approval) {
        if (approval == null) {
            return;
        }
        // Holders are recycled, so every branch here either sets or clears each view. Without the
        // else branches, a row would keep the time, name, avatar or click target of an earlier
        // item.
        if (approval.createdAt != 0) {
            holder.timeView.setText(DateUtils.formatChineseSmartDateTime(String.valueOf(approval.createdAt)));
        } else {
            holder.timeView.setText("");
        }
        if (approval.ownerIdInfo != null) {
            holder.nameView.setText(approval.ownerIdInfo.fullname);
            if (!TextUtils.isEmpty(approval.ownerIdInfo.avatar)) {
                holder.avatarView.setImageURI(ImageUtil.buildUrl(approval.ownerIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                holder.avatarView.setImageURI("");
            }
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact page for ownerId, converted to a string.
                    UserContactDetailActivity.runActivity(activity, String.valueOf(approval.ownerId));
                }
            });
        } else {
            holder.nameView.setText("");
            holder.avatarView.setImageURI("");
            holder.avatarView.setOnClickListener(null);
        }

        holder.titleView.setText(buildActionText(approval, approval.contractType));

        holder.line1View.setText(buildAmountText(approval));

        holder.line2View.setText(buildDetailText(approval));

        holder.statusView.setText(getStatusText(approval.status));
        // Statuses 5 and 6, which getStatusText labels 审批驳回 and 已作废, are shown in red. Every other
        // status, including ones with no case, is shown in green.
        if (approval.status == 5 || approval.status == 6) {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_FF5757));
        } else {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.project_green));
        }
        // Routes by modelType. 1 opens the contract detail with id, type and status. 2 opens the
        // refund page when type is 3 and the record page otherwise. 3 opens the invoice page. Any
        // other modelType makes the click do nothing.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (approval.modelType == 1) {
                    ContractNavUtils.startContractDetail(activity, approval.id, approval.type, approval.status);
                } else if (approval.modelType == 2) {
                    if (approval.type == 3) {
                        ContractRefundDetailActivity.start(activity, approval.id, null);
                    } else {
                        ContractNavUtils.startRecordDetail(activity, approval.id);
                    }
                } else if (approval.modelType == 3) {
                    ContractNavUtils.startInvoiceDetail(activity, approval.id);
                }
            }
        });
    }

    /**
     * Delivered by EventBus, which the base class registers in onCreate because this class keeps
     * usesEventBus() true. Event types other than 10, 13 and 14 are ignored.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 13) {
            // Type 13 switches the status filter. The empty view is retitled and hidden until the
            // load finishes, the spinner is shown only while the fragment is visible, and the list
            // reloads from offset 0.
            applyStatus = event.intValue;
            setupEmptyView();
            if (isVisible())
                swipeLayout.setRefreshing(true);
            loadPage(0);
            return;
        }
        if (event.type == 10 ||
                event.type == 14) {
            loadPage(0);
            return;
        }
    }


    @Override
    protected void setupEmptyView() {
        // Uses contract_empty_apply when applyStatus is 2 and contract_empty_apply1 for any other
        // value. The view starts hidden; onSuccess in loadPage decides when to show it.
        emptyView.setTitle(getString(applyStatus == 2 ? R.string.contract_empty_apply : R.string.contract_empty_apply1));
        emptyView.setImage(R.drawable.project_empty_approval);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected ViewHolder createViewHolder(ViewGroup viewGroup) {
        return inflateItemView(viewGroup);
    }

    protected ViewHolder inflateItemView(ViewGroup viewGroup) {
        return new ViewHolder(getLayoutInflater().inflate(R.layout.contract_apply_list_item, viewGroup, false));
    }

    @Override
    protected void loadPage(final int pageIndex) {
        // onSuccess handles the data. onFinish hides the dialog opened by the base class's
        // showLoading and stops the refresh spinner.
        ContractsNetController.getGrantList(pageType, applyStatus, noticeType, pageIndex, new IResponseData<List<ContractApprovalModel>>() {
            @Override
            public void onSuccess(List<ContractApprovalModel> approvals) {
                // A null list leaves items untouched but still rechecks the empty view. Offset 0
                // replaces the list and a later offset appends to it; an empty later page sets
                // footer state 2 instead of 1.
                if (approvals != null) {
                    if (pageIndex == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    } else {
                        swipeLayout.setState(approvals.size() == 0 ? 2 : 1);
                    }
                    items.addAll(approvals);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                hideLoading();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Returns an empty string for any modelType/type pair not listed. For modelType 1 the contract
     * type name is inserted when present, so a name X gives 提交了【X】申请. A null type model or an
     * empty name falls back to the generic contract text.
     */
    private String buildActionText(ContractApprovalModel approvalModel, ContractTypeModel contractTypeModel) {
        String actionText = "";
        String contractTypeName = contractTypeModel == null? "" : contractTypeModel.getName();
        if (approvalModel.modelType == 1) {
            actionText = TextUtils.isEmpty(contractTypeName)? "提交了合同审批" : "提交了【" + contractTypeName + "】申请";
        } else if (approvalModel.modelType == 2) {
            if (approvalModel.type == 1) {
                actionText = "提交了付款审批";
            } else if (approvalModel.type == 2) {
                actionText = "提交了收款审批";
            } else if (approvalModel.type == 3) {
                actionText = "提交了退款审批";
            }
        } else if (approvalModel.modelType == 3) {
            if (approvalModel.type == 1) {
                actionText = "提交了收票审批";
            } else if (approvalModel.type == 2) {
                actionText = "提交了开票审批";
            }
        }
        return actionText;
    }

    /**
     * Uses the same modelType/type grid as buildActionText. modelType 1 shows the title and the
     * others show amount, joined by string concatenation; unmatched pairs give an empty string.
     */
    private String buildAmountText(ContractApprovalModel approvalModel) {
        String amountText = "";
        if (approvalModel.modelType == 1) {
            if (approvalModel.type == 1) {
                amountText = "付款合同:" + approvalModel.title;
            } else if (approvalModel.type == 2) {
                amountText = "收款合同:" + approvalModel.title;
            }
        } else if (approvalModel.modelType == 2) {
            if (approvalModel.type == 1) {
                amountText = "付款金额:" + approvalModel.amount;
            } else if (approvalModel.type == 2) {
                amountText = "收款金额:" + approvalModel.amount;
            } else if (approvalModel.type == 3) {
                amountText = "退款金额:" + approvalModel.amount;
            }
        } else if (approvalModel.modelType == 3) {
            if (approvalModel.type == 1) {
                amountText = "收票金额:" + approvalModel.amount;
            } else if (approvalModel.type == 2) {
                amountText = "开票金额:" + approvalModel.amount;
            }
        }
        return amountText;
    }

    /**
     * The reverse of buildAmountText: modelType 1 shows amount whatever the type, while 2 and 3
     * show the title for each type. Unmatched pairs give an empty string.
     */
    private String buildDetailText(ContractApprovalModel approvalModel) {
        String detailText = "";
        if (approvalModel.modelType == 1) {
            detailText = "合同金额:" + approvalModel.amount;
        } else if (approvalModel.modelType == 2) {
            if (approvalModel.type == 1) {
                detailText = "付款记录:" + approvalModel.title;
            } else if (approvalModel.type == 2) {
                detailText = "收款记录:" + approvalModel.title;
            } else if (approvalModel.type == 3) {
                detailText = "退款记录:" + approvalModel.title;
            }
        } else if (approvalModel.modelType == 3) {
            if (approvalModel.type == 1) {
                detailText = "付款收票:" + approvalModel.title;
            } else if (approvalModel.type == 2) {
                detailText = "收款开票:" + approvalModel.title;
            }
        }
        return detailText;
    }

    public static String getStatusText(int status) {
        // Starts from the rejected label, so status 5 and any status without a case return the
        // same text; for example, getStatusText(4) equals getStatusText(5).
        String statusText = "审批驳回";
        switch (status) {
            case 2:
                statusText = "审批中";
                break;
            case 6:
                statusText = "已作废";
                break;
            case 3:
                statusText = "审批通过";
                break;
            case 1:
                statusText = "已撤回";
                break;
            case 5:
                statusText = "审批驳回";
                break;
            default:
        }
        return statusText;
    }

    /**
     * Holds one row's views, looked up once when a contract_apply_list_item layout is inflated, so
     * binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView nameView;
        TextView timeView;
        TextView titleView;
        TextView statusView;
        TextView line1View;
        TextView line2View;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.photoView);
            nameView = (TextView) itemView.findViewById(R.id.username);
            titleView = (TextView) itemView.findViewById(R.id.helpTitle);
            timeView = (TextView) itemView.findViewById(R.id.creatTime);
            line1View = (TextView) itemView.findViewById(R.id.line1_value);
            line2View = (TextView) itemView.findViewById(R.id.line2_value);
            statusView = (TextView) itemView.findViewById(R.id.status_txt);
        }
    }
}
