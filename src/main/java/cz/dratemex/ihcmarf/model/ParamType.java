/*
 * Lists parameter value kinds; DeviceCommand.parse falls back on them.
 */
package cz.dratemex.ihcmarf.model;

public enum ParamType {
	noParam,
	intParam,
	boolParam,
	realParam
}
