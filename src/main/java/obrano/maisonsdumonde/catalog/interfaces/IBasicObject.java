/*
 * Declares the one capability that catalog objects share: exposing an integer id.
 */
package obrano.maisonsdumonde.catalog.interfaces;

public interface IBasicObject {
    public int getId();
}
