/*
 * Declares an empty final class with no members, which no class can extend.
 */
package cz.mitalor.pushnotifications;

public final class PushHelper {
}
