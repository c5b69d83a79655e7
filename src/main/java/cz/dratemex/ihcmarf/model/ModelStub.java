/*
 * Declares an empty public class with no fields or methods.
 */
package cz.dratemex.ihcmarf.model;

public class ModelStub {

}
