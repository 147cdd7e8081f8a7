/*
 * Supplies the twelve keys of a numeric keypad: digits 1 to 9, a blank key, 0, and a final key
 * drawn as a delete icon. Labels come from a fixed array indexed by position. Each key's label is
 * also stored as the tag of its text view, so a tap handler can read it back from the view.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;

public class KeyboardAdaper extends BaseAdapter {
    private Context context;
    /**
     * Order matters: index 9 is the empty label and index 11 is the delete key that getView checks
     * for.
     */
    private static final String[] sSource = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "X"};

    public KeyboardAdaper(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must stay equal to sSource.length, since getView indexes the array by position.
        return 12;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the label.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.keyboard_button_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.keyText = (TextView)convertView.findViewById(R.id.button_key);
            viewHolder.deleteIcon = (ImageView)convertView.findViewById(R.id.keyboard_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Only the last position, 11, shows the icon; INVISIBLE text still takes up layout space,
        // while GONE removes the icon from every other key.
        if(position == sSource.length - 1) {
            viewHolder.keyText.setVisibility(View.INVISIBLE);
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.keyText.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }
        // The last key's text and tag are still set even though its text is hidden.
        viewHolder.keyText.setText(sSource[position]);
        viewHolder.keyText.setTag(sSource[position]);
        return convertView;
    }


    public static class ViewHolder {
        public TextView keyText;
        public ImageView deleteIcon;
    }
}
