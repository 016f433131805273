/*
 * Holds one static int constant, _all, whose value is zero.
 */
package com.lenovo.hec.companionapp;

public class BR {
  public static final int _all = 0;
}
