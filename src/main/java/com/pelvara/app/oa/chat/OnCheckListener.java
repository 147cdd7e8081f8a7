/*
 * Reports a row's new selected state by its list position.
 */
package com.pelvara.app.oa.chat;

public interface OnCheckListener {

    public void onCheck(int position, boolean select);
}
