/*
 * One parsed voice instruction: a spoken device name and whether to switch that device on.
 */
package cz.dratemex.ihcmarf.activity;

public class VoiceCommand
{
	public String deviceName;
	public boolean switchOn;
	
	public VoiceCommand() {
		super();
	}
}
