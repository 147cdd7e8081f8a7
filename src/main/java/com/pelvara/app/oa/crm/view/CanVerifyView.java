package com.pelvara.app.oa.crm.view;

/**
 * A form field that can check its own value before the form is sent.
 */
public interface CanVerifyView {
    /**
     * @return true when the value is acceptable; otherwise the field tells the user why.
     */
    boolean verify();
}
