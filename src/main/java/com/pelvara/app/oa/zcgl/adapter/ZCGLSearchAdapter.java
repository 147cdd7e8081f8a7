/*
 * Shows a list of SearchEntity rows, each with a title and a value. Entities of type "number" get
 * an editable field whose edits are written back into the entity's name, so the list itself ends
 * up holding what the user typed. Any other type shows the name as read-only text. Row clicks are
 * passed to the inherited onItemClickListener with the current adapter position.
 */
package com.pelvara.app.oa.zcgl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.zcgl.model.SearchEntity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

public class ZCGLSearchAdapter extends BaseRecyclerAdapter {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Held by reference, so edits made through the watchers are visible to whoever passed this
     * list in. A null list counts as zero rows.
     */
    private List<SearchEntity> searchEntities;

    public ZCGLSearchAdapter(Context context, List<SearchEntity> searchEntities) {
        this.context = context;
        this.searchEntities = searchEntities;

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
        return searchEntities == null ? 0 : searchEntities.size();
    }

    public DetailViewHolder createDetailViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(inflater.inflate(R.layout.adapter_zcgl_search, parent, false));
    }

    public void bindDetailViewHolder(final DetailViewHolder holder, int position) {
        // The row is looked up by the position argument. A null entry leaves the row as it was.
        final SearchEntity entity = searchEntities.get(position);
        if (entity == null) {
            return;
        }
        holder.tvKey.setText(entity.getTitle());
        // The match is exact and case-sensitive on "number". A null type falls to the read-only
        // branch.
        if ("number".equals(entity.getType())) {
            // Each branch sets the visibility of both views, so a recycled holder shows only the
            // view that fits this row's type.
            holder.tvValue.setVisibility(View.GONE);
            holder.etValue.setVisibility(View.VISIBLE);

            // The old watcher still points at the entity from the holder's previous bind. Removing
            // it before setText keeps the new text from being written into that other entity.
            if (holder.watcher != null) {
                holder.etValue.removeTextChangedListener(holder.watcher);
            }
            // The text is set before the new watcher is added, so filling the field does not
            // itself call setName on this entity.
            holder.etValue.setText(entity.getName());
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit and replaces the name with the field's full text. For
                    // example, typing 4 and then 2 into an empty field leaves the name "42".
                    entity.setName(s.toString());
                }
            };
            holder.etValue.addTextChangedListener(holder.watcher);
        } else {
            holder.tvValue.setVisibility(View.VISIBLE);
            holder.etValue.setVisibility(View.GONE);

            holder.tvValue.setText(entity.getName());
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
        @BindView(R.id.etValue)
        public EditText etValue;
        /**
         * Watcher currently attached to etValue, kept so the next bind can detach it. It stays
         * null until a "number" row has been bound.
         */
        TextWatcher watcher;

        public DetailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
