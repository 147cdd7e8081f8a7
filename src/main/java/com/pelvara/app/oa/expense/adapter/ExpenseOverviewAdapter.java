/*
 * Shows one card per project with its budget, its total cost and a tree of expense types, each
 * with an amount. setData fills the model list, and onBindViewHolder copies the header fields into
 * the ViewHolder. It then rebuilds the expense rows inside the card's root view, because a
 * recycled card still holds the rows added for its previous project. Dynamic rows and spacing
 * lines carry a non-null tag, which is how addProjectItems finds and removes them before adding
 * new ones. Tapping the header or any row opens the detail list, narrowed by project and, for
 * rows, by expense type.
 */
package com.pelvara.app.oa.expense.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.ExpenseMainActivity;
import com.pelvara.app.oa.expense.model.ExpenseOverviewModel;
import com.pelvara.app.oa.expense.model.ProjectExpenseBean;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 费用报销-项目总览的adapter
 */

public class ExpenseOverviewAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Changed only through setData; getItemCount and bindItem both read it.
     */
    private ArrayList<ExpenseOverviewModel> overviewModels;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this class's ViewHolder.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ExpenseOverviewAdapter(Context context) {
        this.context = context;
        overviewModels = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public ViewHolder newViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_expense_overview,
                parent,
                false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void bindItem(@NonNull ViewHolder vh, int position) {
        final ExpenseOverviewModel overviewModel = overviewModels.get(position);
        vh.projectName.setText(overviewModel.project.title);
        BigDecimal budgetAmount = new BigDecimal(overviewModel.projectBudgetTotalMoney);
        vh.budgetAmount.setText("预算费用:" + StringUtils.formatMoney(budgetAmount, false));
        BigDecimal totalAmount = new BigDecimal(overviewModel.produceMoney);
        vh.totalAmount.setText("总费用:" + StringUtils.formatMoney(totalAmount, false));
        // The listener is replaced on every bind, so it always refers to the model now shown. It
        // asks for the whole project, with an empty path and no type id.
        vh.layoutTop.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 跳转到费用详情列表
                ExpenseMainActivity.startActivityDetailList(context,
                        overviewModel.project.title,
                        "",
                        overviewModel.project.id + "",
                        null);
            }
        });

        // itemView must be a ViewGroup; the rows are appended after the children of the inflated
        // layout.
        addProjectItems((ViewGroup) vh.itemView, overviewModel);
    }

    /**
     * Clears the tagged rows left from an earlier bind, then adds one group per top-level entry.
     * Any child of the item layout that carries a tag would be removed as well.
     */
    private void addProjectItems(ViewGroup container, ExpenseOverviewModel overviewModel) {
        List<View> listView = new ArrayList<>();
        // Children are collected first and removed afterwards, because removing inside this index
        // loop would shift later children down and skip some of them.
        for (int i = 0; i < container.getChildCount(); i++) {
            View childAt = container.getChildAt(i);
            if (childAt.getTag() != null) {
                listView.add(childAt);
            }
        }
        for (View view : listView) {
            container.removeView(view);
        }
        if (!CollectionUtils.isNullOrEmptyList(overviewModel.projectExpenseBean)) {
            for (ProjectExpenseBean bean : overviewModel.projectExpenseBean) {
                // Every group gets a trailing spacing line unless indexOf places its entry at the
                // last index.
                addProjectGroup(container,
                        overviewModel,
                        bean,
                        overviewModel.projectExpenseBean.indexOf(bean) != overviewModel.projectExpenseBean.size() - 1);
            }
        }
    }

    /**
     * Adds the rows depth-first: the level 1 row, then each second-level row followed by its own
     * third-level rows. An empty child list ends the branch early, and in the first case the
     * spacing line is skipped.
     */
    private void addProjectGroup(ViewGroup container, final ExpenseOverviewModel overviewModel, ProjectExpenseBean projectExpenseBean, boolean hasSpacingLine) {
        addExpenseRow(container, projectExpenseBean, null, null, overviewModel.project.title, overviewModel.project.id + "", 1);
        if (CollectionUtils.isNullOrEmptyList(projectExpenseBean.childrens)) {
            return;
        }
        for (final ProjectExpenseBean.SencondChildrens sencondChildren : projectExpenseBean.childrens) {
            addExpenseRow(container, projectExpenseBean, sencondChildren, null, overviewModel.project.title, overviewModel.project.id + "", 2);

            if (CollectionUtils.isNullOrEmptyList(sencondChildren.childrens)) {
                continue;
            }
            for (final ProjectExpenseBean.ThirdChildrens thirdChildren : sencondChildren.childrens) {
                addExpenseRow(container, projectExpenseBean, sencondChildren, thirdChildren, overviewModel.project.title, overviewModel.project.id + "", 3);
            }

        }

        if (hasSpacingLine) {
            // The line is 2dp high with a 13dp top margin, converted to pixels for the current
            // screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(2.0F));
            params.topMargin = Utils.dpToPx(13.0F);
            View spacingLine = new View(context);
            spacingLine.setLayoutParams(params);
            // Drawn with a software layer, the same way the ViewHolder treats its dash line.
            spacingLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            spacingLine.setBackground(context.getResources().getDrawable(R.drawable.approval_line));
            // A non-null tag marks the line so that addProjectItems removes it on the next bind.
            spacingLine.setTag(0);
            container.addView(spacingLine);
        }
    }

    /**
     * Builds one row whose name is the slash-joined path down to level and whose amount and type
     * id come from the node at that level. Callers pass null for the deeper nodes, so level must
     * agree with which arguments are set.
     */
    private void addExpenseRow(ViewGroup container, final ProjectExpenseBean projectExpenseBean,
                               final ProjectExpenseBean.SencondChildrens sencondChildren,
                               final ProjectExpenseBean.ThirdChildrens thirdChildren,
                               final String projectName, final String projectId, final int level) {
        String sencondStr = "";
        String thirdStr = "";
        // Empty or missing names add nothing, so a top name "A", a second name "B" and an empty
        // third name give "A/B".
        if (sencondChildren != null && !TextUtils.isEmpty(sencondChildren.expenseName)) {
            sencondStr = "/" + sencondChildren.expenseName;
        }
        if (thirdChildren != null && !TextUtils.isEmpty(thirdChildren.expenseName)) {
            thirdStr = "/" + thirdChildren.expenseName;
        }
        View view = inflater.inflate(R.layout.item_expense_overview_items,
                container,
                false);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvAmount = (TextView) view.findViewById(R.id.tv_amount);
        String nameStr = projectExpenseBean.expenseName + sencondStr + thirdStr;
        setPathText(tvName, nameStr, context.getResources().getColor(R.color.color_333333), 16);
        // Only levels 1 and 2 are tested; any other value reads the third-level node, which must
        // not be null.
        BigDecimal amount = level == 1
                ? new BigDecimal(projectExpenseBean.money)
                : level == 2
                ? new BigDecimal(sencondChildren.money)
                : new BigDecimal(thirdChildren.money);
        tvAmount.setText(StringUtils.formatMoney(amount, false));
        final int id = level == 1 ? projectExpenseBean.expenseTypeId
                : level == 2 ? sencondChildren.expenseTypeId
                : thirdChildren.expenseTypeId;
        // The boxed id is never null, so the row is always removed on the next bind.
        view.setTag(id);
        container.addView(view);
        final String finalSencondStr = sencondStr;
        // The path sent is just that level's own name with its slashes removed. At level 1,
        // nameStr is only the top name because no deeper nodes were passed.
        setDetailClick(view, projectName,
                level == 3 ? thirdStr.replace("/", "")
                        : level == 2 ? finalSencondStr.replace("/", "")
                        : nameStr,
                projectId,
                id + "");
    }

    private void setDetailClick(View view, final String projectName, final String path, final String projectId, final String typeId) {
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 跳转到费用详情列表
                ExpenseMainActivity.startActivityDetailList(context,
                        projectName,
                        path,
                        projectId,
                        typeId);
            }
        });
    }

    /**
     * Unlike the detail list, this colors the tail: abbreviated length 12 and a segment length of
     * 4 color the range 8 to 12. A single-segment text is colored whole through setTextColor.
     */
    public static void setPathText(TextView item, String text, int color, int max) {
        String abbrText = StringUtils.abbreviatePath(text, max);
        int abbrLength = StringUtils.lastSegmentLength(text);
        if (text.split("/").length > 1) {
            item.setText(StringUtils.colorRange(color, abbrText, abbrText.length() - abbrLength, abbrText.length()));
        } else {
            item.setTextColor(color);
            item.setText(abbrText);
        }
    }

    @Override
    public int getItemCount() {
        return overviewModels.size();
    }

    /**
     * isClear true replaces and false appends; null or empty data adds nothing, and all rows are
     * redrawn.
     */
    public void setData(List<ExpenseOverviewModel> data, boolean isClear) {
        if (isClear) {
            overviewModels.clear();
        }
        if (!CollectionUtils.isNullOrEmptyList(data)) {
            overviewModels.addAll(data);
        }

        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View layoutTop;
        public TextView projectName;
        public TextView budgetAmount;
        public TextView totalAmount;

        public ViewHolder(View view) {
            super(view);
            layoutTop = view.findViewById(R.id.layout_top);
            projectName = (TextView) view.findViewById(R.id.tv_project_name);
            budgetAmount = (TextView) view.findViewById(R.id.tv_budget_amount);
            totalAmount = (TextView) view.findViewById(R.id.tv_total_amount);

            // The dash line is optional in the layout, hence the null check before it is given a
            // software layer.
            View dashLine = view.findViewById(R.id.dash_line);
            if (dashLine != null)
                dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
