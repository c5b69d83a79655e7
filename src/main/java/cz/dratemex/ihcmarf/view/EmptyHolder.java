/*
 * Declares a package-private class with no fields, methods or constructors.
 */
package cz.dratemex.ihcmarf.view;

class EmptyHolder {

}
