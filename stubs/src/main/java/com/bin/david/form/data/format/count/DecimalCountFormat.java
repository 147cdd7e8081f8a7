// Stand-in for SmartTable (com.github.huangyanbin:SmartTable, served only by JitPack, not Maven Central).
// Sums values as decimals: numbers as they are, text parsed (text that is no number counts 0).
package com.bin.david.form.data.format.count;

public class DecimalCountFormat<T> implements ICountFormat<T, Double> {
    private double total;

    public DecimalCountFormat() {
    }

    @Override
    public void count(T t) {
        if (t instanceof Number) {
            total += ((Number) t).doubleValue();
        } else if (t != null) {
            try {
                total += Double.parseDouble(t.toString().trim());
            } catch (NumberFormatException e) {
                // not a number: adds nothing
            }
        }
    }

    public double getCount() {
        return total;
    }

    @Override
    public String getCountString() {
        return String.valueOf(total);
    }

    @Override
    public void clearCount() {
        total = 0;
    }
}
