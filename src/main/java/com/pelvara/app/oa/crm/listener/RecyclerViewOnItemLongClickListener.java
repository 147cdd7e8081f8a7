/*
 * Receives a long click on a RecyclerView row and returns a boolean.
 */
package com.pelvara.app.oa.crm.listener;

import android.view.View;

public interface RecyclerViewOnItemLongClickListener {

    boolean onItemLongClick(View v, int position);

}
