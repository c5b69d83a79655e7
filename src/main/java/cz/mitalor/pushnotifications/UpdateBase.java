/*
 * Declares an empty abstract base with no members; UpdateNotification extends it.
 */
package cz.mitalor.pushnotifications;

public abstract class UpdateBase {
}
