/*
 * Lists key/value pairs, one row per KeyValue, all in a single layout. A row whose value is the
 * string "-1" is drawn differently: grey background, smaller key text and an empty value. Row
 * clicks go to the inherited onItemClickListener with the current adapter position.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.KeyValue;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ZCGLOutOrInAdapter extends BaseRecyclerAdapter {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference and not copied. A null list counts as no rows.
     */
    private List<KeyValue> keyValues;

    public ZCGLOutOrInAdapter(Context context, List<KeyValue> keyValues) {
        this.context = context;
        this.keyValues = keyValues;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDetailViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDetailViewHolder((DetailViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return keyValues == null ? 0 : keyValues.size();
    }

    public DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(inflater.inflate(R.layout.adapter_zcgl_out_in, parent, false));
    }

    public void bindDetailViewHolder(final DetailViewHolder holder, int position) {
        // A null entry returns early, leaving the recycled row with its previous contents.
        KeyValue keyValue = keyValues.get(position);
        if (keyValue == null) {
            return;
        }
        // Background and key size are reset first because a recycled holder may come from a "-1"
        // row. Without this reset, a normal row could keep the grey background and the small key.
        holder.lLayout.setBackgroundResource(R.color.color_white);
        // defaultKeyTextSize comes from getTextSize, which returns pixels, so it is reapplied with
        // COMPLEX_UNIT_PX to get back the layout's original size.
        holder.tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultKeyTextSize);
        holder.tvKey.setText(keyValue.getKey());
        holder.tvValue.setText(keyValue.getValue());
        if ("-1".equals(keyValue.getValue())) {
            holder.lLayout.setBackgroundResource(R.color.color_f5f5f5);
            // The one-argument setTextSize uses sp, so the key becomes 12sp whatever size the
            // layout declared.
            holder.tvKey.setTextSize(12);
            holder.tvValue.setText("");
        }

        holder.itemView.setOnClickListener((View v) -> onDetailItemClick(holder, v));
    }

    private void onDetailItemClick(DetailViewHolder holder, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lLayout)
        public LinearLayout lLayout;
        @BindView(R.id.tvKey)
        public TextView tvKey;
        @BindView(R.id.tvValue)
        public TextView tvValue;
        /**
         * Key text size read from the freshly inflated layout, before any bind has changed it.
         */
        private final float defaultKeyTextSize;

        public DetailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultKeyTextSize = tvKey.getTextSize();
        }
    }
}
