/*
 * Lists sales clues in one of two row layouts, chosen for the whole list by a configurable view
 * type. Each row shows the company name, badge flags, contact count, founding date with an
 * optional distance, a contact button styled by call state, and a recommendation reason. Both
 * holder types extend one base holder, so binding fills the shared views first and then the part
 * specific to the layout. The display options and the click listener are plain fields read during
 * binding, so they affect rows bound after they are set. Row taps reach the optional listener with
 * the bound position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.OnSingleClickListener;

import java.text.DecimalFormat;
import java.util.List;

public class ClueAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClueModel> clues;
    private RecyclerViewOnItemClickListener itemClickListener;
    /**
     * This count is read only when binding the last row of the platform layout, where a value
     * below 4 selects the 'more' background.
     */
    private int remainCount;
    /**
     * Returned for every position. A value of 20 selects the platform layout and any other value
     * selects the normal layout.
     */
    private int viewType = 10;
    private boolean showDistance = false;
    private boolean showRecommendReason = true;

    public ClueAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setShowRecommendReason(boolean showRecommendReason) {
        this.showRecommendReason = showRecommendReason;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 20 = platform clue layout
        if (viewType == 20) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_platform_clue, parent, false);
            return new PlatformClueHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue, parent, false);
        return new NormalClueHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ClueModel clueModel = clues.get(position);
        // onCreateViewHolder only ever creates subclasses of BaseViewHolder, so this shared block
        // runs for every row.
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            viewHolder.companyNameView.setText(textOrEmpty(clueModel.companyName));
            // Each badge is hidden when its flag is 0 and shown for any other value.
            viewHolder.newComerView.setVisibility(clueModel.newComer == 0 ? View.GONE : View.VISIBLE);
            viewHolder.classView.setVisibility(clueModel.isClass == 0 ? View.GONE : View.VISIBLE);
            viewHolder.mobileView.setVisibility(clueModel.hasMobile == 0 ? View.GONE : View.VISIBLE);
            viewHolder.websiteView.setVisibility(clueModel.hasWebsite == 0 ? View.GONE : View.VISIBLE);
            viewHolder.contactNumView.setText(String.format("%s条联系信息", clueModel.contactNum));
            // With distance enabled, formatDistance's text is appended after a ' | ' separator on
            // the founding line.
            if (showDistance) {
                viewHolder.foundTimeView.setText(
                        "成立于 " + textOrEmpty(clueModel.foundTime) + " | " + formatDistance(clueModel.distance));
            } else {
                viewHolder.foundTimeView.setText(
                        "成立于 " + textOrEmpty(clueModel.foundTime));
            }
            // A value of 0 means the company has not been called yet and gets the solid button;
            // any other value gets the hollow button. Both branches set color, background and text
            // together, because a reused holder otherwise keeps the previous row's styling.
            if (clueModel.called == 0) {
                viewHolder.contactButton.setTextColor(context.getResources().getColor(R.color.color_white));
                viewHolder.contactButton.setBackgroundResource(R.drawable.orange_solid_2_radius);
                viewHolder.contactButton.setText("联系企业");
            } else {
                viewHolder.contactButton.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
                viewHolder.contactButton.setBackgroundResource(R.drawable.orange_hollow_2_radius);
                viewHolder.contactButton.setText("继续联系");
            }
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
        if (holder instanceof PlatformClueHolder) {
            // Only the last row, and only while remainCount is under 4, gets the 'more'
            // background. For example, with 5 clues and remainCount 2, position 4 gets it and
            // positions 0 to 3 get the normal selector. The else branch resets holders that were
            // reused from that last row.
            if (position == clues.size() - 1 && remainCount < 4) {
                holder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.crm_approval_create_selector);
            }
            ((PlatformClueHolder) holder).recommendReasonView.setText(
                    textOrEmpty(clueModel.recommendReason));
        } else if (holder instanceof NormalClueHolder) {
            NormalClueHolder viewHolder = (NormalClueHolder) holder;
            // Normal rows hide the whole reason block when showRecommendReason is off; platform
            // rows always show the reason.
            if (showRecommendReason) {
                viewHolder.recommendedReasonLayout.setVisibility(View.VISIBLE);
                viewHolder.recommendReasonView.setText(
                        textOrEmpty(clueModel.recommendReason));
            } else {
                viewHolder.recommendedReasonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps null, empty and the literal text "null" to an empty string, so missing model values
     * never appear on screen as the word null.
     */
    private String textOrEmpty(String value) {
        if (TextUtils.isEmpty(value) || TextUtils.equals(value, "null")) {
            return "";
        }
        return value;
    }

    /**
     * Values under 100 show a fixed '<100m', and negative values land there too. Values from 100
     * up to 1000 show whole metres by truncation, so 350.7 gives '350m'. From 1000 upward the
     * value is converted to km with exactly two decimals, so 2500 gives '2.50km'.
     */
    private String formatDistance(double distance) {
        if (distance < 100) {
            return "<100m";
        } else if (distance >= 100 && distance < 1000) {
            return ((int) distance) + "m";
        } else {
            return new DecimalFormat("#.00").format(distance / 1000) + "km";
        }
    }

    @Override
    public int getItemCount() {
        return clues == null ? 0 : clues.size();
    }

    private static class NormalClueHolder extends BaseViewHolder {
        /**
         * Only the normal layout has this view, so it is looked up here rather than in the base
         * holder.
         */
        public View recommendedReasonLayout;

        public NormalClueHolder(View itemView) {
            super(itemView);
            recommendedReasonLayout = itemView.findViewById(R.id.layout_recommended_reason);
        }
    }

    private static class PlatformClueHolder extends BaseViewHolder {

        public PlatformClueHolder(View itemView) {
            super(itemView);
        }
    }

    private static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView recommendReasonView, companyNameView,
                newComerView, classView, mobileView, websiteView,
                contactButton, contactNumView, foundTimeView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // Both row layouts are bound through these shared fields, and each lookup runs once
            // per holder and is reused on every rebind.
            recommendReasonView = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            newComerView = (TextView) itemView.findViewById(R.id.tv_new_comer);
            classView = (TextView) itemView.findViewById(R.id.tv_class_a);
            mobileView = (TextView) itemView.findViewById(R.id.tv_has_mobile);
            websiteView = (TextView) itemView.findViewById(R.id.tv_has_website);
            contactButton = (TextView) itemView.findViewById(R.id.btn_contact_company);
            contactNumView = (TextView) itemView.findViewById(R.id.tv_contact_num);
            foundTimeView = (TextView) itemView.findViewById(R.id.tv_found_time);
        }
    }

}
