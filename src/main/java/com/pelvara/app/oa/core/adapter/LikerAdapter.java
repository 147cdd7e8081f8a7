/*
 * Grid adapter showing the people who liked an item, each cell an avatar and full name, and a tap
 * on the avatar opens that person's contact detail. setLikers must be called before the grid asks
 * for rows, since count, items and views all read that list directly, and setLikers does not
 * notify the grid. Avatars are set by URI on the view, not through the parent's getBitmap helpers.
 */
package com.pelvara.app.oa.core.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class LikerAdapter extends ImageListCacheAdapter {
    /**
     * Holds the same Activity as the parent's protected field; used to inflate cells and to start
     * the detail screen.
     */
    private Activity mContext;
    private List<BasicDetailModel.Liker> mLikers;

    public LikerAdapter(Activity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mLikers.size();
    }

    @Override
    public Object getItem(int position) {
        return mLikers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids change when the list changes.
        return position;
    }

    public void setLikers(List<BasicDetailModel.Liker> likers) {
        mLikers = likers;
    }

    private class ViewHolderGrid {
        SimpleDraweeView avatarView;
        TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BasicDetailModel.Liker liker = mLikers.get(position);
        ViewHolderGrid holder;
        View rowView = convertView;
        // Cells are inflated once and their child views kept in a tag holder that recycled cells
        // reuse.
        if (convertView == null) {
            holder = new ViewHolderGrid();
            rowView = mContext.getLayoutInflater().inflate(R.layout.like_grid_item,
                    parent, false);
            holder.avatarView = (SimpleDraweeView) rowView
                    .findViewById(R.id.image_avatar);
            holder.nameView = (TextView) rowView.findViewById(R.id.textview_name);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolderGrid) convertView.getTag();
        }
        final UserMeta userMeta = liker.createdByIdInfo;
        if (userMeta != null) {
            holder.avatarView.setImageURI(ImageUtil.buildUrl
                    (userMeta.avatar, ImageUtil.ImageType
                    .IAMGAE_SMALL));
            holder.nameView.setText(userMeta.fullname);
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, userMeta.id);
                }
            });
        } else {
            // Clearing image, name and click listener stops a recycled cell from showing the
            // previous liker.
            holder.avatarView.setImageURI((Uri) null);
            holder.nameView.setText("");
            holder.avatarView.setOnClickListener(null);
        }

        return rowView;
    }
}
