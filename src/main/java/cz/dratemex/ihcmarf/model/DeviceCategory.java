/*
 * Categories that Device.detectKind and Device.detectCategory assign; execute switches on them.
 */
package cz.dratemex.ihcmarf.model;

public enum DeviceCategory {
	rgb, shutters, noAction, integer, bool, invalid, heatThermoVentil, heatCollArea, heatReal, heatTwoTemp, tv, white, gate, safeon;
}
