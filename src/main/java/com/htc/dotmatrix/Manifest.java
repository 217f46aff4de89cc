/*
 * Holds the app's custom permission name string.
 */
package com.htc.dotmatrix;

public final class Manifest {
  public static final class permission {
    public static final String dotviewgame = "com.htc.permission.dotviewgame";
  }
}
