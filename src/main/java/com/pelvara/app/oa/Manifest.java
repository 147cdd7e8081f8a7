/*
 * Holds an empty nested permission class; no permission names are declared.
 */
package com.pelvara.app.oa;

public final class Manifest {
  public static final class permission {
  }
}
