/*
 * Offers a fixed list of ten distances, from 100米 to 1000米 in steps of 100 meters, and marks the
 * row at selectedIndex with a check icon. Each row view gets the adapter itself as its click
 * listener when created. Binding stores the row's distance text as the view's tag. onClick passes
 * that tag to the registered onItemClickListener and shows the check icon on the tapped row.
 */
package com.pelvara.app.oa.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class DistanceSelecteAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private Context context;
    private List<String> distances;
    private onItemClickListener itemClickListener = null;
    /**
     * Index into distances: 0 marks "100米" and 2 marks "300米". A value outside 0 to 9 marks no
     * row. Clicks don't change it.
     */
    private int selectedIndex;

    public interface onItemClickListener {
        void onItemClick(View view, String obj);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public DistanceSelecteAdapter(Context context,int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        initDistances();
    }

    private void initDistances(){
        distances = new ArrayList<>();
        distances.add("100米");
        distances.add("200米");
        distances.add("300米");
        distances.add("400米");
        distances.add("500米");
        distances.add("600米");
        distances.add("700米");
        distances.add("800米");
        distances.add("900米");
        distances.add("1000米");
    }

    public DistanceSelcetViewHolder createDistanceViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.distance_select_item, parent,
                false);
        // One listener serves every row, so onClick identifies the row only by the tag set in
        // bindDistanceViewHolder.
        view.setOnClickListener(this);
        return new DistanceSelcetViewHolder(view);
    }

    public void bindDistanceViewHolder(DistanceSelcetViewHolder viewHolder, int position) {
        viewHolder.text.setText(distances.get(position));
        viewHolder.itemView.setTag(distances.get(position));
        if(position == selectedIndex){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
        // Only the last row, "1000米", hides its divider line.
        if(position == distances.size() - 1)    viewHolder.line.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return distances.size();
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing, not even show the check icon. Only the tapped
        // row's icon is made visible; other rows keep theirs until they are rebound.
        if(itemClickListener != null){
            itemClickListener.onItemClick(v,(String)v.getTag());
            v.findViewById(R.id.iv).setVisibility(View.VISIBLE);
        }
    }

    public  class DistanceSelcetViewHolder extends RecyclerView.ViewHolder{
        public View line;
        public TextView text;
        public ImageView checkIcon;
        public DistanceSelcetViewHolder(View itemView) {
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.tv);
            checkIcon = (ImageView)itemView.findViewById(R.id.iv);
            line = itemView.findViewById(R.id.item_line);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDistanceViewHolder((DistanceSelcetViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDistanceViewHolder(parent,viewType);
    }

}
