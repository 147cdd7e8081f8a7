/*
 * Holds one hint for a form: tip text, a send-approval flag, an expense control value, an expense
 * type id and an open state. The generated HintModelTypeAdapter reads and writes only tip,
 * sendApproval and expenseControl, so expenseTypeId and openState do not pass through that
 * adapter.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

@JsonSerializable
public class HintModel implements Serializable {
    public String tip;
    /**
     * Defaults to false until setOpenState is called.
     */
    private boolean openState;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isSendApproval() {
        return sendApproval;
    }

    public void setSendApproval(boolean sendApproval) {
        this.sendApproval = sendApproval;
    }

    public boolean sendApproval;


    public String getExpenseControl() {
        return expenseControl;
    }

    public void setExpenseControl(String expenseControl) {
        this.expenseControl = expenseControl;
    }

    public String expenseControl;
    @Expose
    private String expenseTypeId;

    public String getExpenseTypeId() {
        return expenseTypeId;
    }

    public void setExpenseTypeId(String expenseTypeId) {
        this.expenseTypeId = expenseTypeId;
    }

    public boolean isOpenState() {
        return openState;
    }

    public void setOpenState(boolean isOpen) {
        this.openState = isOpen;
    }

}
