/*
 * Binds field-trace FieldInfo items into list rows that show the creator's avatar and name from
 * the item, a job title looked up in ContactDoc by creator id, and either the first and last times
 * and places or a none text. RecyclerView's onCreateViewHolder and onBindViewHolder call the base
 * adapter's inflateHolder and bindHolder. A row with a trace sends clicks to the inherited
 * onItemClickListener with its bound position, and a row without one has no click listener.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

public class AllFieldAdapter extends BaseRecyclerAdapter<FieldInfo, AllFieldAdapter.ViewHolder> {

    public AllFieldAdapter(Context context) {
        super(context);
    }

    public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the base adapter. attachToRoot is false because RecyclerView
        // adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.od_all_field_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(ViewHolder holder, int position) {
        // The bound position is captured as final, so the click
        // listener reports the position this row had when it was bound.
        final int pos = position;
        FieldInfo fieldInfo = getItem(pos);
        // When the item carries no creator info, the avatar and name views are cleared.
        UserMeta userMeta = fieldInfo.getCreatedByIdInfo();
        if (userMeta != null) {
            // ImageUtil builds the avatar URL at its small size before the drawee view loads it.
            holder.photo.setImageURI(ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.userText.setText(userMeta.fullname);
        } else {
            holder.photo.setImageURI((Uri) null);
            holder.userText.setText("");
        }
        // The job title comes from the local contact directory, keyed by creator id, not from the
        // item. It is cleared when the user is not found.
        UserObj userObj = ContactDoc.getInstance().getUser(fieldInfo.getCreatedById());
        if (userObj != null) {
            holder.titleText.setText(userObj.getJobTitle());
        } else {
            holder.titleText.setText("");
        }
        // An id of 0 or an empty start place marks a row with no trace. Both time blocks and the
        // arrow are hidden, only the none text shows, and this branch clears the click listener.
        if (fieldInfo.getId() == 0 || TextUtils.isEmpty(fieldInfo.getStartPlace())) {
            holder.startLayout.setVisibility(View.GONE);
            holder.endLayout.setVisibility(View.GONE);
            holder.noneText.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.rootLayout.setOnClickListener(null);
        } else {
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.startLayout.setVisibility(View.VISIBLE);
            holder.endLayout.setVisibility(View.VISIBLE);
            holder.noneText.setVisibility(View.GONE);
            // Both times are millisecond values formatted with FORMAT_TIME, so only the time of
            // day is shown.
            holder.startTimeText.setText(ODDateUtils.formatMillis(fieldInfo.getConfigFirstTime(), ODDateUtils.FORMAT_TIME));
            // The place text is set only when it is non-empty. Otherwise the view keeps the text
            // it already had, which for a recycled holder is the text from an earlier bind.
            if (!TextUtils.isEmpty(fieldInfo.getConfigFirstPlace())) {
                holder.startAddressText.setText(fieldInfo.getConfigFirstPlace());
            }
            holder.endTimeText.setText(ODDateUtils.formatMillis(fieldInfo.getConfigLastTime(), ODDateUtils.FORMAT_TIME));
            if (!TextUtils.isEmpty(fieldInfo.getConfigLastPlace())) {
                holder.endAddressText.setText(fieldInfo.getConfigLastPlace());
            }
            // Each bind installs a new listener that replaces the one from the previous bind.
            // onItemClickListener is checked at click time, so a listener set after binding is
            // still used.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }

    }

    /**
     * Both RecyclerView callbacks route to inflateHolder and bindHolder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * The holder looks up every view once when it is created, so bindHolder only sets values. The
     * casts assume the view types declared in od_all_field_item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public LinearLayout startLayout;
        public LinearLayout endLayout;
        public SimpleDraweeView photo;
        public TextView noneText;
        public TextView userText;
        public TextView titleText;
        public TextView startTimeText;
        public TextView endTimeText;
        public TextView startAddressText;
        public TextView endAddressText;
        public ImageView rightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.linear);
            startLayout = (LinearLayout) itemView.findViewById(R.id.mStartLinear);
            endLayout = (LinearLayout) itemView.findViewById(R.id.mEndLinear);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            noneText = (TextView) itemView.findViewById(R.id.mNoneText);
            userText = (TextView) itemView.findViewById(R.id.user_text);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            startTimeText = (TextView) itemView.findViewById(R.id.start_time_text);
            startAddressText = (TextView) itemView.findViewById(R.id.start_address_text);
            endTimeText = (TextView) itemView.findViewById(R.id.end_time_text);
            endAddressText = (TextView) itemView.findViewById(R.id.end_address_text);
            rightArrow = (ImageView) itemView.findViewById(R.id.mRightArrow);
        }
    }
}
