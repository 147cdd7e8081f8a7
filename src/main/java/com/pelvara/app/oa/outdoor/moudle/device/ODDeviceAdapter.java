/*
 * Shows a device list in a RecyclerView built from one mixed list of objects: an Integer becomes a
 * count header, each OutdoorListItem becomes a record row, and a String becomes a footer that
 * shows a masked name. getItemViewType picks the type from the item's class, and
 * createItemViewHolder inflates the matching layout. The ViewHolder then looks up only the views
 * for that type, and bindItemViewHolder fills them. The caller decides the order and contents of
 * the list; the adapter only reads them through getItem. Tapping a row's avatar opens the
 * creator's contact detail.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.OutdoorFieldDelegate;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

/**
 * Works on a raw List, so the element classes alone decide how each position is drawn.
 */
public class ODDeviceAdapter extends BaseRecyclerAdapter{

    public ODDeviceAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The record layout is inflated first and then replaced for types 0 and 2, so any other type
     * value also gets the record layout.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.outdoor_list_item,
                                parent, false);

        if(viewType == 0){
            v = inflater.inflate(R.layout.od_device_list_header,
                    parent, false);
        }else if(viewType == 2){
            v = inflater.inflate(R.layout.od_device_list_footer,
                    parent, false);
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run by class: Integer gives 0 (header), OutdoorListItem gives 1 (row) and String
        // gives 2 (footer). Any other object falls back to 1, where binding skips it because its
        // instanceof check fails.
        if (getItem(position) instanceof Integer) {
            return 0;
        }
        if (getItem(position) instanceof OutdoorListItem) {
            return 1;
        }
        if (getItem(position) instanceof String) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ViewHolder) holder, position);
    }

    public void bindItemViewHolder(ViewHolder h, int position) {
        Object data = getItem(position);
        // The type is recomputed from the same item, so the holder fields set up for that type in
        // its constructor are the ones used here.
        switch (getItemViewType(position)) {
            case 0:
                if(data instanceof Integer){
                    Integer value = (Integer) data;
                    // A count of zero or less hides the header text; a count of 5 is formatted
                    // into od_device_count as "5".
                    if(value > 0){
                        h.countText.setVisibility(View.VISIBLE);
                        h.countText.setText(context.getString(R.string.od_device_count, String.valueOf(value)));
                    }else{
                        h.countText.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                if(data instanceof OutdoorListItem){
                    final OutdoorListItem item = (OutdoorListItem) data;
                    final UserMeta creator = item.createdByIdInfo;

                    // Without creator info the name and avatar are not set here, but the avatar
                    // click still works by falling back to createdById.
                    if (creator != null) {
                        h.createByText.setText(creator.fullname);
                        h.avatarView.setImageURI(ImageUtil.buildUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    }

                    if (item.status == 1)
                        h.statusText.setVisibility(View.VISIBLE);
                    else
                        h.statusText.setVisibility(View.GONE);

                    // createdAt is turned into a string before formatting, since formatSmartTime
                    // takes its input as text.
                    h.createdTimeText.setText(DateUtils.formatSmartTime(String.valueOf(item.createdAt)));

                    if (!TextUtils.isEmpty(item.place)) {
                        h.locationText.setVisibility(View.VISIBLE);
                        h.locationText.setText(item.place);
                    } else {
                        h.locationText.setVisibility(View.GONE);
                    }
                    h.titleText.setText(item.title);
                    // 是否隐藏title字段
                    if(OutdoorFieldDelegate.isTitleHidden())
                        h.titleText.setVisibility(View.GONE);
                    // outdoorType is text parsed with StringUtils.toInt: 2 shows the in/out logo
                    // and 1 shows the sign logo, while other values leave the logo view as it was.
                    if (StringUtils.toInt(item.outdoorType) == 2) {
                        h.logoView.setVisibility(View.VISIBLE);
                        h.logoView.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
                    } else if (StringUtils.toInt(item.outdoorType) == 1) {
                        h.logoView.setVisibility(View.VISIBLE);
                        h.logoView.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
                    }
                    h.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // creator and item are final so this listener can capture them; the id
                            // comes from creator when present, otherwise from createdById.
                            UserContactDetailActivity.runActivity(context, creator == null ? String.valueOf(item.createdById) : creator.id);
                        }
                    });

                }
                break;
            case 2:
                if(data instanceof String){
                    String item = (String) data;
                    // An empty footer string hides the name line instead of showing only
                    // asterisks.
                    if(!TextUtils.isEmpty(item)){
                        h.nameText.setVisibility(View.VISIBLE);
                        h.nameText.setText(context.getString(R.string.od_device_name, maskText(item)));
                    }else{
                        h.nameText.setVisibility(View.GONE);
                    }
                }
                break;
        }

    }

    /**
     * Keeps the first and last three characters with four asterisks between them, so "abcdefgh"
     * (length 8) gives "abc****fgh". Strings of length 3 or less are kept whole with four
     * asterisks appended, so "ab" gives "ab****", and null or empty input gives "".
     */
    private String maskText(String item){
        StringBuilder sb = new StringBuilder();
        if(TextUtils.isEmpty(item))
            return sb.toString();
        int length = item.length();
        if(length > 3) {
            sb.append(item.substring(0, 3));
            sb.append("****");
            sb.append(item.substring(length - 3, length));
        }else{
            sb.append(item);
            sb.append("****");
        }

        return sb.toString();
    }

    /**
     * Only the fields for the holder's own view type are filled and the rest stay null, so binding
     * must use the same type the holder was created with.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatarView;
        public TextView createByText;
        public TextView createdTimeText;
        public TextView statusText;
        public TextView locationText;
        public ImageView logoView;
        public TextView titleText;
        public TextView nameText;
        public TextView countText;

        public ViewHolder(View itemView, int itemType) {
            super(itemView);
            switch (itemType) {
                case 0:
                    // The header and footer layouts' root views are cast straight to TextView, so
                    // those layouts must have a TextView as their root.
                    countText = (TextView) itemView;
                    break;
                case 1:
                    avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
                    createByText = (TextView) itemView.findViewById(R.id.tv_create_by);
                    // The name text colour is set once when the row holder is created, not on
                    // every bind.
                    createByText.setTextColor(context.getResources().getColor(R.color.color_666666));
                    createdTimeText = (TextView) itemView.findViewById(R.id.tv_created_time);
                    statusText = (TextView) itemView.findViewById(R.id.mStatusTV);
                    locationText = (TextView) itemView.findViewById(R.id.tv_location_detail);
                    logoView = (ImageView) itemView.findViewById(R.id.img_created_logo);
                    titleText = (TextView) itemView.findViewById(R.id.tv_title);
                    break;
                case 2:
                    nameText = (TextView) itemView;
                    break;
            }
        }

    }
}
