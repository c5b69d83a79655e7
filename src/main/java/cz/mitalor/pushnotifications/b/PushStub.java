package cz.mitalor.pushnotifications.b;

/**
 * Declares no members.
 */
public class PushStub {
}
