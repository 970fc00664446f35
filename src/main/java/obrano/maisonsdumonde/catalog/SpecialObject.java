/*
 * Plain holder of seven strings and six Boolean flags, each flag starting false.
 */
package obrano.maisonsdumonde.catalog;

public class SpecialObject {
    String page, lib, libGrp1, libGrp2, libGrp3, libGrp4, libGrp5;
    Boolean ingoto = false, inGrp1 = false, inGrp2 = false, inGrp3 = false, inGrp4 = false, inGrp5 = false;

}
