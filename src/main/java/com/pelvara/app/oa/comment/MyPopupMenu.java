/*
 * A popup menu built from a runtime list of titled entries, each shown as a centred white text
 * label with a thin white divider between neighbours. Callers add entries with addItem, optionally
 * set a click listener, then call one of the show methods; each show method first applies the
 * window settings in prepareWindow. Tapping an entry reports its id to the listener and always
 * closes the popup, whether or not a listener is set.
 */
package com.pelvara.app.oa.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class MyPopupMenu extends PopupWindow {

    /**
     * Kept to create the divider and label views in addItem.
     */
    private Context context;

    private View contentView;
    /**
     * The view that receives every label and divider, in the order addItem is called.
     */
    private LinearLayout menuContainer;
    /**
     * One shared LayoutParams, 1 pixel wide and full height, reused by every divider.
     */
    private LinearLayout.LayoutParams dividerParams;
    private int paddingX;
    private int paddingY;
    /**
     * Tracks the entries only so addItem can tell whether a divider is needed before the next
     * label.
     */
    private List<MyPopupMenuItem> items = new ArrayList<MyPopupMenuItem>();
    private OnMenuItemClickListener listener;
    /**
     * Passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    private int textSize = 16;

    public MyPopupMenu(Context context) {
        super(context);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null);
        menuContainer = (LinearLayout) contentView.findViewById(R.id.popup_menu_root);

        dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);

        paddingX = Math.round(context.getResources().getDimension(R.dimen.click_padding_x));
        paddingY = Math.round(context.getResources().getDimension(R.dimen.click_padding_y));

        // Together with the background and focus set in prepareWindow, this lets a touch outside
        // the popup close it.
        super.setOutsideTouchable(true);
    }

    /**
     * A null item is ignored. A divider is added before every item except the first, so n items
     * give n labels and n-1 dividers.
     */
    public void addItem(MyPopupMenuItem item) {
        if(item == null) return;

        if(items.size() > 0) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.WHITE);
            divider.setLayoutParams(dividerParams);
            menuContainer.addView(divider);
        }

        items.add(item);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(textSize);
        textView.setPadding(paddingX, paddingY, paddingX, paddingY);
        textView.setGravity(Gravity.CENTER);
        textView.setText(item.getTitle());
        // The item id rides on the view's tag so the shared click handler can read which entry was
        // tapped; the cast in onClick unboxes it back to int.
        textView.setTag(R.id.action_id, item.getId());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onMenuItemClick(MyPopupMenu.this, (int) view.getTag(R.id.action_id));
                }
                dismiss();
            }
        });
        menuContainer.addView(textView);
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    /**
     * Called at the start of every show method, so the content view, wrap-content size, empty
     * background and focus are all in place before the window appears.
     */
    private void prepareWindow() {
        super.setContentView(contentView);
        super.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        super.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        super.setBackgroundDrawable(new BitmapDrawable());
        super.setFocusable(true);
    }

    @Override
    public void showAsDropDown(View anchor) {
        prepareWindow();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        prepareWindow();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        prepareWindow();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        prepareWindow();
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * The content is measured unconstrained first, since it has not been laid out yet. Example: a
     * 200x48 anchor and a 120x80 menu give xoff (200-120)/2 = 40 and yoff -48-80 = -128, which
     * moves the drop-down from below the anchor to directly above it, centred.
     */
    public void showAboveAnchor(View anchor) {
        contentView.measure(0,0);
        showAsDropDown(anchor,
                (anchor.getWidth() - contentView.getMeasuredWidth()) / 2,
                -anchor.getHeight() - contentView.getMeasuredHeight());
    }

    /**
     * Removes labels and dividers and empties the list, so the next addItem starts again with no
     * leading divider.
     */
    public void clearItems() {
        items.clear();
        menuContainer.removeAllViews();
    }

    public interface OnMenuItemClickListener {

        /**
         * menuId is the id of the tapped MyPopupMenuItem.
         */
        void onMenuItemClick(MyPopupMenu menu, int menuId);

    }

}
