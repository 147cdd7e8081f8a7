package com.pelvara.app.oa.projects.presenter;

/**
 * Receives the adapter position of the item the user tapped.
 */
public interface IAdapterClickCallback {
    void clickPositionItem(int position);
}
