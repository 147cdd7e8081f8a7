/*
 * Serializable three-level tree of expense amounts. Top nodes and SencondChildrens nodes hold
 * their own amounts plus a childrens list of the next level. ParentId and expenseTypeId are ints,
 * while every money value stays a String.
 */
package com.pelvara.app.oa.expense.model;

import java.io.Serializable;
import java.util.List;

public class ProjectExpenseBean implements Serializable{
    public int parentId;
    public int expenseTypeId;
    public String expenseName;
    public String money;
    public String processingMoney;
    public String completedMoney;
    public List<SencondChildrens> childrens;


    public static class SencondChildrens implements Serializable {
        public int parentId;
        public int expenseTypeId;
        public String expenseName;
        public String money;
        public String processingMoney;
        public String completedMoney;
        public List<ThirdChildrens> childrens;

    }
    /**
     * Leaf level: it has the same fields as the levels above but no childrens list, so the tree is
     * at most three deep.
     */
    public static class ThirdChildrens implements Serializable {
        public int parentId;
        public int expenseTypeId;
        public String expenseName;
        public String money;
        public String processingMoney;
        public String completedMoney;
    }

}
