package com.pelvara.app.oa.projects.contract.dialog;

/**
 * Callbacks of the "create" dialogs (the contract one and the workbench one). Every method has an
 * empty default, so a caller implements only the choices its dialog offers. A picked contract,
 * record or invoice entry counts as a selection, and closing counts as a dismissal, unless the
 * caller handles them itself.
 */
public interface OnCreateDialogListener {

    default void onSelected() {
    }

    default void onDismiss() {
    }

    default void onCancel() {
    }

    default void onClose() {
        onDismiss();
    }

    default void onContractReceive() {
        onSelected();
    }

    default void onContractPayment() {
        onSelected();
    }

    default void onRecordReceive() {
        onSelected();
    }

    default void onRecordPayment() {
        onSelected();
    }

    default void onInvoiceReceive() {
        onSelected();
    }

    default void onInvoicePayment() {
        onSelected();
    }

    default void onCreateTask() {
    }

    default void onCreateOutdoor() {
    }

    /** The workbench's "out-side" entry is the outdoor check-in. */
    default void onCreateOutSide() {
        onCreateOutdoor();
    }

    default void onCreateReport() {
    }

    default void onCreateApproval() {
    }

    default void onCreateAnnouncement() {
    }

    default void onCreateWorkReport() {
    }

    default void onCreateSchedule() {
    }

    default void onScan() {
    }
}
