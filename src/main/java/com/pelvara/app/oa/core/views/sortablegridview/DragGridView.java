/*
 * Turns a GridView into a grid whose cells can be reordered by long-press and drag, showing a
 * translucent bitmap of the pressed cell in a separate WindowManager window that follows the
 * finger. dispatchTouchEvent records the press point and offsets and arms mLongClickRunnable; when
 * it fires, the cell is marked selected, snapshotted and hidden, and the overlay is added. While
 * isDrag is set, onTouchEvent moves the overlay, onSwapItem asks OnItemPositionChangeListener to
 * reorder the data, and animateReorder slides the shifted cells, while mScrollRunnable reports
 * scroll steps near the screen edges. lastDragPosition keeps the selected cell across gestures, so
 * a later tap on it or elsewhere restores its icons and background. onMeasure requests an
 * unbounded height so every row is laid out inside a scrolling parent.
 */
package com.pelvara.app.oa.core.views.sortablegridview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * 拖动grid
 */
@SuppressLint("NewApi")
public class DragGridView extends GridView {
    /** 窗口管理器 开起新窗口或者是拖动状态的窗口设计*/
    private WindowManager mWindowManager;

    /** 震动器 */
    private Vibrator mVibrator;
    /** item拖动界面*/
    private WindowManager.LayoutParams mWindowLayoutParams;

    /** 拖动条目相关数据 */
    // 当前界面选中item在列表中的Position
    private int mDragPosition = -1;
    // 当前界面选中的view
    private View mDragItemView;
    // 当前界面选中的view的副本bitmap
    private Bitmap mDragBitmap;
    // 当前拖动状态view
    private ImageView mDragImageView;

    // 按下的点的坐标
    private int mDownX;
    private int mDownY;
    private int moveX;
    private int moveY;
    // item 以屏幕为坐标系的x和y偏移坐标
    private int mOffset2WindowTop;
    private int mOffset2WindowLeft;
    // 点击的点相对item坐标系的距离
    private int mPoint2ItemLeft;
    // 点击的点相对item顶部的距离
    private int mPoint2ItemTop;

    // 按下的点 到 屏幕的距离
    private float mPoint2ScreenTop;
    // 向下滚动的边缘值
    private int mDownScrollBorder;
    // 向上滚动的边缘值
    private int mUpScrollBorder;
    // 手机屏幕的高度
    private int screenHeight;

    // 状态栏的高度
    private int mStatusHeight;

    /** 相关参数 */
    // 通知grid view操作的标示
    private boolean isChanged;
    // grid view的列数
    private int mNumColumns;
    // 是否设置过grid view的列数
    private boolean isNumColumnsSet;
    // 最后一项是否可以拖动
    private boolean lastItemDragable;

    //模拟拖动的延时时间
    private static final int speed = 5;

    //通知listview滚动范围
    public interface OnImageScrollListener{
        /**
         * Receives -5 or 5 every 50 ms while the finger is beyond a scroll border, and 0 once it
         * is back between the borders.
         */
        void  onScroll(int speed);
    }
    private OnImageScrollListener mImageScrollListener;


    /** 通知外界 拖动的状态  移动的start和end index*/
    public interface OnItemPositionChangeListener {
        /** 限制最后一个item不可以移动 */
        int getMaxValidPosition();

        /**
         * 交换宫格顺序
         * @param fromPos 起始index
         * @param toPos 结束index
         */
        void onChange(int fromPos, int toPos);

        /**
         * 隐藏所移动的宫格
         * @param position
         */
        void hideItem(int position);
    }

    /**
     * setDragable reports true when a long press starts a drag and false when the drag ends.
     */
    public interface DragStateChangeListener {
        /** 条目是否在滚动 */
        void notifyDragStateChanged(boolean childOnScroll);
    }

    /**
     * dispatchTouchEvent and onStopDrag call positionListener without a null check, so it must be
     * set before the grid gets its first press.
     */
    private OnItemPositionChangeListener positionListener;
    private DragStateChangeListener mDragStateListener;

