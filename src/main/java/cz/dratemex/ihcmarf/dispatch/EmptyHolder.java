/*
 * Package-private class that declares no fields, methods or constructors of its own.
 */
package cz.dratemex.ihcmarf.dispatch;

class EmptyHolder {
}
