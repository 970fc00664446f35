/*
 * Holds one compile-time switch, DEBUG, fixed to false in this build.
 */
package obrano.maisonsdumonde;

public class BuildMode {

	public static final boolean DEBUG = false;

}
