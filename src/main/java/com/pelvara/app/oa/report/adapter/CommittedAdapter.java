/*
 * Adapter that shows users who committed a report, each with an avatar, a name and a red dot for
 * delayed entries. It keeps its own copy of the entries in mDatas and shows at most maxToShow
 * cells. The cell at position maxToShow - 1 becomes a non-clickable "more" icon. An avatar tap
 * opens the user's contact details, or shows a toast when the entry has no user info.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 报告：报告的显示头像名字adapter
 */
public class CommittedAdapter extends ImageListCacheAdapter {

    private LayoutInflater inflater;
    /**
     * Filled only by copying in setDatas, so later changes to the caller's list are not seen here.
     */
    final List<ReportManagerModel.CommittedUsersEntity> mDatas = new ArrayList<>();

    private Context mContext;
    private int maxToShow = 12;

    public CommittedAdapter(Activity context, List<ReportManagerModel.CommittedUsersEntity> datas) {
        super(context);

        this.mContext = context;
        this.inflater = context.getLayoutInflater();
        setDatas(datas);
    }

    /**
     * A null list empties the adapter; in either case the view is notified.
     */
    public void setDatas(List<ReportManagerModel.CommittedUsersEntity> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so any edits to it need a notifyDataSetChanged afterwards.
     */
    public List<ReportManagerModel.CommittedUsersEntity> getDatas() {
        return mDatas;
    }

    /**
     * Does not notify the view, so the new limit takes effect on the next refresh.
     */
    public void setMaxToShow(int num) {
        this.maxToShow = num;
    }

    public int getMaxToShow() {
        return maxToShow;
    }

    @Override
    public int getCount() {
        // Example: with maxToShow 12, 20 entries give 12 cells and 5 entries give 5.
        return Math.min(maxToShow, mDatas.size());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_commit_show, parent, false);
            holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_photo);
            holder.noticeView = (ImageView) view.findViewById(R.id.iv_notice);
            // The red spot is set once at inflation and is kept by recycled views.
            holder.noticeView.setBackgroundResource(R.drawable.red_spot);
            holder.nameView = (TextView) view.findViewById(R.id.textview_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Cell maxToShow - 1 is the "more" cell whenever it exists, even when the data has exactly
        // maxToShow entries: with 12 entries and a limit of 12, entry 11 is not shown. The name is
        // INVISIBLE rather than GONE, so it keeps its space.
        if (position == maxToShow - 1) {
            holder.nameView.setVisibility(View.INVISIBLE);
            holder.avatarView.setImageResource(R.drawable.icon_more);
            holder.avatarView.setOnClickListener(null);
            holder.avatarView.setClickable(false);
            holder.noticeView.setVisibility(View.INVISIBLE);
        } else {
            // Each branch resets the name, the dot and the click listener, because a converted
            // view may come from either branch.
            holder.nameView.setVisibility(View.VISIBLE);
            if (mDatas.get(position).delayed) {
                holder.noticeView.setVisibility(View.VISIBLE);
            } else {
                holder.noticeView.setVisibility(View.GONE);
            }
            final UserMeta userMeta = mDatas.get(position).userIdInfo;
            if (null != userMeta) {
                // An empty avatar passes an empty URL to getBitmap under the "avatar" key;
                // otherwise a small-size image URL is built.
                getBitmap(TextUtils.isEmpty(userMeta.avatar) ? "" : ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL), holder.avatarView, "avatar");
                holder.nameView.setText(userMeta.fullname);

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserContactDetailActivity.runActivity(mContext, userMeta.id);
                    }
                });

            } else {
                // Entries without userIdInfo get a placeholder avatar and a fixed name, and a tap
                // only shows a toast saying the user was deleted.
                holder.avatarView.setImageResource(R.drawable.man100);
                holder.nameView.setText("佚名");

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext, "该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        return view;
    }


    private static class ViewHolder {
        SimpleDraweeView avatarView;
        ImageView noticeView;
        TextView nameView;
    }
}
