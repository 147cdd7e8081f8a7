/*
 * Renders a ranking of people for CRM statistics. Each row has a rank number and badge, avatar,
 * name, department, a count or money amount, and a bar proportional to the value. rankType picks
 * the metric and colours: 1, 2 and 6 read item.count, while 3, 4 and 5 read item.amount as a
 * string. The caller supplies the largest value through setMaxValue, and bars scale against it; a
 * zero maximum hides them. The full bar width is measured once, and department names come from the
 * contact directory, cached per principal id.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: crm 排行榜 adapter
 */
public class CrmCcRankAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<StatisticRankItem> rankItems;
    /**
     * Maps a principal id, as a string, to its first department's full name. Only found names are
     * stored, so a person with no department is looked up again on every bind.
     */
    private Map<String, String> departmentCache = new HashMap<>();

    private int rankType;
    /**
     * The value that fills the whole bar; 0 hides the bars.
     */
    private double maxValue;

    /**
     * -1 means not yet measured; it is set from the first bound row's progress view and reused for
     * every later row.
     */
    private int maxBarWidth = -1;
    private static final String ASSETS_FONT_PATH = "crm/fonts/DINCondensedC.otf";

    public CrmCcRankAdapter(Context context, List<StatisticRankItem> list, int rankType) {
        this.rankItems = list;
        this.context = context;
        this.rankType = rankType;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.crm_cc_rank_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatisticRankItem item = rankItems.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;

        // Measuring once relies on every row's progress view having the same full width.
        if (maxBarWidth == -1) {
            Utils.measureView(myHolder.progressView);
            maxBarWidth = myHolder.progressView.getMeasuredWidth();
        }

        myHolder.rankScoreView.setText(String.valueOf(item.index));

        // The typeface is created from assets again on every bind.
        myHolder.countView.setTypeface(Typeface.createFromAsset(context.getAssets(), ASSETS_FONT_PATH));

        // Ranks 1 to 3 get white rank text, a medal badge and a coloured count: blue for types 1
        // and 6, red for every other type.
        if (item.index >= 1 && item.index <= 3) {
            myHolder.rankScoreView.setTextColor(Color.WHITE);
            if (rankType == 2 || rankType == 3 || rankType == 5 || rankType == 4) {
                myHolder.countView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
            } else if (rankType == 1 || rankType == 6) {
                myHolder.countView.setTextColor(context.getResources().getColor(R.color.official_blue));
            } else {
                myHolder.countView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
            }

            if (item.index == 1) {
                myHolder.rankLabelView.setImageResource(R.drawable.rank_first_label);
            } else if (item.index == 2) {
                myHolder.rankLabelView.setImageResource(R.drawable.rank_second_label);
            } else if (item.index == 3) {
                myHolder.rankLabelView.setImageResource(R.drawable.rank_third_label);
            }
        } else {
            myHolder.rankScoreView.setTextColor(context.getResources().getColor(R.color.color_999999));
            myHolder.rankLabelView.setImageResource(R.drawable.crm_image_allgray);
            myHolder.countView.setTextColor(context.getResources().getColor(R.color.color_666666));
        }

        UserMeta meta = item.principalIdInfo;

        if (meta != null) {
            myHolder.nameView.setText(meta.fullname);


            String departmentName = "";

            // A cache hit skips the directory query; on a miss the first department containing the
            // person is used.
            if (departmentCache.containsKey(String.valueOf(item.principalId))) {
                departmentName = departmentCache.get(String.valueOf(item.principalId));
            } else {
                List<DepartObj> departObjs = ContactDoc.getInstance().getDepartsContaining(item.principalId);
                if (!departObjs.isEmpty()) {
                    departmentName = departObjs.get(0).getFullName();
                    departmentCache.put(String.valueOf(item.principalId), departmentName);
                }
            }

            myHolder.departmentView.setText(departmentName);
            myHolder.avatarView.setImageURI(ImageUtil.buildUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            myHolder.avatarView.setLegacyVisibilityHandlingEnabled(true);
        } else {
            myHolder.nameView.setText("");
            myHolder.departmentView.setText("");
            myHolder.avatarView.setImageURI((Uri) null);
        }

        //数量或金额
        if (rankType == 1 || rankType == 2 || rankType == 6) {
            myHolder.countView.setText(String.valueOf(item.count));
        } else if (rankType == 3 || rankType == 4 || rankType == 5) {
            myHolder.countView.setText(formatAmount(item.amount));
        }

        //设置背景
        if (rankType == 2 || rankType == 3 || rankType == 4 || rankType == 5) {
            myHolder.progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rank_orange));
        } else if (rankType == 1 || rankType == 6) {
            myHolder.progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rank_blue));
        }

        // A zero maximum hides the bar instead of dividing by zero below.
        if (maxValue != 0) {
            myHolder.progressView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = myHolder.progressView.getLayoutParams();
            //设置width
            if (rankType == 1 || rankType == 2 || rankType == 6) {
                // Width is full width times value over maximum: with maxBarWidth 300, count 5 and
                // maxValue 20, the bar is 75 pixels.
                params.width = (int) (maxBarWidth * item.count / maxValue);
            } else if (rankType == 3 || rankType == 4 || rankType == 5) {
                // The amount string is parsed to a double first, then scaled the same way.
                params.width = (int) (maxBarWidth * StringUtils.toDouble(item.amount) / maxValue);
            }

            myHolder.progressView.setLayoutParams(params);

            // Grows the bar horizontally from zero to its set width over 1.5 seconds, anchored at
            // its left edge because pivot x is 0 relative to itself; height stays unchanged.
            ScaleAnimation widthAnimation = new ScaleAnimation(//x轴
                    0, 1, //X轴开始的缩放比例，X轴结束缩放的比例。
                    1f, 1f,            // y轴缩放
                    Animation.RELATIVE_TO_SELF,  // x轴缩放的起始点类型,
                    0f,                   // 应该是x轴缩放的时候缩放中心的位x轴的值
                    Animation.RELATIVE_TO_SELF,  // y轴缩放的起始点类型
                    1f  //缩放的Pivot点是自身y上的1f位置
            );
            widthAnimation.setDuration(1500);
            myHolder.progressView.setAnimation(widthAnimation);
            widthAnimation.start();
        } else {
            myHolder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (rankItems == null) {
            return 0;
        }
        return rankItems.size();
    }


    /**
     * Parses the amount string and bands it like the plan amounts: below 10000 as-is, then 万 and 亿
     * with two truncated decimals, so "56789" gives 567, shown as "5.67万".
     */
    private String formatAmount(String data) {
        Double amount = StringUtils.toDouble(data);

        DecimalFormat format = new DecimalFormat("##0.00");
        if (amount < 10000) {
            return format.format(amount);
        } else if (amount < 100000000) {
            int temp = (int) (amount / 100);
            return format.format(temp * 0.01) + "万";
        } else {
            int temp = (int) (amount / 1000000);
            return format.format(temp * 0.01) + "亿";
        }
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView rankLabelView;
        public TextView rankScoreView;
        public SimpleDraweeView avatarView;
        public TextView nameView;
        public TextView departmentView;
        public TextView countView;
        public View progressView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rankLabelView = (ImageView) itemView.findViewById(R.id.img_rank_label);
            rankScoreView = (TextView) itemView.findViewById(R.id.tv_rank_score);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.img_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            departmentView = (TextView) itemView.findViewById(R.id.tv_department);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            progressView = itemView.findViewById(R.id.view_progress);
        }
    }
}
