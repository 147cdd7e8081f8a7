package com.pelvara.design.widget.listviewfilter;

/**
 * The list an {@link com.pelvara.design.widget.listviewfilter.ui.IndexBarView} moves.
 */
public interface IIndexBarFilter {
    /**
     * @param sideIndexY  where on the index bar the finger is
     * @param position    the list row of the section touched, or -1
     * @param previewText the section's letter
     */
    void filterList(float sideIndexY, int position, String previewText);
}
