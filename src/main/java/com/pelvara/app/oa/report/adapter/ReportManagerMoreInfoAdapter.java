/*
 * Lists the people behind a report summary in a RecyclerView, reading rows directly from a shared
 * ReportManagerModel. The listType given at construction picks the source. A value of 1000 reads
 * uncommittedUsersInfo; any other value reads committedUsers, whose entries also carry a delayed
 * flag. Row taps go to an optional listener along with the row's current adapter position.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

public class ReportManagerMoreInfoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Not copied: getItemCount and binding read its lists on every call, so the caller must notify
     * the adapter after changing them.
     */
    private ReportManagerModel model;
    /**
     * Fixed for the adapter's lifetime. getItemCount and bindViewHolder must branch on it the same
     * way, so that counts and lookups refer to the same list.
     */
    private int listType;//该处将未提交者共用同一个布局

    public ReportManagerMoreInfoAdapter(Context context, ReportManagerModel model, int listType){
        this.context = context;
        this.model = model;
        this.listType = listType;
    }

    public interface onItemClickListener{
        void onItemClick(View view, int position);
    }

    private onItemClickListener itemClickListener;

    /**
     * Read at click time, so it can be set before or after rows are bound. With no listener set,
     * taps do nothing.
     */
    public void setOnItemClickListener(onItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView photoView;
        TextView nameView;
        TextView flagView;

        public ViewHolder(View itemView){
            super(itemView);
            photoView = (SimpleDraweeView)itemView.findViewById(R.id.iv_photo);
            nameView = (TextView)itemView.findViewById(R.id.user_name);
            flagView = (TextView)itemView.findViewById(R.id.tv_flag);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.report_manager_reporter_item, parent, false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    public void bindViewHolder(final ViewHolder holder , int position){
        UserMeta user;
        if(listType == 1000){
            user = model.uncommittedUsersInfo.get(position);
            // Uncommitted rows never show the flag. It is hidden explicitly because the holder may
            // be recycled from a flagged row.
            holder.flagView.setVisibility(View.GONE);
        }else{
            user = model.committedUsers.get(position).userIdInfo;
            // The flag appears only for entries marked delayed. Hiding it otherwise also clears it
            // on recycled views.
            holder.flagView.setVisibility(model.committedUsers.get(position).delayed ? View.VISIBLE:View.GONE);
        }


        if(user != null){
            holder.photoView.setImageURI(ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.nameView.setText(user.fullname);
        }else{
            // A missing user clears both the image and the name, so nothing from a recycled row
            // shows through.
            holder.photoView.setImageURI((Uri) null);
            holder.nameView.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ReportManagerMoreInfoAdapter.this.itemClickListener != null){
                    // The position is read at tap time instead of using the bound position, so it
                    // stays correct if rows shift after binding.
                    ReportManagerMoreInfoAdapter.this.itemClickListener.onItemClick(view,holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(listType == 1000){
            return model.uncommittedUsersInfo.size();
        }else{
            return model.committedUsers.size();
        }
    }
}
