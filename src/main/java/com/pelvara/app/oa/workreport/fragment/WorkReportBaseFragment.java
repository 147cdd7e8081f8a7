/*
 * Base screen for work report tables. onCreateView inflates the layout, picks out the SmartTable,
 * refresh layout and empty view, binds ButterKnife, builds the two title formats and then calls
 * configureTable. configureTable styles the table with white backgrounds and the cell and column
 * colour formats declared below. It also routes both refresh and load-more to loadData, which
 * subclasses override to fetch rows. decimalFormat is shared by doubleFormat and
 * FragmentDecimalCountFormat, so numbers shown through either get two decimals. The remaining
 * helpers prepare data before it reaches the table: shortening long names, footer formats, weekday
 * suffixes and empty checks.
 */
package com.pelvara.app.oa.workreport.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.BaseCellBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;
import com.bin.david.form.data.format.count.ICountFormat;
import com.bin.david.form.data.format.title.TitleDrawFormat;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.Model.ProjectDetailBean;
import com.pelvara.app.oa.workreport.widget.CustTitleDrawFormat;
import com.pelvara.app.oa.workreport.widget.StringCountFormat;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Abstract, so only subclasses are created; they supply rows by overriding loadData.
 */
public abstract class WorkReportBaseFragment extends BaseFragment {

    public static String normalHours = "\u6b63\u5e38(\u5c0f\u65f6)";
    /**
     * Matched exactly against column names by columnBackgroundFormat; only the column with this
     * name gets a non-default title text colour.
     */
    public static String overtimeHours = "\u52a0\u73ed(\u5c0f\u65f6)";

    SmartTable<ProjectDetailBean> table;

    public RefreshLayout refreshLayout;

    public EmptyView emptyView;
    Unbinder unbinder;

    /**
     * "#0.00" always prints at least one integer digit and exactly two decimals, e.g. 0.5 becomes
     * "0.50" and 3.456 becomes "3.46".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * Scratch buffer reused by truncateNames; it is emptied after every use so the next name
     * starts from an empty buffer.
     */
    private StringBuffer textBuffer = new StringBuffer();

