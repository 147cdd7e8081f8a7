package com.pelvara.design.widget.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One row of a {@link QuickAction} menu: an id, a title, the row's layout and an icon.
 */
public class ActionItem {

    private int actionId = -1;
    private String title;
    /** The layout of the row, 0 for a plain text row. */
    private int layoutResId;
    /** The icon's drawable resource, 0 for none. */
    private int iconResId;
    private Drawable icon;
    private boolean selected;

    public ActionItem() {
    }

    public ActionItem(int actionId, String title) {
        this(actionId, title, 0, 0);
    }

    /**
     * @param actionId    the id told to the listener when the row is tapped
     * @param title       the row's text
     * @param layoutResId the layout of the row (its first TextView shows the title, its first
     *                    ImageView the icon), 0 for a plain text row
     * @param iconResId   the icon's drawable, 0 for none
     */
    public ActionItem(int actionId, String title, int layoutResId, int iconResId) {
        this.actionId = actionId;
        this.title = title;
        this.layoutResId = layoutResId;
        this.iconResId = iconResId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
