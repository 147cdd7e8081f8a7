/*
 * A drop-down popup that collects filter criteria for the outdoor list: selected contacts, outdoor
 * types, a start/end date range and, in mode 1, labels. Each picker reports back through a setter
 * that stores the value in a field and refreshes its TextView, so those fields are the state read
 * when the user confirms. Callers open it with showWithFilter, which restores an earlier
 * ODSearchType. The hosting activity must forward onActivityResult here, because the type picker
 * is started for a result with request code 10001. Confirm checks the date range, builds a new
 * ODSearchType, hands it to the FilterCallBack and dismisses the popup.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.outdoor.ODTypeSelectActivity;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.app.oa.outdoor.model.ODSearchType;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

public class ODOutdoorListFilterView extends PopupWindow {

    private Context context;

    @BindView(R.id.mPeopleTextPre)
    TextView mPeopleTextPre;
    @BindView(R.id.mPeopleText)
    TextView mPeopleText;
    @BindView(R.id.mTypeLinear)
    View mTypeLinear;
    @BindView(R.id.type_filter_line)
    View type_filter_line;
    @BindView(R.id.mTypeText)
    TextView mTypeText;
    @BindView(R.id.mStartTimeText)
    TextView mStartTimeText;
    @BindView(R.id.mEndTimeText)
    TextView mEndTimeText;
    @BindView(R.id.mLabelLayout)
    View mLabelLayout;
    @BindView(R.id.mLabelView)
    LabelView mLabelView;
    @BindView(R.id.mConfirmText)
    TextView mConfirmText;
    @BindView(R.id.mClearText)
    TextView mClearText;

    /**
     * Raw ids returned by the contact picker; the list can mix departments and users, which
     * classifyContacts splits into userIds and departIds.
     */
    private List<Long> selectedContactIds;
    /**
     * Null or empty means no label filter; confirm copies labels only when this is non-empty.
     */
    private String labelIdString;

    private List<Long> outdoorTypes;
    /**
     * Zero means unset for both startTime and endTime: the setters show an empty text for zero and
     * validateTimeRange treats zero as not chosen.
     */
    private long startTime = 0;
    private long endTime = 0;
    private boolean hasSelection = false;
    private FilterCallBack callBack;
    /**
     * Mode 1 hides the type row, shows the label row and uses the user-only picker configuration;
     * any other value keeps the type row and uses the department-and-user picker.
     */
    private int mode = 0;


    public ODOutdoorListFilterView(Context context, int mode) {
        this(context, null, mode);
    }

    public ODOutdoorListFilterView(Context context, AttributeSet attrs, int mode) {
        this(context, attrs, 0, mode);
    }

    /**
     * The mode is assigned before initView because initView reads it to choose visible rows and
     * the picker configuration.
     */
    public ODOutdoorListFilterView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.mode = mode;
        initView();
    }

    /**
     * Sets up the popup window and wires every listener; it runs once, from the constructor.
     */
    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The background is transparent but non-null; PopupWindow relies on a background to handle
        // outside touches and the back key on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.od_filter_item, null);
        setContentView(view);
        // Binding must come after inflating, since every listener below uses the bound views.
        ButterKnife.bind(this, view);

        mLabelView.setEditable(true);
        // Keeps labelIdString in step with the label view; a null or empty list resets it to an
        // empty string so that confirm leaves labels out.
        mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
            @Override
            public void onDataChanged(List<LabelModel> mLabelList) {
                if(null != mLabelList && !mLabelList.isEmpty()){
                    labelIdString = mLabelView.getIdString();
                }else {
                    labelIdString = "";
                }
            }
        });

        if(mode == 1){
            mTypeLinear.setVisibility(View.GONE);
            type_filter_line.setVisibility(View.GONE);
            mLabelLayout.setVisibility(View.VISIBLE);
            mPeopleTextPre.setText("选择员工");
        }

        // Opens the contact book with the current ids preselected; the select callback stores the
        // returned list through setSelectedContacts, which also reclassifies it, while a null list
        // keeps the previous selection.
        mPeopleText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ContactBookParam param;
                if(mode == 1){
                    param = ContactBookParam.buildMultiSelectUserParam("选择员工",
                            selectedContactIds, new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> list, int selectState) {
                                    if(null != list){
                                        PelvaraLog.error("ODOutdoorListFilterView","选择员工"+list);
                                        setSelectedContacts(list);
                                    }
                                    return true;
                                }
                            });
                }else {
                    param = ContactBookParam.buildMultiSelectNoGroupParam("选择部门、员工", selectedContactIds, new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> list, int selectState) {
                            if(null != list){
                                PelvaraLog.error("ODOutdoorListFilterView","选择员工"+list);
                                setSelectedContacts(list);
                            }
                            return true;
                        }
                    });
                }
                ContactBookActivity.runActivity(context, param);
            }
        });

        mTypeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {//选择外出类型筛选条件
                // The chosen types come back through onActivityResult with request code 10001, not
                // through a callback.
                ODTypeSelectActivity.runActivityForResult(context, outdoorTypes, 10001);
            }
        });

        mStartTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The picker opens on the current time when no start is set, otherwise on the
                // stored start; its time fields are preset to 0:00:00.
                long initTime = startTime == 0 ? System.currentTimeMillis():startTime;
                new TimePickerDialog.Builder(context)
                        .addFlags(7)
                        .setCurrentDate(initTime)
                        .setHour(0).setMinute(0).setSecond(0)
                        .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                                // The start keeps the time fields the picker reports, which begin
                                // at 0:00:00, so the range starts at the beginning of the chosen
                                // day.
                                long milis = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                                setStartTime(milis);
                            }
                        })
                        .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                                long milis = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                                setStartTime(milis);
                            }
                        })
                        .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                                long milis = TimePickerDialog.toMillis(year, month, day, hour, minute, second);
                                setStartTime(milis);
                            }
                        })
                        .build().show();
            }
        });

        mEndTimeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                long initTime = endTime == 0 ? System.currentTimeMillis():endTime;
                new TimePickerDialog.Builder(context)
                        .addFlags(7)
                        .setCurrentDate(initTime)
                        .setHour(0).setMinute(0).setSecond(0)
                        .setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
                                // The end ignores the picker's time and pins 23:59:59, so picking
                                // the same date for both ends covers that whole day, e.g. 00:00:00
                                // to 23:59:59, which passes validateTimeRange.
                                long milis = TimePickerDialog.toMillis(year, month, day, 23, 59, 59);
                                setEndTime(milis);
                            }
                        })
                        .setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                                long milis = TimePickerDialog.toMillis(year, month, day, 23, 59, 59);
                                setEndTime(milis);
                            }
                        })
                        .setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                            @Override
                            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                                long milis = TimePickerDialog.toMillis(year, month, day, 23, 59, 59);
                                setEndTime(milis);
                            }
                        })
                        .build().show();
            }
        });

        mConfirmText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A failed check shows a toast and leaves the popup open with its entries intact.
                if(validateTimeRange()){
                    ODSearchType filter = new ODSearchType();
                    filter.contactIds = selectedContactIds;
                    filter.startTime = startTime;
                    filter.endTime = endTime;
                    filter.outdoorType = outdoorTypes;
                    // userIds and departIds are the split that classifyContacts made from the most
                    // recent setSelectedContacts call.
                    filter.toIds = userIds;
                    filter.toDeparts = departIds;
                    // Labels are sent only when the label view holds at least one entry; otherwise
                    // mLabels and labelIds stay at the new filter's defaults.
                    if(!TextUtils.isEmpty(labelIdString)){
                        filter.mLabels = labelIdString;
                        filter.labelIds = mLabelView.getIdsList();
                    }

                    if (null != callBack) {
                        callBack.onFilterApplied(filter);
                    }
                    dismiss();
                }
            }
        });

        mClearText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clearFilters();
            }
        });
    }

    /**
     * Resets fields and texts without notifying the callback; the caller sees the cleared state
     * only after confirm.
     */
    public void clearFilters() {
        setSelectedContacts(null);
        setOutdoorTypes(null);
        setStartTime(0);
        setEndTime(0);
        mLabelView.setDataList(new ArrayList<LabelModel>());
    }

    /**
     * Shows the popup below the anchor, then fills its fields from the given filter; a null filter
     * leaves the current entries in place.
     */
    public void showWithFilter(View anchor, ODSearchType filter) {
        showAsDropDown(anchor);
        applyFilter(filter);
    }

    /**
     * Restores dates, contacts and types through their setters so that both the stored fields and
     * the texts update; labels are not restored here.
     */
    public void applyFilter(ODSearchType filter) {
        if (null != filter) {
            setStartTime(filter.startTime);
            setEndTime(filter.endTime);
            setSelectedContacts(filter.contactIds);
            setOutdoorTypes(filter.outdoorType);
        }
    }

    public void setOutdoorTypes(List<Long> list) {
        outdoorTypes = list;
        // MutipleFilter turns the id list into the text shown in the type row.
        String content = MutipleFilter.getOutdoorTypes(outdoorTypes);
        mTypeText.setText(content);
    }

    public void setStartTime(long time) {
        // Zero is the unset marker and shows as empty; any other value is formatted as a date
        // only.
        String timeString = time == 0 ? "":ODDateUtils.formatMillis(time, ODDateUtils.FORMAT_DATE);
        mStartTimeText.setText(timeString);
        startTime = time;
    }

    public void setEndTime(long time) {
        String timeString = time == 0 ? "":ODDateUtils.formatMillis(time, ODDateUtils.FORMAT_DATE);
        mEndTimeText.setText(timeString);
        endTime = time;
    }

    public void setSelectedContacts(List<Long> ids) {
        selectedContactIds = ids;
        String content = Contact.buildIdsString(selectedContactIds);
        mPeopleText.setText(content);
        // Reclassifies on every change so that confirm sends user and department lists matching
        // the shown selection.
        classifyContacts(selectedContactIds);
    }

    private List<Long> userIds;
    private List<Long> departIds;
    /**
     * Looks up the ids in the ContactDoc singleton and splits the results into departments and
     * users, dropping contacts that are neither; if the lookup returns null, userIds and departIds
     * keep their previous values.
     */
    private void classifyContacts(List<Long> selectedContactIds) {
        List<Contact> list = ContactDoc.getInstance().getContactsByIds(selectedContactIds);
        if(null != list){
            List<Long> departList = new ArrayList<>();
            List<Long> userList = new ArrayList<>();
            for(Contact contact : list){
                if(contact.isDepart()){
                    departList.add(contact.getId());
                }else if(contact.isUser()){
                    userList.add(contact.getId());
                }
            }
            userIds = userList;
            setDepartIds(departList);
        }
    }

    private void setDepartIds(List<Long> departIds) {
        this.departIds = departIds;
    }

    /**
     * Passes when both times are unset, or both are set with start not after end. For example,
     * start 1000 and end 0 fails with the end-time prompt, start 2000 and end 1000 fails with
     * end_time_error, and equal values pass.
     */
    private boolean validateTimeRange() {
        if (startTime != 0 && endTime == 0) {
            Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
            return false;
        } else if(endTime != 0 && startTime == 0){
            Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }else if (endTime != 0 && startTime > endTime) {
            Toast.makeText(context, context.getString(R.string.end_time_error),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Receives the filter built on confirm, just before the popup dismisses.
     */
    public interface FilterCallBack {
        void onFilterApplied(ODSearchType filter);
    }

    /**
     * Handles only request 10001 with RESULT_OK, reading the serializable extra "type" as the new
     * outdoor-type list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            List<Long> list = (List<Long>) data.getSerializableExtra("type");
            setOutdoorTypes(list);
        }
    }

    /**
     * Optional; without a callback, confirm still validates and dismisses, but the built filter
     * goes nowhere.
     */
    public void setFilterCallBack(FilterCallBack callBack) {
        this.callBack = callBack;
    }
}
