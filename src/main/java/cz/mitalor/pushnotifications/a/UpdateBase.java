package cz.mitalor.pushnotifications.a;

/**
 * Declares no members; UpdateNotification extends it.
 */
public abstract class UpdateBase {
}
