/*
 * Lists the camera kinds the view code can tell apart, as plain enum constants.
 */
package cz.dratemex.ihcmarf.view;

public enum CameraType
{
	helios,
	classic,
	dratemex,
	foscam,
	dahua
}
