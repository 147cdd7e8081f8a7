/*
 * Shows five fixed chat report reasons in a RecyclerView and passes the text of the tapped reason
 * to the listener given at construction. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder, which inflates adapter_chatreport, and bindHolder, which sets the text and the
 * click handler.
 */
package com.pelvara.app.oa.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:          聊天记录举报
 */

public class ChatReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items = new ArrayList<>();

    private OnReportClickListener listener;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyHolder) holder, position);
    }


    /**
     * The order in which the reasons are added sets their positions in the list, from 0 to 4.
     */
    public ChatReportAdapter(OnReportClickListener listener) {
        this.listener = listener;
        this.items.add("发布色情/违法信息");
        this.items.add("存在欺诈骗钱行为");
        this.items.add("存在聚众赌博行为");
        this.items.add("侵犯未成年人权益");
        this.items.add("存在其他违规行为");
    }

    public interface OnReportClickListener {
        void onClick(final String name);
    }

    @NonNull
    public MyHolder createHolder(@NonNull ViewGroup parent, int i) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_chatreport, parent, false));
    }

    /**
     * The click handler keeps the position it was bound with and does nothing when no listener was
     * given.
     */
    public void bindHolder(@NonNull final MyHolder holder, final int position) {
        holder.nameText.setText(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(items.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
