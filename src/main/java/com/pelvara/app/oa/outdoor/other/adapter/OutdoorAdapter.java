/*
 * Binds outdoor record items to rows of a RecyclerView, one inflated outdoor_list_item layout per
 * row. onCreateViewHolder and onBindViewHolder only delegate to inflateViewHolder and bindItem,
 * which hold the real work. bindItem reads one OutdoorListItem and sets each view's text, icon and
 * visibility from the item's fields and from the hide flags in OutdoorFieldDelegate. Each bind
 * also attaches new click listeners: the avatar opens the creator's contact page, and the row
 * reports its click through the inherited onItemClickListener.
 */
package com.pelvara.app.oa.outdoor.other.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class OutdoorAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Backing list, held by reference, so changes made by the caller show up only after the caller
     * notifies the adapter.
     */
    private List<OutdoorListItem> items;

    public OutdoorAdapter(Context context, List<OutdoorListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Gets the inflater from the adapter's context rather than from the parent view's context.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.outdoor_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 主要数据
     * @param holder ViewHolder
     * @param position Pos
     */
    public void bindItem(final ViewHolder holder, int position) {
        final OutdoorListItem item = items.get(position);
        // createdAt is turned into its decimal string before DateUtils.formatTime gets it.
        String timeText = String.valueOf(item.createdAt);
        holder.createdTime.setText(DateUtils.formatTime(timeText));
        // When the relate flag is set the customer row is hidden and its text is left untouched.
        if(OutdoorFieldDelegate.isRelateHidden()) {
            holder.customer.setVisibility(View.GONE);
        }else{
            holder.customer.setText(item.customer);
        }

        if(OutdoorFieldDelegate.isTitleHidden()) {
            holder.title.setVisibility(View.GONE);
        }else {
            holder.title.setText(item.title);
        }
        final UserMeta userMeta = item.createdByIdInfo;
        // The else branch clears the name and the avatar so that a recycled row does not keep the
        // previous creator.
        if (userMeta != null) {
            holder.createBy.setText(userMeta.fullname);
            holder.avatar.setImageURI(ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.createBy.setText("");
            holder.avatar.setImageURI((Uri) null);
        }
        //签入签出与单次签到使用不同图标
        if (!TextUtils.isEmpty(item.startToEnd)) {
            holder.createdLogo.setVisibility(View.VISIBLE);
            holder.createdLogo.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
        } else {
            holder.createdLogo.setVisibility(View.VISIBLE);
            holder.createdLogo.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses userMeta.id when creator info exists and otherwise falls back to the
                // numeric createdById as a string.
                UserContactDetailActivity.runActivity(context, userMeta==null ? String.valueOf(item.createdById) : userMeta.id);
            }
        });
        //设备异常在列表中也需要显示
        holder.rootWarn.setVisibility(View.GONE);
        // rootStatus 3 hides the whole location block and shows the error text instead; 2 keeps
        // the location and adds the warning text; other values show the location only.
        if (item.rootStatus == 3){
            holder.location.setVisibility(View.GONE);
            holder.locationLayout.setVisibility(View.GONE);
            holder.rootWarn.setVisibility(View.VISIBLE);
            holder.rootWarn.setText(context.getString(R.string.od_detail_device_root_error));
        }else {
            holder.location.setVisibility(View.VISIBLE);
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.location.setText("地址 " + item.place);
            if (item.rootStatus == 2) {
                holder.rootWarn.setVisibility(View.VISIBLE);
                holder.rootWarn.setText(context.getString(R.string.od_detail_device_root_warn));
            } else {
                holder.rootWarn.setVisibility(View.GONE);
            }
        }

        // The address warning applies only to in/out records. leaveException 12 and 11 show a
        // message, and 10 or any other code hides it. For example, 11 with a distance fills the
        // od_location_address_error format with that distance, and 11 with an empty distance shows
        // a fixed message.
        if (!TextUtils.isEmpty(item.startToEnd)) {
            if (item.leaveException == 10) {
                holder.addressWarn.setVisibility(View.GONE);
            } else if (item.leaveException == 12) {
                holder.addressWarn.setVisibility(View.VISIBLE);
                holder.addressWarn.setText(context.getString(R.string.od_no_location_address_error));
            } else if (item.leaveException == 11) {
                holder.addressWarn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.leaveExceptionDistance)) {
                    holder.addressWarn.setText(context.getString(R.string.od_location_address_error, item.leaveExceptionDistance));
                }else{
                    holder.addressWarn.setText("签出位置异常");
                }
            } else {
                holder.addressWarn.setVisibility(View.GONE);
            }
        } else {
            holder.addressWarn.setVisibility(View.GONE);
        }

        if (!item.deviceAvailable) {
            holder.deviceWarn.setVisibility(View.VISIBLE);
        } else {
            holder.deviceWarn.setVisibility(View.GONE);
        }

        // Tags depend on the title flag too, so hiding titles also hides the labels; a null or
        // empty tagList hides them as well.
        if(!OutdoorFieldDelegate.isTitleHidden() && !(item.tagList == null || item.tagList.isEmpty())) {
            holder.labelView.setDataList(item.tagList);
            // Made non-clickable so that taps fall through to the row's own listener.
            holder.labelView.setClickable(false);
            holder.labelView.setVisibility(View.VISIBLE);
        }else{
            holder.labelView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so a null list causes no exception.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches each child view once per inflated row, so binding does no findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView createBy;
        public TextView createdTime;
        public TextView title;
        public TextView customer;
        public TextView location;
        public TextView rootWarn;
        public TextView addressWarn;
        public TextView deviceWarn;
        public SimpleDraweeView avatar;
        public ImageView createdLogo;
        public LabelView labelView;
        public View locationLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            createBy = (TextView) itemView.findViewById(R.id.tv_create_by);
            createdTime = (TextView) itemView.findViewById(R.id.tv_created_time);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            customer = (TextView) itemView.findViewById(R.id.tv_customer_name);
            location = (TextView) itemView.findViewById(R.id.tv_location_detail);
            createdLogo = (ImageView) itemView.findViewById(R.id.img_created_logo);
            rootWarn = (TextView) itemView.findViewById(R.id.tv_root_warn_detail);
            addressWarn = (TextView) itemView.findViewById(R.id.tv_address_warn_detail);
            deviceWarn = (TextView) itemView.findViewById(R.id.tv_device_warn_detail);
            labelView = (LabelView) itemView.findViewById(R.id.label_view);
            locationLayout = itemView.findViewById(R.id.layout_location_detail);
        }
    }
}
