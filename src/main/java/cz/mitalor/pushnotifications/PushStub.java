/*
 * Declares an empty public class with no fields or methods.
 */
package cz.mitalor.pushnotifications;

public class PushStub {
}
