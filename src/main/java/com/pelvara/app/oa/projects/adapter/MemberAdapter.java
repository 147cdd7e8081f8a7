/*
 * Feeds a grid of member avatars and names from a list of user records. Each cell's view holder is
 * cached as the cell view's tag. A record whose id is "-1" is drawn as an add cell with a fixed
 * image and an empty name, and tapping its avatar calls onAddClick on the registered listener.
 * Tapping any other avatar passes that record to onUserClick. The listener is not set by the
 * constructor and must be set afterwards through setOnClickUserImgListener.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserMeta> mData;
    /**
     * Receives avatar taps; taps on ordinary members are ignored while this is null.
     */
    private OnClickUserImgListener onClickUserImgListener;

    public void setOnClickUserImgListener(OnClickUserImgListener onClickUserImgListener) {
        this.onClickUserImgListener = onClickUserImgListener;
    }

    public MemberAdapter(Context context, List<UserMeta> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the record's own hashCode rather than from its position in the list.
        return mData.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderGrid viewHolderGrid = null;
        // A recycled view already carries its holder in its tag, so inflation and the view lookups
        // run only for newly created cells.
        if (convertView == null) {
            viewHolderGrid = new ViewHolderGrid();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.like_grid_item, parent, false);
            viewHolderGrid.imageAvatar = (SimpleDraweeView) convertView.findViewById(R.id.image_avatar);
            viewHolderGrid.nameView = (TextView) convertView.findViewById(R.id.textview_name);
            convertView.setTag(viewHolderGrid);
        } else {
            viewHolderGrid = (ViewHolderGrid) convertView.getTag();
        }
        final UserMeta um = mData.get(position);
        // A null entry leaves the cell showing whatever a recycled view last displayed.
        if (um != null) {
            // An id of "-1" marks the "add member" placeholder entry
            if ("-1".equals(um.id)) {
                viewHolderGrid.imageAvatar.setImageURI(Uri.parse("res:///2130839548"));
                viewHolderGrid.nameView.setText("");
                // The click listener is replaced on every bind, so a recycled cell never reports
                // the record it showed before.
                viewHolderGrid.imageAvatar.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        onClickUserImgListener.onAddClick();
                    }
                });
            } else {
                // Loads the small-size variant of the member's avatar through a URL built by the
                // image helper.
                viewHolderGrid.imageAvatar.setImageURI(ImageUtil.buildUrl(um.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                viewHolderGrid.nameView.setText(um.fullname);
                viewHolderGrid.imageAvatar.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if(onClickUserImgListener!=null) {
                            onClickUserImgListener.onUserClick(um);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    public interface OnClickUserImgListener {
        void onAddClick();
        void onUserClick(UserMeta user);
    }

    /**
     * Holds the avatar and name views of one grid cell so that binding skips repeated findViewById
     * calls.
     */
    class ViewHolderGrid {
        SimpleDraweeView imageAvatar;
        TextView nameView;
    }

}
