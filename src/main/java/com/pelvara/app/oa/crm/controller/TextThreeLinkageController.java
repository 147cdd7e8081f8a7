/*
 * Each column is a TextAdapter holding its own rows and selectedPosition, and ThreeLinkageLayout
 * shows the three of them inside a PopupWindow. A click in the first column reloads the second
 * column from the factory, which resets its selection to row 0 and, in three-level form, reloads
 * the third column for that row. In two-level form a second-column click is the final pick; in
 * three-level form it reloads the third column and only a third-column click reports. The expected
 * call order is construction, setCallback and optionally setSelection, then show(anchor).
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
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down picker of two or three linked text columns (e.g. year / week, year / month / day).
 * The first column is fixed; the lower ones come from a ThreeLinkageDataFactory for the selection
 * above them. Picking in the last column reports the selection and closes the window.
 */
public class TextThreeLinkageController {

    /**
     * Supplies the second and third columns for the selection above.
     */
    public interface ThreeLinkageDataFactory {
        List<String> loadSecondLevel(String firstSelectItem, int firstIndex);

        List<String> loadThirdLevel(String firstSelectItem, int firstIndex, String secondSelectItem, int secondIndex);
    }

    /**
     * onSelected reports a two-level pick, onSelectedThree a three-level one.
     */
    public interface ThreeLinkageCallback {
        void onSelected(String oneLevelItem, int oneLevelPosition, String twoLevelItem, int twoLevelPosition);

        void onSelectedThree(String oneLevelItem, int oneLevelPosition, String twoLevelItem, int twoLevelPosition,
                             String threeLevelItem, int threeLevelPosition);
    }

    /**
     * Copied at construction; column one never changes afterwards.
     */
    private final List<String> oneLevelItems = new ArrayList<>();
    private final ThreeLinkageDataFactory factory;
    private final ThreeLinkageLayout.LinkageHierarchy hierarchy;
    private final TextAdapter oneLevelAdapter;
    private final TextAdapter twoLevelAdapter;
    private final TextAdapter threeLevelAdapter;
    private final ThreeLinkageLayout linkageLayout;
    private final PopupWindow popupWindow;
    private ThreeLinkageCallback callback;

    public TextThreeLinkageController(Context context, List<String> oneLevelItems, ThreeLinkageDataFactory factory) {
        this(context, oneLevelItems, factory, ThreeLinkageLayout.LinkageHierarchy.THREE_LEVEL);
    }

    public TextThreeLinkageController(Context context, List<String> oneLevelItems, ThreeLinkageDataFactory factory,
                                      ThreeLinkageLayout.LinkageHierarchy hierarchy) {
        if (oneLevelItems != null) {
            this.oneLevelItems.addAll(oneLevelItems);
        }
        this.factory = factory;
        this.hierarchy = hierarchy;
        // The level number is used only to colour rows in getView.
        oneLevelAdapter = new TextAdapter(context, 0);
        twoLevelAdapter = new TextAdapter(context, 1);
        threeLevelAdapter = new TextAdapter(context, 2);
        oneLevelAdapter.setItems(this.oneLevelItems);
        if (!this.oneLevelItems.isEmpty()) {
            // Fills the lower columns for row 0 up front, so a first show already has data; with
            // no first-column rows they stay empty.
            loadSecond(0);
        }

        linkageLayout = new ThreeLinkageLayout(context);
        linkageLayout.setHierarchy(hierarchy);
        linkageLayout.setAdapter(oneLevelAdapter, twoLevelAdapter, threeLevelAdapter);
        // The listeners read popupWindow only at click time, after the constructor has assigned it
        // below.
        linkageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oneLevelAdapter.setSelectedPosition(position);
                // loadSecond resets the second and third selections to row 0, so the new first row
                // never keeps a stale lower pick.
                loadSecond(position);
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                twoLevelAdapter.setSelectedPosition(position);
                // Any hierarchy other than TWO_LEVEL, null included, takes the three-level branch.
                if (isTwoLevel()) {
                    if (callback != null) {
                        callback.onSelected(oneLevelAdapter.getSelectedItem(), oneLevelAdapter.selectedPosition,
                                twoLevelAdapter.getSelectedItem(), twoLevelAdapter.selectedPosition);
                    }
                    // Dismiss runs after the callback, so a dismiss listener sees the pick already
                    // reported.
                    popupWindow.dismiss();
                } else {
                    // Reloads the third column for the clicked row and resets its selection to 0
                    // without reporting.
                    loadThird(oneLevelAdapter.selectedPosition, position);
                }
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                threeLevelAdapter.setSelectedPosition(position);
                if (callback != null) {
                    callback.onSelectedThree(oneLevelAdapter.getSelectedItem(), oneLevelAdapter.selectedPosition,
                            twoLevelAdapter.getSelectedItem(), twoLevelAdapter.selectedPosition,
                            threeLevelAdapter.getSelectedItem(), threeLevelAdapter.selectedPosition);
                }
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed height of 370dp, independent of how many rows the columns hold.
        popupWindow.setHeight(Utils.dpToPx(370.0F));
        // Focusable so the window receives key input such as the back key.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(linkageLayout);
    }

    private boolean isTwoLevel() {
        return hierarchy == ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL;
    }

