/*
 * Enumerates the commands a device parameter can carry and turns a parameter's text name into one
 * of them. parse checks exact names first, then substrings in a fixed order, and falls back on the
 * parameter type.
 */
package cz.dratemex.ihcmarf.model;

public enum DeviceCommand {
	on,
	red,
	green,
	blue,
	brightness,
	rollUp,
	notDefined,
	rollDown,
	notDefinedInt,
	notDefinedBool,
	timeAction,
	stop,
	safeon,
	power,
	requestedTemperatue,
	openWindowSensitivity,
	openWindowOffTime,
	mode,
	correction,
	deviceAction,
	controll,
	whiteBalance,
	automat,
	motor,
	gateStop,
	gateOpen,
	gateClose,
	gateInterpositionOpen,
	gateInterpositionClose;
	
	/**
	 * From "set time" onward the tests are substring checks, so their order settles overlaps: a
	 * name containing "mode" is taken before "power" or "open" is tested, and "open window
	 * sensitivity" is caught before the plain "open" test. A null name throws
	 * NullPointerException.
	 */
	public static DeviceCommand parse(String name, ParamType paramType) {
		DeviceCommand deviceCommand;
		if (name.equals("on")) { 
			deviceCommand = DeviceCommand.on;
		} else if (name.equals("safe on")) { 
			deviceCommand = DeviceCommand.safeon;
		} else if (name.equals("brightness")) { 
			deviceCommand = DeviceCommand.brightness;			
		} else if (name.equals("red")) { 
			deviceCommand = DeviceCommand.red;
		} else if (name.equals("blue")) { 
			deviceCommand = DeviceCommand.blue;			
		} else if (name.equals("green")) { 
			deviceCommand = DeviceCommand.green;						
		} else if (name.equals("roll up")) { 
			deviceCommand = DeviceCommand.rollUp;									
		} else if (name.equals("roll down")) { 	
			deviceCommand = DeviceCommand.rollDown;	
		} else if (name.equals("stop")) { 	
			deviceCommand = DeviceCommand.stop;	
		} else if (name.contains("set time")) { 	
			deviceCommand = DeviceCommand.timeAction;
		} else if (name.contains("requested temperature")) {
			deviceCommand = DeviceCommand.requestedTemperatue;
		} else if (name.contains("open window sensitivity")) {
			deviceCommand = DeviceCommand.openWindowSensitivity;
		} else if (name.contains("open window off time")) {
			deviceCommand = DeviceCommand.openWindowOffTime;
		} else if (name.contains("mode")) {
			deviceCommand = DeviceCommand.mode;
		} else if (name.contains("device action")) {
			deviceCommand = DeviceCommand.deviceAction;
		} else if (name.contains("correction")) {
			deviceCommand = DeviceCommand.correction;
		} else if (name.contains("controll")) {
			deviceCommand = DeviceCommand.controll;
		} else if (name.contains("white balance")) {
			deviceCommand = DeviceCommand.whiteBalance;
		} else if (name.contains("automat")) {
			deviceCommand = DeviceCommand.automat;
		} else if (name.contains("motor")) {
			deviceCommand = DeviceCommand.motor;
		} else if (name.contains("power")) {
			deviceCommand = DeviceCommand.power;
		} else if (name.contains("stop")) {
			// The exact name "stop" already returned stop above, so only longer names containing
			// "stop", such as "gate stop", reach this branch.
			deviceCommand = DeviceCommand.gateStop;
		} else if (name.contains("intermediate position: open")) {
			// The two intermediate-position tests come before the plain "open" and "close" tests,
			// which would otherwise claim these names.
			deviceCommand = DeviceCommand.gateInterpositionOpen;
		} else if (name.contains("intermediate position: close")) {
			deviceCommand = DeviceCommand.gateInterpositionClose;
		} else if (name.contains("open")) {
			deviceCommand = DeviceCommand.gateOpen;
		} else if (name.contains("close")) {
			deviceCommand = DeviceCommand.gateClose;
		} else {
			// realParam and noParam both give notDefined, and a null paramType throws
			// NullPointerException in the switch.
			switch(paramType) {
			case intParam: 	deviceCommand = DeviceCommand.notDefinedInt; break;
			case boolParam: deviceCommand = DeviceCommand.notDefinedBool; break;
			default: deviceCommand = DeviceCommand.notDefined;
			}
		}
		return deviceCommand;
	}

}
