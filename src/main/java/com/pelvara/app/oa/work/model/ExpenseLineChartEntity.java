/*
 * Serializable list of expense chart points; each point pairs an index with a statistics object
 * whose only value is a money amount kept as a string.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.List;

public class ExpenseLineChartEntity implements Serializable {

    public List<ExpenseLineChart> items;

    /**
     * A non-static inner class: each point holds a reference to its enclosing entity, and
     * Statistic in turn references its point.
     */
    public class ExpenseLineChart implements Serializable {

        private int index;
        private Statistic statistics;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Statistic getStatistics() {
            return statistics;
        }

        public void setStatistics(Statistic statistics) {
            this.statistics = statistics;
        }

        public class Statistic implements Serializable {

            public String money;
        }
    }
}
