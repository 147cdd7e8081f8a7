/*
 * Shows a feed of CRM follow-up comments in which each comment's subType picks the row layout.
 * Subtypes 0-4 use the common text layout, 9 the call record layout and 10-15 the special layout
 * for linked items. Any other subtype gets the common layout with a fixed notice. Every holder
 * extends CommentBaseViewHolder, whose owner, time, customer and divider views onBindViewHolder
 * fills before branching on the concrete holder class. Content for subtypes 9 and 10-15 is a JSON
 * string parsed at bind time, and extractText, getIconResId and getTypeLabel map the same 10-15
 * subtypes to text, icon and label.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.UserMeta;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表适配器
 */
public class CrmPlatformFollowAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CrmCommentModel> comments;
    private RecyclerViewOnItemClickListener clickListener;
    /**
     * Compared with 4 when choosing the last row's background; it stays 0 until setVisibleLimit is
     * called, so by default the last row gets the more background.
     */
    private int visibleLimit;

    public CrmPlatformFollowAdapter(Context context, List<CrmCommentModel> data) {
        comments = data;
        this.context = context;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setVisibleLimit(int limit) {
        this.visibleLimit = limit;
    }

    @Override
    public int getItemViewType(int position) {
        // The subtype is returned unchanged as the view type, so one number drives both the holder
        // choice in onCreateViewHolder and the branches in the helpers below.
        return comments.get(position).getSubType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0 || viewType == 2 || viewType == 1 || viewType == 3 || viewType == 4) {
            return new CommonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_common, parent, false));
        } else if (viewType == 9) {
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_record, parent, false));
        } else if (viewType == 10 || viewType == 11 || viewType == 12 || viewType == 13 || viewType == 14 || viewType == 15) {
            return new SpecialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_special, parent, false));
        } else {
            // Unrecognised subtypes, such as 5 or 16, still get a holder so binding can proceed;
            // the bind step shows a greyed fixed notice instead of their content.
            return new UnknownViewHolder(LayoutInflater.from(context).inflate(R.layout.item_crm_platform_follow_common, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int bindPosition) {
        // The comment is read at the holder's current adapter position, and that same value is
        // captured for the click callback.
        final int position = holder.getAdapterPosition();
        CrmCommentModel comment = comments.get(position);
        UserMeta userMeta = comment.getCreatedByIdInfo();
        String owner = "";
        if (userMeta != null) owner = userMeta.fullname;
        // createdAt is converted to a string before DateUtils formats it as a short date.
        String createdTime = DateUtils.formatShortDate(String.valueOf(comment.getCreatedAt()));
        String customerNames = joinCustomerNames(comment.getCustomerNames());

        // The last row gets the more background only while visibleLimit is below 4; with 3
        // comments and a limit of 3, row 2 uses the more selector and rows 0 and 1 the normal one.
        if (bindPosition == comments.size() - 1 && visibleLimit < 4) {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
        }

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            }
        });

        if (holder instanceof CommentBaseViewHolder) {
            CommentBaseViewHolder baseHolder = (CommentBaseViewHolder) holder;
            baseHolder.ownerView.setText(owner);
            baseHolder.createdTimeView.setText(createdTime);
            baseHolder.customerNameView.setText(customerNames);

            // The divider is hidden only on the last row of a list shorter than 4; with 4 or more
            // comments every row, the last included, keeps its divider.
            if (position == comments.size() - 1 && comments.size() < 4) {
                baseHolder.divider.setVisibility(View.GONE);
            } else {
                baseHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        // UnknownViewHolder and CommonViewHolder are separate subclasses of the base, so each
        // holder matches exactly one of these branches.
        if (holder instanceof UnknownViewHolder) {
            UnknownViewHolder unknownViewHolder = (UnknownViewHolder) holder;
            unknownViewHolder.contentView.setTextColor(context.getResources().getColor(R.color.color_999999));
            unknownViewHolder.contentView.setText("不支持显示该类型，建议升级客户端版本");
        } else if (holder instanceof CommonViewHolder) {
            CommonViewHolder commentHolder = (CommonViewHolder) holder;
            // Empty content shows a fixed prompt text instead of a blank line.
            if (TextUtils.isEmpty(comment.getContent())) {
                commentHolder.contentView.setText("点击查看图片或附件");
            } else {
                commentHolder.contentView.setText(comment.getContent());
            }
        } else if (holder instanceof SpecialViewHolder) {
            SpecialViewHolder specialViewHolder = (SpecialViewHolder) holder;
            specialViewHolder.typeView.setBackgroundDrawable(context.getResources().getDrawable(getIconResId(comment.getSubType())));
            specialViewHolder.typeView.setText(getTypeLabel(comment.getSubType()));
            specialViewHolder.contentView.setText(extractText(comment.getSubType(), comment.getContent()));

            // A status of 0 hides the delete marker; any other status shows it.
            if (comment.getStatus() == 0) {
                specialViewHolder.deleteView.setVisibility(View.GONE);
            } else {
                specialViewHolder.deleteView.setVisibility(View.VISIBLE);
            }

            // For subtype 12 the JSON status field decides the complete icon: 2 shows it, and
            // anything else, including a missing field read as 0, hides it; if parsing fails the
            // icon keeps whatever the recycled view last showed.
            if (comment.getSubType() == 12) {
                try {
                    JSONObject jsonObject = new JSONObject(comment.getContent());
                    int status = jsonObject.optInt("status");
                    if (status == 2) {
                        specialViewHolder.completeIcon.setVisibility(View.VISIBLE);
                    } else {
                        specialViewHolder.completeIcon.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (holder instanceof RecordViewHolder) {
            RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
            try {
                // principalIdInfo is converted to UserMeta only to get a name, which stays empty
                // when the object or the conversion result is absent.
                JSONObject jsonObject = new JSONObject(comment.getContent());
                JSONObject principalJson = jsonObject.optJSONObject("principalIdInfo");
                String principalName = "";
                if (principalJson != null) {
                    UserMeta userMeta1 = Convert.fromJson(String.valueOf(principalJson), UserMeta.class);
                    if (userMeta1 != null) principalName = userMeta1.fullname;
                }
                String callType = jsonObject.optString("callType");
                // Only dialout and dialTransfer count as outgoing; any other callType, including a
                // missing one read as an empty string, is shown as incoming.
                if (TextUtils.equals(callType, "dialout") || TextUtils.equals(callType, "dialTransfer")) {
                    //呼出
                    recordViewHolder.callTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_out));
                    recordViewHolder.contentView.setText("呼出人  " + principalName);
                } else {
                    //呼入
                    recordViewHolder.callTypeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_in));
                    recordViewHolder.contentView.setText("呼入人  " + principalName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One name is returned as is; several give the first name plus a count suffix, so [A, B, C]
     * becomes A, the joining character, 3 and the customer suffix. A null or empty list gives an
     * empty string.
     */
    private String joinCustomerNames(List<String> customerNames) {
        if (!ArrayUtils.isNotEmpty(customerNames)) return "";
        if (customerNames.size() > 1) {
            return customerNames.get(0) + "等" + customerNames.size() + "个" + "客户";
        }
        return customerNames.get(0);
    }

    /**
     * Picks the JSON field holding the display text: content for 13, name for 15, and title for
     * 10, 11, 12 and 14. Any other subtype, or content that fails to parse, yields an empty
     * string.
     */
    private String extractText(int viewType, String content) {
        String text = "";
        try {
            JSONObject jsonObject = new JSONObject(content);

            switch (viewType) {
                case 10:
                    text = jsonObject.optString("title");
                    break;
                case 11:
                    text = jsonObject.optString("title");
                    break;
                case 12:
                    text = jsonObject.optString("title");
                    break;
                case 13:
                    text = jsonObject.optString("content");
                    break;
                case 14:
                    text = jsonObject.optString("title");
                    break;
                case 15:
                    text = jsonObject.optString("name");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * Maps subtypes 10-15 to their icons; any other value falls back to the same icon as 10.
     */
    private int getIconResId(int viewType) {
        int id = R.drawable.crm_comment_outside_icon;
        switch (viewType) {
            case 10:
                id = R.drawable.crm_comment_outside_icon;
                break;
            case 11:
                id = R.drawable.crm_comment_report_icon;
                break;
            case 12:
                id = R.drawable.crm_comment_task_icon;
                break;
            case 13:
                id = R.drawable.crm_comment_schedule_icon;
                break;
            case 14:
                id = R.drawable.crm_comment_project_icon;
                break;
            case 15:
                id = R.drawable.crm_comment_approval_icon;
                break;
        }
        return id;
    }

    /**
     * Maps subtypes 10-15 to their label text; other values give an empty label.
     */
    private String getTypeLabel(int subType) {
        String label = "";
        switch (subType) {
            case 10:
                label = "外勤";
                break;
            case 11:
                label = "汇报";
                break;
            case 12:
                label = "任务";
                break;
            case 13:
                label = "日程";
                break;
            case 14:
                label = "项目";
                break;
            case 15:
                label = "审批";
                break;
        }
        return label;
    }


    /**
     * Holds the views shared by every comment layout; because all four holders extend it, the
     * instanceof check in onBindViewHolder passes for each row.
     */
    private static class CommentBaseViewHolder extends RecyclerView.ViewHolder {
        TextView ownerView;
        TextView customerNameView;
        TextView createdTimeView;
        TextView contentView;
        View divider;

        public CommentBaseViewHolder(View view) {
            super(view);
            ownerView = (TextView) view.findViewById(R.id.tv_owner);
            customerNameView = (TextView) view.findViewById(R.id.tv_customer_name);
            createdTimeView = (TextView) view.findViewById(R.id.tv_created_time);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            divider = view.findViewById(R.id.divider);
        }
    }

    private static class CommonViewHolder extends CommentBaseViewHolder {

        public CommonViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Adds the type badge, delete marker and task-complete icon used by subtypes 10-15.
     */
    private static class SpecialViewHolder extends CommentBaseViewHolder {
        TextView typeView;
        TextView deleteView;
        ImageView completeIcon;

        public SpecialViewHolder(View view) {
            super(view);
            typeView = (TextView) view.findViewById(R.id.tv_type);
            deleteView = (TextView) view.findViewById(R.id.tv_delete);
            completeIcon = (ImageView) view.findViewById(R.id.iv_task_complete);
        }
    }

    /**
     * Adds the call direction icon used by subtype 9 rows.
     */
    private static class RecordViewHolder extends CommentBaseViewHolder {
        ImageView callTypeIcon;

        public RecordViewHolder(View view) {
            super(view);
            callTypeIcon = (ImageView) view.findViewById(R.id.iv_call_type);
        }
    }

    private static class UnknownViewHolder extends CommentBaseViewHolder {

        public UnknownViewHolder(View view) {
            super(view);
        }
    }

}
