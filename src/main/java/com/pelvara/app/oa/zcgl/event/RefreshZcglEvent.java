/*
 * Generic event carrying a type code set by the constructor, plus public position, single item and
 * item list fields.
 */
package com.pelvara.app.oa.zcgl.event;

import java.util.List;

public class RefreshZcglEvent<T> {

  public int type = 0;
  public int position;
  public T item;
  public List<T> items;

  public RefreshZcglEvent(int type) {
    this.type = type;
  }

  public T getItem() {
    return this.item;
  }
}
