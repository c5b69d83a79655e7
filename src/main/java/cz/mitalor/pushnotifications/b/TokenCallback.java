package cz.mitalor.pushnotifications.b;

/**
 * A null or empty token means no token; anything else is a new registration id.
 */
public interface TokenCallback {

	void onResult(String token);

}
