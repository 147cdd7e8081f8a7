/*
 * Supplies the pages of a week-based calendar pager: 1441 positions, each showing a week computed
 * from the current week's Monday in getPageDate, with the last position on the current week. Page
 * views are CalendarLinearLayout instances cached by position and reused when the pager asks for
 * them again. The adapter holds the selected date; a tap on a different day updates it, pushes it
 * to every cached page through setSelectedDate2 and then notifies the OnSelectedDate listener.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.CalendarLinearLayout;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CalendarPageAdapter extends PagerAdapter {
    private OnSelectedDate listener;
    /**
     * Defaults to the current moment until a page tap or a setter changes it.
     */
    private Date selectedDate = new Date();
    /**
     * Page views keyed by pager position; entries are never removed, so a revisited position
     * reuses its view.
     */
    private HashMap<Integer, View> pages = new LinkedHashMap<>();
    private Context context;

    public CalendarPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Position 1440 is the current week, leaving 1440 earlier weeks to page back through.
        return 1441;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PelvaraLog.error("instantiateItem:", "刷新数据");
        Date date = getPageDate(position);
        // Reuses the cached page for this position when one exists; otherwise a new one is created
        // and cached.
        CalendarLinearLayout pageLayout = (CalendarLinearLayout) this.pages.get(position);

        if (pageLayout == null) {
            pageLayout = new CalendarLinearLayout(context);
            addPage(pageLayout, position);
        }
        // Date and selection are set on every instantiation, because a reused page may hold an
        // older selection.
        pageLayout.setDate(date);
        pageLayout.setSelectedDate(selectedDate);

        pageLayout.setOnSelectedDate(new CalendarLinearLayout.OnSelectedDate() {
            @Override
            public void onDateSelected(Date date) {
                // Comparing day-start millis ignores taps on the already selected day, whatever
                // the time of day.
                if (ODDateUtils.getDayStartMillis(date.getTime()) != (ODDateUtils.getDayStartMillis
                        (selectedDate.getTime()))) {
                    setSelectedDate2(date);
                    if (listener != null) {
                        listener.onDateSelected(date);
                    }
                }
            }

        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(pageLayout, 0, params);
        return pageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pages for reuse.
        container.removeView(pages.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Date headDate = getPageDate(position);
        String dateTitle = ODDateUtils.formatDate(headDate, ODDateUtils.FORMAT_DATE);
        return dateTitle;
    }

    // The last page holds the current week; each earlier page is one week before.
    private Date getPageDate(int position) {
        // Formatting and parsing back with FORMAT_DATE drops the time of day before the shift;
        // position 1440 shifts by 0 and position 1439 by -7.
        String monday = ODDateUtils.formatMonday(new Date(), ODDateUtils.FORMAT_DATE);
        Date headDate = ODDateUtils.parseDate(monday, ODDateUtils.FORMAT_DATE);
        headDate = ODDateUtils.addToDate(headDate, 7, (position - 1440) * 7);
        return headDate;
    }

    public void setOnSelectedDate(OnSelectedDate listener) {
        this.listener = listener;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Only stores the date; pages already built keep their old selection, unlike with
     * setSelectedDate2.
     */
    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    public interface OnSelectedDate {
        void onDateSelected(Date date);
    }

    public void addPage(View view, int index) {
        pages.put(index, view);
    }

    public View getPage(int index) {
        return pages.get(index);
    }

    /**
     * Pushes the new date to every cached CalendarLinearLayout so all built pages show the same
     * selection.
     */
    public void setSelectedDate2(Date selectedDate) {
        this.selectedDate = selectedDate;
        for (View view : pages.values()) {
            if (view instanceof CalendarLinearLayout) {
                ((CalendarLinearLayout) view).setSelectedDate(this.selectedDate);
            }
        }
    }
}
