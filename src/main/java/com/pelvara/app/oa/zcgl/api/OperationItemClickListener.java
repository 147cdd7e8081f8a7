/*
 * Callback taking an operation type code, a position and its MaterialEntity.
 */
package com.pelvara.app.oa.zcgl.api;

import com.pelvara.app.oa.zcgl.model.MaterialEntity;

public interface OperationItemClickListener {

  void operationItem(int type, int position, MaterialEntity itemEntity);
}
