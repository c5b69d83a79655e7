/*
 * Callback receiving a changed integer value.
 */
package cz.dratemex.ihcmarf.view;

public interface ValueListener
{
	public void onValueChanged(int value);
}
