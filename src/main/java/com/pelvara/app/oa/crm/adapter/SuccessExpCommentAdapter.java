/*
 * Shows shared posts with their type, time, author and content. Marked spans in the content are
 * rewritten as coloured font tags before the content is rendered with Html.fromHtml. The first row
 * gets a small top margin, and taps are passed with the row's position to an optional listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SuccessExpCommentAdapter extends RecyclerView.Adapter {
    private RecyclerViewOnItemClickListener listener;
    private List<SharedInfoModel> items;
    private Context context;

    public SuccessExpCommentAdapter(Context context, List<SharedInfoModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_success_exp_comment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();;
        SharedInfoModel item = items.get(adapterPosition);
        // Recycled views keep their old margins, so both branches set the top margin and only
        // position 0 gets 5dp.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (adapterPosition == 0) {
            layoutParams.topMargin = Utils.dpToPx(5f);
        } else {
            layoutParams.topMargin = 0;
        }
        // onCreateViewHolder creates only MyViewHolder, so this check passes for every holder this
        // adapter binds.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            myHolder.postType.setText(item.postType);
            myHolder.postTime.setText(item.postTime);
            myHolder.contactName.setText(item.personName);
            // Each opening redMark span becomes a font tag coloured #FF6450, and every closing
            // span tag becomes a closing font tag. This lets Html.fromHtml render the highlight as
            // coloured text. postContent must not be null here.
            String newContent = item.postContent.replace("<span class=\"redMark\">", "<font color=\"#FF6450\">")
                    .replace("</span>", "</font>");
            myHolder.contentText.setText(Html.fromHtml(newContent));
            // The listener is read when the tap happens, so one set after binding still receives
            // the event.
            myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, adapterPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView postType;
        public TextView postTime;
        public TextView contactName;
        public TextView contentText;

        public MyViewHolder(View view) {
            super(view);
            postType = (TextView) view.findViewById(R.id.tv_type);
            postTime = (TextView) view.findViewById(R.id.tv_time);
            contactName = (TextView) view.findViewById(R.id.tv_contact_name);
            contentText = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
