/*
 * Lets TokenFetchTask hand its token, or an empty or null outcome, to PushRegistration.
 */
package cz.mitalor.pushnotifications;

public interface TokenCallback {

	void onResult(String token);

}
