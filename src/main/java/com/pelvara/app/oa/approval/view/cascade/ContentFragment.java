/*
 * Shows one level of the cascade as a list and reports clicks to a callback. newInstance copies a
 * page state's level, items, row and title into the fragment, and onCreateView shows the items
 * through an inner adapter. A click stores the row, takes the item's name as the title, then
 * passes level, row, name and item to the callback.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

/**
 * 级联数据列表内容
 */
public class ContentFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * 当前选中位置索引（-1表示未选中）
     */
    private int selectedIndex = -1;
    /**
     * 当前层级标记
     */
    private int level;
    /**
     * 当前级联选择层级数据
     */
    private List<CascadeData> items;
    /**
     * Created in onCreateView, so it is null before the view exists, which bindState checks.
     */
    private ContentAdapter adapter;
    /**
     * 回调监听（选中的时候会被自动调用）
     */
    private CascadeCallback callback;
    /**
     * Tab title; getTitle replaces null with the empty-choice text.
     */
    private String title;

    public static ContentFragment newInstance(CascadeDialog.FragmentState state, CascadeCallback callback) {
        ContentFragment contentFragment = new ContentFragment();
        // State and callback are kept in plain fields, not in fragment arguments.
        contentFragment.bindState(state);
        contentFragment.setCallback(callback);
        return contentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_content_layout, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ContentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is recorded before the callback, so the redraw below highlights it.
        selectedIndex = position;
        CascadeData topBean = items.get(position);
        if (callback != null) {
            // The title changes only when a callback is set.
            title = topBean.name;
            callback.onItemSelected(level, position, topBean.name, topBean);
        }
        adapter.notifyDataSetChanged();
    }


    public void setCallback(CascadeCallback callback) {
        this.callback = callback;
    }

    public void bindState(CascadeDialog.FragmentState state) {
        level = state.level;
        // The list is shared with the state, not copied, so changes to it show on the next redraw.
        items = state.items;
        selectedIndex = state.selectedIndex;
        title = state.title;
        //最好有属性标志变化,减少不必要的刷新的刷新
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public String getTitle() {
        // A null title gives "" while detached, because getString needs an attached activity, and
        // gives the empty-choice text otherwise.
        return title == null ? getActivity() == null ? "" : getString(R.string.empty_choose) : title;
    }

    class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(getContext());
            } else {
                textView = (TextView) convertView;
            }
            // Recycled views keep their old colour, so padding, size and colour are set again on
            // every call.
            int paddingLeft = Utils.dpToPx(16.0F);
            int paddingVertical = Utils.dpToPx(12.0F);
            textView.setPadding(paddingLeft, paddingVertical, paddingLeft, paddingVertical);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            textView.setBackgroundColor(getResources().getColor(R.color.color_white));
            // The selected row gets a distinct colour.
            if (position == selectedIndex) {
                textView.setTextColor(Color.parseColor("#289BF0"));
            } else {
                textView.setTextColor(Color.parseColor("#333333"));
            }
            // The name is parsed as HTML, so tags in it render as markup rather than text.
            textView.setText(Html.fromHtml(items.get(position).name));
            return textView;
        }
    }
}
