/*
 * Callbacks that the DraftUtil dialogs call for each draft choice.
 */
package com.pelvara.app.oa.draft;

public interface DraftOptionInterface {
    void onSaveToDraft();
    void onSaveChange();
    void onDiscard();
    void onDeleteDraft();
}
