/*
 * Shows a list of reports in a RecyclerView, each row giving the title, creation time, content, a
 * type label from ReportUtils, and the creator's name and avatar. Items live in the adapter's own
 * list. The constructor and addItems append to it, clearItems empties it, and each of these ends
 * with a full refresh. Binding sets up three taps: the avatar opens the creator's contact page (or
 * a notice dialog when the creator info is missing), and the whole row opens the report detail
 * screen by report id.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportUtils;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ReportManagerAdapter  extends BaseRecyclerAdapter {


    /**
     * The adapter owns this list: addItems copies the entries in, so later changes to the caller's
     * list are not seen here.
     */
    private List<ReportManagerModel.ReportListEntity.ItemsEntity> items = new ArrayList<>();
    /**
     * Serves as the inflation context, as the dialog owner and as the launcher for the contact and
     * detail screens.
     */
    private Activity activity;

    public static class RecycleViewViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView typeView;
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
        private View rootView;

        public RecycleViewViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.createrName);
            typeView = (TextView) itemView.findViewById(R.id.reportType);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.creatTime);
            contentView = (TextView) itemView.findViewById(R.id.content);
        }

        /**
         * Looks up the gap view on each call instead of caching it. A layout without item_gap is
         * simply left alone.
         */
        public void setGapVisible(boolean isVisible){
            View gap = rootView.findViewById(R.id.item_gap);
            if(gap != null){
                gap.setVisibility(isVisible?View.VISIBLE:View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecycleViewViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ReportManagerAdapter(Activity activity,List<ReportManagerModel.ReportListEntity.ItemsEntity> items){
        this.activity = activity;
        // Goes through addItems so that a null list gives an empty adapter instead of failing.
        addItems(items);
    }

    public RecycleViewViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(activity).inflate(R.layout.my_received_item, parent, false);
        RecycleViewViewHolder holder = new RecycleViewViewHolder(root);
        return holder;
    }


    public void bindViewHolder(RecycleViewViewHolder holder, int position) {
        PelvaraLog.debug("report","onBindViewHolder: " + position);
        // Declared final so the row click listener below can capture the item shown by this bind.
        final ReportManagerModel.ReportListEntity.ItemsEntity item = items.get(position);
        holder.titleView.setText(item.title);
        // createdAt is turned into its string form because DateUtils.formatShortDateTime takes a
        // string.
        String time = String.valueOf(item.createdAt);
        holder.timeView.setText(DateUtils.formatShortDateTime(time));
        holder.contentView.setText(item.content);
        holder.typeView.setText(ReportUtils.getReportTypeName(activity,item.type));
        final UserMeta userMeta = item.createdByIdInfo;

        // Both branches set a fresh avatar listener, so a recycled row never keeps the previous
        // creator's click target.
        if(userMeta != null){
            holder.nameView.setText(userMeta.fullname);
            holder.avatarView.setImageURI(ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserContactDetailActivity.runActivity(activity,userMeta.id);
                }
            });

        }else{
            // With no creator info the row shows a fixed placeholder name and an empty image URI.
            // There is no id to open, so the avatar tap only shows a dialog.
            holder.nameView.setText("佚名");
            holder.avatarView.setImageURI("");
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(activity).setMessage("该用户已被删除").setNegativeButton("我知道了",null).show();
                }
            });
        }


         // Only the first row shows its gap view; the others use GONE so the gap takes no space.
         // For example, rows 0, 1 and 2 give visible, gone, gone.
         holder.setGapVisible(position == 0);
        // The listener uses the item captured at bind time, so the tap opens the report that this
        // holder was last bound to.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDetailActivity.runActivity(activity,item.id);
            }
        });
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so call clearItems first to swap the data. A null list adds
     * nothing but still triggers the refresh.
     */
    public void addItems(List<ReportManagerModel.ReportListEntity.ItemsEntity> lists){
        if (lists != null) {
            items.addAll(lists);
        }
        notifyDataSetChanged();
    }
}
