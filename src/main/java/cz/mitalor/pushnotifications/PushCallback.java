/*
 * Lets the app hear from PushRegistration when a token is stored or removed.
 */
package cz.mitalor.pushnotifications;

public interface PushCallback {

	void onTokenRegistered(String token);

	void onTokenRemoved(String token);

}
