/*
 * Shows one day's attendance summary as six fixed rows, with headcounts fetched from
 * hrm/attendance/allException. The day is held in dateMillis, which starts one day before now. It
 * changes through the date picker (onDateSet) or the left/right arrows; an arrow starts a slide
 * animation on the list, and onAnimationStart then moves the date one day according to
 * animDirection. Each loadData call sends dateMillis, stores the response in exceptionAll and
 * attaches a new adapter whose rows read exceptionAll when bound. Tapping a row opens the contact
 * list for that category and day.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.HrmContactListActivity;
import com.pelvara.app.oa.hrm.model.AttendanceExceptionAll;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as its own date-set and animation listener, so the picker and the arrow animations both
 * feed into the same dateMillis state.
 */
public class AttendenceAllFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, Animation.AnimationListener{

    @BindView(R.id.record_time)
    TextView time;
    @BindView(R.id.record_time_hint)
    TextView endTimeHint;
    @BindView(R.id.left_btn)
    ImageView leftBtn;
    @BindView(R.id.right_btn)
    ImageView rightBtn;
    @BindView(R.id.list)
    RecyclerView recyclerView;

    /**
     * Rebuilt on each successful load; it holds no data of its own and reads exceptionAll when
     * rows are bound.
     */
    AttendanceAllAdapter adapter;
    /**
     * Last response payload; null before the first success or when a response carries no data, in
     * which case each of the six rows shows "--".
     */
    AttendanceExceptionAll exceptionAll;
    /**
     * Used in onCreate to seed the picker and in onDateSet to turn the picked day into millis.
     */
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog datePickerDialog;

    Animation leftAnimation;
    Animation rightAnimation;

    /**
     * Selected day in epoch millis; 86400000 ms is one day, so the first load asks for yesterday
     * at the current clock time.
     */
    long dateMillis = System.currentTimeMillis()-86400000L;

    /**
     * Set by the arrow click handlers just before they start the animation, and read in
     * onAnimationStart to decide which way to step.
     */
    int animDirection = 1;//方向，0表示向左，1表示向右

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        leftAnimation.setAnimationListener(this);
        rightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
        rightAnimation.setAnimationListener(this);
        // The picker opens on today's date, not on the day held in dateMillis.
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(getActivity(), R.style.time_picker_theme, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.hrm_attendece_all_fragment_layout, container, false );

        // Binding must happen before initViews and loadData, which both use the bound views.
        ButterKnife.bind(this, contentView);

        initViews();

        // true shows the host's loading dialog for the first fetch.
        loadData(true);

