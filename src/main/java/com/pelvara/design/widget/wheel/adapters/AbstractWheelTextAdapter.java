/*
 * Turns item indexes into text views for a wheel. getItem reuses a given view or builds one, finds
 * the TextView to fill, sets the subclass's text, then styles it through configureTextView and
 * then configureCurrentItem. The view is a padded TextView made here for TEXT_VIEW_ITEM_RESOURCE,
 * an inflated layout for any other id, or nothing for NO_RESOURCE. A TextView made here always
 * takes the adapter's colour, size, centring and bold sans-serif, while a layout's TextView keeps
 * its own look unless a caller set the colour or size. Empty items come from emptyItemResourceId,
 * which starts as NO_RESOURCE, so getEmptyItem returns null unless an id is set or a view is
 * passed in.
 */
package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text: in a TextView of its own, or in the TextView
 * ({@link #setItemTextResource(int)}) of a layout ({@link #setItemResource(int)}).
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    /** The item is a TextView made here. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource. */
    protected static final int NO_RESOURCE = 0;

    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    public static final int LABEL_COLOR = 0xFF700070;
    /**
     * Passed to TextView.setTextSize(float), which reads it in sp.
     */
    public static final int DEFAULT_TEXT_SIZE = 24;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    /** Set once a caller chose a size or colour, which then apply to layout items too. */
    private boolean textSizeSet;
    private boolean textColorSet;

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE, or the id of a layout to inflate.
     */
    protected int itemResourceId;
    /**
     * The id of the TextView inside the item layout; NO_RESOURCE means the item view is itself the
     * TextView.
     */
    protected int itemTextResourceId;
    protected int emptyItemResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.textColorSet = true;
    }

    /** @return the text size, in sp */
    public int getTextSize() {
        return textSize;
    }

    /** @param textSize the text size, in sp */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        this.textSizeSet = true;
    }

    public int getItemResource() {
        return itemResourceId;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public int getItemTextResource() {
        return itemTextResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getEmptyItemResource() {
        return emptyItemResourceId;
    }

    public void setEmptyItemResource(int emptyItemResourceId) {
        this.emptyItemResourceId = emptyItemResourceId;
    }

    /**
     * @return the text of the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0 to count - 1 gives null instead of an exception.
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                // A passed-in view is reused and only filled again; a new one is built only when
                // none is given.
                convertView = getView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                // Null text from a subclass shows as an empty line.
                if (text == null) {
                    text = "";
                }
                textView.setText(text);
                // configureCurrentItem runs last, so a subclass's colour for the selected item
                // overrides the general colour.
                configureTextView(textView);
                configureCurrentItem(textView, index);
            }
            return convertView;
        }
        return null;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(emptyItemResourceId, parent);
        }
        // Only a TextView empty item gets styled; other layouts are returned as they are.
        if (convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }
        return convertView;
    }

    /**
     * Styles the text of an item: colour, size, one centred line. Subclasses add to it.
     */
    protected void configureTextView(TextView view) {
        // A TextView made here has no styling of its own, so the adapter's defaults always apply
        // to it.
        boolean ownView = itemResourceId == TEXT_VIEW_ITEM_RESOURCE;
        if (ownView || textColorSet) {
            view.setTextColor(textColor);
        }
        if (ownView || textSizeSet) {
            view.setTextSize(textSize);
        }
        if (ownView) {
            view.setGravity(Gravity.CENTER);
            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        // Long text stays on one line, cut with an ellipsis at the end.
        view.setLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Called after {@link #configureTextView(TextView)} with the item's index; subclasses mark
     * the selected item here.
     */
    protected void configureCurrentItem(TextView view, int index) {
    }

    private TextView getTextView(View view, int textResource) {
        TextView text = null;
        try {
            // With NO_RESOURCE, a view that is not a TextView yields null and getItem leaves it
            // unfilled.
            if (textResource == NO_RESOURCE && view instanceof TextView) {
                text = (TextView) view;
            } else if (textResource != NO_RESOURCE) {
                // The cast fails when the id names a view that is not a TextView; that is rethrown
                // as IllegalStateException.
                text = (TextView) view.findViewById(textResource);
            }
        } catch (ClassCastException e) {
            Log.e("AbstractWheelAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    private View getView(int resource, ViewGroup parent) {
        switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                TextView textView = new TextView(context);
                // 8 dp of vertical padding in whole pixels: 16 px at density 2, 12 px at 1.5.
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                textView.setPadding(0, padding, 0, padding);
                return textView;
            default:
                // Inflated with attachToRoot false, so parent only supplies layout params and the
                // caller adds the view itself.
                return inflater.inflate(resource, parent, false);
        }
    }
}
