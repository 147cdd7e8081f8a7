package com.pelvara.design.widget.table;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Cells of a TableFixHeaders. Rows and columns count from 0; row -1 is the header row that stays
 * at the top, column -1 the header column that stays at the left, and (-1, -1) their corner.
 * Sizes are in pixels; a width or height of 0 leaves that column or row out.
 */
public interface TableAdapter {

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    int getRowCount();

    int getColumnCount();

    /**
     * The view of a cell; convertView is an earlier view of the same view type to reuse, or null.
     */
    View getView(int row, int column, View convertView, ViewGroup parent);

    int getWidth(int column);

    int getHeight(int row);

    int getItemViewType(int row, int column);

    int getViewTypeCount();
}
