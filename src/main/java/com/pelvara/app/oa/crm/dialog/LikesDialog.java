/*
 * Bottom sheet, 70% of the screen height, showing the people who liked an item in a grid, with
 * avatars, full names and a count in the title. Callers show the dialog first and then call
 * showLikers. That method needs the views found in onCreate, and it fills the adapter made in the
 * constructor and attaches it to the grid. Tapping an avatar opens UserContactDetailActivity for
 * that user's id.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.crm.model.LikeModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.List;

public class LikesDialog extends Dialog {

    private Activity activity;
    private TextView titleView;
    private GridView likersGrid;
    protected LikerAdapter adapter;

    /**
     * Needs onCreate to have run, because titleView and likersGrid are assigned there; likers must
     * be non-null.
     */
    public void showLikers(List<LikeModel> likers) {
        // The count goes in as a string, for example "3" for three likers, to fill the placeholder
        // in text_like_count.
        titleView.setText(String.format(activity.getResources().getString(R.string.text_like_count), "" + likers.size()));
        adapter.setLikers(likers);
        // Re-attaching the adapter on each call makes the grid rebuild from the new list without a
        // notifyDataSetChanged.
        likersGrid.setAdapter(adapter);
    }

    public LikesDialog(Activity context) {
        super(context, R.style.Theme_at_her);
        this.activity = context;
        // Created here rather than in onCreate, so it already exists when showLikers is first
        // called.
        adapter = new LikerAdapter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.likes_dialog_layout);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A 2000-pixel-tall screen gives a 1400-pixel sheet.
        lp.height = (int) (Utils.getScreenHeight(getContext()) * 0.7d);
        dialogWindow.setAttributes(lp);


        titleView = (TextView) findViewById(R.id.textview_title);
        likersGrid = (GridView) findViewById(R.id.gridview_likers);
        findViewById(R.id.btn_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View arg0) {
                dismiss();
            }
        });
    }

    /**
     * Caches one cell's two child views, stored as that cell's tag.
     */
    private static class ViewHolderGrid {
        SimpleDraweeView avatar;
        TextView name;
    }

    public class LikerAdapter extends ImageListCacheAdapter {
        /**
         * Set by setLikers; getCount, getItem and getView all read it directly.
         */
        List<LikeModel> mLikers;
        private Activity mContext;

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
            return position;
        }

        public void setLikers(List<LikeModel> likers) {
            this.mLikers = likers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolderGrid holder;

            // Inflates and tags a new cell only when the grid offers none to recycle; recycled
            // cells reuse their holder from the tag.
            if (convertView == null) {
                holder = new ViewHolderGrid();
                view = mContext.getLayoutInflater().inflate(R.layout.like_grid_item, null);
                holder.avatar = (SimpleDraweeView) view.findViewById(R.id.image_avatar);
                holder.name = (TextView) view.findViewById(R.id.textview_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolderGrid) convertView.getTag();
                view = convertView;
            }
            final LikeModel like = mLikers.get(position);

            // A null entry still takes a cell, shown with an empty image and the no_user text.
            if (like != null) {
                // ImageUtil.buildUrl turns createdByIdInfo.avatar into a URL of the IAMGAE_SMALL
                // type.
                holder.avatar.setImageURI(ImageUtil.buildUrl(like.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                holder.name.setText(like.createdByIdInfo.fullname);

                // Set on every bind, so the listener targets the user in the cell's current
                // position.
                holder.avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UserContactDetailActivity.runActivity(mContext, like.createdByIdInfo.id);
                    }
                });
            } else {
                holder.avatar.setImageURI("");
                holder.name.setText(R.string.no_user);
            }

            return view;
        }
    }
}
