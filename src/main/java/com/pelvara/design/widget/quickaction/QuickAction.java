/*
 * Builds a popup menu: a PopupWindow holds a ScrollView around a vertical LinearLayout.
 * addActionItem adds each ActionItem to a list and adds a row built by createRow to that layout.
 * Tapping a row tells the item listener the row's index and the item's current id, then closes the
 * window. Every dismissal of the window reaches the dismiss listener. show places the window under
 * its anchor, moved by the offsets given at construction.
 */
package com.pelvara.design.widget.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu shown under a view: a column of {@link ActionItem} rows; tapping one tells the
 * listener its position and id and closes the menu.
 */
public class QuickAction {

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    /**
     * Indexes here match the order of the rows in track, because each item is added to both at
     * once.
     */
    private final List<ActionItem> actionItems = new ArrayList<>();
    private final int xOffset;
    private final int yOffset;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction quickAction, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * @param backgroundResId the menu's background drawable, 0 for white
     * @param xOffset         how far right of the anchor's left the menu stands, in pixels
     * @param yOffset         how far under the anchor's bottom, in pixels
     */
    public QuickAction(Context context, int backgroundResId, int xOffset, int yOffset) {
        this.context = context;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(track, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (backgroundResId != 0) {
            scroller.setBackgroundResource(backgroundResId);
        } else {
            scroller.setBackgroundColor(Color.WHITE);
        }
        // The last argument makes the window focusable, so it takes key input while shown.
        window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The window's background is transparent, so only the scroller's background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // This fires on every dismissal: a row tap, an outside touch or a call to dismiss.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(ActionItem action) {
        // pos is taken before the add, so it is this item's index: the first item gets 0 and the
        // second gets 1.
        final int pos = actionItems.size();
        actionItems.add(action);
        View row = createRow(action);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The id is read at tap time, so an id changed through setActionId after
                    // adding is the one reported.
                    itemClickListener.onItemClick(QuickAction.this, pos, actionItems.get(pos).getActionId());
                }
                // The menu closes even when no item listener is set.
                dismiss();
            }
        });
        row.setFocusable(true);
        row.setClickable(true);
        track.addView(row);
    }

    private View createRow(ActionItem action) {
        View row;
        if (action.getLayoutResId() != 0) {
            // track is passed only so the row gets its layout params; the row is not attached
            // here, and addActionItem attaches it.
            row = LayoutInflater.from(context).inflate(action.getLayoutResId(), track, false);
        } else {
            TextView text = new TextView(context);
            // 12dp is turned into pixels: at a density of 2 that is 24 px above and below and 48
            // px on each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            text.setPadding(padding * 2, padding, padding * 2, padding);
            text.setTextColor(0xFF333333);
            text.setGravity(Gravity.CENTER_VERTICAL);
            row = text;
        }
        // The row's first TextView takes the title; for a plain row that is the row itself.
        TextView title = findView(row, TextView.class);
        if (title != null) {
            title.setText(action.getTitle());
        }
        ImageView icon = findView(row, ImageView.class);
        if (icon != null) {
            // A drawable set on the item wins over its resource id; with neither, the image view
            // is hidden.
            if (action.getIcon() != null) {
                icon.setImageDrawable(action.getIcon());
            } else if (action.getIconResId() != 0) {
                icon.setImageResource(action.getIconResId());
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        return row;
    }

    /**
     * The search is depth-first in child order and checks the view itself first. Subclasses match
     * too, because isInstance is used. It returns null when no view of the type is found.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }

    public int getActionItemCount() {
        return actionItems.size();
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Shows the menu under anchor, growing from it when animate is set.
     */
    public void show(View anchor, boolean animate) {
        // A style of 0 means no animation; the style is set before showAsDropDown so it applies to
        // this showing.
        window.setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        window.showAsDropDown(anchor, xOffset, yOffset);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
