/*
 * Pairs a project id with a list of expense-type-and-amount entries. The fields are public so
 * ExpenseTypeCheckTypeAdapter can read and write them directly, and the getters and setters expose
 * the same values.
 */
package com.pelvara.app.oa.approval.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

@JsonSerializable
public class ExpenseTypeCheck implements Serializable{
    /**
     * The setter stores the caller's list itself, without copying it.
     */
    public List<TypeModel> expenseTypeIdAndMoneyList;
    public String projectId;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<TypeModel> getExpenseTypeIdAndMoneyList() {
        return expenseTypeIdAndMoneyList;
    }

    public void setExpenseTypeIdAndMoneyList(List<TypeModel> expenseTypeIdAndMoneyList) {
        this.expenseTypeIdAndMoneyList = expenseTypeIdAndMoneyList;
    }

    @JsonSerializable
    public static class TypeModel implements Serializable{
        public String expenseTypeId;
        public double money;

        public String getExpenseTypeId() {
            return expenseTypeId;
        }

        public void setExpenseTypeId(String expenseTypeId) {
            this.expenseTypeId = expenseTypeId;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }
    }

}
