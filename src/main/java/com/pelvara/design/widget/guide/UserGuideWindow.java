/*
 * Draws guide overlays, each an arrow plus a text bubble placed beside a target view, on a
 * transparent full-screen layer added through the activity's WindowManager. The Builder collects
 * targets in insertion order, but only on the first run for a given preference key. show lays out
 * the first placeable item, or all of them, and showItem derives each item's margins from the
 * target's on-screen rectangle. Tapping an item advances to the next one or removes the layer when
 * none remain, while dismiss drops everything at once. A global layout listener calls refresh so
 * positions follow later layout changes.
 */
package com.pelvara.design.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UserGuideWindow {
    
    /**
     * Created lazily by showItem and set back to null whenever it is removed from the window
     * manager, so null means no overlay is on screen.
     */
    private FrameLayout container;
    private Context context;
    /**
     * Subtracted from positive top margins in showItem, because target positions are measured from
     * the top of the screen.
     */
    private int statusBarHeight;
    /**
     * One entry per target view, iterated in insertion order. Adding the same target again
     * replaces its info but keeps its original place. Entries are removed as items are closed.
     */
    private LinkedHashMap<View, GuideItemInfo> guideItems = new LinkedHashMap<View, GuideItemInfo>();
    private DisplayMode displayMode;
    private WindowManager windowManager;
    private boolean refreshOnLayout = true;
    /**
     * Re-read on each refresh and used to clamp bubbles at the right and bottom screen edges.
     */
    private int screenWidth;
    private int screenHeight;
    private OnWindowCloseListener windowCloseListener;
    /**
     * 生成view ID
     * @see #generateId()
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    /**
     * Registered at most once, on the first target shown, and removed only when the last
     * one-by-one item is tapped away.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Reachable only through Builder. The status bar height is read once here, while the screen
     * size is re-read on every refresh.
     */
    private UserGuideWindow(Activity activity) {
        context = activity;
        displayMode = DisplayMode.DISPLAY_ONE_BY_ONE;
        windowManager = activity.getWindowManager();
        statusBarHeight = getStatusBarHeight(activity);
        updateScreenSize();
    }

    private void updateScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * Null targets and targets not shown at this moment are dropped for good, not deferred. Each
     * accepted item gets its own transparent RelativeLayout, which is reused on every redraw.
     */
    private UserGuideWindow addItem(View target, int arrowDirection, int offset, String text, OnItemCloseListener closeListener) {
        if (null != target) {
            if (!target.isShown()) {
                return this;
            }
            RelativeLayout itemView = new RelativeLayout(context);
            itemView.setBackgroundColor(Color.TRANSPARENT);
            GuideItemInfo guideItemInfo = new GuideItemInfo(text, arrowDirection, offset, itemView, closeListener);
            guideItems.put(target, guideItemInfo);
        }
        return this;
    }

    /**
     * Safe to call repeatedly: it clears the layer and redraws from the current item list, which
     * is how both refresh and the tap handler advance the guide.
     */
    public void show() {
        if (container != null) {
            container.removeAllViews();
        }
        if (displayMode == DisplayMode.DISPLAY_ALL_TOGETHER) {
            for (Map.Entry<View, GuideItemInfo> entry : guideItems.entrySet()) {
                showItem(entry.getKey(), entry.getValue());
            }
        } else if (displayMode == DisplayMode.DISPLAY_ONE_BY_ONE) {

            Iterator<Map.Entry<View, GuideItemInfo>> it = guideItems.entrySet().iterator();
            // Stops after the first item that actually gets added. Items whose target has no
            // visible area are skipped by showItem and stay in the map for a later show. For
            // example, if the first target is scrolled off screen, the second one is displayed.
            while (it.hasNext() && (container == null || container.getChildCount() == 0)) {
                Map.Entry<View, GuideItemInfo> entry = it.next();
                showItem(entry.getKey(), entry.getValue());
            }
            // Happens when a layer from an earlier show exists but no remaining item can be placed
            // now; the empty layer is taken off the window.
            if (container != null && container.getChildCount() == 0) {
                windowManager.removeView(container);
                container = null;
            }
        } else {
            throw new IllegalArgumentException("this display mode not supported!");
        }
    }

    private void showItem(final View target, final GuideItemInfo guideItemInfo) {
        // Only the first target gets the listener; every global layout of its view tree then
        // redraws the guide through refresh.
        if (refreshOnLayout && null == layoutListener) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    refresh();
                }
            };
            target.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        int[] point = new int[2];
		target.getLocationOnScreen(point);

        Rect targetRect = new Rect();
        target.getLocalVisibleRect(targetRect);
        // Combines the on-screen origin with the size of the visible part to give the target's
        // rectangle in screen pixels. A hidden or zero-size target yields an empty rectangle and
        // returns before any layer is created.
        targetRect.set(point[0], point[1], point[0] + targetRect.width(), point[1] + targetRect.height());
        if (targetRect.width() <= 0 || targetRect.height() <= 0) {
            return;
        }
        if (container == null) {
            addContainer();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The item view is passed only to produce matching layout params; the bubble is attached
        // later, once its position is known.
        View contentView = inflater.inflate(R.layout.user_guide_item, guideItemInfo.itemView, false);
        int contentId = generateId();
        contentView.setId(contentId);
        // The tap is taken by the item's RelativeLayout, not by the bubble itself, so it closes
        // this item as a whole.
        guideItemInfo.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 一次显示全部GuideItem时,点击后全部关闭;逐个显示时,点击后移除当前GuideItem,如果已经没有GuideItem了,则window消失
                if (displayMode == DisplayMode.DISPLAY_ALL_TOGETHER) {
                    dismiss();
                } else {
                    // Removing the entry first means the later show call starts from the next
                    // item, and a size of zero marks the end of the guide.
                    guideItems.remove(target);
                    container.removeView(guideItemInfo.itemView);
                    if (null != guideItemInfo.closeListener) {
                        guideItemInfo.closeListener.onClose();
                    }
                    if (guideItems.size() == 0) {
                        windowManager.removeView(container);
                        container = null;
                        if (null != windowCloseListener) {
                            windowCloseListener.onClose();
                        }
                        target.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

                    } else {
                        show();// 还有未完成的步骤,所以再次执行show方法
                    }
                }
            }
        });
        ((TextView) contentView.findViewById(R.id.guide_message)).setText(guideItemInfo.text);
        // UNSPECIFIED specs make the bubble and arrow report their natural size, which the
        // centering and edge checks below need before the views are attached.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(w, h);
        // The item margins position the arrow and the msg margins position the bubble, both inside
        // the item's RelativeLayout.
        int itemTopMargin = 0;
        int itemLeftMargin = 0;
        int itemBottomMargin = 0;
        int itemRightMargin = 0;

        int msgLeftMargin = 0;
        int msgTopMargin = 0;
        int msgRightMargin = 0;
        int msgBottomMargin = 0;

        // arrowDirection: 0 above the target, 1 below, 2 left of it, 3 right of it
        View arrowView = inflater.inflate(R.layout.guide_arrow_up, null);
        // A direction outside 0 to 3 keeps the upward arrow and matches none of the placement
        // branches below, so both views get zero margins.
        if (guideItemInfo.arrowDirection == 0) {
            arrowView = inflater.inflate(R.layout.guide_arrow_up, null);
        } else if (guideItemInfo.arrowDirection == 1) {
            arrowView = inflater.inflate(R.layout.guide_arrow_down, null);
        } else if (guideItemInfo.arrowDirection == 2) {
            arrowView = inflater.inflate(R.layout.guide_arrow_left, null);
        } else if (guideItemInfo.arrowDirection == 3) {
            arrowView = inflater.inflate(R.layout.guide_arrow_right, null);
        }

        int arrowId = generateId();
        arrowView.setId(arrowId);

        arrowView.measure(w, h);
        RelativeLayout.LayoutParams arrowViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams contentViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (guideItemInfo.arrowDirection == 2) {
            arrowViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A right margin measured from the screen's right edge ends the arrow offset pixels
            // left of the target. For example, width 1080, target left 600 and offset 10 give 490,
            // so the arrow ends at x 590.
            itemRightMargin = screenWidth - targetRect.left + guideItemInfo.offset;
            itemTopMargin = targetRect.top + (targetRect.height() - arrowView.getMeasuredHeight()) / 2;
            // Centers the bubble vertically on the target: top 300, height 100 and a 60-pixel
            // bubble give 320. If it would run past the screen bottom, it is pinned there 6 pixels
            // up with no top margin. If it would start above the screen, its top margin becomes 6.
            int contentTop = targetRect.top + (targetRect.height() - contentView.getMeasuredHeight()) / 2;
            if (contentTop + contentView.getMeasuredHeight() > screenHeight) {
                contentViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                msgBottomMargin = 6;
                contentTop = 0;
            }
            if (contentTop >= 0) {
                msgTopMargin = contentTop;
            } else {
                msgTopMargin = 6;
            }
            contentViewLP.addRule(RelativeLayout.LEFT_OF, arrowId);
        } else if (guideItemInfo.arrowDirection == 3) {
            // Mirror of the left case: the arrow starts offset pixels right of the target's right
            // edge and the bubble sits to its right, with the same vertical clamping.
            itemLeftMargin = targetRect.right + guideItemInfo.offset;
            itemTopMargin = targetRect.top + (targetRect.height() - arrowView.getMeasuredHeight()) / 2;
            contentViewLP.addRule(RelativeLayout.RIGHT_OF, arrowId);
            int contentTop = targetRect.top + (targetRect.height() - contentView.getMeasuredHeight()) / 2;
            if (contentTop + contentView.getMeasuredHeight() > screenHeight) {
                contentViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                msgBottomMargin = 6;
                contentTop = 0;
            }
            if (contentTop >= 0) {
                msgTopMargin = contentTop;
            } else {
                msgTopMargin = 6;
            }
        } else if (guideItemInfo.arrowDirection == 0) {
            arrowViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            itemLeftMargin = targetRect.left + (targetRect.width() - arrowView.getMeasuredWidth()) / 2;
            // A bottom margin measured from the screen's bottom edge puts the arrow offset pixels
            // above the target's top, with the bubble stacked above the arrow.
            itemBottomMargin = screenHeight - targetRect.top + guideItemInfo.offset;
            // Centers the bubble horizontally: target left 100, width 200 and a 400-pixel bubble
            // give 0. Overflow past the right edge pins it right with a 6-pixel gap. A negative
            // start, such as a 500-pixel bubble giving -50, becomes a left margin of 6.
            int left = targetRect.left + (targetRect.width() - contentView.getMeasuredWidth()) / 2;
            if (left + contentView.getMeasuredWidth() > screenWidth) {
                contentViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                msgRightMargin = 6;
                left = 0;
            }
            if (left >= 0) {
                msgLeftMargin = left;
            } else {
                msgLeftMargin = 6;
            }
            contentViewLP.addRule(RelativeLayout.ABOVE, arrowId);
        } else if (guideItemInfo.arrowDirection == 1) {
            itemLeftMargin = targetRect.left + (targetRect.width() - arrowView.getMeasuredWidth()) / 2;
            // The arrow starts offset pixels below the target's bottom and the bubble hangs below
            // the arrow, with the same horizontal clamping as the upward case.
            itemTopMargin = targetRect.bottom + guideItemInfo.offset;
            int left = targetRect.left + (targetRect.width() - contentView.getMeasuredWidth()) / 2;
            contentViewLP.addRule(RelativeLayout.BELOW, arrowId);
            if (left + contentView.getMeasuredWidth() > screenWidth) {
                contentViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                msgRightMargin = 6;
                left = 0;
            }
            if (left >= 0) {
                msgLeftMargin = left;
            } else {
                msgLeftMargin = 6;
            }

        }
        // Top margins come from screen coordinates, so positive ones are shifted up by the status
        // bar height; 330 with a 72-pixel bar becomes 258. Bottom margins are computed from
        // screenHeight and are left unchanged.
        if (itemTopMargin > 0) {
            itemTopMargin = itemTopMargin - statusBarHeight;
        }
        if (msgTopMargin > 0) {
            msgTopMargin = msgTopMargin - statusBarHeight;
        }
        arrowViewLP.setMargins(itemLeftMargin, itemTopMargin, itemRightMargin, itemBottomMargin);
        contentViewLP.setMargins(msgLeftMargin, msgTopMargin, msgRightMargin, msgBottomMargin);
        // Clearing first lets a refresh rebuild the same item view without stacking old arrows and
        // bubbles; show has already detached it from the layer.
        guideItemInfo.itemView.removeAllViews();
        guideItemInfo.itemView.addView(arrowView, arrowViewLP);
        guideItemInfo.itemView.addView(contentView, contentViewLP);

        container.addView(guideItemInfo.itemView);
    }

    /**
     * Closes the whole guide. Every remaining item's close listener runs, the list is emptied so
     * later refreshes do nothing, and the layer is removed at once. The window close listener is
     * not called on this path.
     */
    public void dismiss() {
        if (guideItems != null) {
            for (Map.Entry<View, GuideItemInfo> entry : guideItems.entrySet()) {
                GuideItemInfo itemInfo = entry.getValue();
                if (null != itemInfo.closeListener) {
                    itemInfo.closeListener.onClose();
                }
            }
            guideItems.clear();
        }
        if (container != null) {
            container.removeAllViews();
            windowManager.removeViewImmediate(container);
            container = null;
        }

    }

    /**
     * 外部接口，用于当界面发生变化时调用该方法刷新布局
     */
    public void refresh() {
        // Does nothing once no items remain, such as after dismiss, even though the layout
        // listener can still call it. Otherwise it re-reads the screen size and redraws, so items
        // follow rotation or moved targets.
        if (null != guideItems && guideItems.size() > 0) {
            Log.i("&&&&& -> ", "refreshWindow");
            updateScreenSize();
            show();
        }
    }

    /**
     * Full-screen transparent window anchored top-left with zero offsets, so item margins act as
     * coordinates from that corner.
     */
    private void addContainer() {
        WindowManager.LayoutParams containerLP = new WindowManager.LayoutParams();
        containerLP.format = PixelFormat.TRANSPARENT;
        containerLP.gravity = Gravity.LEFT | Gravity.TOP;
        containerLP.x = 0;
        containerLP.y = 0;
        containerLP.alpha = 1f;
        containerLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        windowManager.addView(container, containerLP);
    }

    public static class Builder {
        private UserGuideWindow window;
        private boolean enabled = true;

        /**
         * @param showKey key for sharedPreferences ,windows only display once forever with one same showKey
         */
        public Builder(Activity activity, String showKey) {
            // The window is created even when the guide is disabled, so build always returns an
            // instance; it simply stays empty.
            window = new UserGuideWindow(activity);
            // An empty key shows the guide every time. Otherwise the first run reads the default
            // true and immediately stores false, so later Builders with the same key get enabled
            // false and add nothing.
            if (!TextUtils.isEmpty(showKey)) {
                SharedPreferences sp = activity.getSharedPreferences(UserGuideWindow.class.getCanonicalName(),
						Context.MODE_PRIVATE);
                enabled = sp.getBoolean(showKey, true);
                if (enabled) {
                    sp.edit().putBoolean(showKey, false).apply();
                }

            }
        }

        public Builder(Activity activity) {
            this(activity, "");
        }

        /**
         * 添加要显示引导的一个item location
         * @see #addWithListener(View, int, String, OnItemCloseListener)
         */
        public Builder add(View target, int arrowDirection, String text) {
            return addWithListener(target, arrowDirection, text, null);
        }

        /**
         * 添加要显示引导的一个item location
         * @param target the location
         * @param arrowDirection where the content is placed: 0 above the target, 1 below, 2 left, 3 right
         * @param text description
         * @see #addWithOffset(View, int, int, String)
         */
        public Builder addWithListener(View target, int arrowDirection, String text,
                                                       OnItemCloseListener closeListener) {
            return addWithOffsetAndListener(target, arrowDirection, 0, text, closeListener);
        }

        /**
         * 添加要显示引导的一个item location
         * @param target the location
         * @param arrowDirection where the content is placed: 0 above the target, 1 below, 2 left, 3 right
         * @param offset the distance of the arrow from the target
         * @see #addWithOffsetAndListener(View, int, int, String, OnItemCloseListener)
         */
        public Builder addWithOffset(View target, int arrowDirection, int offset, String text) {
            return addWithOffsetAndListener(target, arrowDirection, offset, text, null);
        }

        /**
         * @see #addWithOffset(View, int, int, String)
         * @see #addWithListener(View, int, String, OnItemCloseListener)
         */
        public Builder addWithOffsetAndListener(View target, int arrowDirection, int offset, String text,
                                                                   OnItemCloseListener closeListener) {
            // While disabled, every add is ignored, so show on the built window finds no items and
            // draws nothing.
            if (enabled) {
                window.addItem(target, arrowDirection, offset, text, closeListener);
            }
            return this;
        }

        public UserGuideWindow build() {
            return window;
        }
    }

    public enum DisplayMode {
        DISPLAY_ONE_BY_ONE, DISPLAY_ALL_TOGETHER

    }

    /**
     * Per-target placement data plus the item view that holds its arrow and bubble.
     */
    private class GuideItemInfo {
        public String text;
        public int arrowDirection;
        public ViewGroup itemView;
        public int offset;
        public OnItemCloseListener closeListener;

        public GuideItemInfo(String string, int arrowDirection, int offset, ViewGroup itemView,
                             OnItemCloseListener closeListener) {
            super();
            this.text = string;
            this.arrowDirection = arrowDirection;
            this.offset = offset;
            this.itemView = itemView;
            this.closeListener = closeListener;
        }

    }

    /**
     * Called once, when the last item is tapped away in one-by-one mode.
     */
    public interface OnWindowCloseListener {
        void onClose();
    }

    /**
     * Called for each item as it is tapped away in one-by-one mode, and for every remaining item
     * on dismiss.
     */
    public interface OnItemCloseListener {
        void onClose();
    }

    /**
     * 获取状态栏高度
     * @return 状态栏的高度
     */
    private static int getStatusBarHeight(Activity activity) {

        // The top of the decor view's visible frame gives the status bar height. When it comes
        // back 0, the height is read instead from the platform's internal dimension resource via
        // reflection.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusHeight = frame.top;
        if (statusHeight == 0) {
            try {

                // The field holds a resource id, which getDimensionPixelSize turns into pixels;
                // any failure is logged and the height stays 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = StringUtils.toInt(field.get(obj).toString());
                statusHeight = activity.getResources().getDimensionPixelSize(x);

            } catch (Exception e1) {
				PelvaraLog.logException(e1);
            }

        }
        return statusHeight;
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateId() {
        // View.generateViewId exists only from API 17, so older devices use the sNextId counter
        // instead.
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = sNextId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // compareAndSet fails if another thread moved the counter in between, and the loop
                // then retries with the new value. At 0x00FFFFFF, for example, it returns that
                // value and stores 1 for the next call.
                if (sNextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    


}