    public TitleDrawFormat titleFormat;
    public CustTitleDrawFormat custTitleFormat;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_report_layout, container, false);
        table = (SmartTable<ProjectDetailBean>) view.findViewById(R.id.stWorkLoad);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.srlRefreshLayout);
        emptyView = (EmptyView) view.findViewById(R.id.empty_view);
        unbinder = ButterKnife.bind(this, view);
        // 88dp converted to pixels becomes the line width that custTitleFormat wraps titles to.
        custTitleFormat = new CustTitleDrawFormat(Utils.dpToPx(88.0F));
        titleFormat = new TitleDrawFormat();
        titleFormat.setDrawBackground(true);
        custTitleFormat.setUseBackground(true);
        // Must run after the views above are found, since it dereferences table and refreshLayout;
        // the format fields it installs are field initialisers and already exist by now.
        configureTable();
        return view;
    }

    /**
     * Called on refresh and load-more; subclasses load their data here.
     */
    public void loadData() {

    }

    public void configureTable() {
        // With pull-to-refresh off, user gestures reach loadData only through load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        table.getConfig().setShowXSequence(false).setShowYSequence(false);
        table.getConfig().setShowYSequence(false).setShowYSequence(false);
        table.getConfig().setShowTableTitle(false);
        table.getConfig().setContentBackground(new BaseBackgroundFormat(getResources().getColor(R.color.color_white)));
        table.getConfig().setColumnTitleBackground(new BaseBackgroundFormat(getResources().getColor(R.color.color_white)));
        // Body cells take colours from cellBackgroundFormat; column titles and the count row share
        // columnBackgroundFormat, so both get a white background.
        table.getConfig().setContentCellBackgroundFormat(cellBackgroundFormat);
        table.getConfig().setColumnCellBackgroundFormat(columnBackgroundFormat);
        table.getConfig().setCountBgCellFormat(columnBackgroundFormat);
        table.getConfig().setVerticalPadding(20);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadData();
            }
        });
    }


    /**
     * Body cells get a light grey background when row is even and col is at least 2, white otherwise.
     */
    ICellBackgroundFormat<CellInfo> cellBackgroundFormat = new BaseCellBackgroundFormat<CellInfo>() {
        @Override
        public int getBackGroundColor(CellInfo cellInfo) {
            // Columns 0 and 1 stay white on every row; from column 2 on, even rows are grey, e.g.
            // row 4 column 3 is grey and row 3 column 3 is white. getActivity must be non-null, so
            // the fragment has to be attached while the table draws.
            if (cellInfo.row % 2 == 0 && cellInfo.col >= 2) {
                return getActivity().getResources().getColor(R.color.color_F9F9F9);
            }
            return getActivity().getResources().getColor(R.color.color_white);
        }

        @Override
        public int getTextColor(CellInfo cellInfo) {
            // Returning 0 means no override in formats that, like CustTextDrawFormat, apply only a
            // non-zero colour. Odd columns from 3 on get color_EC6262, e.g. columns 3 and 5 are
            // tinted and column 4 is not.
            if (cellInfo.col < 2) {
                return 0;
            }
            if (cellInfo.col % 2 == 1) {
                return getActivity().getResources().getColor(R.color.color_EC6262);
            }
            return 0;
        }
    };

    /**
     * Used for title and count row cells: always a white background, with a non-zero text colour
     * only for the overtimeHours column.
     */
    ICellBackgroundFormat<Column> columnBackgroundFormat = new BaseCellBackgroundFormat<Column>() {
        @Override
        public int getBackGroundColor(Column column) {
            return getActivity().getResources().getColor(R.color.color_white);
        }

        @Override
        public int getTextColor(Column column) {
            if (!overtimeHours.equals(column.getColumnName())) {
                return 0;
            }
            return getActivity().getResources().getColor(R.color.color_EC6262);
        }
    };


    /**
     * Formats doubles through the shared decimalFormat, so 2.0 shows as "2.00".
     */
    IFormat<Double> doubleFormat = new IFormat<Double>() {
        @Override
        public String format(Double aDouble) {
            return decimalFormat.format(aDouble);
        }
    };

    IFormat<String> stringFormat = new IFormat<String>() {
        @Override
        public String format(String s) {
            return null;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * Shortens projectName and taskName in place to their first 15 characters plus "...", so a
     * 20-character name becomes 18 characters; names of 15 or fewer characters are left alone.
     * Both fields must be non-null.
     */
    public void truncateNames(List<ProjectDetailBean> projectDetailBeanList) {
        int maxLength = 15;
        for (int i = 0; i < projectDetailBeanList.size(); i++) {
            if (projectDetailBeanList.get(i).projectName.length() > maxLength) {
                // Appends the whole name, then replaces everything from index 15 onward with
                // "...".
                projectDetailBeanList.get(i).projectName = textBuffer.append(projectDetailBeanList.get(i).projectName).replace(maxLength, projectDetailBeanList.get(i).projectName.length(), "...").toString();
                // Clearing is required because the buffer is a field; without it the next name
                // would be appended after this one.
                textBuffer.delete(0, textBuffer.length());
            }
            if (projectDetailBeanList.get(i).taskName.length() > maxLength) {
                projectDetailBeanList.get(i).taskName = textBuffer.append(projectDetailBeanList.get(i).taskName).replace(maxLength, projectDetailBeanList.get(i).taskName.length(), "...").toString();
                textBuffer.delete(0, textBuffer.length());
            }
        }
    }

    /**
     * The footer always shows the given text; count and clearCount do nothing, so no values are summed.
     */
    public ICountFormat<String, Number> createCountFormat(final String text) {
        return new ICountFormat<String, Number>() {
            @Override
            public void count(String o) {

            }

            @Override
            public String getCountString() {
                return text;
            }

            @Override
            public void clearCount() {

            }
        };
    }

    /**
     * Footer that adds up the column by parsing each formatted value as a double.
     */
    public StringCountFormat createStringCountFormat(Column<String> column) {
        return new StringCountFormat<String>(column);
    }

    /**
     * A null or empty date gives ""; otherwise the weekday text from DateUtils is appended
     * directly, with no separator.
     */
    public String withDateSuffix(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String weekday = DateUtils.getWeekdayLongOfDate(date);
        return date + weekday;
    }

    /**
     * Null, "" and the string "-1" all count as empty.
     */
    public boolean isEmptyValue(String val) {
        return val == null || TextUtils.equals("-1", val) || TextUtils.isEmpty(val);
    }
}