    public void setOnItemPositionChangeListener(OnItemPositionChangeListener onItemPositionChangeListener) {
        this.positionListener = onItemPositionChangeListener;
    }

    public void setDragStateListener(DragStateChangeListener dragStateListener) {
        mDragStateListener = dragStateListener;
    }

    public void setOnImageScrollListener(OnImageScrollListener imageScrollListener) {
        mImageScrollListener = imageScrollListener;
    }

    /**
     * When false, the cell at getMaxValidPosition can neither start a drag nor be a swap target.
     */
    public void setLastItemDragable(boolean lastItemDragable) {
        this.lastItemDragable = lastItemDragable;
    }

    /** 开始拖动操作 */
    private void setDragable(boolean isDrag) {
        // isDrag decides whether onTouchEvent handles the gesture as a drag or passes it on to
        // GridView.
        this.isDrag = isDrag;
        if(mDragStateListener != null){
            mDragStateListener.notifyDragStateChanged(this.isDrag);
        }
    }

    /**
     * The getMaxValidPosition value seen at the last press; a different value at the next press
     * means items were added or removed, so the old selection index is dropped.
     */
    private int itemCount;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an Activity, or this cast throws.
        mWindowManager = (WindowManager) ((Activity) context)
                .getWindowManager();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mStatusHeight = Utils.getStatusBarHeight(context);
        this.mContext = context;
        // Both are color resource IDs and are applied with setBackgroundResource.
        item_back_normal = R.color.color_white;
        item_back_clicked = R.color.office_app_clicked;
        // isNumColumnsSet has no initializer, so a count set during the superclass constructor
        // survives; otherwise mNumColumns starts as AUTO_FIT (-1). onMeasure then derives the real count
        // unless setNumColumns is called later.
        if (!isNumColumnsSet) {
            mNumColumns = AUTO_FIT;
        }
    }

    @Override
    public void setNumColumns(int mNumColumns) {
        // Marks the count as explicit, so onMeasure stops deriving it from the column width.
        super.setNumColumns(mNumColumns);
        isNumColumnsSet = true;
        this.mNumColumns = mNumColumns;
    }

    /**
     * Delay before a held press turns into a drag; the default is 800 ms.
     */
    public void setDragResponseMS(long mDragResponseMS) {
        this.mDragResponseMS = mDragResponseMS;
    }

    private long mDragResponseMS = 800;//长按多少毫秒拖动
    private Context mContext;
    private int item_back_normal;
    private int item_back_clicked;
    /**
     * The visibility that img_app_new had before its cell was selected, restored when the
     * selection is cleared; GONE until the first capture.
     */
    private int newLabelVisibility = View.GONE;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs before onTouchEvent for every event, so the press bookkeeping here is done even
        // when the drag code below consumes the event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Read again on each press and used only for mUpScrollBorder.
                    screenHeight = dm.heightPixels;
                } catch (Exception e) {
                    PelvaraLog.error("DragGridView", e.toString());
                }


                // 按下时获取点的坐标
                mDownX = (int) ev.getX();//  事件源与触屏事件发生处的view区域位置的距离 == 点相对view的x坐标
                mDownY = (int) ev.getY();//  事件源与触屏事件发生处的view区域位置的距离 == 点相对view的y坐标
                mPoint2ScreenTop = ev.getRawY();//  只与设备的位置和方向有关，与该控件处在什么布局中无关,是相对于屏幕左上角的位置

                if ((itemCount != 0) && (itemCount != positionListener
                        .getMaxValidPosition())) {//增加或删除条目造成itemCount 改变时,非拖动改变的情况
                    lastDragPosition = -1;//清空最后点击位置记录
                }
                itemCount = positionListener.getMaxValidPosition();//重新获取itemCount

                //获取当前点坐标所属点击的item的position
                mDragPosition = pointToPosition(mDownX, mDownY);
                // A press past the last valid position clears any selection and returns false, so
                // GridView does not get the rest of this gesture.
                if (mDragPosition > positionListener.getMaxValidPosition()) {
                    //限制最后一个item不可以拖动
                    //如果按下的item不响应，那么之前按下的要回复原来的状态
                    if (lastDragPosition >= 0) {
                        View view = getChildAt(lastDragPosition - getFirstVisiblePosition());
                        view.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        view.setBackgroundResource(item_back_normal);
                        lastDragPosition = -1;
                    }
                    return false;
                }
                //获取该position对应的View
                mDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());

                if(mDragItemView != null) {
                    mDragItemView.setBackgroundResource(item_back_clicked);
                    // Captured only when nothing is selected, so the INVISIBLE state set on a
                    // selected cell is never saved as its normal state.
                    if (lastDragPosition < 0) {
                        newLabelVisibility = mDragItemView.findViewById(R.id.img_app_new).getVisibility();
                    }
                }
                //确保是按住停留在一个item上
                if (mDragPosition == AdapterView.INVALID_POSITION ||
                        (mDragPosition == positionListener.getMaxValidPosition()) && (!lastItemDragable)) {
                    if (lastDragPosition >= 0) {
                        View view = getChildAt(lastDragPosition - getFirstVisiblePosition());
                        view.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                        view.setBackgroundResource(item_back_normal);
                        return true;
                    } else {
                        return super.dispatchTouchEvent(ev);
                    }
                }
                //开启长按响应绘制图片
                mHandler.postDelayed(mLongClickRunnable, mDragResponseMS);
                //按下的点相对item的偏移
                mPoint2ItemTop = mDownY - mDragItemView.getTop();
                mPoint2ItemLeft = mDownX - mDragItemView.getLeft();
                mOffset2WindowTop = (int) (ev.getRawY() - mDownY);
                mOffset2WindowLeft = (int) (ev.getRawX() - mDownX);

                //向下滚动的边缘值
                mDownScrollBorder = mPoint2ItemTop + mDragItemView.getHeight() / 4 + mStatusHeight;
                //向上滚动的边缘值
                mUpScrollBorder = mPoint2ItemTop - mDragItemView.getHeight() * 5 / 4 + screenHeight;


                PelvaraLog.info("wwwwwwww", "last: " + lastDragPosition + " now: " + mDragPosition + " firstVisiablePostion: " + getFirstVisiblePosition());
                // Pressing another cell while one is selected restores the selected cell's icons
                // and background, and the press is consumed.
                if (lastDragPosition >= 0 && lastDragPosition != mDragPosition) {
                    //取消选中状态
                    View view = getChildAt(lastDragPosition - getFirstVisiblePosition());
                    view.findViewById(R.id.option_icon).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.img_app_new).setVisibility(newLabelVisibility);
                    view.setBackgroundResource(item_back_normal);
                    return true;
                }
                break;
            // Both runnables are stopped here, so neither the long press nor the auto-scroll
            // outlives the finger.
            case MotionEvent.ACTION_UP :
                mHandler.removeCallbacks(mLongClickRunnable);
                mHandler.removeCallbacks(mScrollRunnable);

                if (lastDragPosition >= 0 && lastDragPosition != mDragPosition ) {
                    // Every check on lastDragPosition in this class tests >= 0 or < 0, so -2
                    // behaves like -1.
                    lastDragPosition = -2;
                    //取消选中状态
                    if (mDragItemView != null) {
                        mDragItemView.setBackgroundResource(item_back_normal);
                    }
                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongClickRunnable);
                mHandler.removeCallbacks(mScrollRunnable);
                break;

            // mDownX and mDownY now hold the latest point, which mLongClickRunnable and
            // onTouchEvent read for this same event.
            case MotionEvent.ACTION_MOVE :
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();

                //判断手指是否移动到了条目的外边
                if (!isTouchInItem(mDragItemView, mDownX, mDownY)) {
                    mHandler.removeCallbacks(mLongClickRunnable);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 开始按下item 限定长度的时间后相应 */
    private Runnable mLongClickRunnable = new Runnable() {

        @Override
        public void run() {
            mVibrator.vibrate(50); // 震动50毫秒通知用户
            setDragable(true);
            isChanged = false;
            // Marks this cell as selected; the option icon stays visible until a tap, reset or
            // swap clears it.
            lastDragPosition = mDragPosition;

            View view = mDragItemView.findViewById(R.id.option_icon);
            view.setVisibility(View.VISIBLE);
            view = mDragItemView.findViewById(R.id.img_app_new);
            newLabelVisibility = view.getVisibility();
            view.setVisibility(View.INVISIBLE);
            mDragItemView.setBackgroundColor(mContext.getResources().getColor(R.color.office_app_clicked));

            // The snapshot runs speed (5) ms later and is skipped if the cell is gone or the
            // activity is finishing.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mDragItemView == null || ((mContext instanceof Activity) && ((Activity) mContext).isFinishing())) return;
                    // 刷新当前条目数据
                    mDragItemView.buildDrawingCache();

                    // The bitmap is created before destroyDrawingCache, and the cell is hidden
                    // only after it, leaving an empty slot while the overlay stands in for it.
                    mDragBitmap = Bitmap.createBitmap(mDragItemView.getDrawingCache());

                    mDragItemView.destroyDrawingCache();
                    mDragItemView.setVisibility(View.INVISIBLE);// 隐藏该item
                    creatDragImageView(mDragBitmap, mDownX, mDownY);
                }
            }, speed);
        }
    };

    /** 上次点击的位置 */
    private int lastDragPosition = -1;


    /** Item是否处于拖动状态 */
    private boolean isDrag = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the overlay exists, every event is consumed here; UP and CANCEL end the drag in
        // opposite order, with the same result.
        if (isDrag && mDragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE :
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    // 拖动item
                    mPoint2ScreenTop = ev.getRawY();
                    // dispatchTouchEvent has already stored this event's local point in mDownX and
                    // mDownY, so raw minus local is the grid's current screen origin, which shifts
                    // as the parent scrolls.
                    mOffset2WindowTop = (int) (ev.getRawY() - mDownY);
                    mOffset2WindowLeft = (int) (ev.getRawX() - mDownX);
                    onDragItem(moveX, moveY);
                    break;
                case MotionEvent.ACTION_CANCEL :
                    onStopDrag();
                    setDragable(false);
                    break;
                case MotionEvent.ACTION_UP :
                    setDragable(false);
                    onStopDrag();
                    break;
            }

            return true;
        }
        int action = ev.getAction();
        // A release on the selected cell without dragging deselects it and is consumed, so no item
        // click fires.
        if (action == MotionEvent.ACTION_UP  && lastDragPosition >= 0 && mDragPosition == lastDragPosition) {
                //取消选中状态
            View option = getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.option_icon);
            if (option.getVisibility() == View.VISIBLE) {
                option.setVisibility(View.INVISIBLE);
                //显示new
                getChildAt(lastDragPosition - getFirstVisiblePosition()).findViewById(R.id.img_app_new)
                        .setVisibility(newLabelVisibility);
                //恢复底色
                getChildAt(lastDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);

                return true;
            }

        }
        // Any other release or cancel just drops the pressed highlight.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
                if(mDragItemView != null) {
                    mDragItemView.setBackgroundResource(item_back_normal);
                }

        }

        return super.onTouchEvent(ev);
    }

    /**
     * Clears the selection from outside; it sets isDrag directly, so DragStateChangeListener is
     * not called, and onStopDrag removes any overlay.
     */
    public void reset() {
        if (mDragItemView != null) {
            View option = mDragItemView.findViewById(R.id.option_icon);
            option.setVisibility(View.INVISIBLE);

            mDragItemView.findViewById(R.id.img_app_new)
                    .setVisibility(newLabelVisibility);
            mDragItemView.setBackgroundResource(item_back_normal);

            lastDragPosition = -1;
            isDrag = false;

            onStopDrag();

        }
    }

    /**
     * Created on the constructing thread, so the runnables posted below run there.
     */
    private Handler mHandler = new Handler();

    /** 拖动item */
    private void onDragItem(int moveX, int moveY) {
        // Continuing the example: moveX 300 gives x = 300 - 50 + 0 = 250; moveY 600 gives y = 600
        // - 20 + 200 - 60 = 720, keeping the grab point under the finger.
        mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2WindowLeft;
        mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2WindowTop - mStatusHeight;
        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams); // 更新ImageView的位置

        onSwapItem(moveX, moveY);

        // Removing first keeps a single pending scroll loop, which restarts on every move.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.post(mScrollRunnable);
    }

    /** 交换item,并且控制item之间的显示与隐藏效果 */
    private void onSwapItem(int moveX, int moveY) {
        //获取当前手指所到的position
        final int position = pointToPosition(moveX, moveY);
        PelvaraLog.debug("animation", "position=" + position);
        if (position != mDragPosition && position <= positionListener
                .getMaxValidPosition() && position != AdapterView.INVALID_POSITION) {
            //如果当前position与拖动的position不等时
            if ((position == positionListener.getMaxValidPosition()) && (!lastItemDragable)) {
                return;
            }
            final ViewTreeObserver observer = getViewTreeObserver();
            if (!isAnimationEnd) {
                return;
            }
            lastDragPosition = -1;

            // The cell at the old position is shown again and its background reset before the
            // listener reorders the data.
            getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(View.VISIBLE);
            if (positionListener != null) {
                positionListener.onChange(mDragPosition, position);
            }
            isChanged = true;
            getChildAt(mDragPosition - getFirstVisiblePosition()).setBackgroundResource(item_back_normal);

            // Runs once, before the next draw, after layout reflects the reordered data;
            // mDragPosition is updated only then, so the animation still knows both ends.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // 当位置发生改变的时候，取消监听器
                    observer.removeOnPreDrawListener(this);
                    animateReorder(mDragPosition, position);
                    //修改拖动项的position
                    mDragPosition = position;
                    return true;
                }
            });
        }
    }

    /** 创建移动动画 */
    private AnimatorSet createTranslationAnimations(View view, float startX,
                                                    float endX, float startY, float endY) {
        // Every call passes 0 as the end values, so each cell starts displaced at its old slot and
        // slides back to its laid-out slot.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        return animSetXY;
    }


    private boolean isAnimationEnd = true;

    /** 移动item */
    private void animateReorder(int oldPosition, int newPosition) {

        // After the data shift, each cell between the two positions came from its neighbour one
        // step toward oldPosition. Example with 4 columns, moving 1 to 6: positions 1, 2, 4 and 5
        // slide in from one width to the right, while position 3 ((3 + 1) % 4 == 0) starts three
        // widths left and one height down, where position 4 was.
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {

                View view = getChildAt(pos - getFirstVisiblePosition());

                if ((pos + 1) % mNumColumns == 0) {
                    resultList.add(createTranslationAnimations(view, -view.getWidth() * (mNumColumns - 1), 0, view.getHeight(), 0));
                } else {
                    resultList.add(createTranslationAnimations(view, view.getWidth(), 0, 0, 0));
                }
            }
        } else {
            // Backward, a cell in the first column (pos % mNumColumns == 0) came from the last
            // column of the row above, so it starts (columns - 1) widths right and one height up;
            // the others come from one width to the left.
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if ((pos + mNumColumns) % mNumColumns == 0) {
                    resultList.add(createTranslationAnimations(view, view.getWidth() * (mNumColumns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslationAnimations(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }
        // For these 300 ms isAnimationEnd is false, which blocks onSwapItem.
        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimationEnd = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationEnd = true;
            }
        });
        resultSet.start();

    }

    /**
     * 当执行完成拖拽之后动画
     * --------------------------显示拖拽完成后的动画
     */
    private void onStopDrag() {
        PelvaraLog.info("qqqqqqqqq", "onStopDrag...");
        View view = getChildAt(mDragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        } else {
            PelvaraLog.info("qqqqqqqq", "view == null");
        }
        if (isChanged) {
            positionListener.hideItem(-1);
        }
        removeDragImage();
    }

    /** 从界面上面移动这个镜像 */
    private void removeDragImage() {
        // The null check lets reset, UP and CANCEL all call this without removing the window
        // twice.
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /** 判断触摸点是否在item内 */
    private boolean isTouchInItem(View dragView, int x, int y) {
        if (dragView == null) {
            return false;
        }
        int leftOffset = dragView.getLeft();
        int topOffset = dragView.getTop();
        if (x < leftOffset || x > leftOffset + dragView.getWidth()) {
            return false;
        }

        if (y < topOffset || y > topOffset + dragView.getHeight()) {
            return false;
        }

        return true;
    }

    /** 准备拖动，初始化拖动项的图像 */
    public void creatDragImageView(Bitmap bitmap, int downX, int downY) {
        // The overlay cannot take focus or touches, so the moves keep reaching the grid; TOP|LEFT
        // gravity makes x and y offsets from the top-left corner.
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSPARENT; // 图片之外的其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.x = downX - mPoint2ItemLeft + mOffset2WindowLeft;
        mWindowLayoutParams.y = downY - mPoint2ItemTop + mOffset2WindowTop - mStatusHeight;
        mWindowLayoutParams.alpha = 0.55f; // 透明度
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bitmap);

        //设置dragview云片底色
        mDragImageView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));


        mWindowManager.addView(mDragImageView, mWindowLayoutParams);

        mDragImageView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
    }

    /** 使GridView可以在ScrollView中运行 */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Derives the column count when it is AUTO_FIT, so animateReorder can tell row ends apart.
        // Example: usable width 1080, column width 250 and spacing 40 give 4 columns, then 3 * 40
        // + 4 * 250 = 1120 > 1080 lowers that to 3; 4 is assumed while getColumnWidth is 0 or
        // less.
        if (mNumColumns == -1) {
            int numColumns = 0;
            int columnWidth = getColumnWidth();
            int horizontalSpacing = getHorizontalSpacing();
            if (columnWidth > 0) {
                int widthSize = Math.max(0,MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
                numColumns = widthSize / columnWidth;
                if (numColumns > 0) {
                    while (numColumns != 1 && (numColumns - 1) * horizontalSpacing + numColumns * columnWidth > widthSize) {
                        --numColumns;
                    }
                } else {
                    numColumns = 1;
                }
            } else {
                numColumns = 4;
            }
            // Once stored, the count is no longer -1, so it is not derived again.
            mNumColumns = numColumns;
        }

        // An AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can carry,
        // makes GridView measure all of its rows, so the enclosing ScrollView scrolls it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /** 处理拖动滚动的runnable */
    private Runnable mScrollRunnable = new Runnable() {

        @Override
        public void run() {
            int scrollY;
            // Re-posts itself every 50 ms while the finger is past a border, so scrolling goes on
            // while the finger rests; between the borders it reports 0 and stops.
            if (mPoint2ScreenTop < mDownScrollBorder) {
                scrollY = -5;
                mHandler.postDelayed(mScrollRunnable, 50);

            } else if (mPoint2ScreenTop > mUpScrollBorder) {
                scrollY = 5;
                mHandler.postDelayed(mScrollRunnable, 50);
            } else {
                scrollY = 0;
                mHandler.removeCallbacks(mScrollRunnable);
            }
            if(mImageScrollListener != null){
                mImageScrollListener.onScroll(scrollY);
            }
        }
    };



}
