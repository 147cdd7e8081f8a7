/*
 * Carries a project's expense summary: overall budget and usage totals, the "notClassify" amounts,
 * and a list of per-expense-type rows. Each value is stored and returned through plain getters and
 * setters, with no calculation or validation. Both the outer class and the nested row class
 * implement Serializable, which Java serialization needs for the whole object graph, rows
 * included. Amounts are mostly Strings, so any parsing, rounding or formatting is left to the
 * callers.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

public class ProjectExpenseModel implements Serializable {

    /**
     * Money values are kept as strings exactly as set, so nothing here converts between "1000" and
     * "1000.00".
     */
    private String notClassifyCompletedMoney;
    private String notClassifyProcessingMoney;
    /**
     * An int, unlike the double percentage on each row, so fractional values cannot be held at
     * this level.
     */
    private int notClassifyPercentage;
    private String notClassifyRemainingSum;
    private String notClassifyAmountUse;
    private String budgetTotal;
    private String amountUseTotal;
    /**
     * Null until a setter runs; nothing here creates an empty list.
     */
    private List<ProjectBudgetViewsBean> projectBudgetViews;

    public String getNotClassifyCompletedMoney() {
        return notClassifyCompletedMoney;
    }

    public void setNotClassifyCompletedMoney(String notClassifyCompletedMoney) {
        this.notClassifyCompletedMoney = notClassifyCompletedMoney;
    }

    public String getNotClassifyProcessingMoney() {
        return notClassifyProcessingMoney;
    }

    public void setNotClassifyProcessingMoney(String notClassifyProcessingMoney) {
        this.notClassifyProcessingMoney = notClassifyProcessingMoney;
    }

    public int getNotClassifyPercentage() {
        return notClassifyPercentage;
    }

    public void setNotClassifyPercentage(int notClassifyPercentage) {
        this.notClassifyPercentage = notClassifyPercentage;
    }

    public String getNotClassifyRemainingSum() {
        return notClassifyRemainingSum;
    }

    public void setNotClassifyRemainingSum(String notClassifyRemainingSum) {
        this.notClassifyRemainingSum = notClassifyRemainingSum;
    }

    public String getNotClassifyAmountUse() {
        return notClassifyAmountUse;
    }

    public void setNotClassifyAmountUse(String notClassifyAmountUse) {
        this.notClassifyAmountUse = notClassifyAmountUse;
    }

    public String getBudgetTotal() {
        return budgetTotal;
    }

    public void setBudgetTotal(String budgetTotal) {
        this.budgetTotal = budgetTotal;
    }

    public String getAmountUseTotal() {
        return amountUseTotal;
    }

    public void setAmountUseTotal(String amountUseTotal) {
        this.amountUseTotal = amountUseTotal;
    }

    public List<ProjectBudgetViewsBean> getProjectBudgetViews() {
        // Returns the stored list reference itself, so changes made through it change this model.
        return projectBudgetViews;
    }

    public void setProjectBudgetViews(List<ProjectBudgetViewsBean> projectBudgetViews) {
        // Stores the caller's list reference rather than a copy.
        this.projectBudgetViews = projectBudgetViews;
    }

    /**
     * One budget row per expense type. It holds the type id and name, the amounts as strings, a
     * double percentage, an int notClassifyMoney and a select flag.
     */
    public static class ProjectBudgetViewsBean implements Serializable{

        /**
         * A per-row boolean exposed as isSelect/setSelect under the JavaBean boolean naming; false
         * by default.
         */
        private boolean select;
        private String expenseName;
        /**
         * Identifies the expense type as an int and defaults to 0 when never set.
         */
        private int expenseTypeId;
        private String money;
        private String completedMoney;
        private String processingMoney;
        /**
         * A double, so a row can carry a fraction such as 12.5, unlike the outer int percentage.
         */
        private double percentage;
        /**
         * An int while the other row amounts are strings, so callers must convert it separately
         * when combining amounts.
         */
        private int notClassifyMoney;
        private String remainingSum;
        private String amountUse;

        public int getExpenseTypeId() {
            return expenseTypeId;
        }

        public void setExpenseTypeId(int expenseTypeId) {
            this.expenseTypeId = expenseTypeId;
        }

        public String getExpenseName() {
            return expenseName;
        }

        public void setExpenseName(String expenseName) {
            this.expenseName = expenseName;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public boolean isSelect() {
            // Plain accessor; no other member reads or changes this flag.
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getCompletedMoney() {
            return completedMoney;
        }

        public void setCompletedMoney(String completedMoney) {
            this.completedMoney = completedMoney;
        }

        public String getProcessingMoney() {
            return processingMoney;
        }

        public void setProcessingMoney(String processingMoney) {
            this.processingMoney = processingMoney;
        }

        public double getPercentage() {
            return percentage;
        }

        public void setPercentage(double percentage) {
            this.percentage = percentage;
        }

        public int getNotClassifyMoney() {
            return notClassifyMoney;
        }

        public void setNotClassifyMoney(int notClassifyMoney) {
            this.notClassifyMoney = notClassifyMoney;
        }

        public String getRemainingSum() {
            return remainingSum;
        }

        public void setRemainingSum(String remainingSum) {
            this.remainingSum = remainingSum;
        }

        public String getAmountUse() {
            return amountUse;
        }

        public void setAmountUse(String amountUse) {
            this.amountUse = amountUse;
        }
    }
}
