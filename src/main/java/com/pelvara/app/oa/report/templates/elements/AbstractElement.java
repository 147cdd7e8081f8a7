/*
 * Base for report template form elements: each subclass wraps an EModel, builds and caches its own
 * row view in createView, shakes that view to flag it, and reports emptiness and an ElementModel
 * for submission. Subclasses read the editable flag and the setting key/util pair while binding,
 * so these must be set before createView to take effect.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;

public abstract class AbstractElement {
    protected EModel model;

    protected boolean editable;

    DefaultSettingUtil settingUtil;

    String settingKey;

    public AbstractElement(EModel model) {
        this.model = model;
    }

    public EModel getModel() {
        return model;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void bindSettings(String key, DefaultSettingUtil util){
        this.settingKey = key;
        this.settingUtil = util;
    }

    public abstract View createView(ViewGroup container);

    public abstract void shake();

    public boolean isEmpty() {
        return false;
    }

    public ElementModel toElementModel(){
        return null;
    }
}
