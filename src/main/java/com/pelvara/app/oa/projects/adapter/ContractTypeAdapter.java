/*
 * Lists contract types in a RecyclerView, each with an icon and a name, and passes the tapped
 * model together with the adapter's current type to a listener. The type field (default 2) picks
 * the icon for every row: 2 selects the receive image and any other value the payment image.
 * setModels refreshes the list itself, while setType and setItemClickListener take effect only
 * when rows are next bound.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractTypeModel;

import java.util.List;

public class ContractTypeAdapter extends RecyclerView.Adapter {

    protected Context context;
    protected List<ContractTypeModel> models;
    private int type = 2; // 1 付款 2 收款

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder gets its holders from createHolder, which
        // returns RecyclerHolder instances.
        bindHolder((RecyclerHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(ContractTypeModel model,int type); // 1 付款 2 收款
    }

    protected OnItemClickListener itemClickListener;

    public ContractTypeAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setModels(List<ContractTypeModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before setModels is called, counts as empty.
        return models == null ? 0 : models.size();
    }

    public RecyclerHolder createHolder(ViewGroup parent,int viewType) {
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.adapter_contracttype, parent, false));
    }

    public void bindHolder(RecyclerHolder holder, int position) {
        final ContractTypeModel model = models.get(position);
        holder.image.setImageDrawable(context.getResources().getDrawable(type == 2
                ? R.drawable.contract_receive_img
                : R.drawable.contract_payment_img));
        holder.title.setText(model.getName());
        // The click listener is attached only if a listener exists at bind time. Rows bound
        // earlier without one stay unclickable until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is read when the click happens, so a setType call after binding changes
                    // what the listener receives but not the icon already shown.
                    itemClickListener.onItemClick(model,type);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never gives a holder made for one
        // position to another position.
        return position;
    }

    class RecyclerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        public RecyclerHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
