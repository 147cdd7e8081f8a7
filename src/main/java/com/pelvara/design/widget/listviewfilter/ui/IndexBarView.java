package com.pelvara.design.widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.listviewfilter.IIndexBarFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The column of section letters at the side of a {@link PinnedHeaderListView}. Touching a letter
 * moves the list to that section's title row (a String item of the list whose first letter it
 * is) and shows the letter in the list's preview; letters with no section leave the list where
 * it is.
 */
public class IndexBarView extends View {

    private final List<String> sectionArr = new ArrayList<>();
    private List<?> listItems = new ArrayList<>();
    private List<Integer> listSectionPos = new ArrayList<>();
    private IIndexBarFilter indexBarFilter;

    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isIndexing;
    private int selectedIndex = -1;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indexPaint.setColor(0xFF666666);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /**
     * @param sectionArr the letters shown, top to bottom
     */
    public void setSectionArr(List<String> sectionArr) {
        this.sectionArr.clear();
        if (sectionArr != null) {
            this.sectionArr.addAll(sectionArr);
        }
        invalidate();
    }

    public List<String> getSectionArr() {
        return sectionArr;
    }

    /**
     * @param listView       the list moved
     * @param listItems      the list's items (kept, not copied: the caller may refill it)
     * @param listSectionPos the positions of the section title rows among them (kept too)
     */
    public void setData(PinnedHeaderListView listView, List<?> listItems, List<Integer> listSectionPos) {
        this.listItems = listItems != null ? listItems : new ArrayList<>();
        this.listSectionPos = listSectionPos != null ? listSectionPos : new ArrayList<Integer>();
        this.indexBarFilter = listView;
    }

    public void setIndexBarFilter(IIndexBarFilter indexBarFilter) {
        this.indexBarFilter = indexBarFilter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    private float sectionHeight() {
        int count = Math.max(1, sectionArr.size());
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sectionArr.isEmpty()) {
            return;
        }
        float sectionHeight = sectionHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = indexPaint.getFontMetrics();
        float textOffset = (sectionHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        for (int i = 0; i < sectionArr.size(); i++) {
            indexPaint.setFakeBoldText(i == selectedIndex);
            canvas.drawText(sectionArr.get(i), x, getPaddingTop() + sectionHeight * i + textOffset, indexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isIndexing = true;
                filterListItem(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isIndexing) {
                    filterListItem(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isIndexing) {
                    isIndexing = false;
                    selectedIndex = -1;
                    invalidate();
                    if (indexBarFilter != null) {
                        indexBarFilter.filterList(ev.getY(), -1, null);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Moves the list to the section of the letter at y.
     */
    public void filterListItem(float sideIndexY) {
        if (sectionArr.isEmpty()) {
            return;
        }
        int index = (int) ((sideIndexY - getPaddingTop()) / sectionHeight());
        index = Math.max(0, Math.min(sectionArr.size() - 1, index));
        selectedIndex = index;
        invalidate();
        String previewText = sectionArr.get(index);
        int position = getSectionPosition(previewText);
        if (indexBarFilter != null) {
            indexBarFilter.filterList(sideIndexY, position, previewText);
        }
    }

    /**
     * @return the list row of the section whose title starts with letter, or -1
     */
    public int getSectionPosition(String letter) {
        if (letter == null) {
            return -1;
        }
        String wanted = letter.toUpperCase(Locale.getDefault());
        for (Integer pos : listSectionPos) {
            if (pos == null || pos < 0 || pos >= listItems.size()) {
                continue;
            }
            Object item = listItems.get(pos);
            if (item != null && item.toString().toUpperCase(Locale.getDefault()).startsWith(wanted)) {
                return pos;
            }
        }
        return -1;
    }
}
