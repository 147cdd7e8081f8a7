/*
 * Keeps a running total across count calls until clearCount resets it, and prints it with two
 * decimals, e.g. 7.5 as "7.50".
 */
package com.pelvara.app.oa.workreport.widget;

import android.text.TextUtils;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.count.ICountFormat;

import java.text.DecimalFormat;

/**
 * Sums a column's values by parsing their formatted text as decimals.
 */
public class StringCountFormat<T> implements ICountFormat<T,Double> {
    Column<T> column;
    public StringCountFormat(Column<T> column){
        this.column = column;
    }

    private double total;
    private DecimalFormat format = new DecimalFormat("#0.00");

    @Override
    public void count(T t) {
        // Uses the column's formatter when one is set, else toString; null or empty text is
        // skipped, while non-numeric text makes parseDouble throw.
        String str = column.getFormat() != null ? column.getFormat().format(t) :
                (t == null) ? "" : t.toString();
        if(!TextUtils.isEmpty(str)) {
            total += Double.parseDouble(str);
        }
    }

    @Override
    public String getCountString() {
        return format.format(total);
    }

    @Override
    public void clearCount() {
        total = 0;
    }
}
