/*
 * Renders a column's footer count using the fragment's "#0.00" pattern; fragment must be assigned
 * before getCountString runs.
 */
package com.pelvara.app.oa.workreport.fragment;

import com.bin.david.form.data.format.count.DecimalCountFormat;

class FragmentDecimalCountFormat extends DecimalCountFormat {
    WorkReportBaseFragment fragment;
    @Override
    public String getCountString() {
        return fragment.decimalFormat.format(getCount());
    }
}
