package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The ids of the users whose visit plans the current user may see.
 */
public class AdminPlanAccountRequest implements Serializable {

    public List<Long> ids;
}
