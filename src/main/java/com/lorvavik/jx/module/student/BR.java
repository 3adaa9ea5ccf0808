package com.lorvavik.jx.module.student;

/**
 * binder variable Id
 */
public class BR {
  public static final int _all = 0;

  /**
   * Binding variable id; the mapper's BR lookup maps 1 back to the name "vm".
   */
  public static final int vm = 1;
}
