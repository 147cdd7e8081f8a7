package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerSceneModel;

/**
 * The customer scene picked in SceneManagerListActivity.
 */
public class OnSelectSceneEvent {
    public CustomerSceneModel model;

    public OnSelectSceneEvent(CustomerSceneModel model) {
        this.model = model;
    }
}
