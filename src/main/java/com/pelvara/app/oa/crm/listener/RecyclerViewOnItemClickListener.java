/*
 * Receives a click on a RecyclerView row along with its adapter position.
 */
package com.pelvara.app.oa.crm.listener;

import android.view.View;

public interface RecyclerViewOnItemClickListener {

    void onItemClick(View v, int position);

}
