/*
 * Decorates the sectioned image grid built by ImgScanAdapter: image cells get small gaps around
 * them, and a dark band with the current group's name is drawn over the top of the list so it
 * stays pinned while scrolling. The text baseline is computed once in the constructor. onDrawOver
 * names the group of the first visible child and slides the band up when the next header row
 * reaches it.
 */
package com.pelvara.app.oa.chat.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.lib.sdk.utils.Utils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Paint dividerPaint;
    private Paint textPaint;
    private int dividerHeight;
    private int textBaseline;
    private int dividerWidth;

    public DividerDecoration() {
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#333333"));
        dividerPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setTextSize(Utils.dpToPx(14.0f));
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(3.0f);
        dividerHeight = Utils.dpToPx(30.0f);
        dividerWidth = Utils.getScreenWidth();

        Rect bounds = new Rect(0, 0, dividerWidth, dividerHeight);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float top = fm.top;
        float bottom = fm.bottom;
        // Centres the text vertically in the band: top is negative and bottom positive, so
        // subtracting their half-sum from the centre lowers the baseline; e.g. a 90px band with
        // top -40 and bottom 10 gives 45 + 20 - 5 = 60.
        textBaseline = (int) (bounds.centerY() - top/2 - bottom/2);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only image cells get the 1dp side and 2dp bottom gaps; header and footer rows keep zero
        // offsets.
        if(parent.getAdapter().getItemViewType(position) == ImgScanAdapter.TYPE_ITEM){
            outRect.set(Utils.dpToPx(1.0f), 0, Utils.dpToPx(1.0f), Utils.dpToPx(2.0f));
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int firstItem = parent.getChildAdapterPosition(parent.getChildAt(0));
        View adjustView = null;
        boolean isOn = false;
        // look among the next few children for a header that pushes the sticky one up
        for (int i = 0; i < 4; i++) {
            // Starts at child 1 because child 0 is the row whose group the band names.
            adjustView = parent.getChildAt(i+1);
            int itemPosition = parent.getChildAdapterPosition(adjustView);
            if(parent.getAdapter().getItemViewType(itemPosition) == ImgScanAdapter.TYPE_HEADER){
                isOn = true;
                break;
            }
        }
        int offset = 0;
        // Once the next header's top is within the band height, the band moves up by the overlap;
        // e.g. a header top of 60 with a 90px band gives offset -30, so the band's bottom meets
        // the header.
        if(isOn && adjustView.getTop() <= dividerHeight){
            offset = adjustView.getTop() - dividerHeight;
        }
        String headerText = ((ImgScanAdapter)parent.getAdapter()).getHeaderName(firstItem);
        c.drawRect(0, offset, dividerWidth, dividerHeight + offset, dividerPaint);
        c.drawText(headerText, 0, headerText.length(), Utils.dpToPx(8.0f), textBaseline + offset, textPaint);
    }
}