    private void loadSecond(int firstIndex) {
        // oneLevelItems.get needs a valid index; callers pass 0 only when the list is non-empty, a
        // clicked position, or an indexOf result.
        List<String> second = factory == null ? null : factory.loadSecondLevel(oneLevelItems.get(firstIndex), firstIndex);
        twoLevelAdapter.setItems(second);
        // The third column is loaded for twoLevelAdapter.selectedPosition, which setItems has just
        // reset to 0.
        if (!isTwoLevel() && twoLevelAdapter.getCount() > 0) {
            loadThird(firstIndex, twoLevelAdapter.selectedPosition);
        }
    }

    private void loadThird(int firstIndex, int secondIndex) {
        // Without a factory or a valid second row, the third column keeps whatever it held.
        if (factory == null || secondIndex < 0 || secondIndex >= twoLevelAdapter.getCount()) {
            return;
        }
        threeLevelAdapter.setItems(factory.loadThirdLevel(oneLevelItems.get(firstIndex), firstIndex,
                twoLevelAdapter.getItem(secondIndex), secondIndex));
    }

    /**
     * Selects the given texts in each column (unknown texts select the first row) without calling
     * back. An empty third value is ignored in the two-level form.
     */
    public void setSelection(String firstValue, String secondValue, String thirdValue) {
        if (oneLevelItems.isEmpty()) {
            return;
        }
        // Example: first column A, B and second rows p, q for B; setSelection("B", "x", "y") gives
        // firstIndex 1, and x is not found, so secondIndex 0 selects p.
        int firstIndex = indexOf(oneLevelItems, firstValue);
        oneLevelAdapter.setSelectedPosition(firstIndex);
        // Loading the second column before looking up secondValue means the search runs on the
        // rows for the chosen first value.
        loadSecond(firstIndex);
        int secondIndex = indexOf(twoLevelAdapter.items, secondValue);
        twoLevelAdapter.setSelectedPosition(secondIndex);
        // Stays 0 in two-level form, so the layout always receives a third index.
        int thirdIndex = 0;
        if (!isTwoLevel()) {
            // Reloads the third column for the chosen second row before thirdValue is searched in
            // it.
            loadThird(firstIndex, secondIndex);
            thirdIndex = indexOf(threeLevelAdapter.items, thirdValue);
            threeLevelAdapter.setSelectedPosition(thirdIndex);
        }
        // Only the adapters and the layout change here; the callback is not called.
        linkageLayout.setSelection(firstIndex, secondIndex, thirdIndex);
    }

    public void setSelection(String firstValue, String secondValue) {
        setSelection(firstValue, secondValue, "");
    }

    /**
     * Linear search using TextUtils.equals, so null matches null; the first of duplicate values
     * wins.
     */
    private static int indexOf(List<String> items, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(value, items.get(i))) {
                return i;
            }
        }
        // No match falls back to 0; for an empty list setSelectedPosition then ignores 0 because 0
        // is not below a count of 0.
        return 0;
    }

    public void show(View anchor) {
        // Re-sends the current selections so the columns open at the last picked rows.
        linkageLayout.setSelection(oneLevelAdapter.selectedPosition, twoLevelAdapter.selectedPosition,
                threeLevelAdapter.selectedPosition);
        popupWindow.showAsDropDown(anchor);
    }

    public void setCallback(ThreeLinkageCallback callback) {
        this.callback = callback;
    }

    /**
     * Fires on every dismissal, both after a pick and when the window is closed without one.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Owns a copy of its rows; selectedPosition is read directly by the outer class.
     */
    private static class TextAdapter extends BaseAdapter {
        private final Context context;
        private final int level;
        private final List<String> items = new ArrayList<>();
        private int selectedPosition;

        TextAdapter(Context context, int level) {
            this.context = context;
            this.level = level;
        }

        void setItems(List<String> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            // Reset to 0 even for an empty list; getSelectedItem then returns an empty string.
            selectedPosition = 0;
            notifyDataSetChanged();
        }

        void setSelectedPosition(int position) {
            // An out-of-range position leaves the previous selection in place.
            if (position < 0 || position >= getCount()) {
                return;
            }
            selectedPosition = position;
            notifyDataSetChanged();
        }

        String getSelectedItem() {
            // The bounds check keeps an empty column from throwing.
            return selectedPosition < items.size() ? items.get(selectedPosition) : "";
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
            // Style is set once per new TextView; recycled views keep it.
            if (convertView == null) {
                TextView textView = new TextView(context);
                textView.setTextSize(14);
                textView.setPadding(Utils.dpToPx(18.0F), Utils.dpToPx(9.0F), Utils.dpToPx(18.0F), Utils.dpToPx(9.0F));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
                convertView = textView;
            }
            TextView textView = (TextView) convertView;
            textView.setText(getItem(position));
            int grey = context.getResources().getColor(R.color.color_F5F5F5);
            // Set on every call because a recycled view may carry the previous row's selected
            // colours; first-column rows are white, lower columns grey.
            textView.setBackgroundColor(level == 0 ? Color.WHITE : grey);
            if (position == selectedPosition) {
                // In the first column the selected row turns grey to match the lower columns; in
                // any column its text turns orange.
                if (level == 0) {
                    textView.setBackgroundColor(grey);
                }
                textView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.coloe_3A414A));
            }
            return convertView;
        }
    }
}
