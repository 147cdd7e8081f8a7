package com.pelvara.app.oa.report.templates.model;

import java.util.List;

/**
 * Receives the options chosen in the option picker, in list order (empty when none).
 */
public interface ISelectCallback {
    void onSelect(List<ISelectable> selectables);
}
