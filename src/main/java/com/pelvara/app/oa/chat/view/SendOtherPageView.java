/*
 * Shows one page of send options as a four-column grid. It takes its entries at construction, so
 * it is built from code rather than from a layout. Each entry is a map: its "sendText" value is
 * shown as the label, and its "sendIcon" value is used as a drawable resource id. The adapter
 * reuses row views through a holder kept in each view's tag.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.HashMap;
import java.util.List;

public class SendOtherPageView extends GridView {

    SendOtherPageAdapter adapter;

    List<HashMap<String, Object>> data;

    public SendOtherPageView(Context context, List<HashMap<String, Object>> data) {
        super(context);
        this.data = data;
        init();
    }

    private void init() {
        adapter = new SendOtherPageAdapter();
        setNumColumns(4);
        setAdapter(adapter);

    }

    class SendOtherPageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its holder in the tag, so the child views are looked
            // up only once per inflated row.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.send_other_item,parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The casts require "sendText" to hold a CharSequence and "sendIcon" an Integer; any
            // other type throws ClassCastException during binding.
            viewHolder.textView.setText((CharSequence) data.get(position).get("sendText"));
            viewHolder.iconView.setImageResource((Integer)data.get(position).get("sendIcon"));
            return convertView;
        }

        class ViewHolder{
            ImageView iconView;
            TextView textView;

            public ViewHolder(View convertView) {
                iconView = (ImageView) convertView.findViewById(R.id.sendIcon);
                textView = (TextView) convertView.findViewById(R.id.sendText);
            }
        }
    }

}
