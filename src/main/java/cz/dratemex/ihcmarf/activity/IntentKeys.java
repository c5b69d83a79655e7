package cz.dratemex.ihcmarf.activity;

/**
 * Keys shared by the activities.
 */
public class IntentKeys {
	/**
	 * AppPreferences key of the install state: 1 while the controller's data is being installed.
	 */
	public static final String INSTALL_STATE = "install_state";
}
