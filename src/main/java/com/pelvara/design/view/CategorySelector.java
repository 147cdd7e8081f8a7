/*
 * Turns a button into a dropdown over a fixed list of categories, shown in a QuickAction popup.
 * The constructor copies the items, adds one popup entry per item, and wires three callbacks.
 * Tapping the button shows the popup and calls the show listener, choosing an entry records its
 * position and reports the item's id and name, and a dismissal calls the dismiss listener.
 * selectedIndex is the shared state: select changes it from code, and getSelectedId and
 * getSelectedName read it.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.view.View;

import com.pelvara.design.widget.quickaction.ActionItem;
import com.pelvara.design.widget.quickaction.QuickAction;
import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.List;

public class CategorySelector {
    private List<CategoryItem> items = new ArrayList<CategoryItem>();
    private int selectedIndex;
    private boolean animate = false;
    private OnTypeChangedListener typeChangedListener;

    public CategorySelector(final Context context, final View triggerButton,
                            List<CategoryItem> itemList,
                            final OnTypeChangedListener listener) {
        final QuickAction popupView = new QuickAction(context, R.drawable.popup_window_background, 0, 0);
        if (itemList != null) {
            // The items are copied into this object's own list, so later changes to the caller's
            // list do not change the popup or the indexes.
            items.addAll(itemList);
        }
        typeChangedListener = listener;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            CategoryItem item = items.get(i);
            // Every entry but the last gets listitem_quick_menu, and the last gets the nodivider
            // layout.
            if (i < size - 1) {
                popupView.addActionItem(new ActionItem(item.getId(), item.getName(), R.layout.listitem_quick_menu, 0));
            } else {
                popupView.addActionItem(new ActionItem(item.getId(), item.getName(), R.layout.listitem_quick_menu_nodivider, 0));
            }
        }
        popupView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                // pos is used directly as an index into items, which holds the entries in the
                // order they were added. Choosing an entry notifies even when it is already
                // selected, unlike select.
                selectedIndex = pos;
                if (listener != null) {
                    CategoryItem item = items.get(selectedIndex);
                    listener.onTypeChanged(item.getId(), item.getName());
                }
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });
        triggerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupView.show(triggerButton, animate);
                // The listener fields are read at click time, so setters called after construction
                // still take effect.
                if (showListener != null) {
                    showListener.onShow();
                }
            }
        });

        popupView.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });

    }

    private OnDismissListener dismissListener;
    private OnShowListener showListener;

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.showListener = listener;
    }

    public void selectIndex(int index) {
        select(index, false);
    }

    public void select(int index, boolean force) {
        if (index < 0 || index >= items.size()) {
            return;
        } else {
            // Out-of-range indexes are ignored, and so is the current index unless force is true.
            // Since selectedIndex starts at 0, select(0, true) is needed to report the first item
            // at the start.
            if (!force && index == selectedIndex) {
                return;
            }
        }
        selectedIndex = index;
        if (typeChangedListener != null) {
            CategoryItem item = items.get(selectedIndex);
            typeChangedListener.onTypeChanged(item.getId(), item.getName());
        }
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public String getSelectedName() {
        // With an empty list, index 0 is out of range and the ArrayList get throws
        // IndexOutOfBoundsException.
        return items.get(selectedIndex).getName();
    }

    public int getSelectedId() {
        return items.get(selectedIndex).getId();
    }

    public static class CategoryItem {
        private int id;
        private String name;

        public CategoryItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnTypeChangedListener {
        void onTypeChanged(int gender, String name);
    }

    public interface OnShowListener {
        void onShow();
    }
}
