/*
 * Adapter for record-type rows, each showing the type's name with an icon chosen by mode: mode 2
 * uses the receive image and any other value the payment image. Tapping a row passes its model and
 * the adapter's current mode to the registered listener.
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
import com.pelvara.app.oa.projects.contract.model.RecordTypeModel;

import java.util.List;

public class RecordTypeAdapter extends RecyclerView.Adapter {

    protected List<RecordTypeModel> items;
    protected Context context;

    protected OnItemClickListener itemClickListener;

    public interface OnItemClickListener{
        void onItemClick(RecordTypeModel model, int mode);
    }

    class RecyclerHolder extends RecyclerView.ViewHolder{

        ImageView iconView;
        TextView titleView;

        public RecyclerHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Defaults to 2. setMode does not call notifyDataSetChanged, so icons change only when rows
     * are bound again.
     */
    private int mode = 2;

    public RecordTypeAdapter(Context context){
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<RecordTypeModel> lists){
        this.items = lists;
        notifyDataSetChanged();
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public int getItemCount(){
        return items == null ? 0 : items.size();
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never reuses one
     * position's holder for another.
     */
    public int getItemViewType(int position){
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecyclerHolder createHolder(ViewGroup parent, int viewType){
        return new RecyclerHolder(LayoutInflater.from(context).inflate(R.layout.adapter_contracttype,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecyclerHolder) holder, position);
    }

    public void bindHolder(RecyclerHolder recyclerHolder, int position){
        final RecordTypeModel model = items.get(position);
        recyclerHolder.iconView.setImageDrawable(context.getResources().getDrawable(mode == 2 ? R.drawable.contract_receive_img:R.drawable.contract_payment_img));
        recyclerHolder.titleView.setText(model.getName());

        // The click handler is attached only if a listener exists at bind time. Rows bound before
        // setOnItemClickListener stay unclickable until they are rebound.
        if (itemClickListener != null)
            recyclerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode is read when the click happens, so it reflects the latest setMode
                    // value.
                    itemClickListener.onItemClick(model, mode);
                }
            });
    }
}
