/*
 * Inflates a line chart layout into a given parent and plots two series, contract paid amounts and
 * expense amounts, against a 1-based month position. setData turns each list into chart entries,
 * with x equal to the item's position plus one and y equal to its parsed amount. It then hands
 * both series to setupChart, which builds a LineChartEntity and sets fills, axis and value
 * formatters, and a marker. The marker callback reads the original item lists by the selected x,
 * so entries and lists must keep the same 1-based position.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.work.chartdata.LineChartEntity;
import com.pelvara.app.oa.work.model.ContractLineChartEntity;
import com.pelvara.app.oa.work.model.ExpenseLineChartEntity;
import com.pelvara.app.oa.work.view.NewMarkerView;
import com.pelvara.design.widget.chart.DoubleLineChart;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeProjectLineChartManager {
    private ViewGroup parent;
    private Context context;
    private View rootView;
    private ViewHolder holder;

    /**
     * One decimal place, shared by the y axis labels and the point value labels; e.g. 3.14159
     * becomes 3.1.
     */
    private DecimalFormat valueFormat = new DecimalFormat("#0.0");

    private ContractLineChartEntity.ContractLineChart contractItem;
    private ExpenseLineChartEntity.ExpenseLineChart expenseItem;
    private List<Entry> contractEntries;
    private List<Entry> expenseEntries;

    public HomeProjectLineChartManager(ViewGroup parent) {
        this.context = parent.getContext();
        this.parent = parent;
        initView();
    }

    private void initView() {
        if (rootView != null) {
            parent.addView(rootView);
            return;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_project_line_chart, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        holder = new ViewHolder(rootView);
        parent.addView(rootView);
    }

    /**
     * Expense entries are placed first and contract entries second in the list array, with colors
     * and icons passed in their own index order. Both lists are cast to ArrayList, which holds for
     * the lists setData creates.
     */
    private void setupChart(final List<ContractLineChartEntity.ContractLineChart> contractItems, final List<ExpenseLineChartEntity.ExpenseLineChart> expenseItems,
                            LineChart mChart, int[] colors, Drawable[] icons, List<Entry> contractEntries, List<Entry> expenseEntries) {
        // create a dataset and give it a type
        List<Entry>[] entryLists = new ArrayList[]{(ArrayList<Entry>) expenseEntries, (ArrayList<Entry>) contractEntries};

        LineChartEntity entity = new LineChartEntity(mChart, entryLists, colors, Color.parseColor("#A9A9A9"), 11f);

        /**
         * LineChart  最小放大倍数
         * */
        mChart.setScaleMinima(1f, 1f);
        // Resetting the viewport with an identity matrix drops any zoom or pan left from earlier
        // data, so each setData starts unzoomed.
        mChart.getViewPortHandler().refresh(new Matrix(), mChart, true);


        // Drawable fills are used only on API 18 and above; older versions get plain color fills.
        applyChartStyle(entity, icons, colors);

        entity.setMode(LineDataSet.Mode.LINEAR);

        entity.setAxisFormatters(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                valueFormat.format(value);
                // The x value is truncated to an int month offset and passed with false, while the
                // marker below calls the same helper with true.
                return ODDateUtils.formatMonthOffset(false, (int) value);
            }
        }, new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Values are rounded first, then scaled by size: 25,000,000 gives 2.5千万 and
                // 3,400,000 gives 3.4百万. 5000 is divided by 10000 and gives 0.5万. Anything below
                // 1000, negatives included, is shown as a plain integer.
                float val = Math.round(value);
                if (val >= 1E07F) {
                    return valueFormat.format(val / 1E07F) + "千万";
                } else if (val >= 1E06F && val < 1E07F) {
                    return valueFormat.format(val / 1E06F) + "百万";
                } else if (val >= 1000) {
                    return valueFormat.format(val / 10000F) + "万";
                }
                return Math.round(value) + "";
            }
        });
        // Point labels would show one decimal, but drawing values is switched off on the chart
        // data at the end of this method.
        entity.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + valueFormat.format(value);
            }
        });
        final NewMarkerView markerView = new NewMarkerView(this.context, R.layout.custom_marker_view_layout);
        markerView.setCallBack(new NewMarkerView.CallBack() {
            @Override
            public void onEntrySelected(float selectX, float selectY) {
                // The selected x is the 1-based position of the point, so each list is read at x -
                // 1: x = 3 reads item index 2. A negative x ends the callback early.
                int contractIndex = (int) selectX;

                if (contractIndex < 0) {
                    return;
                }
                int contractSize = contractItems == null ? 0 : contractItems.size();
                int expenseSize = expenseItems == null ? 0 : expenseItems.size();
                // The marker updates when either list reaches x, and each side is filled only from
                // its own list. With 5 contracts and 3 expenses, x = 4 updates the contract text
                // and leaves the expense text unchanged. An empty amount string also leaves its
                // text as it was.
                if (contractIndex <= contractSize || contractIndex <= expenseSize) {
                    String contractPaid = "";
                    String expenseMoney = "";
                    if (contractIndex <= contractSize) {
                        contractPaid = contractItems.get(contractIndex - 1).getStatistics().paid;
                    }
                    if (contractIndex <= expenseSize) {
                        expenseMoney = expenseItems.get(contractIndex - 1).getStatistics().money;
                    }
                    if (!TextUtils.isEmpty(contractPaid)) {
                        double paidMoney = parseOrZero(contractPaid);
                        markerView.getTvContentContract().setText(StringUtils.formatLargeNumber(paidMoney));
                    }
                    if (!TextUtils.isEmpty(expenseMoney)) {
                        double money = parseOrZero(expenseMoney);
                        markerView.getTvContentExpense().setText(StringUtils.formatLargeNumber(money));
                    }
                    // The month label is refreshed whenever either list reaches x, even when
                    // neither amount text changed.
                    markerView.getTvMonth().setText(ODDateUtils.formatMonthOffset(true, contractIndex));
                }
            }
        });
        entity.setMarkerView(markerView);

        ((LineData) mChart.getData()).setDrawValues(false);
    }

    /**
     * Unparsable text becomes 0; callers pass only non-empty strings, so null never reaches
     * Double.parseDouble here.
     */
    private static double parseOrZero(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private void applyChartStyle(LineChartEntity dynamicChart, Drawable[] icon, int[] color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dynamicChart.setFillStyle(icon, null, true);
        } else {
            dynamicChart.setFillStyle(null, color, true);
        }
    }

    /**
     * Each call clears the chart and rebuilds both entry lists from scratch. An item whose amount
     * is null gets no entry but still uses up its position, and an unparsable amount is plotted as
     * 0. Paid values "100", null and "abc" give entries (1, 100) and (3, 0).
     */
    public void setData(final List<ContractLineChartEntity.ContractLineChart> contractItems, final List<ExpenseLineChartEntity.ExpenseLineChart> expenseItems) {
        holder.lineChart.clear();
        contractEntries = new ArrayList<>();
        expenseEntries = new ArrayList<>();

        if (!CollectionUtils.isNullOrEmptyList(contractItems)) {
            for (int i = 0; i < contractItems.size(); i++) {
                contractItem = contractItems.get(i);
                String contractPaid = contractItem.getStatistics().paid;
                if (contractPaid != null) {
                    float paid;
                    try {
                        paid = Float.parseFloat(contractPaid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        paid = 0f;
                    }
                    Entry entry = new Entry(i + 1, paid);
                    contractEntries.add(entry);
                }
            }
        }
        if (!CollectionUtils.isNullOrEmptyList(expenseItems)) {
            for (int i = 0; i < expenseItems.size(); i++) {
                expenseItem = expenseItems.get(i);
                String money = expenseItem.getStatistics().money;
                if (money != null) {
                    float expense;
                    try {
                        expense = Float.parseFloat(money);
                    } catch (Exception e) {
                        e.printStackTrace();
                        expense = 0f;
                    }
                    Entry entry = new Entry(i + 1, expense);
                    expenseEntries.add(entry);
                }
            }
        }

        // create a drawable resource
        Drawable[] icons = new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.chart_line_double_blue),
                ContextCompat.getDrawable(context, R.drawable.chart_double_line_yellow)
        };
        // Colors follow the same index order as the icons above.
        final int[] colors = {Color.parseColor("#79B6FF"), Color.parseColor("#F8AA2E")};
        setupChart(contractItems, expenseItems, holder.lineChart, colors, icons, contractEntries, expenseEntries);
    }

    static class ViewHolder {
        @BindView(R.id.lineChart)
        DoubleLineChart lineChart;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
