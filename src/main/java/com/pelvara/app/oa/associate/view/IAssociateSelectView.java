/*
 * Contract for a picker that shows association types from a map.
 */
package com.pelvara.app.oa.associate.view;

import com.pelvara.app.oa.associate.model.AssociateType;

import java.util.Map;

public interface IAssociateSelectView {

    void showAssociateTypes(Map<String, AssociateType> map);

}
