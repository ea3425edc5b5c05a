/*
 * Declares one string constant, a package-prefixed permission name, nested under the permission
 * class.
 */
package com.tordetec.MBAAMeeting;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.tordetec.MBAAMeeting.permission.MAPS_RECEIVE";
  }
}
