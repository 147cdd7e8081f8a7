/*
 * Backs a form element that edits a list of start/end time periods and shows their total in days
 * or hours. The constructor reads any saved value from the options into timeItems; getView then
 * registers for events and builds one row view per period inside container, after which those row
 * views, not timeItems, are the source for the total and the submitted model. Row edits and
 * deletions come back through TimeItemDeleteListener, and each change ends in refreshSummary,
 * which updates the total and posts calculation events. VacationConfig supplies leave-rule hints,
 * a computed leave duration and a duplicate-period check through three callbacks. reset undoes the
 * event registration that getView performs.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.adpter.DuplicatePeriodListAdapter;
import com.pelvara.app.oa.approval.core.IDataFinish;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.ChildFormSumEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.TimeGroupItemModel;
import com.pelvara.app.oa.approval.model.TimeValuePair;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.app.oa.approval.toolbox.VacationConfig;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.app.oa.approval.view.ConstraintHeightListView;
import com.pelvara.app.oa.approval.view.TimeGroupItemView;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimeGroupElement implements View.OnClickListener, IElement {
    private View rootView;
    private TextView vacateTimeTitle;
    private TextView vacateTimeTotal;
    private TextView unitHint;
    private TextView asteriskView;
    private View layoutHint;
    /**
     * Periods read from the saved value by loadItems. Rows are built from them only when the
     * options carry a value; once container exists, collectModel, calculateTotalTime and
     * checkValid read the row views instead.
     */
    private List<TimeGroupItemView.TimeValuePairWrapper> timeItems = new ArrayList<>();
    private Context context;

    private ApprovalOptionsModel options;
    private String key;
    private LinearLayout container;
    private TimeGroupItemView.OnTimeChangeListener timeChangeListener;
    /**
     * Starts as the options' accuracy and can be replaced by a LinkageEvent. refreshSummary and
     * updateUnitHint read options.propertiesAccuracy() directly instead of this field.
     */
    private String accuracy;
    private boolean editable;
    private String displayName;
    private boolean deletable;
    private boolean addable;
    private TextView vacationConfigView;
    private TextView autoCalculateView;
    private VacationConfig vacationConfig;
    /**
     * Leave duration computed outside this element; null means none is held. It is set by
     * loadItems from a verified saved value, by a LinkageEvent "sum", or by AutoCalculateCallback.
     * While set, it replaces the local sum in collectModel.
     */
    private Double autoCalculateTime;

    public TimeGroupElement(Context context, ApprovalOptionsModel options, boolean editable) {
        this.context = context;
        this.options = options;
        // Prefers the option id and falls back to the option key only when the id is null or
        // empty; the key tags the MathEvent posted by refreshSummary.
        this.key = TextUtils.isEmpty(options.getId()) ? options.getKey() : options.getId();

        // All three flags start from the argument. Forbidden options clear all of them, and the
        // two property checks can then clear deletable or addable alone. For example, editable
        // true, not forbidden, not deletable gives editable true, deletable false and addable
        // true.
        this.editable = editable;
        this.deletable = editable;
        this.addable = editable;
        if (options.propertiesForbidden()) {
            this.editable = false;
            this.deletable = false;
            this.addable = false;
        }
        if (!options.propertiesDeletable()) {
            this.deletable = false;
        }
        if (!options.propertiesAddable()) {
            this.addable = false;
        }

        this.timeChangeListener = new TimeItemDeleteListener();
        this.accuracy = options.propertiesAccuracy();

        // setAutoCheck receives the constructor argument itself, not the editable field as
        // adjusted for forbidden options above.
        vacationConfig = new VacationConfig.VacationConfigBuilder()
                .setAutoCheck(editable)
                .setHintCallback(new VacationConfigCallback())
                .setCalcCallback(new AutoCalculateCallback())
                .setValidateCallback(new PeriodDuplicateCheckCallback())
                .build();
        // Automatic calculation is switched on or off only when hosted by ApprovalDetailActivity;
        // any other host leaves the builder's setting.
        if (this.context instanceof ApprovalDetailActivity) {
            vacationConfig.setAutoCalc(((ApprovalDetailActivity) this.context).needFetch());
        }

        // Runs before any view exists, so timeItems is filled from the saved value before getView
        // or collectModel can read it.
        loadItems();
    }

    public VacationConfig getVacationConfig() {
        return vacationConfig;
    }

    /**
     * Builds the submitted value; used for validation, submission, getValue and getModel.
     */
    public TimeGroupItemModel collectModel() {
        TimeGroupItemModel model = new TimeGroupItemModel();
        model.setAccuracy(accuracy);
        double sum = 0;
        // Before the view exists, the items loaded in the constructor are used. When there are
        // none, a zero-length period at the current time is added to timeItems itself, so every
        // later call sees one item and isEmpty returns false.
        if (container == null) {
            if (timeItems.isEmpty()) {
                timeItems.add(new TimeGroupItemView.TimeValuePairWrapper(0, new TimeValuePair(System.currentTimeMillis(), System.currentTimeMillis())));
            }
            for (TimeGroupItemView.TimeValuePairWrapper wrapper : timeItems) {
                model.getItems().add(wrapper.pair);
                sum += wrapper.calTimePeriod(accuracy);
            }
        } else {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TimeGroupItemView) {
                    TimeGroupItemView timeGroupItemView = (TimeGroupItemView) child;
                    if (timeGroupItemView.getData() != null && timeGroupItemView.getData().pair != null && timeGroupItemView.getData().pair.getStart() > 0 && timeGroupItemView.getData().pair.getEnd() > 0) {
                        model.getItems().add(new TimeValuePair(timeGroupItemView.getData().pair.getStart(), timeGroupItemView.getData().pair.getEnd()));
                        sum += timeGroupItemView.getTotalTime();
                    }
                }
            }
        }
        // A held external duration marks the model as verified and reports that duration;
        // otherwise the local sum is reported unverified. originalSum always keeps the local sum,
        // so both figures survive submission.
        if (autoCalculateTime != null) {
            model.setAutoCalculateTime(autoCalculateTime);
            model.setKaoqinVerified(true);
        } else {
            model.setAutoCalculateTime(sum);
            model.setKaoqinVerified(false);
        }
        model.setOriginalSum(sum);

        return model;
    }


    @Override
    public String getType() {
        // For "externalData" options, the external type from the properties is reported in place
        // of the raw type.
        String type = options == null ? "" : options.getType();
        if ("externalData".equals(type)) {
            return options.propertiesExternalType();
        }
        return type;
    }

    @Override
    public boolean checkValid() {
        // Counts row views once the view exists, including blank ones, so a required element with
        // one empty row still passes this check and goes on to validateLeave.
        int childCount = container == null ? timeItems.size() : container.getChildCount();
        if (options != null && options.propertiesRequird()) {
            if (childCount <= 0) {
                Toast.makeText(context, "\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg), Toast.LENGTH_SHORT).show();
                showRequiredHint();
                return false;
            }
        }
        return vacationConfig.validateLeave(context, collectModel());
    }

    public void submit(final IDataFinish<Object> listener, String type) {
        // A "vacate" submission whose external duration is exactly 0 stops here with a toast, and
        // the listener is not called. A null duration skips this check.
        if ("vacate".equals(type) && autoCalculateTime != null && autoCalculateTime == 0) {
            Toast.makeText(context, "有效请假时长为0，请重新核对", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validation and the result delivered to the listener are left to VacationConfig, which
        // receives the model built from the current rows.
        vacationConfig.validateItems(context, collectModel(), type, listener);
    }

    public boolean isLengthValid() {
        if (vacationConfig == null || !vacationConfig.isHoursCheckRequired()) {
            return true;
        }
        // Reads container directly, so when the hours check is required this needs getView to have
        // run first. It returns false at the first row whose checkLength returns true.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TimeGroupItemView) {
                TimeGroupItemView timeGroupItemView = (TimeGroupItemView) child;
                if (timeGroupItemView.checkLength()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        TimeGroupItemModel model = collectModel();
        // collectModel never returns null here, so emptiness comes from the item count alone.
        return model == null || model.getItems().size() == 0;
    }

    @Override
    public String getName() {
        // Returns the raw option id, which may be null or empty; getPosition falls back to
        // toString in that case.
        return options == null ? "" : options.getId();
    }

    @Override
    public View getView() {
        // Registration and view building happen together only on the first call; later calls
        // return the same view. reset unregisters, and only a new view would register again.
        if (rootView == null) {
            register();
            initView();
        }
        return rootView;
    }

    @Override
    public Object getValue() {
        return collectModel();
    }

    @Override
    public ApprovalOptionsModel getModel() {
        if (options != null) {
            options.setValue(collectModel());
        }
        return options;
    }

    public void register() {
        // Subscribing lets onEvent(LinkageEvent) receive values pushed from other form elements.
        EventBus.getDefault().register(this);
        if (vacationConfig != null) {
            vacationConfig.register();
        }
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public void reset() {
        // Pairs with register in getView; vacationConfig is unregistered as well.
        EventBus.getDefault().unregister(this);
        if (vacationConfig != null) {
            vacationConfig.unregister();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.add_btn == v.getId()) {
            // New rows take the deletable flag worked out in the constructor, and the height event
            // lets the surrounding form remeasure.
            addNewItemView(deletable);
            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        }
    }

    @Override
    public String getPosition() {
        return TextUtils.isEmpty(options.getId()) ? this.toString() : options.getId();
    }

    /**
     * Accepts an event aimed at this element's position, or the shared "linkage_key_from_position"
     * marker whose label matches the option's position property. It then replaces accuracy, the
     * external sum and all rows from the map in the extra. It needs the view to exist, since
     * container is dereferenced.
     */
    public void onEvent(LinkageEvent event) {
        if (event.getValue().equals(getPosition())
                || (event.getValue().equals("linkage_key_from_position") && event.getLabel().equals(options.propertiesPosition()))) {
            Object object = event.getExtra();
            if (object instanceof Map) {
                Map map = (Map) object;
                if (map.containsKey("accuracy") && map.get("accuracy") instanceof String) {
                    this.accuracy = (String) map.get("accuracy");
                }
                if (map.containsKey("sum") && map.get("sum") instanceof String) {
                    // Parsed without a catch, unlike loadItems, so a non-numeric "sum" string
                    // throws here.
                    this.autoCalculateTime = Double.parseDouble((String) ((Map) object).get("sum"));
                }
                // Rows are cleared whenever the extra is a map, even when it has no "items" list;
                // in that case refreshSummary is not called.
                container.removeAllViews();
                if (map.containsKey("items") && map.get("items") instanceof List) {
                    List list = (List) map.get("items");
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j) instanceof Map) {
                            Map item = (Map) list.get(j);
                            if (item != null) {
                                // Start and end are cast to String and converted by
                                // StringUtils.toLong. The loop stops at the first entry that is
                                // not a map, so later entries are dropped.
                                String start = (String) item.get("start");
                                String end = (String) item.get("end");
                                addItemView(new TimeGroupItemView.TimeValuePairWrapper(j, new TimeValuePair(StringUtils.toLong(start), StringUtils.toLong(end))));
                            }
                        } else {
                            break;
                        }
                    }
                    refreshSummary();
                }
            }
        }
    }

    /**
     * Shared by every row view as its change listener; deletions go through removeItem and edits
     * only recompute the summary.
     */
    private class TimeItemDeleteListener implements TimeGroupItemView.OnTimeChangeListener {

        @Override
        public void onDelete(TimeGroupItemView.TimeValuePairWrapper wrapper) {
            removeItem(wrapper);
            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        }

        @Override
        public void onTimeChanged() {
            refreshSummary();
        }
    }

    /**
     * Builds a row showing an existing period, at the position equal to the current child count.
     * Without a container it does nothing, and unlike addNewItemView it sets no layout params and
     * does not refresh the summary.
     */
    private void addItemView(TimeGroupItemView.TimeValuePairWrapper wrapper) {
        if (container != null) {
            TimeGroupItemView itemView = new TimeGroupItemView(context, wrapper.pair, timeChangeListener, accuracy, options.propertiesLabel1(), options.propertiesLabel2(), container.getChildCount(), editable, deletable);
            itemView.setVacationConfig(vacationConfig);
            container.addView(itemView);
        }
    }

    private void addNewItemView(boolean deletable) {
        // Goes on when the element is editable or when the options are forbidden; only a read-only
        // element that is not forbidden returns here.
        if (!editable && !options.propertiesForbidden()) {
            return;
        }

        if (container != null) {
            TimeGroupItemView itemView;
            // This constructor takes no pair, so the row starts without a chosen period;
            // collectModel skips it until both ends are set.
            itemView = new TimeGroupItemView(context, timeChangeListener, accuracy, options == null ? "" : options.propertiesLabel1(), options == null ? "" : options.propertiesLabel2(), container.getChildCount(), editable, deletable);
            itemView.setVacationConfig(vacationConfig);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(itemView);
            refreshSummary();
        }
    }

    private void removeItem(TimeGroupItemView.TimeValuePairWrapper wrapper) {
        // Removes only the first row whose data equals the wrapper, then recomputes the summary.
        // With no rows at all, a required element only shows the required toast.
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TimeGroupItemView) {
                    if (wrapper != null) {
                        if (wrapper.equals(((TimeGroupItemView) child).getData())) {
                            container.removeViewAt(i);
                            break;
                        }
                    }
                }
            }
            refreshSummary();
        } else {
            if (options != null && options.getProperties() != null) {
                if (options.propertiesRequird()) {
                    Toast.makeText(context, "\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // Inflated with no parent; the LayoutTransition below animates rows as they are added or
        // removed.
        rootView = LayoutInflater.from(context).inflate(R.layout.time_group_element_layout, null);
        TextView imageView = (TextView) rootView.findViewById(R.id.sum_icon);
        if (imageView != null) {
            // The sum icon shows only when the options say the field feeds a formula.
            imageView.setVisibility((options != null && options.propertiesInformula()) ? View.VISIBLE : View.GONE);
        }

        container = (LinearLayout) rootView.findViewById(R.id.container);
        if (container != null) {
            container.setLayoutTransition(new LayoutTransition());
        }
        vacateTimeTitle = (TextView) rootView.findViewById(R.id.vacate_time_title);
        vacateTimeTotal = (TextView) rootView.findViewById(R.id.vacate_time_total);
        unitHint = (TextView) rootView.findViewById(R.id.unit_hint);
        asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
        layoutHint = rootView.findViewById(R.id.layout_hint);
        this.vacationConfigView = (TextView) rootView.findViewById(R.id.vacation_config);
        autoCalculateView = (TextView) rootView.findViewById(R.id.auto_calculate_time);

        if (options != null && options.getProperties() != null) {
            if (options.propertiesDisplayName() != null && !TextUtils.isEmpty(options.propertiesDisplayName())) {
                displayName = options.propertiesDisplayName();
            } else {
                displayName = options.getName();
            }
        }

        // A saved value gives one row per loaded period. Without one, a single blank row is added
        // and is always deletable, whatever the deletable flag says.
        if (options != null && options.getValue() != null) {
            for (TimeGroupItemView.TimeValuePairWrapper wrapper : timeItems) {
                addItemView(wrapper);
            }
            refreshSummary();
        } else {
            addNewItemView(true);
        }

        View addView = rootView.findViewById(R.id.add_btn);
        // Only addable elements wire the add button; otherwise it is removed from layout.
        if (addable) {
            addView.setOnClickListener(this);
        } else {
            addView.setVisibility(View.GONE);
        }

        updateTitle();
        updateAsteriskVisibility();
        updateUnitHint();
    }

    /**
     * Accepts two saved shapes. A TimeGroupItemModel gives its items, and its external duration
     * only when verified. A Map holds "kaoqinVerified" as a Boolean, "sum" as a numeric String and
     * "items" as a list of maps with "start" and "end" strings. A sum that does not parse leaves
     * the duration null.
     */
    private void loadItems() {
        if (options != null && options.getValue() != null) {
            if (options.getValue() instanceof TimeGroupItemModel) {
                TimeGroupItemModel model = (TimeGroupItemModel) options.getValue();
                if (model != null) {
                    if (model.isKaoqinVerified()) {
                        this.autoCalculateTime = model.getAutoCalculateTime();
                    }
                    for (int i = 0; i < model.getItems().size(); i++) {
                        timeItems.add(new TimeGroupItemView.TimeValuePairWrapper(i, model.getItems().get(i)));
                    }
                }
            } else if (options.getValue() instanceof Map) {
                Map model = (Map) options.getValue();

                if (model.containsKey("kaoqinVerified") && model.get("kaoqinVerified") != null && (Boolean) model.get("kaoqinVerified")) {
                    if (model.containsKey("sum") && model.get("sum") instanceof String) {
                        try {
                            autoCalculateTime = Double.valueOf((String) model.get("sum"));
                        } catch (NumberFormatException e) {
                            autoCalculateTime = null;
                        }
                    }

                }
                // The items list goes through CollectionUtils.copyWithoutNulls and is skipped when
                // that returns null. Each wrapper gets its list index as its position.
                List list = CollectionUtils.copyWithoutNulls((List) model.get("items"));
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        timeItems.add(new TimeGroupItemView.TimeValuePairWrapper(i,
                                new TimeValuePair(StringUtils.toLong((String) ((Map) list.get(i)).get("start")), StringUtils.toLong((String) ((Map) list.get(i)).get("end")))));
                    }
                }
            }
        }
    }

    private void refreshSummary() {
        if (options == null) {
            return;
        }
        // The form type comes from the host form's options, not from this element's own options.
        ApprovalOptionsModel model = FormUtil.currentFormOptions(context);
        String type = model == null ? "" : model.getType();
        // Hour-accuracy fields on a "vacate" form use the external duration. An editable element
        // asks VacationConfig to recalibrate and does not set the total here; within this element,
        // only AutoCalculateCallback then writes it. A read-only element shows any held duration
        // with its marker, or else the local sum.
        if ("hour".equals(options.propertiesAccuracy()) && "vacate".equals(type)) {
            if (editable) {
                vacationConfig.calibrateLeaveTime(context, collectModel());
            } else if (autoCalculateTime != null) {
                vacateTimeTotal.setText(formatTime(autoCalculateTime));
                autoCalculateView.setVisibility(View.VISIBLE);
            } else {
                vacateTimeTotal.setText(formatTime(calculateTotalTime()));
            }
        } else {
            vacateTimeTotal.setText(formatTime(calculateTotalTime()));
        }
        unitHint.setText("day".equals(options.propertiesAccuracy()) ? context.getString(R.string.day_unit) : context.getString(R.string.hour_unit));

        // Every refresh posts a calculation event tagged with key. A child-form sum event is
        // posted in addition only for fields that take part in a formula.
        EventBus.getDefault().post(MathEvent.buildCalculate(key));
        if (options.propertiesInformula() || options.propertiesInFormulaMore()) {
            EventBus.getDefault().post(new ChildFormSumEvent(options.propertiesPosition()));
        }
    }

    /**
     * Adds getTotalTime for every row view, including blank rows that collectModel skips. It
     * returns 0 when options is null and otherwise needs container to exist.
     */
    private double calculateTotalTime() {
        double time = 0;
        if (options == null) {
            return time;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TimeGroupItemView) {
                time += ((TimeGroupItemView) child).getTotalTime();
            }
        }
        return time;
    }

    private String formatTime(double time) {
        // Grouping separators, at least one and up to ten decimals, rounded half up. For example,
        // 2 gives "2.0", 1234.5 gives "1,234.5" and one third gives "0.3333333333".
        DecimalFormat df = new DecimalFormat(",##0.0#########");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(time);
    }

    private void updateUnitHint() {
        // Any accuracy other than "day", including none, is shown as hours.
        if (options != null && "day".equals(options.propertiesAccuracy())) {
            unitHint.setText(context.getString(R.string.day_unit));
        } else {
            unitHint.setText(context.getString(R.string.hour_unit));
        }
    }

    private void updateTitle() {
        if (options != null) {
            // Uses the display name when it is non-empty, otherwise the option name, the same
            // choice initView makes for displayName.
            if (options.propertiesDisplayName() != null && !TextUtils.isEmpty(options.propertiesDisplayName())) {
                vacateTimeTitle.setText(options.propertiesDisplayName());
            } else {
                vacateTimeTitle.setText(options.getName());
            }
        }
    }

    private void updateAsteriskVisibility() {


        // Read-only elements that are not forbidden never show the asterisk; otherwise it follows
        // the required property.
        if (!editable && !options.propertiesForbidden()) {
            asteriskView.setVisibility(View.INVISIBLE);
        } else {
            if (options != null && options.getProperties() != null) {
                asteriskView.setVisibility(options.propertiesRequird() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }


    private void showRequiredHint() {
        if (layoutHint == null) {
            return;
        }
        // The overlay is sized to the top layout's current height so it covers just the header.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutHint.getLayoutParams();
        View content = rootView.findViewById(R.id.top_layout);
        params.height = content.getHeight();
        layoutHint.setLayoutParams(params);
        layoutHint.setVisibility(View.VISIBLE);

        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(layoutHint, "alpha", 0f, 1f);
        fadeIn.setDuration(100);

        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(layoutHint, "alpha", 1f, 0f);
        fadeOut.setDuration(100);

        // The two listeners chain into two blinks: fade in, fade out (count 0, so fade in again
        // and count becomes 1), then fade in and out once more. The last fade-out sees count 1 and
        // hides the overlay, about 400 ms in all.
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fadeOut.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeOut.addListener(new Animator.AnimatorListener() {

            private int count = 0;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (count == 1) {
                    layoutHint.setVisibility(View.GONE);

                } else {
                    fadeIn.start();
                    count++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeIn.start();
    }

    /**
     * 请假规则提示
     */
    private class VacationConfigCallback implements IDataFinish<String> {

        @Override
        public void onSuccess(String result) {
            if (vacationConfigView != null) {
                if (TextUtils.isEmpty(result)) {
                    vacationConfigView.setVisibility(View.INVISIBLE);
                } else {
                    vacationConfigView.setVisibility(View.VISIBLE);
                    vacationConfigView.setText(result);
                }
            }
        }

        @Override
        public void onFinish() {
            // Hides the hint whatever text onSuccess set.
            vacationConfigView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 请假结果
     */
    private class AutoCalculateCallback implements IDataFinish<Pair<String, String>> {

        @Override
        public void onSuccess(Pair<String, String> result) {
            if ("0".equals(result.first)) {
                try {
                    autoCalculateTime = Double.valueOf(result.second);
                } catch (NumberFormatException e) {
                    vacateTimeTotal.setText(formatTime(calculateTotalTime()));
                    autoCalculateView.setVisibility(View.GONE);
                    return;
                }
                vacateTimeTotal.setText(formatTime(Double.parseDouble(result.second)));
                autoCalculateView.setVisibility(View.VISIBLE);
            } else {
                // Any code other than "0" clears the stored duration, so collectModel afterwards
                // reports the local sum with kaoqinVerified false.
                autoCalculateTime = null;
                vacateTimeTotal.setText(formatTime(calculateTotalTime()));
                autoCalculateView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * 重复检测
     */
    private class PeriodDuplicateCheckCallback implements IDataFinish<List<Map<String, String>>> {

        @Override
        public void onSuccess(final List<Map<String, String>> duplicates) {
            if (duplicates == null || duplicates.size() == 0) {
                return;
            }
            final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                    .title("提示")
                    .customView(R.layout.dialog_vacate_period_duplicate, false)
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            materialDialog.show();
            // The custom view is looked up after show(); the list fills it with one entry per
            // duplicate.
            View view = materialDialog.getCustomView();
            if (view != null) {
                ConstraintHeightListView titleList = (ConstraintHeightListView) view.findViewById(R.id.title_list);
                titleList.setAdapter(new DuplicatePeriodListAdapter(context, duplicates));
                titleList.setDivider(null);
                titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // An entry opens its request only when it has both "approvalId" and
                        // "type". The dialog closes on any tap either way.
                        if (duplicates.get(i) != null && duplicates.get(i).containsKey("approvalId") && duplicates.get(i).containsKey("type")) {
                            ApprovalDetailActivity.navApprovalDetailActivityFromDialog(context, duplicates.get(i).get("approvalId"), duplicates.get(i).get("type"));
                        }
                        materialDialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onFinish() {

        }
    }
}
