/*
 * Shows emotion groups as one horizontal row of icons and tracks which one is selected. setData
 * stores one map per group, read for an "icon" bitmap and an optional "new" badge bitmap, and
 * builds a fresh adapter. setData has to run before setSelectItem, which relies on both the list
 * and the adapter. A tap reports the position to the listener and then selects it: the group is
 * recorded as used in ChatPreferences, its badge is dropped, and every row is rebound so the
 * highlight moves.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.ChatPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionGroupSelectView extends RecyclerView {

    MyRecyclerAdapter adapter;
    /**
     * Position of the highlighted group; starts at the first group and changes only through
     * setSelectItem.
     */
    int selectItem = 0;
    List<HashMap<String,Bitmap>> list;
    private OnItemClickListener onItemClickListener;

    public EmotionGroupSelectView(Context context) {
        super(context);
        init();
    }

    public EmotionGroupSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A one-span horizontal staggered grid lays the icons out as a single scrolling row.
        setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));
    }

    public void setData(@NonNull List<HashMap<String,Bitmap>> list){
        this.list = list;
        generateAdapter();
    }

    private void generateAdapter(){
        adapter = new MyRecyclerAdapter();
        setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }

    public void setSelectItem(int position){
        this.selectItem = position;
        ChatPreferences.setEmotionFirstUse(position, false);
        // Putting null under "new" is what makes bindItemView hide this group's badge from now on.
        list.get(position).put("new",null);
        adapter.notifyDataSetChanged();
    }

    class MyRecyclerAdapter extends RecyclerView.Adapter{

        class MyViewHolder extends RecyclerView.ViewHolder{

            ImageView iconView;
            ImageView newBadgeView;
            View rootView;

            public MyViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.emotionSelectIcon);
                newBadgeView = (ImageView) itemView.findViewById(R.id.emotionSelectNew);

            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItemView((MyViewHolder)holder,position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent,viewType);
        }

        public MyViewHolder createItemView(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_emotion_select_item,parent,false);
            return new MyViewHolder(view);
        }

        public void bindItemView(MyViewHolder holder, final int position){
            Map<String,Bitmap> data = list.get(position);
            Bitmap newBitmap = null;

            holder.iconView.setImageBitmap(data.get("icon"));
            // Rows are recycled, so the badge is first made visible and then hidden again when
            // this group has no badge bitmap; otherwise a row could keep the visibility left by
            // another group.
            holder.newBadgeView.setVisibility(VISIBLE);
            newBitmap = data.get("new");
            if(newBitmap == null){
                holder.newBadgeView.setVisibility(GONE);

            }else{
                holder.newBadgeView.setImageBitmap(newBitmap);
            }

            // The background is set in both branches for the same reason, since a recycled row may
            // still carry the selected drawable.
            if(selectItem == position){
                holder.rootView.setBackgroundResource(R.drawable.bottom_emotion_selected);
            }else{
                holder.rootView.setBackgroundResource(R.drawable.bottom_emotion_unselected);
            }

            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, a tap does nothing, not even moving the
                    // selection.
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(position);
                        setSelectItem(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the list given to setData, which is why the adapter is created only there.
            return list.size();
        }
    }
}
