/*
 * A four-column grid of action emoticons that, besides plain taps, shows a floating animated
 * preview while the finger is held and dragged. onTouchEvent times each gesture from ACTION_DOWN.
 * A move that comes more than 500 ms after the down opens a popup above the touched cell and loads
 * that emoticon's asset through Fresco. Later moves retarget the preview as the finger crosses
 * cells. ACTION_UP within 500 ms reports a click to the listener. While the preview shows,
 * MyViewPager.shouldInterruptTouch is false, and the popup's dismiss listener sets it back to
 * true.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.design.view.pagerview.MyViewPager;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ActionEmotionView extends GridView {
    /**
     * Only the list constructor sets this before init. The two XML constructors leave it null, so
     * their adapter gets a null list.
     */
    List<ActionEmotion> actionEmotionList;
    ActionEmotionAdapter adapter;
    /**
     * Gesture length in milliseconds that separates a tap from a long press.
     */
    long millisecond = 500;
    long downTime = 0;
    long upTime = 0;
    PopupWindow popupWindow;
    SimpleDraweeView draweeView;
    View view;
    OnItemClickListener onItemClickListener;
    View childView;
    /**
     * Cell whose emoticon is loaded in the preview, or -1 before the first preview. It lets moves
     * within the same cell skip reloading.
     */
    int currentIndex = -1;

    public ActionEmotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionEmotionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ActionEmotionView(Context context, List<ActionEmotion> actionEmotionList) {
        super(context);
        this.actionEmotionList = actionEmotionList;
        init(context);
    }

    private void init(Context context) {
        this.setGravity(Gravity.CENTER);
        this.setNumColumns(4);
        this.setCacheColorHint(getResources().getColor(R.color.black_0_percent));
        adapter = new ActionEmotionAdapter(getContext(), actionEmotionList);
        setAdapter(adapter);

        view = LayoutInflater.from(context).inflate(R.layout.action_emotion_preview, this, false);
        draweeView = (SimpleDraweeView) view.findViewById(R.id.actionEmotionPreview);
        // The popup is 150 by 158 dp, not focusable and not touchable, so touch events keep coming
        // to this grid while it shows.
        popupWindow = new PopupWindow(view, Utils.dpToPx(150.0F), Utils.dpToPx(158.0F), false);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MyViewPager.shouldInterruptTouch = true;
            }
        });
    }


    /**
     * Converts dp to pixels and truncates the fraction, for example 75.6 px becomes 75.
     */
    private int dipToPixels(int dip) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = getChildIndex(event.getX(), event.getY());
                childView = getChildAt(index);
                // The point can fall on an empty slot, for example past the last emoticon on a
                // partly filled page. No preview is shown then.
                if (childView == null) {
                    return false;
                } else {
                    upTime = System.currentTimeMillis();
                    if (popupWindow.isShowing()) {
                        // The controller is rebuilt and the popup moved only when the finger
                        // enters a different cell.
                        if (currentIndex != index) {
                            getGifBitmap(index);
                            int[] location = new int[2];
                            childView.getLocationOnScreen(location);
                            // -1 keeps the current popup size
                            popupWindow.update(location[0] - dipToPixels(75) / 2,
                                    location[1] - dipToPixels(158), -1, -1);
                            currentIndex = index;
                        }
                        return false;
                    } else {
                        // upTime here is the time of this move. The preview opens only on a move
                        // event after the threshold, not on a motionless hold.
                        if (upTime - downTime > millisecond) {
                            getGifBitmap(index);
                            int[] location = new int[2];
                            childView.getLocationOnScreen(location);
                            popupWindow.showAtLocation(childView, Gravity.NO_GRAVITY,
                                    location[0] - dipToPixels(75) / 2, location[1] - dipToPixels(158));
                            // Stays false until the popup is dismissed on ACTION_UP, where the
                            // dismiss listener restores it.
                            MyViewPager.shouldInterruptTouch = false;
                            currentIndex = index;
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // Taps shorter than the threshold count as clicks. The cell is found again from
                // the up position, and empty slots are ignored.
                if (upTime - downTime < millisecond) {
                    if (onItemClickListener != null) {
                        int index = getChildIndex(event.getX(), event.getY());
                        if (getChildAt(index) != null) {
                            onItemClickListener.onItemClick(this, index);
                        }
                    }
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
        // Every event still goes through GridView's own handling after the custom logic.
        return super.onTouchEvent(event);
    }

    // Cell under the point in a grid of 4 columns by 2 rows
    private int getChildIndex(float x, float y) {
        // Assumes the view holds exactly 4 columns and 2 rows of equal size. Example: width 400,
        // height 200, x 250, y 150 gives 250*4/400 = 2 and 150*2/200 = 1, so index 2 + 1*4 = 6.
        return (int) (x * 4 / getWidth()) + (int) (y * 2 / getHeight()) * 4;
    }

    private void getGifBitmap(int index) {
        // Both callers first check that getChildAt(index) returned a child, and that is the guard
        // on this list index.
        Uri uri = Uri.parse(actionEmotionList.get(index).getAssetPath());
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true).build();

        // Auto-play makes an animated asset start running as soon as it loads in the preview.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);
        builder.setImageRequest(request);
        AbstractDraweeController controller = builder.build();
        draweeView.setController(controller);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ActionEmotionView view, int index);
    }
}