        return contentView;
    }


    public long getDateMillis(){
        return dateMillis;
    }

    @OnClick(R.id.record_time)
    public void onClickSelectTime(){
        // The guard keeps a second tap from showing the dialog again while it is already open.
        if(datePickerDialog != null && !datePickerDialog.isShowing()){
            datePickerDialog.show();
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // clear() resets every field, so after set() the result is local midnight of the picked
        // day; month is zero-based, as DatePicker delivers it.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        dateMillis = calendar.getTimeInMillis();
        // Date-picker changes show the loading dialog, unlike arrow steps.
        loadData(true);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The day step runs when the slide-in begins, so the reload overlaps the animation; the
        // end and repeat callbacks do nothing.
        if(animDirection == 0){
            previousDay();
        }else if(1 == animDirection){
            nextDay();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void initViews(){
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction 0 makes onAnimationStart call previousDay once the push-left-in
                // animation begins.
                animDirection = 0;
                recyclerView.startAnimation(leftAnimation);
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction 1 makes onAnimationStart call nextDay.
                animDirection = 1;
                recyclerView.startAnimation(rightAnimation);
            }
        });

        // Shows the date plus the short weekday; loadData, called right after in onCreateView,
        // overwrites it with the formatted date alone.
        time.setText(String.format("%s %s", DateUtils.formatDate(String.valueOf(dateMillis)), DateUtils.getWeekdayShort(dateMillis)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * A loading dialog exists only when the host is a BaseActivity; otherwise this helper and
     * hideLoading do nothing.
     */
    private void showLoading(){
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).showDialog();
        }
    }

    private void hideLoading(){
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissDialog();
        }
    }

    /**
     * The flag only controls showing the loading dialog; hideLoading runs in onFinish regardless
     * of it.
     */
    private void loadData(boolean dialog){
        HashMap<String, String> params = new HashMap<>();
        params.put("attendanceDate", String.valueOf(dateMillis));

        // The label is updated before the request is sent, so it shows the new day even if the
        // fetch fails.
        time.setText(DateUtils.formatDate(String.valueOf(dateMillis)));

        if(dialog){
            showLoading();
        }

        PelvaraRestClient.get(this, "hrm/attendance/allException", params, new WbgResponseCallback<WbgResponse<AttendanceExceptionAll>>() {
            @Override
            public void onSuccess(WbgResponse<AttendanceExceptionAll> response) {
                super.onSuccess(response);
                exceptionAll = response.data;
                // The cut-off hint is set only when data arrives; on a null payload it keeps its
                // earlier text.
                if(null != exceptionAll){
                    endTimeHint.setText("统计截止至今天 00:00");
                }
                // A new adapter is attached even when data is null, so the rows redraw and show
                // "--".
                adapter = new AttendanceAllAdapter();
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    private void nextDay(){
        // Steps exactly 24 hours from the current value, keeping its time of day; arrow steps pass
        // false, so no loading dialog appears.
        dateMillis+=86400000L;
        loadData(false);
    }

    private void previousDay(){
        dateMillis-=86400000L;
        loadData(false);
    }

    /**
     * Six fixed rows, one per field of AttendanceExceptionAll; the position alone picks the label
     * and the count.
     */
    class AttendanceAllAdapter extends RecyclerView.Adapter<AttendenceAllViewHolder>{

        @Override
        public AttendenceAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttendenceAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_attendence_all_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final AttendenceAllViewHolder holder, int position) {
            // Hidden by default and shown again only for position 1, because a recycled holder may
            // still have it visible from the exception row.
            holder.typeHint.setVisibility(View.GONE);
            switch (position){
                case 0:
                    holder.typeName.setText(R.string.normal);
                    if(null != exceptionAll){
                        holder.typeNum.setText(String.format("%s人", exceptionAll.normal));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 1:
                    holder.typeHint.setVisibility(View.VISIBLE);
                    holder.typeName.setText(R.string.error);
                    holder.typeHint.setText(R.string.error_hint);
                    if(null != exceptionAll){
                        holder.typeNum.setText(String.format("%s人", exceptionAll.exception));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 2:
                    holder.typeName.setText(R.string.outdoor);
                    if(null != exceptionAll){
                        holder.typeNum.setText(String.format("%s人", exceptionAll.outdoor));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 3:
                    holder.typeName.setText(R.string.travel);
                    if(null != exceptionAll){
                        holder.typeNum.setText(String.format("%s人", exceptionAll.travel));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 4:
                    holder.typeName.setText(R.string.vacate);
                    if(null != exceptionAll){
                        holder.typeNum.setText(String.format("%s人", exceptionAll.leave));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
                case 5:
                    holder.typeName.setText(R.string.over);
                    if(null != exceptionAll){
                        holder.typeNum.setText(String.format("%s人", exceptionAll.overTime));
                    }else{
                        holder.typeNum.setText("--");
                    }
                    break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time and passed plus one, so rows map to 1
                    // through 6 (normal = 1, overtime = 6); the label text and the current
                    // dateMillis go along with it.
                    HrmContactListActivity.navHrmContactListActivity(getActivity(), holder.typeName.getText().toString(), dateMillis, holder.getAdapterPosition()+1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Matches switch cases 0 through 5.
            return 6;
        }
    }

    /**
     * Static, so it keeps no reference to the fragment; it binds the three row text views when
     * constructed.
     */
    static class AttendenceAllViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.type_name)
        public TextView typeName;
        @BindView(R.id.type_num)
        public TextView typeNum;
        @BindView(R.id.type_hint)
        public TextView typeHint;
        public AttendenceAllViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
