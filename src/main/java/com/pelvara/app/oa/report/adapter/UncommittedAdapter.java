/*
 * Feeds a list of users who have not submitted, shown as avatar and name and capped at maxToShow
 * cells. When the cap is reached, the last cell becomes a "more" cell instead of a user. setDatas
 * copies the data into the adapter's own list, and avatars load through the inherited getBitmap.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ImageListCacheAdapter;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class UncommittedAdapter extends ImageListCacheAdapter {

    private List<UserMeta> mDatas = new ArrayList<>();

    /**
     * Defaults to 12. setMaxToShow does not refresh the list, so call notifyDataSetChanged after
     * changing it.
     */
    private int maxToShow = 12;

    private Context mContext;
    private LayoutInflater inflater;

    public UncommittedAdapter(Activity mContext, List<UserMeta> mDatas) {
        super(mContext);
        this.mContext = mContext;
        inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        setDatas(mDatas);
    }

    public void setDatas(List<UserMeta> mDatas){
        // A null list keeps the current data; any other list replaces it wholesale.
        if(mDatas != null){
            this.mDatas.clear();
            this.mDatas.addAll(mDatas);
        }
        notifyDataSetChanged();
    }

    public List<UserMeta> getDatas(){
        return this.mDatas;
    }
    public void setMaxToShow(int maxToShow){
        this.maxToShow = maxToShow;
    }

    public int getMaxToShow() {
        return maxToShow;
    }

    public int getCount() {
        // For example, 20 users with a cap of 12 give 12 cells, while 5 users give 5 cells and
        // never reach the "more" cell.
        return Math.min(maxToShow,mDatas.size());
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View root;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            root = inflater.inflate(R.layout.item_commit_show, parent, false);
            holder.photoView = (SimpleDraweeView) root.findViewById(R.id.iv_photo);
            holder.nameView = (TextView) root.findViewById(R.id.textview_name);
            root.setTag(holder);
        } else {
            root = convertView;
            holder = (ViewHolder) root.getTag();
        }
        // Clears the listener and clickable state left by a recycled cell. Only the placeholder
        // branch below sets a listener, and setting one makes the view clickable again.
        holder.photoView.setOnClickListener(null);
        holder.photoView.setClickable(false);
        // Cell maxToShow - 1 exists only when the count reaches the cap. For example, a cap of 12
        // with 12 or more users makes cell 11 the "more" cell, and the user at that index is not
        // drawn.
        if(position == maxToShow - 1){//最后一格显示“更多”
            holder.nameView.setText(R.string.text_more);
            holder.photoView.setImageResource(R.drawable.icon_more);
        }else{
            final UserMeta user = mDatas.get(position);
            if(user != null){
                // An empty avatar passes an empty URL instead of building one.
                String url = TextUtils.isEmpty(user.avatar) ? "" : ImageUtil.buildUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
                getBitmap(url,holder.photoView,"avatar");
                holder.nameView.setText(user.fullname);
            }else{
                // A missing user shows a fixed placeholder name, and tapping its avatar shows a
                // short toast.
                getBitmap("",holder.photoView,"avatar");
                holder.nameView.setText("佚名");
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(mContext,"该用户已被删除", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return root;
    }

    private static class ViewHolder {
        SimpleDraweeView photoView;
        TextView nameView;
    }

}
