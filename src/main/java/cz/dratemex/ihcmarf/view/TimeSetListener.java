/*
 * Callback receiving a time as separate hour, minute and second values.
 */
package cz.dratemex.ihcmarf.view;

public interface TimeSetListener
{
	public abstract void onTimeSet(int hour, int minute, int second);
}
