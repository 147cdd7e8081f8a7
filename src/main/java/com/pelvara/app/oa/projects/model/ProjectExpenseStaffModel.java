/*
 * Holds the expense total of each project member as a list of rows, each with the member's id,
 * name and amount kept in private fields behind getters and setters. The model and its rows are
 * Serializable, so both can be written by Java serialization.
 */
package com.pelvara.app.oa.projects.model;

import java.io.Serializable;
import java.util.List;

/**
 * Expenses of a project per staff member.
 */
public class ProjectExpenseStaffModel implements Serializable {
    private List<UserExpenseBean> userExpense;

    /**
     * Returns the held list itself, so changes made through it change this model; null until set.
     */
    public List<UserExpenseBean> getUserExpense() {
        return userExpense;
    }

    public void setUserExpense(List<UserExpenseBean> userExpense) {
        this.userExpense = userExpense;
    }

    /**
     * One member's expense total; money is the amount as the server writes it.
     */
    public static class UserExpenseBean implements Serializable {
        private String memberId;
        private String memberName;
        /**
         * Kept as the text the server sends; any parsing or formatting is left to the caller.
         */
        private String money;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
