/*
 * Feeds a grid one cell per ActionEmotion, showing the emoticon's bitmap above its description.
 * The cell views are recycled: a ViewHolder is stored as each inflated view's tag, so findViewById
 * runs only when a cell is first inflated.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;

import java.util.List;

public class ActionEmotionAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up here. getCount calls
     * size() on it, so a null list fails as soon as the grid asks for the count.
     */
    List<ActionEmotion> actionEmotionList;

    public ActionEmotionAdapter(Context context, List<ActionEmotion> actionEmotionList) {
        super();
        this.context = context;
        this.actionEmotionList = actionEmotionList;
    }

    @Override
    public int getCount() {
        return actionEmotionList.size();
    }

    @Override
    public Object getItem(int position) {
        return actionEmotionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the emoticon.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // A null convertView means there is no recycled cell: inflate one and attach a new holder.
        // Otherwise reuse the holder saved in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.action_emotion_view_item, parent, false);
            holder.pictureView = (ImageView) view.findViewById(R.id.actionEmotionPic);
            holder.nameView = (TextView) view.findViewById(R.id.actionEmotionName);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ActionEmotion emotion = actionEmotionList.get(position);
        // The bitmap is fetched again on every bind, including for recycled cells.
        Bitmap pic = emotion.loadBitmap();
        String name = emotion.getDescription();
        holder.pictureView.setImageBitmap(pic);
        holder.nameView.setText(name);
        return view;
    }

    private class ViewHolder {
        ImageView pictureView;
        TextView nameView;
    }

}
