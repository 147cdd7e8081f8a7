/*
 * Shows asset history records in a RecyclerView, one row per HistoryEntity. Each row has the
 * creator's avatar and name, an action label chosen from the record type, the recipient, and the
 * formatted creation time. Rows are read by position from the list passed to the constructor, so
 * the caller owns that list and must notify the adapter after changing it. Row taps go to the item
 * click listener inherited from BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.HistoryEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

/**
 * 资产记录适配器
 */

public class RecordAdapter extends BaseRecyclerAdapter<RecordAdapter.RecordViewHolder> {

    private final LayoutInflater inflater;
    private Context context;
    private List<HistoryEntity> entities;

    public RecordAdapter(Context context, List<HistoryEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        return new RecordViewHolder(inflater.inflate(R.layout.adapter_zcgl_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, int position) {
        HistoryEntity entity = entities.get(position);
        // A null entry returns early, so a recycled row keeps whatever it showed before.
        if (entity == null) {
            return;
        }
        // The avatar url is built at the small image size before it reaches the image view.
        holder.imgUser.setImageURI(ImageUtil.buildUrl(entity.getCreatedByInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        holder.tvOperator.setText(entity.getCreatedByInfo().fullname);
        // Types 1 to 4 map to fixed labels. Any other type sets nothing, so a recycled row keeps
        // the label of the record it showed before.
        if (entity.getType() == 1) {
            holder.tvOut.setText("入库");
        } else if (entity.getType() == 2) {
            holder.tvOut.setText("出库");
        } else if (entity.getType() == 3) {
            holder.tvOut.setText("归还");
        } else if (entity.getType() == 4) {
            holder.tvOut.setText("删除");
        }
        // Without a recipient only the prefix is shown, which still overwrites text left from a
        // recycled row.
        if (entity.getBelongToInfo() != null) {
            holder.tvUser.setText("领用人：" + entity.getBelongToInfo().fullname);
        } else {
            holder.tvUser.setText("领用人：");
        }
        holder.tvDate.setText(DateUtils.formatDateTime(entity.getCreatedAt()));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, so it follows inserts or removals made after
                // the row was bound.
                onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.entities == null ? 0 : this.entities.size();
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rLayout)
        public RelativeLayout rLayout;
        @BindView(R.id.imgUser)
        public SimpleDraweeView imgUser;
        @BindView(R.id.tvOperator)
        public TextView tvOperator;
        @BindView(R.id.tvOut)
        public TextView tvOut;
        @BindView(R.id.tvUser)
        public TextView tvUser;
        @BindView(R.id.tvDate)
        public TextView tvDate;

        public RecordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
