/*
 * Draws a ranking of employees by customer count, one row per StatisticRankItem, with a rank
 * badge, avatar, name, department and a bar scaled against a shared maximum. The caller sets
 * maxCount and the selected position, and each bind reads both to set the bar. Changing either
 * therefore needs a refresh. Department names come from the contact directory for each principal
 * and are cached in a map for the adapter's lifetime. Row taps report the holder's current adapter
 * position to the item-click listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.view.CrmProgressView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc  公司员工创建客户排行榜Adapter
 */
public class CustomerCountStatisticAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<StatisticRankItem> items;
    private LayoutInflater inflater;
    /**
     * The selected row's bar uses the lighter highlightColor, and every other row uses
     * normalColor.
     */
    private int normalColor = Color.parseColor("#72AFD9");
    private int highlightColor = Color.parseColor("#89CFFF");
    /**
     * -1 means no row is selected, since no adapter position equals it.
     */
    private int selectedPosition = -1;
    private int maxCount;
    private RecyclerViewOnItemClickListener itemClickListener;
    /**
     * Keyed by the principal id as a string. A lookup is cached only when the directory returns a
     * department, so a principal with none is queried again on each bind.
     */
    private Map<String, String> departmentCache = new HashMap<>();

    public CustomerCountStatisticAdapter(Context context, List<StatisticRankItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.customer_count_statistic_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Reads the item by the position argument.
        StatisticRankItem item = this.items.get(position);
        if (holder instanceof ViewHolder) {
            final ViewHolder ho = (ViewHolder) holder;
            // A null item returns here, so none of the row's views are set for it.
            if (item == null) return;

            // Ranks 1–3 show a badge image with a white number, and ranks 4–10 hide the badge but
            // keep a grey number. Any other rating, such as 0 or 11 and up, hides both. INVISIBLE
            // keeps their space in the row.
            if (item.rating == 1) {
                ho.rankLabelView.setImageResource(R.drawable.rank_first_label);
                ho.rankScoreView.setText("" + item.rating);
                ho.rankScoreView.setTextColor(Color.WHITE);
                ho.rankLabelView.setVisibility(View.VISIBLE);
                ho.rankScoreView.setVisibility(View.VISIBLE);
            } else if (item.rating == 2) {
                ho.rankLabelView.setImageResource(R.drawable.rank_second_label);
                ho.rankScoreView.setText("" + item.rating);
                ho.rankScoreView.setTextColor(Color.WHITE);
                ho.rankLabelView.setVisibility(View.VISIBLE);
                ho.rankScoreView.setVisibility(View.VISIBLE);
            } else if (item.rating == 3) {
                ho.rankLabelView.setImageResource(R.drawable.rank_third_label);
                ho.rankScoreView.setText("" + item.rating);
                ho.rankScoreView.setTextColor(Color.WHITE);
                ho.rankLabelView.setVisibility(View.VISIBLE);
                ho.rankScoreView.setVisibility(View.VISIBLE);
            } else if (item.rating > 3 && item.rating < 11) {
                ho.rankLabelView.setVisibility(View.INVISIBLE);
                ho.rankScoreView.setText("" + item.rating);
                ho.rankScoreView.setTextColor(context.getResources().getColor(R.color.color_999999));
                ho.rankScoreView.setVisibility(View.VISIBLE);
            } else {
                ho.rankLabelView.setVisibility(View.INVISIBLE);
                ho.rankScoreView.setVisibility(View.INVISIBLE);
            }

            UserMeta user = item.principalIdInfo;
            if (user != null) {
                ho.nameView.setText(user.fullname);
                String department = "";
                // The directory is queried only on a cache miss, and the first department it
                // returns is used as the name shown.
                if (departmentCache.containsKey(String.valueOf(item.principalId))) {
                    department = departmentCache.get(String.valueOf(item.principalId));
                } else {
                    List<DepartObj> departs = ContactDoc.getInstance().getDepartsContaining(item.principalId);
                    if (!departs.isEmpty()) {
                        department = departs.get(0).getFullName();
                        departmentCache.put(String.valueOf(item.principalId), department);
                    }
                }
                ho.departmentView.setText(department);
                // Loads the small-size image URL built from user.avatar.
                ho.avatarView.setImageURI(ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            }else{
                ho.nameView.setText("");
                ho.departmentView.setText("");
                // Without a user, the avatar falls back to a resource URI built from the avatar_mine
                // resource id.
                ho.avatarView.setImageURI(Uri.parse("res:///" + R.drawable.avatar_mine));
            }

            // Counts up to 99999 appear in full. Larger counts keep their first five digits plus
            // "...", so 1234567 becomes "12345...".
            if (item.count < 100000) {
                ho.countView.setText("" + item.count);
            } else {
                String string = "" + item.count;
                ho.countView.setText(string.substring(0, 5) + "...");
            }
            // The bar receives maxCount and this item's count. maxCount stays 0 until setMaxCount
            // is called.
            ho.progressView.setMaxCount(maxCount);
            ho.progressView.setCurrentCount(item.count);
            // The selection is compared with getAdapterPosition rather than the position argument.
            if (this.selectedPosition == holder.getAdapterPosition())
                ho.progressView.setProgressColor(highlightColor);
            else
                ho.progressView.setProgressColor(normalColor);
            ho.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }


    /**
     * Only stores the index. The bar colours change on the next bind, so the caller has to notify
     * the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Ids equal positions, so an id follows the row slot rather than the item. RecyclerView uses
     * them only when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Views are found by id once per holder and cast to their concrete types, so no lookup runs
     * during bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public CrmProgressView progressView;
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView departmentView;
        public TextView countView;
        public TextView rankScoreView;
        public ImageView rankLabelView;

        public ViewHolder(View itemView) {
            super(itemView);
            rankLabelView = (ImageView) itemView.findViewById(R.id.img_rank_label);
            rankScoreView = (TextView) itemView.findViewById(R.id.tv_rank_score);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.img_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            departmentView = (TextView) itemView.findViewById(R.id.tv_department);
            progressView = (CrmProgressView) itemView.findViewById(R.id.customer_count_statistic_view);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

}
