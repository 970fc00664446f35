/*
 * Exposes two permission name strings as constants inside a nested permission class.
 */
package obrano.maisonsdumonde;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "obrano.maisonsdumonde.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
  }
}
