/*
 * Shows a two-level text picker in a drop-down popup, where the chosen first-level item decides
 * which second-level list is shown. The controller copies the given list and map, builds one
 * adapter per level and places both in a TwoLinkageLayout inside a full-width popup. A first-level
 * click swaps the second list and resets its selection to 0. A second-level click sends both items
 * and positions to the callback and closes the popup. select can preset both positions, and show
 * puts them back into the layout.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.TwoLinkageLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextTwoLinkageController {
    private final TextAdapter oneLevelAdapter;
    private final TextAdapter twoLevelAdapter;
    private final List<String> oneLevelItems = new ArrayList<>();
    /**
     * Keyed by first-level text. A first-level item with no entry leaves the second list as it
     * was, because setItems ignores null.
     */
    private final Map<String, List<String>> twoLevelItemsByFirst = new HashMap<>();
    private final TwoLinkageLayout linkageLayout;
    private final TwoLinkageWindow popupWindow;

    public TextTwoLinkageController(Context context, List<String> oneLevelItems, Map<String, List<String>> twoLevelItems) {
        this.oneLevelItems.addAll(oneLevelItems);
        twoLevelItemsByFirst.putAll(twoLevelItems);

        oneLevelAdapter = new TextAdapter(context, AdapterLevel.OneLevel);
        oneLevelAdapter.setItems(this.oneLevelItems);

        twoLevelAdapter = new TextAdapter(context, AdapterLevel.TwoLevel);
        // Needs at least one first-level item, since get(0) throws on an empty list.
        twoLevelAdapter.setItems(twoLevelItemsByFirst.get(this.oneLevelItems.get(0)));

        linkageLayout = new TwoLinkageLayout(context);
        linkageLayout.setAdapter(oneLevelAdapter, twoLevelAdapter);

        popupWindow = new TwoLinkageWindow(context);
        popupWindow.setContentView(linkageLayout);

        linkageLayout.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        oneLevelAdapter.setSelectedPosition(position);
                        // setItems resets the second selection to 0, so an index kept from the
                        // previous group is never reported with the new first item.
                        twoLevelAdapter.setItems(twoLevelItemsByFirst.get(TextTwoLinkageController.this.oneLevelItems.get(position)));
                    }
                },
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        twoLevelAdapter.setSelectedPosition(position);
                        // The field is read at click time, so setCallback may be called before or
                        // after construction.
                        if (callback != null)
                            callback.onSelected(oneLevelAdapter.getSelectedItem(), oneLevelAdapter.selectedPosition, twoLevelAdapter.getSelectedItem(), twoLevelAdapter.selectedPosition);
                        popupWindow.dismiss();
                    }
                });
    }

    /**
     * Unknown values fall back to index 0. For example, with "B" at index 1 and "x" absent,
     * select("B", "x") selects (1, 0).
     */
    public void select(String firstValue, String secondValue) {
        int firstIndex = indexOf(oneLevelItems, firstValue);

        oneLevelAdapter.setSelectedPosition(firstIndex);

        // With an empty first list, indexOf returns 0, which fails the size check, so nothing
        // further changes.
        if (firstIndex > -1 && firstIndex < oneLevelItems.size()) {
            twoLevelAdapter.setItems(twoLevelItemsByFirst.get(oneLevelItems.get(firstIndex)));

            // Searches the list just loaded into the adapter. If the map had no entry, this is the
            // previous second list.
            int secondIndex = indexOf(twoLevelAdapter.items, secondValue);
            twoLevelAdapter.setSelectedPosition(secondIndex);

            linkageLayout.setSelection(firstIndex, secondIndex);
        }
    }

    // Falls back to the first position when the value is not in the list.
    private int indexOf(List<String> items, String value) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null value matches a null item.
            if (TextUtils.equals(value, items.get(i))) {
                index = i;
                break;
            }
        }

        return index;
    }

    public void show(View view) {
        // Reapplies the stored positions each time before showing, so the lists open on the last
        // selection.
        linkageLayout.setSelection(oneLevelAdapter.selectedPosition, twoLevelAdapter.selectedPosition);
        popupWindow.showAsDropDown(view);
    }

    public void setCallback(TwoLinkageCallback callback) {
        this.callback = callback;
    }

    private TwoLinkageCallback callback;

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }

    public interface TwoLinkageCallback {
        void onSelected(String oneLevelItem, int oneLevelItemPosition, String twoLevelItem, int twoLevelItemPosition);
    }

    private static class TextAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> items = new ArrayList<>();
        private final AdapterLevel level;
        /**
         * Reset to 0 by setItems. setSelectedPosition keeps it within 0 to count-1 by ignoring
         * values outside that range.
         */
        private int selectedPosition;

        public TextAdapter(Context context, AdapterLevel level) {
            this.context = context;
            this.level = level;
        }

        public void setItems(List<String> items) {
            // Null input is ignored, keeping the previous items and selection.
            if (items != null) {
                this.items.clear();
                selectedPosition = 0;
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public void setSelectedPosition(int selectedPosition) {
            if (selectedPosition < 0 || selectedPosition >= getCount())
                return;
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public String getSelectedItem() {
            // Throws when the list is empty, because index 0 does not exist.
            return items.get(selectedPosition);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fixed styling is applied only when a view is first created. Text and colours are set
            // on every call because a recycled view still carries the previous row's colours.
            if (convertView == null) {
                TextView textView = new TextView(context);
                convertView = textView;
                textView.setTextSize(14);
                textView.setPadding(Utils.dpToPx(18.0F), Utils.dpToPx(9.0F), Utils.dpToPx(18.0F), Utils.dpToPx(9.0F));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
            }
            TextView textView = (TextView) convertView;
            textView.setText(getItem(position));

            if (level == AdapterLevel.OneLevel)
                textView.setBackgroundColor(Color.WHITE);
            else
                textView.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5));

            // A selected first-level row takes the second column's grey background, and selected
            // rows at both levels get orange text.
            if (position == selectedPosition) {
                if (level == AdapterLevel.OneLevel)
                    textView.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5));
                textView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            } else
                textView.setTextColor(context.getResources().getColor(R.color.coloe_3A414A));

            return convertView;
        }
    }

    private static class TwoLinkageWindow extends PopupWindow {
        private TwoLinkageWindow(Context context) {
            super(context);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(Utils.dpToPx(370.0F));
            // Focusable lets the popup take key input such as Back. The transparent background
            // drawable lets PopupWindow dismiss on outside touches.
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
    }

    private enum AdapterLevel {
        OneLevel,
        TwoLevel
    }
}
