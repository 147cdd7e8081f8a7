/*
 * Builds a vertical list of notification-category rows from a list of NotificationTypeModel, one
 * inflated row per model. Like-type models get a like row placed at the top, and all others get a
 * normal row appended in list order. If no like model is supplied but the stored like unread count
 * is positive, a like row is made from WorkPreferences. Tapping a row sends an analytics event and
 * then either opens a single notification, marking it read, or opens the list screen for its type.
 * Every row is rebuilt on each initNotificationData call.
 */
package com.pelvara.app.oa.notification.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.NotificationLikeActivity;
import com.pelvara.app.oa.notification.NotificationTypeListActivity;
import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterView extends LinearLayout {
    /**
     * Holds its own copy of the last list given to initNotificationData, cleared and refilled on
     * each call.
     */
    private List<NotificationTypeModel> modelList = new ArrayList<>();
    /**
     * Kept as an Activity, not a plain Context, because the row click handlers call startActivity
     * on it.
     */
    private  Activity context;

    public NotificationCenterView(Context context) {
        this(context, null);
    }

    public NotificationCenterView(Context context, @Nullable AttributeSet attrs ) {
        this(context, attrs, 0);
    }

    public NotificationCenterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NotificationCenterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so inflating this view with a non-Activity context fails at
     * once with IllegalArgumentException.
     */
    private void init(Context context){
        if(context instanceof Activity){
            this.context = (Activity) context;
        }else{
            throw new IllegalArgumentException("NotificationCenterView needs an Activity context object");
        }

        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Safe to call again to refresh, since all child rows and the stored list are cleared first;
     * an empty list still shows a like row when the stored unread count is positive.
     */
    public void initNotificationData(List<NotificationTypeModel> list){
        removeAllViews();
        modelList.clear();
        modelList.addAll(list);

        NotificationTypeModel likeModel = null;

        // If several models are like models, likeModel ends up as the last one, but each of them
        // still gets its own row.
        for(NotificationTypeModel model : modelList){
            if(model.isLike){
                likeModel = model;
            }

            addItemView(model);
        }

        // The stored count is used only when the caller sent no like model, so a caller's like
        // model always wins over the stored value.
        int likeCount = WorkPreferences.getLikeUnreadCount();


        if(likeCount>0 && likeModel == null){
            NotificationTypeModel model = new NotificationTypeModel();
            model.isLike = true;
            model.iconRes = R.drawable.ic_like_pressed;
            model.count = likeCount;
            model.title = context.getString(R.string.like_notification_tip);
            // A stored like time of 0, which changeLikeToRead writes, falls back to the current
            // time so the row shows a recent time, not the epoch.
            model.time = WorkPreferences.getLikeTime()==0?System.currentTimeMillis():WorkPreferences.getLikeTime();

            addLikeView(model);

        }
    }

    /**
     * Any exception while building one row is logged and swallowed, so the remaining models in the
     * loop still get their rows.
     */
    private void addItemView(NotificationTypeModel model){

        try {
            if(model!=null) {
                if (model.isLike) {
                    addLikeView(model);
                } else {
                    addNotiView(model);
                }
            }
        } catch (Exception e){
            PelvaraLog.logException(e);
        }

    }


    private void addNotiView(NotificationTypeModel model){
        if(model!=null) {
            // Inflated with no parent, so addView gives the row LinearLayout's default layout
            // params.
            View view = LayoutInflater.from(context).inflate(R.layout.notification_type_item_layout, null);
            NotificationItemViewHolder holder = new NotificationItemViewHolder(view);

            holder.iconView.setImageResource(model.iconRes);

            view.setTag(holder);

            updateNotiView(holder, model);

            addView(view);
        }
    }

    /**
     * Fills an existing holder from the model, for example a count of 150 shows as "99+" and a
     * count of 7 shows as "7".
     */
    private void updateNotiView(final NotificationItemViewHolder holder, final NotificationTypeModel model) {

        String text = model.count + "";
        if(model.count>99){
            text = "99+";
        }
        holder.unreadTipView.setText(text);
        holder.titleView.setText(model.title);
        holder.descView.setText(model.desc);
        // The time is taken as epoch milliseconds and passed to DateUtils.formatRelative as a
        // decimal string.
        holder.timeView.setText(DateUtils.formatRelative(String.valueOf(model.time)));
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this model object, so later changes to its fields, such as
                // data.unread, are seen on the next tap.
                clickTypeAction(model);
            }
        });
    }

    private void addLikeView(NotificationTypeModel model){
        if(model!=null) {
            View view = LayoutInflater.from(context).inflate(R.layout.notification_type_like_layout, null);
            LikeViewHolder holder = new LikeViewHolder(view);

            view.setTag(holder);

            updateLikeView(holder, model);

            // Inserted at index 0 so like rows stay above the rows that addNotiView appends.
            addView(view, 0);
        }
    }


    private void updateLikeView(LikeViewHolder holder, final NotificationTypeModel model) {

        holder.iconView.setImageResource(model.iconRes);
        // The title is a format pattern with count as its only argument, so it must contain one
        // placeholder that accepts an int.
        holder.titleView.setText(String.format(model.title, model.count));
        holder.timeView.setText(DateUtils.formatRelative(String.valueOf(model.time)));

        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationLikeActivity.class);
                context.startActivity(intent);
                // The stored count and time are reset only in the async callback, so the like row
                // stays until the next initNotificationData after that callback runs.
                changeLikeToRead();

                PelvaraAgent.trackEvent("M10519");
            }
        });

    }

    private void changeLikeToRead(){
        NotificationUtils.likeChats(new Callback<Void>(){
            @Override
            public void onResult(Void aVoid){
                WorkPreferences.setLikeUnreadCount(0);
                WorkPreferences.setLikeTime(0L);
            }
        });
    }

    /**
     * Types -7 to -1 each send an analytics event first, and other types send none; the navigation
     * below runs for every type.
     */
    private void clickTypeAction(final NotificationTypeModel model){

        switch (model.type){
            case -7:
                PelvaraAgent.trackEvent("");
                break;
            case -6:
                PelvaraAgent.trackEvent("M10076");
                break;
            case -5:
                PelvaraAgent.trackEvent("M10518");
                break;
            case -4:
                PelvaraAgent.trackEvent("M10060");
                break;
            case -3:
                PelvaraAgent.trackEvent("M10065");
                break;
            case -2:
                PelvaraAgent.trackEvent("M10517");
                break;
            case -1:
                PelvaraAgent.trackEvent("M10071");
                break;
            default:
                break;
        }


        if(model.openDirectly) {
            // Only an unread item opens: unread must be non-empty and not "0", so tapping an
            // already-read item does nothing here.
            if (model.data != null && !"0".equals(model.data.unread) && !TextUtils.isEmpty(model.data.unread)) {
                NotificationUtils.likeChat(model.data.id, new Callback<Void>() {
                    @Override
                    public void onResult(Void aVoid) {
                        // The in-memory model is marked read only after the server call reports
                        // back, while the detail screen opens right away without waiting.
                        model.data.unread = "0";
                    }
                });
                NotificationUtils.openNotificationDetail(context, model.data);
            }
        }else{
            Intent intent = new Intent(context, NotificationTypeListActivity.class);
            intent.putExtra("type", model.type);
            intent.putExtra("title", model.title);
            //类型-11不显示与我相关TAB
            intent.putExtra("showMeRelated", model.type!=-11);
            context.startActivity(intent);
        }
    }

    private class NotificationItemViewHolder{
        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView descView;
        TextView timeView;
        TextView unreadTipView;

        NotificationItemViewHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.type_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.textview_notification_title);
            this.descView = (TextView) itemView.findViewById(R.id.textview_notification_desc);
            this.timeView = (TextView) itemView.findViewById(R.id.textview_time);
            this.unreadTipView = (TextView)itemView.findViewById(R.id.textview_unread_tip);
        }
    }

    private class LikeViewHolder{
        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView timeView;

        LikeViewHolder(View itemView) {
            this.itemView = itemView;
            this.iconView = (ImageView) itemView.findViewById(R.id.type_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.textview_notification_title);
            this.timeView = (TextView) itemView.findViewById(R.id.textview_time);
        }
    }

    /**
     * Public fields are filled by the caller; openDirectly defaults to true, and when it is false
     * the tap opens the type list and ignores data.
     */
    public static class NotificationTypeModel{
        public int iconRes;
        public boolean isLike;
        public int count;
        public int type;
        public String title;
        public String desc;
        public long time;
        public String extra;
        public NotificationData data;
        public boolean openDirectly = true;
    }
}
