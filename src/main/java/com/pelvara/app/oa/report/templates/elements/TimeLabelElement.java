/*
 * Shows a day, week or month label row that opens a date picker screen and tracks a millisecond
 * time alongside the shown text. createView builds the row once: it seeds timeMillis from saved
 * model content and the label from the current date according to dateType, then reuses the row.
 * Tapping an editable row passes the current label to DateSelectActivity, whose callback updates
 * both timeMillis and the label. setIconRes and setDateType affect the label and icon only if
 * called before the first createView, because the row is built only once.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.activity.DateSelectActivity;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.ParseException;
import java.util.GregorianCalendar;

public class TimeLabelElement extends AbstractElement {

    /**左侧图标的资源图片*/
    private int iconRes = R.drawable.schedule_selector_associate_bg;

    /**1.按日填写; 2.按周填写; 3.按月填写*/
    private int dateType = 1;

    /**显示的日期文本*/
    private String displayText = "";

    /** 毫秒时间戳 */
    private long timeMillis = System.currentTimeMillis();

    /**定向标记 上下文对象*/
    transient Context context;
    /**定向标记  UI 元素视图元素*/
    transient View itemView;
    /**定向标记  显示 日期的控件*/
    transient TextView detailView;

    public TimeLabelElement(EModel model){
        super(model);
    }

    public void setIconRes(@DrawableRes int iconRes){
        this.iconRes = iconRes;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    /**
     * Empty saved content keeps the time taken when the element was constructed. Content that
     * converts to 0 is replaced by the current time.
     */
    private void initTime(){
        if(!TextUtils.isEmpty( model.getSimpleContent() )) {
            timeMillis = StringUtils.toLong(model.getSimpleContent());
        }
        if(timeMillis == 0) {
            timeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public View createView(ViewGroup parent){
        // Every later call returns the first view, so a second parent receives the same view
        // instance.
        if(itemView != null){
            return itemView;
        }

        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The parent's context is kept because openDateSelect later starts the picker activity
        // from it.
        context = parent.getContext();
        itemView = inflater.inflate(R.layout.layout_detail_item_common, parent, false);
        initTime();
        ((ImageView) itemView.findViewById(R.id.item_img)).setImageResource(iconRes);
        TextView elementTitle = (TextView) itemView.findViewById(R.id.item_title);
        elementTitle.setText( model.getName() );
        detailView = (TextView) itemView.findViewById(R.id.item_detail);
        // The label comes from today's date for the chosen dateType, not from timeMillis. Saved
        // content therefore changes the stored time but not the initial text, and any other
        // dateType leaves the label blank.
        switch (dateType) {
            case 1:
                displayText = ReportDateUtils.formatToday() + " " + ReportDateUtils.weekdayToday();
                break;
            case 2:
                displayText = ReportDateUtils.formatThisMonday(new GregorianCalendar()) + "-" + ReportDateUtils.formatThisSunday(new GregorianCalendar());
                break;
            case 3:
                displayText = ReportDateUtils.formatThisMonth();
                break;
            default:
                displayText = "";
        }
        detailView.setText(displayText);

        View requiredView = itemView.findViewById(R.id.tv_asterisk);
        if( model.isRequired() ) {
            requiredView.setVisibility( View.VISIBLE );
        }
        else {
            requiredView.setVisibility( View.GONE );
        }
        ImageView itemOptionIcon = (ImageView) itemView.findViewById(R.id.item_option_icon);
        // The arrow icon is set on every row, but it is shown only when the row is editable,
        // together with the click handler.
        itemOptionIcon.setImageResource( R.drawable.schedule_arrow_right );
        if(isEditable()) {
            if(!TextUtils.isEmpty(model.getSimpleProperty())) {
                // The hint goes on the title view, not on the detail view that shows the date.
                elementTitle.setHint( model.getSimpleProperty() );
            }
            itemOptionIcon.setVisibility( View.VISIBLE );
            itemView.setOnClickListener( new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    openDateSelect();
                }
            } );
        } else {
            itemOptionIcon.setVisibility( View.GONE );
        }
        return itemView;
    }

    @Override
    public void shake() {
        if(itemView != null) {
            Utils.shakeView(itemView.findViewById(R.id.items_layout));
        }
    }

    public String getDisplayText(){
        return displayText;
    }

    /**
     * The picker receives the trimmed label text currently shown, not timeMillis.
     */
    private void openDateSelect() {
        Intent intent = DateSelectActivity.getIntent(context, dateType, detailView.getText().toString().trim(),
                new DateSelectActivity.CallBack() {
                    @Override
                    public void onDateSelected(String originalText, String displayText, int resultCode) {
                        // On RESULT_OK the time is recomputed from today, this week's Monday or
                        // this month, ignoring the text passed back. For any other result code,
                        // the returned displayText is parsed as a full date for day and week
                        // types, and as a year-month for every other type.
                        if(resultCode == Activity.RESULT_OK) {
                            switch (dateType) {
                                case 1:
                                    // A ParseException is only printed, which leaves timeMillis at
                                    // its previous value.
                                    try {
                                        timeMillis = StringUtils.parseChineseDate(ReportDateUtils.formatToday());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    try {
                                        timeMillis = StringUtils.parseChineseDate(ReportDateUtils.formatThisMonday(new GregorianCalendar()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3:
                                    try {
                                        timeMillis = StringUtils.parseChineseYearMonth(ReportDateUtils.formatThisMonth());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                        else {
                            if(dateType == 1 || dateType == 2) {
                                try {
                                    timeMillis = StringUtils.parseChineseDate(displayText);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                try {
                                    timeMillis = StringUtils.parseChineseYearMonth(displayText);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The displayText parameter shadows the field, so the qualified name is
                        // needed here. Whatever the result code, the shown label becomes
                        // originalText.
                        TimeLabelElement.this.displayText = originalText;
                        detailView.setText( TimeLabelElement.this.displayText );
                    }
                } );
        context.startActivity( intent );
    }

    /**
     * Always false, so a required label row never counts as unfilled.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Returns the construction time until createView runs initTime; after that it returns the
     * saved or picked time.
     */
    public long getTimeMillis(){
        return timeMillis;
    }
}
